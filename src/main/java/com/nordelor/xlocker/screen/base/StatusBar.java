/*
 * Shows battery level and a signal icon in a status bar. While attached, it registers itself with
 * shared battery and signal monitors and starts them, then stops them on detach. Monitor callbacks
 * never touch views directly. They post message 100 or 101 to a handler bound to the thread that
 * created this view, and only that handler updates the icons and text. Each callback first removes
 * any pending message of the same kind, so only the latest reading is applied.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class StatusBar extends RelativeLayout implements BatteryMonitor.Listener, SignalMonitor.Listener {
    private Context context;

    private ImageView batteryIcon;
    private TextView batteryText;
    private ImageView signalIcon;

    private static final int[] signalIcons = {
            R.drawable.network1, R.drawable.network2, R.drawable.network3, R.drawable.network4, R.drawable.network5
    };

    private SignalMonitor signalMonitor;
    private BatteryMonitor batteryMonitor;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    int status = msg.arg1;
                    int level = msg.arg2;
                    // Strict thresholds: 80 gives battery4, 60 gives battery3, 30 gives battery2,
                    // and exactly 25 falls to battery1.
                    int icon = level > 75 ? R.drawable.battery4
                            : level > 50 ? R.drawable.battery3
                            : level > 25 ? R.drawable.battery2
                            : R.drawable.battery1;
                    // Charging replaces the level icon, but the text still shows the percentage.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        icon = R.drawable.battery_charging;
                    }
                    batteryText.setText(level + "%");
                    batteryIcon.setImageResource(icon);
                    break;
                case 101:
                    updateSignalIcon();
                    break;
            }
        }
    };

    public StatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        signalMonitor = SignalMonitor.getInstance();
        batteryMonitor = BatteryMonitor.getInstance();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        batteryIcon = (ImageView) findViewById(R.id.battery);
        batteryText = (TextView) findViewById(R.id.battery_value);
        signalIcon = (ImageView) findViewById(R.id.signal);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Listeners are registered before the monitors start, so readings reported once monitoring
        // begins reach this view.
        batteryMonitor.setListener(this);
        signalMonitor.setListener(this);
        batteryMonitor.start(context);
        signalMonitor.start(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        signalMonitor.stop(context);
        batteryMonitor.stop();
    }

    @Override
    public void onBatteryChanged(int status, int level) {
        handler.removeMessages(100);
        handler.obtainMessage(100, status,
                level).sendToTarget();
    }

    @Override
    public void onSignalStrengthChanged(SignalStrength signalStrength) {
        // Null readings are ignored, so a pending update is neither dropped nor replaced.
        if (signalStrength != null) {
            handler.removeMessages(101);
            handler.obtainMessage(101, signalStrength)
                    .sendToTarget();
        }
    }

    // Always shows the full-strength signal icon
    private void updateSignalIcon() {
        signalIcon.setImageResource(signalIcons[signalIcons.length - 1]);
    }
}
