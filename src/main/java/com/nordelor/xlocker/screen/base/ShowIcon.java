/*
 * Shows a blinking gift icon in the bottom-right corner when there are ad links to offer, and
 * opens the next link when it is tapped. refresh() rebuilds the list of links from the "icon_ad"
 * value returned by a_2.b. It drops empty entries, "com." entries that PackageUtils reports as
 * installed, and links already recorded as clicked in preferences. It then posts a UI change to
 * the handler that adds the icon, keeps it, or removes every child. refresh() runs when the ad
 * config loads, on inflate, on attach, after each click and from both setters. The click rotation
 * and the image rotation are stored in preferences, so they carry over to new instances of this
 * view.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.my_ad.lib.AdConfigLoader;
import com.my_ad.lib.LinkOpener;
import com.my_ad.lib.PackageUtils;
import com.my_ad.lib.PrefsHelper;
import com.umeng.a.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

public class ShowIcon extends RelativeLayout implements View.OnClickListener {
    Context context;
    ImageView iconView;

    /**
     * Semicolon-joined clicked links as last read from preferences; markAdClicked appends to it,
     * which can leave a leading ";" when it starts empty.
     */
    private String clickedAds;

    /**
     * Links still eligible to be shown, rebuilt on every refresh; onClick picks from it by the
     * stored rotation index.
     */
    private ArrayList<String> iconAdLinks = new ArrayList<String>();

    private HashMap<String, Boolean> clickedMap = new HashMap<String, Boolean>();

    /**
     * Each click advances one step through these images; a newly created icon always starts on the
     * first one.
     */
    int[] iconImages = new int[] {
            R.drawable.gift0, R.drawable.gift1, R.drawable.gift2, R.drawable.gift3
    };

    Handler handler = new Handler();
    private UnlockCallback listener = null;
    private MainActivity activity = null;
    private static String firstOpenTime = "FirstOpenTime";

    public ShowIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Only a non-null response containing "icon_ad" triggers a refresh; any other result
        // leaves the current state as it is.
        AdConfigLoader.load(context, new AdConfigLoader.Callback() {

            @Override
            public void onConfigLoaded(JSONObject jresponse) {
                if (jresponse != null) {
                    if (jresponse.has("icon_ad")) {
                        refresh();
                    }
                }
            }

        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refresh();
    }

    /**
     * Reloads the clicked set and the eligible links, then decides on a time gate whether the icon
     * may appear while an activity or listener is set.
     */
    private void refresh() {
        clickedAds = PrefsHelper.getString(getContext(),
                "blick_ad_hasclickedmap", "");// ;分割.
        clickedMap.clear();
        // Empty pieces from splitting, such as the one before a leading ";", are skipped so they
        // never count as clicked links.
        String[] clickedLinks = clickedAds.split(";");
        for (String s : clickedLinks) {
            if (!s.equals("")) {
                clickedMap.put(s, true);
            }
        }
        iconAdLinks.clear();
        String linksString = a_2.b(getContext().getApplicationContext(),
                "icon_ad");
        String[] links = linksString.split(";");
        for (String s : links) {
            // An entry that starts with "com." is treated as a package name and skipped once that
            // package is installed; other entries are kept unless already clicked.
            if (!s.equals("")
                    && !(s.startsWith("com.") && PackageUtils.isInstalled(getContext(), s))) {
                if (!clickedMap.containsKey(s)) {
                    iconAdLinks.add(s);
                }
            }
        }

        boolean isFewHoursLater = true;
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "apprater", Context.MODE_MULTI_PROCESS);
        // A missing key reads as 0, which the next branch treats as the first open.
        long firstOpenDate = sharedPreferences.contains(firstOpenTime) ? sharedPreferences
                .getLong(firstOpenTime, 0) : 0;
        long date = Calendar.getInstance().getTime().getTime();
        if (firstOpenDate == 0) {
            // The first open only stores the current time, so the gate stays closed on that run.
            PrefsHelper.putLong(context, firstOpenTime, date);
            isFewHoursLater = false;
        } else {
            // Converts milliseconds to hours, for example 82,800,000 ms / 3,600,000 = 23 hours,
            // which passes the 22-hour check.
            float hours = (date - firstOpenDate) / (1000 * 3600f);
            if (hours > 22) {
                isFewHoursLater = true;
            } else {
                isFewHoursLater = false;
            }
        }
        // 首次打开超过22小时后，21点起即使设置了activity或listener也显示图标
        int hour = Calendar.getInstance().getTime().getHours();
        // The gate opens only from 21:00 to 23:59 local time, and only after the 22 hours have
        // passed; at 20:30 it stays closed.
        if (isFewHoursLater && hour > 20) {
            isFewHoursLater = true;
        } else {
            isFewHoursLater = false;
        }
        // With an activity or listener attached and the gate closed, the icon is torn down even if
        // links are available.
        if ((activity != null || listener != null) && !isFewHoursLater) {
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (iconView != null) {
                        iconView.clearAnimation();
                        iconView.setOnClickListener(null);
                        iconView = null;
                    }
                    removeAllViews();
                    removeAllViewsInLayout();
                    invalidate();
                }
            });
        } else if (iconAdLinks.size() > 0) {
            // 添加后检测是否已添加，未添加，执行。！
            if (iconView == null || iconView.getParent() == null) {
                // Posts only when no icon is attached, so repeated refreshes do not rebuild a
                // visible icon or restart its blink.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        removeAllViews();
                        removeAllViewsInLayout();
                        iconView = new ImageView(getContext());
                        iconView.setImageResource(iconImages[0]);
                        LayoutParams layoutParams = new LayoutParams(
                                LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(ALIGN_PARENT_RIGHT);
                        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
                        // The margins are raw pixels, 60 from the right and 60 from the bottom
                        // edge.
                        layoutParams.setMargins(0, 0, 60, 60);
                        iconView.setLayoutParams(layoutParams);
                        addView(iconView);
                        postInvalidate();
                        iconView.setOnClickListener(ShowIcon.this);
                        if (iconView != null) {
                            iconView.startAnimation(AnimationUtils.loadAnimation(
                                    context, R.anim.blink));
                        }
                    }
                });
            }
        } else {
            // No eligible links remain, so any existing icon is cleared the same way as in the
            // gated case.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if (iconView != null) {
                        iconView.clearAnimation();
                        iconView.setOnClickListener(null);
                        iconView = null;
                    }
                    removeAllViews();
                    removeAllViewsInLayout();
                    invalidate();
                }
            });
        }
    }

    /**
     * Only extends the stored string; clickedMap is refreshed on the next refresh(), which onClick
     * calls right after.
     */
    private void markAdClicked(String link) {
        if (!clickedMap.containsKey(link)) {
            clickedAds = clickedAds + ";" + link;
            PrefsHelper.putString(getContext(), "blick_ad_hasclickedmap",
                    clickedAds);
        }
    }

    @Override
    public void onClick(View v) {
        // The default of -1 makes the first click use index 0; with 3 links, a stored 2 becomes 3
        // and wraps to 0.
        int lastClickIndex = PrefsHelper.getInt(context,
                "blink_ad_link_index", -1);
        lastClickIndex++;
        if (lastClickIndex >= iconAdLinks.size()) {
            lastClickIndex = 0;
        }
        // When the list is empty the index wraps to 0 and this check fails, so the click does
        // nothing.
        if (lastClickIndex < iconAdLinks.size()) {
            PrefsHelper.putInt(
                    context, "blink_ad_link_index", lastClickIndex);

            String link = iconAdLinks.get(lastClickIndex);
            if (link.startsWith("com.")) {
                // A new task stack is requested only when a listener handles the unlock; with an
                // activity, or with neither, it is false.
                boolean spawnNewStack = true;
                if (listener != null) {
                    listener.unlock();
                } else {
                    if (activity != null) {
                        activity.unlock();
                    }
                    spawnNewStack = false;
                }
                LinkOpener.openPackage(getContext(), link, spawnNewStack);
                markAdClicked(link);
            } else if (!link.equals("")) {
                boolean spawnNewStack = true;
                if (listener != null) {
                    listener.unlock();
                } else {
                    if (activity != null) {
                        activity.unlock();
                    }
                    spawnNewStack = false;
                }
                markAdClicked(link);
                LinkOpener.openUrl(getContext(), link, spawnNewStack);
            }
            // Cycles 0 to 3; a stored 3 becomes 4 and wraps to 0.
            int imageIndex = PrefsHelper.getInt(context,
                    "blink_ad_img_index", 0);
            imageIndex++;
            if (imageIndex >= iconImages.length) {
                imageIndex = 0;
            }
            PrefsHelper.putInt(context,
                    "blink_ad_img_index", imageIndex);
            if (iconView != null) {
                iconView.setImageResource(iconImages[imageIndex]);
            }
            // Re-filters so that the link just opened drops out; once none are left, the icon is
            // removed.
            refresh();
        }

    }

    /**
     * Setting a listener can hide the icon through the time gate, so the state is recomputed right
     * away.
     */
    public final void setListener(UnlockCallback listener) {
        this.listener = listener;
        refresh();
    }

    public final void setActivity(MainActivity activity) {
        this.activity = activity;
        refresh();
    }
}
