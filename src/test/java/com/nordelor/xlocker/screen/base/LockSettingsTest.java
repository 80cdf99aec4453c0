/*
 * Exercises the LockSettings preference screen in Robolectric. Each test taps preference rows,
 * answers the dialogs they open, and checks the stored preferences, the system settings and the
 * started intents. The fields build a fresh settings activity for each test. The helpers idle the
 * main looper around each action, so dialogs and the work that follows a tap are in place before
 * the checks run.
 */
package com.nordelor.xlocker.screen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.my_ad.lib.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockSettingsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the default shared preferences file, named from the package as the app code names
     * it.
     */
    private final SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + "_preferences", 0);
    /**
     * JUnit makes a new instance for each test, so each test starts with its own settings
     * activity.
     */
    private final ActivityController<LockSettings> controller = Robolectric.buildActivity(LockSettings.class).setup();
    private final LockSettings settings = controller.get();

    /** Taps the preference's row in the settings list. */
    private void click(String key) {
        // Idling first lets the list fill its rows before the search.
        ShadowLooper.idleMainLooper();
        ListView list = settings.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Rows are matched by identity with the preference object, so the click lands on the
            // row that holds that key's preference.
            if (rows.getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        // The second idle lets a dialog or started activity from the click settle.
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void choose(int item) {
        // Clicks an entry of the latest dialog's list by position.
        dialog().getListView().performItemClick(null, item, item);
        ShadowLooper.idleMainLooper();
    }

    private static void enterPin(String pin, int button) {
        ((EditText) dialog().findViewById(R.id.password)).setText(pin);
        dialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private CharSequence summary() {
        return settings.findPreference("key_select_photo").getSummary();
    }

    private Intent started() {
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void backgroundChoices() {
        click("key_select_photo");
        // Item 0 stores key_select_photo 0, and the summary reads System wallpaper.
        choose(0);
        assertEquals(0, prefs.getInt("key_select_photo", -1));
        assertEquals("System wallpaper", summary());

        click("key_select_photo");
        choose(1);
        Intent chooser = started();
        assertEquals(WallpaperChooser.class.getName(), chooser.getComponent().getClassName());
        // The chooser is built with the intent that settings started. Tapping its third image
        // makes pick store 2 + 1 = 3 and finish.
        Activity wallpapers = Robolectric.buildActivity(WallpaperChooser.class, chooser).setup().get();
        ((ViewGroup) wallpapers.findViewById(R.id.wallpapers)).getChildAt(2).performClick();
        assertTrue(wallpapers.isFinishing());
        // The summary is read after a pause and resume of the settings screen, and the test
        // expects the new choice to show then.
        controller.pause().resume();
        assertEquals("App wallpapers", summary());
        MainActivity lock = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new lock screen then draws the chosen wallpaper, sampled through LockScreenTest.color.
        assertEquals(Color.rgb(30, 100, 60), LockScreenTest.color(lock.findViewById(R.id.background).getBackground()));

        click("key_select_photo");
        choose(2);
        Intent pick = started();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Answers the ACTION_PICK request with a content URI as if the gallery had returned it.
        // The URI is then stored as the gallery choice.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/3")));
        controller.pause().resume();
        assertEquals("content://media/external/images/media/3", prefs.getString("key_gallery_select_photo", ""));
        assertEquals("Photo from the gallery", summary());

        click("key_select_photo");
        choose(3);
        // Item 3 opens a store search for the publisher's apps.
        assertTrue(started().getDataString().startsWith("market://search?q=pub:"));
    }

    @Test
    public void timeFormatOpensOnTheCurrentOneAndWritesTheSetting() {
        // With the system setting at 24, the dialog opens with item 1 checked, and choosing item 0
        // writes 12.
        Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, "24");
        click("key_time_format");
        assertEquals(1, dialog().getListView().getCheckedItemPosition());
        choose(0);
        assertEquals("12", Settings.System.getString(app.getContentResolver(), Settings.System.TIME_12_24));
    }

    @Test
    public void pinLockAsksTwiceThenStoresThePin() {
        click("key_enable_pin_lock");
        // Enabling the PIN lock asks for the PIN twice. Matching entries store it and turn the
        // lock on.
        enterPin("1234", DialogInterface.BUTTON_POSITIVE);
        enterPin("1234", DialogInterface.BUTTON_POSITIVE);
        assertEquals("1234", prefs.getString("key_password", ""));
        assertTrue(LockSettings.isPinLockEnabled(app));

        // Changing the PIN runs the same two prompts and replaces the stored value.
        click("key_change_pin");
        enterPin("5678", DialogInterface.BUTTON_POSITIVE);
        enterPin("5678", DialogInterface.BUTTON_POSITIVE);
        assertEquals("5678", prefs.getString("key_password", ""));
    }

    @Test
    public void badPinsAreRefusedAndCancelUnticks() {
        CheckBoxPreference box = (CheckBoxPreference) settings.findPreference("key_enable_pin_lock");
        click("key_enable_pin_lock");
        // A two-digit PIN is refused with a toast, and the lock stays off.
        enterPin("12", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.toast_failsave_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(LockSettings.isPinLockEnabled(app));

        click("key_change_pin");
        enterPin("1234", DialogInterface.BUTTON_POSITIVE);
        // Two different PINs are refused: the box ends unticked, the lock is off and no password
        // is stored.
        enterPin("4321", DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.toast_fail_to_match_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(box.isChecked());
        assertFalse(LockSettings.isPinLockEnabled(app));
        assertEquals("", prefs.getString("key_password", ""));

        click("key_enable_pin_lock");
        assertTrue(box.isChecked());
        // Cancelling the prompt that ticking the box opened unticks the box again.
        enterPin("", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(box.isChecked());
        assertFalse(LockSettings.isPinLockEnabled(app));
    }

    @Test
    public void homeLockFollowsTheBox() {
        click("key_enable_home_lock");
        assertTrue(LockSettings.isHomeLockEnabled(app));
        click("key_enable_home_lock");
        assertFalse(LockSettings.isHomeLockEnabled(app));
        // A preference written outside the screen shows on the box after a pause and resume.
        PrefStore.putBoolean(app, "key_enable_home_lock", true);
        controller.pause().resume();
        assertTrue(((CheckBoxPreference) settings.findPreference("key_enable_home_lock")).isChecked());
    }

    @Test
    public void previewOpensTheLockScreenOrTheHomeLock() {
        click("key_open_lock");
        // Without the home lock, the preview starts MainActivity. With it, ServiceKeyguard is
        // started with start_preview, which onStartCommand reads to show the window at once.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        PrefStore.putBoolean(app, "key_enable_home_lock", true);
        click("key_open_lock");
        Intent service = shadowOf(settings).getNextStartedService();
        assertEquals(ServiceKeyguard.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("start_preview", false));
    }

    @Test
    public void linksStartWhatTheyBuild() {
        click("key_rate");
        assertEquals("market://details?id=" + app.getPackageName(), started().getDataString());
        click("key_share");
        // Share and feedback start a chooser, so the real intent is read from its EXTRA_INTENT.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + app.getPackageName()));
        click("key_feedback");
        Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@apps.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        click("key_moreapps");
        assertTrue(started().getDataString().startsWith("market://search?q=pub:"));
        click("key_topapps");
        assertTrue(started().getDataString().contains("/store/apps/developer?id="));
        click("key_disable_sys_lock");
        // Disable system lock opens the platform's security settings.
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started().getAction());
    }

    @Test
    public void backLeaves() {
        // Back finishes the settings screen.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }
}
