/*
 * Hosts the inflated lock view as an activity that can appear over the keyguard, gives that view
 * first claim on every touch, and closes when unlock is called.
 */
package com.nordelor.xlocker.screen.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

/**
 * The lock screen as an activity, shown over the keyguard.
 */
public class MainActivity extends Activity {
    private LockView lockView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        lockView = (LockView) View.inflate(this, R.layout.lock_screen, null);
        setContentView(lockView);
        ((ShowIcon) lockView.findViewById(R.id.blick_ad_icon)).setActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A touch that the lock view handles goes no further. Otherwise normal dispatch to the
        // child views runs.
        return lockView.handleTouch(event) || super.dispatchTouchEvent(event);
    }

    /**
     * PinPswdView calls this when no unlock callback has been set on it.
     */
    public void unlock() {
        finish();
    }
}
