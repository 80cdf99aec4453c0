// Stand-in for the ad library's setup (an ad service, not rebuilt): nothing to prepare.
package com.my_ad.lib;

public class AdSetup {
    public static void prepare() {
    }
}
