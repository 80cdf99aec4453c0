// Stand-in for the ad library's loader (an ad service, not rebuilt): there is no ad server, so it
// loads nothing.
package com.my_ad.lib;

import android.content.Context;

public class AdLoader implements Runnable {
    public AdLoader(Context context, AdConfigLoader.Callback callback) {
    }

    @Override
    public void run() {
    }
}
