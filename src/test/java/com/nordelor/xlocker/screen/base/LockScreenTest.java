/*
 * Drives the lock screen in Robolectric with native graphics, so drawables are really rendered and
 * their pixels can be compared. Each test writes the preferences it needs and opens a fresh
 * MainActivity. It then acts on the activity with simulated drags, broadcasts, telephony updates,
 * clicks and looper time, and checks what the screen shows or starts. The gift-icon tests move the
 * default time zone, and restoreZone puts back the zone saved when the test object was built.
 */
package com.nordelor.xlocker.screen.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.my_ad.lib.PrefStore;
import com.my_ad.lib.PrefsHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The colour in the middle of the bottom row of what a drawable draws. */
    static int color(Drawable drawable) {
        // Renders into a fresh 24 x 24 bitmap and reads one pixel, so only the colour at that
        // point is compared. A drawable that leaves the pixel clear gives 0.
        Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 24, 24);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(12, 22);
    }

    static Bitmap solid(int color) {
        // A single-colour 8 x 8 bitmap. Compressed to PNG, it serves as a gallery photo whose
        // every pixel is known.
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private MainActivity open() {
        // setup runs create, start and resume. Giving the window focus and idling the main looper
        // then lets posted work run before the test looks at views.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void swipePastTheMiddleUnlocks() {
        MainActivity activity = open();
        // A drag of 80 px to the right leaves the activity open, and the next drag, of 240 px,
        // finishes it.
        Touch.drag(activity::dispatchTouchEvent, 20, 200, 100, 200);
        assertFalse(activity.isFinishing());
        Touch.drag(activity::dispatchTouchEvent, 20, 200, 260, 200);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pinPageUnlocksOnlyWithTheRightPin() {
        PrefStore.putBoolean(app, "key_enable_pin_lock", true);
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putString("key_password", "1234").commit();
        MainActivity activity = open();
        // With the PIN lock on, the same swipe leaves the pager at item 0 and the activity open.
        Touch.drag(activity::dispatchTouchEvent, 20, 200, 260, 200);
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.viewpagerLayout)).getCurrentItem());
        assertFalse(activity.isFinishing());
        EditText pin = (EditText) activity.findViewById(R.id.pin_password);
        // PinPswdView clears a wrong four-digit PIN and shows its toast. The right one finishes
        // the activity.
        pin.setText("1111");
        assertEquals("", pin.getText().toString());
        assertEquals(app.getString(R.string.toast_wrong_pin), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        pin.setText("1234");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backgroundFollowsTheStoredChoice() throws Exception {
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit().putInt("key_app_select_photo", 0).commit();
        // The host has no system wallpaper: the lock screen shows what WallpaperManager has, nothing.
        assertEquals(null, open().findViewById(R.id.background).getBackground());

        // The picked app wallpaper is checked through the chooser in LockSettingsTest.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver serves the cyan PNG for that URI, so the lock screen reads
        // it like a picked gallery photo.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        solid(Color.CYAN).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        app.getSharedPreferences(app.getPackageName() + "_preferences", 0).edit()
                .putString("key_gallery_select_photo", photo.toString()).commit();
        // A second, freshly opened screen picks up the stored URI and shows the photo.
        assertEquals(Color.CYAN, color(open().findViewById(R.id.background).getBackground()));
    }

    @Test
    public void statusBarFollowsBatteryAndSignal() {
        MainActivity activity = open();
        TextView level = (TextView) activity.findViewById(R.id.battery_value);
        ImageView battery = (ImageView) activity.findViewById(R.id.battery);
        // Scale 50 and level 40 give 40 * 100 / 50 = 80 in BatteryMonitor, shown as 80%.
        Intent reading = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_SCALE, 50)
                .putExtra(BatteryManager.EXTRA_LEVEL, 40)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING);
        app.sendBroadcast(reading);
        ShadowLooper.idleMainLooper();
        assertEquals("80%", level.getText().toString());
        assertEquals(Color.rgb(60, 200, 60), color(battery.getDrawable()));
        // putExtra changes the same Intent, so the status stays discharging here. Level 10 gives
        // 10 * 100 / 50 = 20.
        app.sendBroadcast(reading.putExtra(BatteryManager.EXTRA_LEVEL, 10));
        ShadowLooper.idleMainLooper();
        assertEquals("20%", level.getText().toString());
        assertEquals(Color.rgb(220, 40, 40), color(battery.getDrawable()));
        // Only the status changes now, with the level still 10, and the expected icon colour
        // switches.
        app.sendBroadcast(reading.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(250, 230, 40), color(battery.getDrawable()));

        ImageView signal = (ImageView) activity.findViewById(R.id.signal);
        // There is no signal icon until the first strength update arrives.
        assertEquals(null, signal.getDrawable());
        // Setting a strength on the shadow telephony manager notifies its listeners, which reaches
        // SignalMonitor.onSignalStrengthsChanged.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        ShadowLooper.idleMainLooper();
        assertEquals(Color.rgb(80, 220, 80), color(signal.getDrawable()));
    }

    @Test
    public void unlockLabelMovesItsHighlightInItsFont() {
        TextView label = (TextView) open().findViewById(R.id.slide_unlock);
        // The label is drawn in a typeface other than the default one.
        assertFalse(Typeface.DEFAULT.equals(label.getTypeface()));
        int first = ((Spanned) label.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        // After 150 ms of looper time, the highlight colour on the first character must have
        // changed.
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        int next = ((Spanned) label.getText()).getSpans(0, 1, ForegroundColorSpan.class)[0].getForegroundColor();
        assertTrue(first != next);
        ((ViewGroup) label.getParent().getParent()).removeView((View) label.getParent());
        CharSequence shown = label.getText();
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        assertTrue("the ticker stops once the label leaves its window", label.getText() == shown);
    }

    @Test
    public void cameraOpensOnlyPastHalfTheScreen() {
        MainActivity activity = open();
        Rect camera = new Rect();
        activity.findViewById(R.id.camera_btn).getGlobalVisibleRect(camera);
        // A drag of 100 px up from the camera button starts nothing, and the background's parent
        // scrolls back to 0. A drag of 300 px up starts the still-image camera.
        Touch.drag(activity::dispatchTouchEvent, camera.centerX(), camera.centerY(), camera.centerX(), camera.centerY() - 100);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(0, ((View) activity.findViewById(R.id.background).getParent()).getScrollY());
        Touch.drag(activity::dispatchTouchEvent, camera.centerX(), camera.centerY(), camera.centerX(), camera.centerY() - 300);
        assertEquals(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    private ViewGroup giftIcon(long hoursSinceFirstOpen, String links) {
        // ShowIcon shows the icon only from 21:00 local time on: make it 22:00 here.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset in hours is ((22 - utcHour + 36) % 24 - 12), which always falls between -12
        // and 11. For example, at 05 UTC (53 % 24) - 12 = -7, and 5 - 7 = -2 is 22:00. At 20 UTC
        // (38 % 24) - 12 = 2, and 20 + 2 = 22.
        TimeZone.setDefault(new SimpleTimeZone(((22 - utcHour + 36) % 24 - 12) * 3600000, "evening"));
        // Backdates the stored first-open time by the given number of hours.
        PrefsHelper.putLong(app, "FirstOpenTime", System.currentTimeMillis() - hoursSinceFirstOpen * 3600000);
        // The icon's links are written as one string to the online_config preferences, with
        // entries separated by ';' in the tests below.
        app.getSharedPreferences("online_config", 0).edit().putString("icon_ad", links).commit();
        return (ViewGroup) open().findViewById(R.id.blick_ad_icon);
    }

    @Test
    public void giftIconOpensTheNextLinkAndUnlocks() {
        // With 25 hours since first open and two entries, the first click opens the web link and
        // finishes the activity. On the next opening, the click goes to the store details page for
        // the package entry.
        ViewGroup icon = giftIcon(25, "http://gift.example/a;com.example.gift");
        MainActivity activity = (MainActivity) icon.getContext();
        assertTrue(icon.getChildAt(0).getAnimation() != null);
        icon.getChildAt(0).performClick();
        assertEquals(Uri.parse("http://gift.example/a"), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());
        icon = giftIcon(25, "http://gift.example/a;com.example.gift");
        icon.getChildAt(0).performClick();
        assertEquals(Uri.parse("market://details?id=com.example.gift"),
                shadowOf((MainActivity) icon.getContext()).getNextStartedActivity().getData());
    }

    @Test
    public void noGiftIconTooEarlyOrWithoutLinks() {
        // One hour since first open, or an empty link string, leaves the icon container with no
        // children.
        assertEquals(0, giftIcon(1, "http://gift.example/a").getChildCount());
        assertEquals(0, giftIcon(25, "").getChildCount());
    }
}
