// Stand-in for the ad library's status (an ad service, not rebuilt): there is never an exit ad.
package com.my_ad.lib;

import android.content.Context;

public class AdStatus {
    public static boolean canShowExitAd(Context context) {
        return false;
    }
}
