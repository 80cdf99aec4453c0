/*
 * Lists every entry of LockView.backgroundResIds as a tappable image in the wallpapers layout.
 * Tapping one records it in the default shared preferences as the chosen app wallpaper and closes
 * the activity.
 */
package com.nordelor.xlocker.screen.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Shows the app's wallpapers; a pick is stored for the lock screen and closes the chooser.
 */
public class WallpaperChooser extends Activity {
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.wallpaper_chooser);
        LinearLayout wallpapers = (LinearLayout) findViewById(R.id.wallpapers);
        for (int i = 0; i < LockView.backgroundResIds.length; i++) {
            // Copied to a final local so that each click listener keeps its own index.
            final int position = i;
            ImageView image = new ImageView(this);
            image.setImageResource(LockView.backgroundResIds[i]);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(position);
                }
            });
            wallpapers.addView(image);
        }
    }

    private void pick(int position) {
        // Stores the index plus one, so the third image (index 2) is saved as 3. It also sets
        // key_select_photo to 1, the choice the settings screen shows as App wallpapers, and
        // clears the gallery URI. commit writes synchronously before finish, so the screen opened
        // next reads the new choice.
        getSharedPreferences(getPackageName() + "_preferences", MODE_MULTI_PROCESS).edit()
                .putInt("key_app_select_photo", position + 1)
                .putInt("key_select_photo", 1)
                .putString("key_gallery_select_photo", "")
                .commit();
        finish();
    }
}
