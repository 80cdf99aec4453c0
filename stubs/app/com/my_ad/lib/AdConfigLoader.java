// Stand-in for the ad library's configuration loader: there is no configuration server, so the
// callback is handed no response.
package com.my_ad.lib;

import android.content.Context;

import org.json.JSONObject;

public class AdConfigLoader {
    public interface Callback {
        void onConfigLoaded(JSONObject response);
    }

    public static void load(Context context, Callback callback) {
        callback.onConfigLoaded(null);
    }
}
