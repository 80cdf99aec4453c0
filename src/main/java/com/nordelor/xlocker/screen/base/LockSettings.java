/*
 * Runs the lock screen's settings screen. It is a preference list whose clicks open numbered
 * dialogs or start other screens, with a banner ad and analytics calls through the lifecycle.
 * Background, PIN and time format are chosen through managed dialogs 1 to 4, and dialog 3 takes a
 * new PIN and chains to dialog 4 to confirm it before saving. Values go into the
 * "<package>_preferences" file opened in multi-process mode, while the pin and home lock flags go
 * through PrefStore. onResume reloads the stored password and photo choice, so values changed
 * elsewhere show up on return.
 */
package com.nordelor.xlocker.screen.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.my_ad.lib.AdLoader;
import com.my_ad.lib.AdManager;
import com.my_ad.lib.AdSetup;
import com.my_ad.lib.AppInfo;
import com.my_ad.lib.MAD_Activity;
import com.my_ad.lib.PrefStore;
import com.umeng.analytics.MobclickAgent;

public class LockSettings extends PreferenceActivity {
    /**
     * Log tag, used only by the debug log in onCreate.
     */
    private static final String TAG = "LockScreenSettings";

    /**
     * Gate for the verbose ad log in onCreate; it is false, so that log stays off unless changed
     * here.
     */
    private boolean debugLogging = false;
    /**
     * Position in the select_background_items array. It is shown as the checked item of dialog 1
     * and as the summary of key_select_photo, and refreshPreferences reloads it from
     * key_select_photo with a default of 1.
     */
    private int selectedPhotoIndex;
    /**
     * True when a non-empty key_password is stored. It is set in onResume and after a confirmed
     * PIN, so it tracks whether a PIN exists, not whether the pin lock checkbox is on.
     */
    private boolean pinLockEnabled;
    /**
     * Entry fields of dialogs 3 and 4. Dialog 4 clears both on a mismatch, so pinEditText must
     * stay bound to the cached dialog 3.
     */
    private EditText pinEditText;
    private EditText confirmPinEditText;
    private AdManager adManager;
    private AdView adView;
    /**
     * First entry from dialog 3, held until dialog 4 compares the confirmation against it.
     */
    private String firstPin = "";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.adlayout);
        addPreferencesFromResource(R.xml.lock_settings);

        // Ad setup runs before the banner is built, and AdLoader runs on a separate thread rather
        // than on the UI thread.
        AppInfo.init(this);
        AdSetup.prepare();
        Thread thread = new Thread(new AdLoader(this, null));
        thread.start();
        adManager = new AdManager(this, new Handler());
        LinearLayout adll = (LinearLayout) findViewById(R.id.adll);
        // The banner goes into the adll container from adlayout and starts loading straight away;
        // onDestroy releases it.
        adView = new AdView(this, AdSize.BANNER, MAD_Activity.adUnitId);
        adll.addView(adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        if (debugLogging)
            Log.v(TAG, "admob2 banner = " + MAD_Activity.adUnitId);
    }

    /**
     * Builds the managed dialogs by id: 1 is the background choice, 2 the time format, 3 a new PIN
     * and 4 the PIN confirmation, and any other id returns null. Activity caches each dialog after
     * its first creation, so later showDialog calls reuse it. Code that runs only while building,
     * such as the PIN prefill, therefore runs once.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog = null;
        AlertDialog.Builder builder = null;
        switch (dialogId) {
            case 1: {
                builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_titile_photo_select)
                        .setSingleChoiceItems(R.array.select_background_items, selectedPhotoIndex,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Item 3 is not a background: it calls AppInfo.showMore
                                        // and leaves selectedPhotoIndex and the stored choice
                                        // unchanged.
                                        if (which == 3) {
                                            AppInfo.showMore(LockSettings.this);
                                        } else {
                                            Intent intent;
                                            selectedPhotoIndex = which;

                                            // Items 0 to 2 update selectedPhotoIndex at once, but
                                            // only item 0 saves key_select_photo here. Item 2 is
                                            // saved in onActivityResult.
                                            SharedPreferences.Editor settingPreferenceEditor = getPrefsEditor();
                                            switch (which) {
                                                // Item 0 clears the gallery URI and stores
                                                // key_app_select_photo 0. LockView subtracts 1 from
                                                // that value, gets -1 and so uses the system
                                                // wallpaper.
                                                case 0: {
                                                    settingPreferenceEditor.putString(
                                                            "key_gallery_select_photo", "");
                                                    settingPreferenceEditor.putInt(
                                                            "key_app_select_photo", 0);
                                                    settingPreferenceEditor.putInt("key_select_photo", which);
                                                    settingPreferenceEditor.commit();
                                                    // Rereads the key_select_photo value just committed,
                                                    // so the summary shows the new choice.
                                                    refreshPreferences();
                                                    break;
                                                }
                                                case 1: {
                                                    intent = new Intent();
                                                    intent.setClass(LockSettings.this, WallpaperChooser.class);
                                                    startActivity(intent);
                                                    break;
                                                }
                                                // Gallery pick with request code 1; onActivityResult
                                                // stores what comes back.
                                                case 2: {
                                                    intent = new Intent(Intent.ACTION_PICK,
                                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                    startActivityForResult(intent, 1);
                                                    break;
                                                }
                                            }
                                        }
                                        // Dismissed after every item, including the more-apps
                                        // item.
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 2: {
                builder = new AlertDialog.Builder(this);
                // The checked item follows the current system setting: 1 when the device uses
                // 24-hour time, otherwise 0.
                builder.setTitle(R.string.dialogformattimetitile)
                        .setSingleChoiceItems(R.array.time_format_items, DateFormat.is24HourFormat(this) ? 1 : 0,
                                new DialogInterface.OnClickListener() {
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // Writes the system-wide TIME_12_24 setting, not an app
                                        // preference: item 1 stores "24" and any other item stores
                                        // "12".
                                        Settings.System.putString(getContentResolver(), Settings.System.TIME_12_24, which == 1 ? "24"
                                                : "12");
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 3: {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_change_pin, null);
                pinEditText = (EditText) view.findViewById(R.id.password);
                // When a PIN already exists the field starts with it; for a first PIN it starts
                // empty.
                if (pinLockEnabled) {
                    SharedPreferences settingPreference = getSharedPreferences(getPackageName() + "_preferences",
                            MODE_MULTI_PROCESS);
                    pinEditText.setText(settingPreference.getString("key_password", ""));
                }
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.pinlockchange)
                        .setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Only an entry of exactly four characters moves on to
                                // confirmation. For example, "123" shows the failure toast and
                                // nothing is saved.
                                if (pinEditText.length() == 4) {
                                    firstPin = pinEditText.getText().toString();
                                    showDialog(4);
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.toast_failsave_pin, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            // Cancelling a first PIN unchecks the pin lock box, since no PIN was
                            // saved to back it. With an existing PIN the box is left as it is.
                            public void onClick(DialogInterface dialog, int which) {
                                if (!pinLockEnabled) {
                                    ((CheckBoxPreference) findPreference("key_enable_pin_lock")).setChecked(false);
                                }
                            }
                        }).create();
                break;
            }
            case 4: {
                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.dialog_change_pin, null);
                // Uses the same layout as dialog 3, with its own field for the second entry.
                confirmPinEditText = (EditText) view.findViewById(R.id.password);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.reenter_pin)
                        .setView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Saves only when the second entry has four characters and equals
                                // firstPin. For example, 1234 then 1234 saves, while 1234 then
                                // 1243 takes the else branch.
                                if (confirmPinEditText.length() == 4
                                        && confirmPinEditText.getText().toString().equals(firstPin)) {
                                    SharedPreferences.Editor editor = getPrefsEditor();
                                    editor.putString("key_password", confirmPinEditText.getText().toString());
                                    editor.commit();

                                    // Any entry saved here has four characters, so pinLockEnabled
                                    // becomes true; the stored flag is then turned on too.
                                    pinLockEnabled = !"".equals(confirmPinEditText.getText().toString());
                                    setPinLockEnabled(getApplicationContext(), true);

                                } else {
                                    // Both fields are cleared and dialog 3 is shown again, so the
                                    // user starts over from the first entry.
                                    pinEditText.setText("");
                                    confirmPinEditText.setText("");
                                    showDialog(3);
                                    Toast.makeText(getApplicationContext(),
                                            R.string.toast_fail_to_match_pin, Toast.LENGTH_LONG).show();
                                    // Only a first-time PIN turns the lock off on a mismatch; an
                                    // existing PIN and flag stay as they were.
                                    if (!pinLockEnabled) {
                                        ((CheckBoxPreference) findPreference("key_enable_pin_lock"))
                                                .setChecked(false);
                                        setPinLockEnabled(getApplicationContext(), false);
                                    }
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling the confirmation undoes the checkbox and flag only
                                // when no PIN was stored before.
                                if (!pinLockEnabled) {
                                    ((CheckBoxPreference) findPreference("key_enable_pin_lock"))
                                            .setChecked(false);
                                    setPinLockEnabled(getApplicationContext(), false);
                                }
                            }
                        }).create();
                break;
            }
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences latestSettings = getSharedPreferences(getPackageName() + "_preferences",
                MODE_MULTI_PROCESS);
        // Rereading the password here keeps pinLockEnabled correct after returning from another
        // screen; refreshPreferences then syncs the summary and the home lock box.
        pinLockEnabled = !"".equals(latestSettings.getString("key_password", ""));
        refreshPreferences();
        MobclickAgent.onResume(this);
        adManager.resume();
    }

    /**
     * Syncs the screen with stored values. The key_select_photo summary becomes the array entry at
     * the stored index, and the home lock checkbox mirrors PrefStore.
     */
    private void refreshPreferences() {
        final String key = "key_select_photo";

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName() + "_preferences",
                MODE_MULTI_PROCESS);

        // The default of 1 selects the second array entry before any choice is saved; the index
        // must lie inside select_background_items.
        selectedPhotoIndex = sharedPreferences.getInt(key, 1);

        final String[] selectBackgroundItems = getResources().getStringArray(R.array.select_background_items);
        getPreferenceScreen().getPreferenceManager().findPreference(key)
                .setSummary(selectBackgroundItems[selectedPhotoIndex]);

        ((CheckBoxPreference) getPreferenceScreen().getPreferenceManager().findPreference("key_enable_home_lock"))
                .setChecked(PrefStore.getBoolean(getApplicationContext(), "key_enable_home_lock"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the MobclickAgent.onResume call in onResume.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the banner created in onCreate.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so Back is left to adManager.showExitAd with its second argument
        // false.
        adManager.showExitAd("adexit2", false);
    }

    /**
     * Dispatches preference clicks by comparing against the Preference object of each key. Every
     * branch falls through to the super call, whose result is returned.
     */
    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (preference == findPreference("key_select_photo")) {
            showDialog(1);

        } else if (preference == findPreference("key_time_format")) {
            showDialog(2);

        } else if (preference == findPreference("key_rate")) {
            MobclickAgent.onEvent(this, "clickrate_inactivity");
            AppInfo.rate(this);

        } else if (preference == findPreference("key_share")) {
            // Any exception from building or starting the share chooser is caught and dropped, so
            // the click then shows nothing.
            try {
                MobclickAgent.onEvent(this, "share");
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, AppInfo.appName);
                String shareBody = "\n";
                shareBody = shareBody + "Try this application, and you will love it!!" + "\n\n";
                shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + AppInfo.appPackage + " \n\n";
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(shareIntent, "choose one"));
            } catch (Exception e) {
            }

        } else if (preference == findPreference("key_feedback")) {
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/email");
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@apps.example" });
            i.putExtra(Intent.EXTRA_SUBJECT, "=" + "Feedback: " + AppInfo.appName + "=");
            i.putExtra(Intent.EXTRA_TEXT, "Feedback: ");
            startActivity(Intent.createChooser(i, "Sending Feedback:"));

        } else if (preference == findPreference("key_open_lock")) {
            // With home lock on, ServiceKeyguard is started with start_preview set; otherwise
            // MainActivity is opened directly.
            if (PrefStore.getBoolean(this, "key_enable_home_lock")) {
                Intent serviceIntent = new Intent(this, ServiceKeyguard.class);
                serviceIntent.putExtra("start_preview", true);
                serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startService(serviceIntent);
            } else {
                Intent intent = new Intent();
                intent.setClass(this, MainActivity.class);
                startActivity(intent);
            }
        } else if (preference == findPreference("key_moreapps")) {
            MobclickAgent.onEvent(this, "clickmore");
            adManager.showMoreApps();

        } else if (preference == findPreference("key_enable_pin_lock")) {

            // By now the checkbox already shows its new state. Checked with no stored PIN opens
            // dialog 3 and leaves the flag for dialog 4 to set. Checked with a PIN sets the flag
            // at once. Unchecked clears the flag whether or not a PIN exists.
            if (!pinLockEnabled && ((CheckBoxPreference) preference).isChecked()) {
                showDialog(3);
            } else if (pinLockEnabled && ((CheckBoxPreference) preference).isChecked()) {
                PrefStore.putBoolean(getApplicationContext(), "key_enable_pin_lock", true);
            }
            if (!((CheckBoxPreference) preference).isChecked())
                PrefStore.putBoolean(getApplicationContext(), "key_enable_pin_lock", false);

        } else if (preference == findPreference("key_enable_home_lock")) {

            // Copies the checkbox state into the PrefStore flag read by isHomeLockEnabled and by
            // the key_open_lock branch.
            if (((CheckBoxPreference) preference).isChecked())
                PrefStore.putBoolean(getApplicationContext(), "key_enable_home_lock", true);
            else
                PrefStore.putBoolean(getApplicationContext(), "key_enable_home_lock", false);

        } else if (preference == findPreference("key_change_pin")) {
            // Reuses the same two-step dialog flow as enabling the pin lock.
            showDialog(3);
        } else if (preference == findPreference("key_topapps")) {
            adManager.showTopApps();
        } else if (preference == findPreference("key_disable_sys_lock")) {
            // Opens the system security settings; a failure to start them is ignored.
            try {
                startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
            } catch (Exception e) {
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * Stores any returned image as the gallery choice by setting key_select_photo to 2 and saving
     * the URI string. Only a null data Intent skips the write; the request and result codes are
     * not read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            SharedPreferences.Editor settingPreferenceEditor = getPrefsEditor();
            settingPreferenceEditor.putInt("key_select_photo", 2);
            settingPreferenceEditor.putString("key_gallery_select_photo", data.getDataString());
            settingPreferenceEditor.commit();
        }
    }

    /**
     * Editor on the same file that the preference screen and LockView read, opened in
     * multi-process mode; callers must commit.
     */
    private SharedPreferences.Editor getPrefsEditor() {
        return getSharedPreferences(getPackageName() + "_preferences",
                MODE_MULTI_PROCESS).edit();
    }

    /**
     * Static, so LockView and other classes can read the flag without an instance. It reads
     * PrefStore, not the file behind getPrefsEditor.
     */
    public static boolean isHomeLockEnabled(Context context) {
        return PrefStore.getBoolean(context, "key_enable_home_lock");
    }

    public static boolean isPinLockEnabled(Context context) {
        return PrefStore.getBoolean(context, "key_enable_pin_lock");
    }

    /**
     * Only the flag changes here; the stored password is left untouched.
     */
    public static void setPinLockEnabled(Context context, boolean enabled) {
        PrefStore.putBoolean(context, "key_enable_pin_lock", enabled);
    }

}
