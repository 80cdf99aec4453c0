/*
 * Runs as a sticky service that listens for the screen turning off and then shows the lock screen.
 * With the home lock setting off it starts MainActivity in a new task. With it on, it adds one
 * full-screen lock view as an overlay window and keeps it until the view reports an unlock or the
 * service is destroyed. A start intent carrying start_preview shows the lock at once.
 */
package com.nordelor.xlocker.screen.base;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.View;
import android.view.WindowManager;

/**
 * Shows the lock screen when the screen goes off: as MainActivity, or with the home lock on as a
 * full-screen window over other apps.
 */
public class ServiceKeyguard extends Service {
    /**
     * Holds the overlay that is currently added, or null. showLock adds one only while this is
     * null and removeLock clears it, so repeated screen-off broadcasts do not stack windows.
     */
    private View lockWindow;

    private final BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showLock();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The receiver is registered in code for the service's whole life and unregistered in
        // onDestroy.
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A START_STICKY restart can deliver a null intent, so the intent is checked before its
        // extra is read.
        if (intent != null && intent.getBooleanExtra("start_preview", false)) {
            showLock();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        removeLock();
        super.onDestroy();
    }

    private void showLock() {
        if (!LockSettings.isHomeLockEnabled(this)) {
            // A service has no task of its own, so the activity start needs
            // FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else if (lockWindow == null) {
            LockView lockView = (LockView) View.inflate(this, R.layout.lock_screen, null);
            // The view's unlock removes this window, since there is no activity here to finish.
            lockView.setUnlockCallback(new UnlockCallback() {
                @Override
                public void unlock() {
                    removeLock();
                }
            });
            // The window is full-screen and opaque, and sits in the overlay layer above other
            // apps.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.OPAQUE);
            ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(lockView, params);
            lockWindow = lockView;
        }
    }

    private void removeLock() {
        if (lockWindow != null) {
            ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(lockWindow);
            lockWindow = null;
        }
    }
}
