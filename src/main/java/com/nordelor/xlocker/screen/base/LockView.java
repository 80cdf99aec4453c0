/*
 * Draws the lock screen as a ViewPager of two pages and opens on the lock page. One page is a PIN
 * pad, or a transparent placeholder when the pin lock is off, at pinPageIndex; the other is the
 * main lock layout at lockPageIndex. Swiping toward the PIN page either dims overlays as the pad
 * slides in or, with no PIN, unlocks through the callback or MainActivity. The background comes
 * from a saved gallery image, the system wallpaper or a bundled drawable. When handleTouch is fed
 * touches, dragging the camera button moves the whole view up and can launch the camera.
 */
package com.nordelor.xlocker.screen.base;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;

import java.util.ArrayList;
import java.util.List;

/**
 * Set the UnlockCallback to receive call back about unlock status
 */
public class LockView extends LinearLayout implements ViewPager.OnPageChangeListener, SlidingDrawer.OnDrawerCloseListener,
		SlidingDrawer.OnDrawerOpenListener {
	/**
	 * Page positions in the pager. onFinishInflate inserts into an empty list, so pinPageIndex
	 * must be 0 and lockPageIndex 1 for those inserts to succeed.
	 */
	public static  int lockPageIndex = 1;
	public static  int pinPageIndex = 0;
	public View lockScreenView;
    private Context context;
    private UnlockCallback unlockCallback;
    private ImageView cameraButton;
    private View background;
    private ViewPager viewPager;
    /**
     * Read once at inflate; it decides which page layout is built and how onPageScrolled reacts.
     */
    private boolean pinEnabled;
    private List<View> pages = new ArrayList<View>();
    /**
     * Static, so one loader is shared by all instances.
     */
    private static ImageLoader imageLoader = new ImageLoader();
	
    /**
     * Set when a down event lands inside cameraButtonBounds and cleared on up or cancel; while it
     * is set, handleTouch moves the view.
     */
    private boolean cameraTouched;
	private float touchY;
    /**
     * Captured on the first window focus change. It is null before that, so earlier touches cannot
     * hit the camera button.
     */
    private Rect cameraButtonBounds;
	private float touchStartY;
    /**
     * Display height in pixels; the camera opens when a drag passes half of it.
     */
    private int screenHeight;
    /**
     * Bundled background decoded in onFinishInflate; it is recycled before a new decode and on
     * detach.
     */
    private Bitmap backgroundBitmap;

    public LockView(Context context, AttributeSet attrs) {
        super(context, attrs); 
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Captures only once, while the bounds are still null, after layout has placed the button.
        if (cameraButtonBounds == null) {
            cameraButtonBounds = new Rect();
            cameraButton.getGlobalVisibleRect(cameraButtonBounds);
            if (screenHeight == 0) {
                screenHeight = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE))
                                .getDefaultDisplay().getHeight();
            }
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	return super.onTouchEvent(event);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        context = this.getContext();
        // Pin state and background are read once here, so later changes in settings apply only to
        // the next inflated view.
        pinEnabled = LockSettings.isPinLockEnabled(context);
        viewPager = (ViewPager) findViewById(R.id.viewpagerLayout);
        lockScreenView =  View.inflate(context, R.layout.lock_screen_main, null);
        View pin = View.inflate(context, pinEnabled ? R.layout.pin_layout : R.layout.transparent, null);
        // unlockCallback is normally still null here; setUnlockCallback hands it to the PIN view
        // later.
        if (pinEnabled && unlockCallback != null) {
        	((PinPswdView) pin).setUnlockCallback(unlockCallback);
        }
        cameraButton = (ImageView) lockScreenView.findViewById(R.id.camera_btn);      
        // With home lock on, the camera button is hidden.
        if(LockSettings.isHomeLockEnabled(context))
        {
        	cameraButton.setVisibility(View.INVISIBLE);
        }
        pages.add(pinPageIndex, pin);//0
        pages.add(lockPageIndex, lockScreenView);//1
        viewPager.setAdapter(new LockPagerAdapter());
        // Starts on the lock page, so the PIN page sits one swipe away.
        viewPager.setCurrentItem(lockPageIndex);
        viewPager.setOnPageChangeListener(this);

        
        background = findViewById(R.id.background);
		SharedPreferences settingPreference = getContext().getSharedPreferences(
                getContext().getPackageName() + "_preferences", Context.MODE_MULTI_PROCESS);

		// A saved gallery URI takes priority. When the loader returns null, the code falls through
		// to the other sources.
		String galleryUriStr = settingPreference.getString("key_gallery_select_photo", "");
		if (!galleryUriStr.equals("")) {
			Uri imageUri = Uri.parse(galleryUriStr);

			Drawable drawable = imageLoader.load(imageUri, getContext());
			if (drawable != null) {
				background.setBackgroundDrawable(drawable);
				return;
			}
		}

        // The stored value minus 1 indexes backgroundResIds: 0 gives -1 and the system wallpaper,
        // 1 (the default) gives bg1 and 10 gives bg10.
        int selectedBackgroundId = settingPreference.getInt("key_app_select_photo", 1) - 1;
        if (selectedBackgroundId < 0) {

        	Drawable wallpaperDrawable = WallpaperManager.getInstance(getContext()).getDrawable();
        	background.setBackgroundDrawable(wallpaperDrawable);
        } else {
			Resources res = getResources();
			int resId = backgroundResIds[selectedBackgroundId];

            if (backgroundBitmap != null) {
                backgroundBitmap.recycle();
                backgroundBitmap = null;
            }
            backgroundBitmap = BitmapFactory.decodeResource(res, resId);
			background.setBackgroundDrawable(new BitmapDrawable(backgroundBitmap));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (backgroundBitmap != null) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
    
    /**
     * Returns true only while a camera drag is active. cameraTouched is cleared before the final
     * check, so up and cancel return false, and on the PIN page nothing happens and it returns
     * false.
     */
    public final boolean handleTouch(MotionEvent event) {
    	boolean result = false;

    	if (viewPager.getCurrentItem() == pinPageIndex)// pin entry page: no camera drag
    	{
    		return result;
    	}
    	
    	int action = event.getAction();
    	touchY = event.getY();
    	switch (action) {
    	
			case MotionEvent.ACTION_DOWN:
				touchStartY = event.getY();
				
				float hitX = event.getX();
				float hitY = event.getY();
				if (cameraButtonBounds != null) {
					if (cameraButtonBounds.left < hitX && cameraButtonBounds.right > hitX
                            && cameraButtonBounds.top < hitY && cameraButtonBounds.bottom > hitY) {
						cameraTouched = true;
					}
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				if (cameraTouched) {
					// A release past half the screen opens the still camera and resets the scroll,
					// for example scrollY 1000 on a 1920-pixel display.
					if (getScrollY() > screenHeight / 2) {
						Intent cameraIntent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
						cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(cameraIntent);
						scrollTo(0, 0);
					} else if (getScrollY() > 0) {
						// Otherwise the view snaps to rest and the animation starts at the old
						// offset, so it appears to drop back with a bounce.
						slideBack(-getScrollY());
						scrollTo(0, 0);
					} else {
						// A press with no upward drag still plays a 100-pixel bounce.
						slideBack(-100);
					}
				}
				cameraTouched = false;
				touchY = 0;
				break;

			case MotionEvent.ACTION_MOVE:
				if (cameraTouched) {
					// Scroll follows the finger. A start of 800 and a current of 500 give an
					// offset of 300, and with scrollY at 100 the view scrolls by 200 to reach 300.
					// A downward drag while at rest is ignored.
					int offsetY = (int) (touchStartY - touchY);
					int scrollY = getScrollY();
					int delta = offsetY - scrollY;
					if (scrollY == 0 && delta < 0) {
						break;
					}
					scrollBy(0, delta);
				}
				break;
    	}  
    	
		if (cameraTouched) {
			result = true;
		}

    	return result;
    }
	
    /**
     * Animates from a vertical offset y back to 0 over one second, after a 0.3-second delay, using
     * the platform bounce interpolator.
     */
    private void slideBack(float y) {
        Animation animation = new TranslateAnimation(0.0F, 0.0F, y, 0.0F);
        animation.setDuration(1000L);
        animation.setStartOffset(300L);
        animation.setFillEnabled(true);
        animation.setInterpolator(AnimationUtils.loadInterpolator(getContext(), 
                android.R.anim.bounce_interpolator));
        startAnimation(animation);
    }
    
    /**
     * Serves the fixed pages list. Each page view is its own key object, so isViewFromObject
     * compares by identity.
     */
    private final class LockPagerAdapter extends PagerAdapter {
		@Override
		public final void destroyItem(View view, int index, Object object) {
			((ViewPager) view).removeView(pages.get(index));
		}

		@Override
		public final int getCount() {
			return pages.size();
		}

		@Override
		public final Object instantiateItem(View view, int position) {
			((ViewPager) view).addView(pages.get(position), 0);
			return pages.get(position);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			return (view == object);
		}
    }

    /**
     * Must be called after inflation because it reaches into pages and the blick_ad_icon view; the
     * same callback goes to the PIN view and to ShowIcon.
     */
    public final void setUnlockCallback(UnlockCallback unlockCallback) {
    	this.unlockCallback = unlockCallback;
    	if (pinEnabled) {
    		((PinPswdView) pages.get(pinPageIndex)).setUnlockCallback(this.unlockCallback);
    	}
    	ShowIcon showIcon = (ShowIcon)findViewById(R.id.blick_ad_icon);
    	showIcon.setListener(unlockCallback);
    }
    
    @Override
    public final void onPageScrolled(int page, float position, int positionPixels) {
    	// page equals pinPageIndex while the pager sits between the PIN page and the lock page;
    	// position grows toward the lock page.
    	if (page == pinPageIndex)
    	{
			if(pinEnabled) {
				// Overlay alpha falls from 170 as position grows: at 0.25 it is (int)(170*0.75) =
				// 127.
				pages.get(pinPageIndex).findViewById(R.id.pin_password).setBackgroundColor(Color.argb((int) (170 * (1 - position)), 0, 0, 0));
				if (position > 0) {
					pages.get(lockPageIndex).findViewById(R.id.backgroud).setBackgroundColor(Color.argb((int) (170 * (1 - position)), 0, 0, 0));
					findViewById(R.id.staus_bar).setBackgroundColor(Color.argb((int) (170 * (1 - position)), 0, 0, 0));
				}
			} else if (position > 0 && position < 0.5) {
				// Without a PIN, passing more than halfway toward the PIN page unlocks. With home
				// lock on it goes through the callback; otherwise it casts the context to
				// MainActivity, so the view must live in that activity.
				if (LockSettings.isHomeLockEnabled(getContext())) {
					if (unlockCallback != null) {
						unlockCallback.unlock();
					}
				} else {
					((MainActivity) context).unlock();
				}
			}
    	}
    	
    }
    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int page) {
    }
    /**
     * Bundled backgrounds, indexed by key_app_select_photo minus 1.
     */
    public static final int[] backgroundResIds =
    {
		   R.drawable.bg1,
		   R.drawable.bg2,
		   R.drawable.bg3,
		   R.drawable.bg4,
		   R.drawable.bg5,
		   R.drawable.bg6,
		   R.drawable.bg7,
		   R.drawable.bg8,
		   R.drawable.bg9,
		   R.drawable.bg10,
    };

	@Override
	public void onDrawerClosed() {
	}

	@Override
	public void onDrawerOpened() {
	}
}
