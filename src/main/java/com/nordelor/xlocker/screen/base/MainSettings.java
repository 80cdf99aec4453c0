/*
 * Starts the app. A static block fills configuration fields inherited from MAD_Activity before any
 * instance exists. onCreate then shows the intro text and a banner and starts ServiceKeyguard. The
 * buttons open LockSettings or the ad manager's app lists, and Back shows an exit ad when AdStatus
 * allows one.
 */
package com.nordelor.xlocker.screen.base;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.my_ad.lib.AdManager;
import com.my_ad.lib.AdStatus;
import com.my_ad.lib.MAD_Activity;
import com.umeng.analytics.MobclickAgent;

public class MainSettings extends MAD_Activity {
    private AdManager adManager;
    private AdView adView;
	static{
	    String tmpAppKey = null;
		int appVersion = 3;
		// The version goes on both ends: 3, then the key text, then 3 again.
		tmpAppKey = appVersion + "YOUR_APP_KEY";
		tmpAppKey += appVersion;
		appKey = tmpAppKey;
	    firstAppId = "YOUR_FIRST_APP_ID";
	    studioName = "Example Apps Team";
	    basePackage = "com.nordelor.xlocker.screen.base";
	    secondAppId="YOUR_SECOND_APP_ID";
	}
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main_enter);
		adManager = new AdManager(this, new Handler());
		adManager.init();
		((TextView)findViewById(R.id.intro_text)).setText(getString(R.string.intro_text, getString(R.string.app_name)));
        LinearLayout adll = (LinearLayout)this.findViewById(R.id.adll);
        adView = new AdView(this, AdSize.BANNER, adUnitId);
        adll.addView(adView);
        AdRequest adRequest = new AdRequest();
        adView.loadAd(adRequest);
        // The keyguard service is started on every onCreate of this screen.
        Intent intent = new Intent(MainSettings.this, ServiceKeyguard.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);

    }
    public void onClick(View v) {
    	Intent intent = null;    	
    	switch(v.getId())
    	{
    	case R.id.btn_enter:
    		intent = new Intent();
    		intent.setClass(this, LockSettings.class);
    		startActivity(intent);
    		break;
    		
    	case R.id.btn_ourapps:
    		adManager.showMoreApps();
    		break;
    		
    	case R.id.btn_topapps:
    		adManager.showTopApps();
    		break;
    	}
    	
    }
	@Override
	public void onBackPressed() { 
		// When no exit ad may be shown, Back behaves normally.
		if(AdStatus.canShowExitAd(this)){
			adManager.showExitAd("adexit1", true);
		}else {
			super.onBackPressed();
		}
	}	
	@Override
	protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);	
    }
	@Override
    protected void onResume() {
        super.onResume();
        adManager.resume();
        MobclickAgent.onResume(this);
    }
	@Override
	protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
          adView.destroy();
        }
    }
}
