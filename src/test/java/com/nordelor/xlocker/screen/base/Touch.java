/*
 * Plays one slow drag into any dispatcher: a down, twenty evenly spaced moves and an up, all
 * sharing one down time so they form one gesture. The main looper is idled between events, so the
 * clock advances and the app's handlers run as the finger moves.
 */
package com.nordelor.xlocker.screen.base;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.TimeUnit;

import org.robolectric.shadows.ShadowLooper;

/** A finger dragged slowly (no fling) from one point to another, as the window hands it on. */
interface Touch {
    boolean dispatch(MotionEvent event);

    static void drag(Touch target, float fromX, float fromY, float toX, float toY) {
        long down = SystemClock.uptimeMillis();
        target.dispatch(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Step n of 20 moves to from + (to - from) * n / 20; for x from 0 to 200, step 1 is at 10
        // and step 20 lands on 200.
        for (int step = 1; step <= 20; step++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            target.dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * step / 20, fromY + (toY - fromY) * step / 20, 0));
        }
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        target.dispatch(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }
}
