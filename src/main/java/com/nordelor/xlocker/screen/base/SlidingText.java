/*
 * Animates a soft highlight that sweeps across the slide-to-unlock text. A Ticker runnable
 * re-renders the string every 150 ms, tinting five adjacent characters white with alpha rising to
 * the middle one and falling again. Each tick moves the window one character to the right, and the
 * window wraps once it has left the text. The chain starts on inflate and is restarted when the
 * view becomes visible. It is cancelled whenever visibility changes or the view is detached. The
 * typeface is loaded once from assets and shared by all instances.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SlidingText extends LinearLayout {
    private static Typeface font;

    private TextView textView;
    private Handler handler = new Handler();
    private Ticker ticker = new Ticker();
    /**
     * Index of the window's first character; starting at -4 lets the window slide in with only its
     * last character on the text.
     */
    private int offset = -4;
    private Context context;
    boolean running = false;

    public SlidingText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.slide_unlock);
        // Cached statically so that later instances reuse the loaded typeface.
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(),
                    "HelveticaNeueLTStd-Lt-large-less-greater.otf");
        }
        textView.setTypeface(font);
        handler.post(ticker);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing before posting keeps only one ticker chain running, so the sweep never speeds
        // up.
        handler.removeCallbacks(ticker);
        if (visibility == View.VISIBLE) {
            handler.post(ticker);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Attaching again calls onVisibilityChanged, which restarts the chain.
        handler.removeCallbacks(ticker);
    }

    // Highlight color for the given position (1..5) inside the sliding window
    private static int getHighlightColor(int position) {
        // Alpha runs 88, 168, 255, 168, 88 across the window; any position outside 1 to 5 gets
        // full opacity.
        int alpha;
        if (position == 1 || position == 5) {
            alpha = 88;
        } else if (position == 2 || position == 4) {
            alpha = 168;
        } else if (position == 3) {
            alpha = 255;
        } else {
            alpha = 255;
        }
        return Color.argb(alpha, 255, 255, 255);
    }

    private final class Ticker implements Runnable {
        @Override
        public void run() {
            String unlockText = getResources().getString(
                    R.string.settings_slide_unlock);
            final int length = unlockText.length();
            // At offset == length the whole window has left the text, so it restarts off the left
            // edge.
            if (offset == length) {
                offset = -4;
            }
            SpannableString ss = new SpannableString(unlockText);

            // Each check keeps that window slot's span inside 0 to length-1; for length 10 and
            // offset -2, slots 3 to 5 tint characters 0 to 2.
            if (offset >= 0 && offset < 0 + length) {
                int colorRgb = getHighlightColor(1);
                ss.setSpan(new ForegroundColorSpan(colorRgb), 0 + offset, 0
                        + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (offset >= -1 && offset < 0 + length - 1) {
                int colorRgb = getHighlightColor(2);
                ss.setSpan(new ForegroundColorSpan(colorRgb), 1 + offset, 1
                        + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (offset >= -2 && offset < 0 + length - 2) {
                int colorRgb = getHighlightColor(3);
                ss.setSpan(new ForegroundColorSpan(colorRgb), 2 + offset, 2
                        + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (offset >= -3 && offset < 0 + length - 3) {
                int colorRgb = getHighlightColor(4);
                ss.setSpan(new ForegroundColorSpan(colorRgb), 3 + offset, 3
                        + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (offset >= -4 && offset < 0 + length - 4) {
                int colorRgb = getHighlightColor(5);
                ss.setSpan(new ForegroundColorSpan(colorRgb), 4 + offset, 4
                        + offset + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(ss);
            offset += 1;
            // Reschedules itself; removeCallbacks in onVisibilityChanged or on detach stops the chain.
            handler.postDelayed(this, 150);
        }
    }
}
