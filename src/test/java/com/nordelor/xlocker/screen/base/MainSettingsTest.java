/*
 * Opens the MainSettings start screen and checks its intro text and that opening it starts
 * ServiceKeyguard. It then checks that its buttons open LockSettings and the two store links for
 * the publisher's apps, and that back closes it.
 */
package com.nordelor.xlocker.screen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {
    @Test
    public void startScreenOpensSettingsAndTheStudiosApps() {
        MainSettings main = Robolectric.buildActivity(MainSettings.class).setup().get();
        assertEquals("Welcome to X Locker. Turn the screen off to lock it.",
                ((TextView) main.findViewById(R.id.intro_text)).getText().toString());
        // The keyguard service is already started once the start screen is set up, before any
        // button is pressed.
        assertEquals(ServiceKeyguard.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
        main.findViewById(R.id.btn_enter).performClick();
        assertEquals(LockSettings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Our apps leads to a store search link, and top apps leads to a web developer page.
        main.findViewById(R.id.btn_ourapps).performClick();
        assertEquals("market://search?q=pub:Example Apps Team", shadowOf(main).getNextStartedActivity().getDataString());
        main.findViewById(R.id.btn_topapps).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=Example Apps Team",
                shadowOf(main).getNextStartedActivity().getDataString());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
