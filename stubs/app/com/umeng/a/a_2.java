// Stand-in for the online-configuration service: answers a parameter from the local preferences
// file "online_config", which stands in for the configuration server's answer.
package com.umeng.a;

import android.content.Context;

public class a_2 {
    public static String b(Context context, String name) {
        return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(name, "");
    }
}
