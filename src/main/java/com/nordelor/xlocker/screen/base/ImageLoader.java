package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.io.InputStream;

/**
 * Loads a picture, such as one picked from the gallery, from its content URI.
 */
public class ImageLoader {
    /** Returns the picture, or null when it cannot be read. */
    public Drawable load(Uri uri, Context context) {
        // The stream is closed on every path, and any exception while opening or decoding gives
        // null instead of propagating.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot read as an image.
            return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
        } catch (Exception e) {
            return null;
        }
    }
}
