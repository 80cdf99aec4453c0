// Part of the ad library (not served), written for this project: the app's label and package, its
// page in the store and the studio's apps.
package com.my_ad.lib;

import android.content.Context;

public class AppInfo {
    public static String appName;
    public static String appPackage;

    public static void init(Context context) {
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        appPackage = context.getPackageName();
    }

    public static void rate(Context context) {
        LinkOpener.openPackage(context, appPackage, false);
    }

    public static void showMore(Context context) {
        LinkOpener.openUrl(context, "market://search?q=pub:" + MAD_Activity.studioName, false);
    }
}
