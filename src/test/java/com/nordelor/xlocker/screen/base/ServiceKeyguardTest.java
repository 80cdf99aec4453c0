/*
 * Runs ServiceKeyguard under Robolectric and checks which lock screen a screen-off broadcast
 * produces: a MainActivity start by default, or a single overlay window when the home lock is on.
 * The overlay is read back from the shadow window manager. Touches and PIN entry are sent straight
 * to that window's view to show that it is removed on unlock.
 */
package com.nordelor.xlocker.screen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.my_ad.lib.PrefStore;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceKeyguardTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ServiceKeyguard start(Intent intent) {
        // create registers the screen-off receiver, and startCommand passes the given intent to
        // onStartCommand. The idle lets anything posted run.
        ServiceKeyguard service = Robolectric.buildService(ServiceKeyguard.class, intent).create().startCommand(0, 1).get();
        ShadowLooper.idleMainLooper();
        return service;
    }

    private void screenOff() {
        // Reaches the receiver registered in onCreate, which calls showLock.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
    }

    private List<View> windows() {
        // Returns the views added to the window manager and not yet removed.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    @Test
    public void screenOffOpensTheLockScreenActivity() {
        start(new Intent());
        screenOff();
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), lock.getComponent().getClassName());
        // The activity is started from a service, so it must carry FLAG_ACTIVITY_NEW_TASK.
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void homeLockWindowGoesOnSwipeOrRightPin() {
        PrefStore.putBoolean(app, "key_enable_home_lock", true);
        start(new Intent());
        screenOff();
        // A second screen-off while the window is up adds nothing, because showLock skips when
        // lockWindow is set.
        screenOff();
        assertEquals(1, windows().size());
        View lock = windows().get(0);
        // A swipe on the overlay reaches its unlock callback, and removeLock takes the window
        // away.
        Touch.drag(lock::dispatchTouchEvent, 20, 200, 260, 200);
        assertEquals(0, windows().size());

        PrefStore.putBoolean(app, "key_enable_pin_lock", true);
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("key_password", "1234").commit();
        screenOff();
        lock = windows().get(0);
        // With the PIN lock on, the same swipe leaves the window in place. Outside onDestroy,
        // removeLock is the only step that removes the window, so the right PIN must reach the
        // callback set in showLock.
        Touch.drag(lock::dispatchTouchEvent, 20, 200, 260, 200);
        assertEquals(1, windows().size());
        ((EditText) lock.findViewById(R.id.pin_password)).setText("1234");
        assertEquals(0, windows().size());
    }

    @Test
    public void previewShowsTheHomeLockAtOnce() {
        PrefStore.putBoolean(app, "key_enable_home_lock", true);
        // start_preview shows the overlay during startCommand, with no screen-off broadcast.
        start(new Intent().putExtra("start_preview", true));
        assertTrue(windows().get(0) instanceof LockView);
    }
}
