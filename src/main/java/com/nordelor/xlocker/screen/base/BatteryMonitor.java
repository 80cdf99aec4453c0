/*
 * Keeps one shared receiver for the system's battery broadcast and turns each broadcast into a
 * status and a whole percentage for the listener set on it. start registers it through the
 * application context and stop unregisters it. The listener may be set before or after start, and
 * readings that arrive while none is set are dropped.
 */
package com.nordelor.xlocker.screen.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Shared monitor that passes the battery status and level (percent) from the system's battery
 * broadcast to its listener while started.
 */
public class BatteryMonitor extends BroadcastReceiver {
    public interface Listener {
        void onBatteryChanged(int status, int level);
    }

    /**
     * Created lazily by getInstance, whose synchronized lock keeps two threads from each making an
     * instance.
     */
    private static BatteryMonitor instance;
    private Listener listener;
    private Context context;

    public static synchronized BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        // The application context is kept so that the registration outlives no activity. stop uses
        // the same context, and clearing it there makes a second stop do nothing.
        this.context = context.getApplicationContext();
        // The battery broadcast is sticky, so the last reading is delivered soon after registering
        // instead of at the next change.
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public void stop() {
        if (context != null) {
            context.unregisterReceiver(this);
            context = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // This gives an integer percent of the scale: level 40 on scale 50 gives 4000 / 50 = 80. A
        // missing scale counts as 100.
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (listener != null) {
            listener.onBatteryChanged(status, level);
        }
    }
}
