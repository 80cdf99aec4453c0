// Part of the ad library (not served), written for this project: opens a URL, or a package's page
// in the store.
package com.my_ad.lib;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class LinkOpener {
    public static void openUrl(Context context, String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openPackage(Context context, String packageName, boolean newTask) {
        openUrl(context, "market://details?id=" + packageName, newTask);
    }
}
