// Stand-in for the ad library's manager (an ad service, not rebuilt): it shows no ads; its links
// to the store's pages for the studio open for real.
package com.my_ad.lib;

import android.app.Activity;
import android.os.Handler;

public class AdManager {
    private final Activity activity;

    public AdManager(Activity activity, Handler handler) {
        this.activity = activity;
    }

    public void init() {
    }

    public void resume() {
    }

    public void showMoreApps() {
        AppInfo.showMore(activity);
    }

    public void showTopApps() {
        LinkOpener.openUrl(activity, "https://play.google.com/store/apps/developer?id=" + MAD_Activity.studioName, false);
    }

    /** Shows no ad; the activity is finished as after a closed exit ad. */
    public void showExitAd(String placement, boolean fromMain) {
        activity.finish();
    }
}
