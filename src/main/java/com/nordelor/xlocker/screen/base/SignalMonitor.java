/*
 * Keeps one shared telephony listener that forwards each signal-strength update to the listener
 * set on it. start subscribes it to signal-strength changes and stop replaces that subscription
 * with none. Updates that arrive while no listener is set are dropped.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Shared monitor that passes the signal strength from the telephony service to its listener while
 * started.
 */
public class SignalMonitor extends PhoneStateListener {
    public interface Listener {
        void onSignalStrengthChanged(SignalStrength signalStrength);
    }

    /**
     * Created lazily by getInstance and kept for the process, together with whatever listener was
     * last set.
     */
    private static SignalMonitor instance;
    private Listener listener;

    public static synchronized SignalMonitor getInstance() {
        if (instance == null) {
            instance = new SignalMonitor();
        }
        return instance;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void start(Context context) {
        telephony(context).listen(this, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public void stop(Context context) {
        // LISTEN_NONE drops every event this listener was subscribed to.
        telephony(context).listen(this, PhoneStateListener.LISTEN_NONE);
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        if (listener != null) {
            listener.onSignalStrengthChanged(signalStrength);
        }
    }
}
