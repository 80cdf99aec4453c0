// Stand-in for the ad library's base activity (an ad service, not rebuilt): holds the settings
// that the app's static block fills in.
package com.my_ad.lib;

import android.app.Activity;

public class MAD_Activity extends Activity {
    public static String appKey;
    public static String firstAppId;
    public static String secondAppId;
    public static String studioName;
    public static String basePackage;
    public static String adUnitId;
}
