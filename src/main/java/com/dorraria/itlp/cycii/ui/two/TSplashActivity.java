/*
 * Shows a splash screen for 3 seconds, then opens the guide screen on first use or the main screen
 * otherwise. Whether the guide has been seen is a string flag in the private "CycII" shared
 * preferences; once the guide returns, the main screen opens, the flag is written and the splash
 * finishes.
 */
package com.dorraria.itlp.cycii.ui.two;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.dorraria.itlp.cycii.R;
import com.dorraria.itlp.cycii.ui.controls.activity.TActivity;

/** 欢迎界面 */
@SuppressLint("WorldWriteableFiles")
public class TSplashActivity extends TActivity {
	private final String SHAREDPREFERENCES_NAME = "CycII";
	private final String KEY_GUIDE_ACTIVITY = "TSplashActivity";
	private final int SPLASH_DISPLAY_LENGHT = 3000; // 欢迎界面延时3秒跳转
	/**
	 * Runs the delayed jump on the thread that created the activity.
	 */
	private final Handler FDelayHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.AppTheme_NoTitleBar);
		setContentView(R.layout.two_activity_splash_main);
		
		// 延时3秒跳转
		FDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowGuidePage()) { // 显示引导页面
					Intent mainIntent = new Intent(TSplashActivity.this, TGuideActivity.class);
					// Started for a result so that onActivityResult opens the main screen after
					// the guide; the splash stays until then.
					startActivityForResult(mainIntent, 0);
				} else {
					Intent mainIntent = new Intent(TSplashActivity.this, TMainActivity.class);
					startActivity(mainIntent);
					// 关闭欢迎界面
					TSplashActivity.this.finish();
				}
			}

		}, SPLASH_DISPLAY_LENGHT);
	}
	
	@Override
	protected void onDestroy() {
		// A splash left before the delay ends opens nothing.
		FDelayHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private boolean isShowGuidePage() {
		SharedPreferences mPreferences = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		String mResultStr = mPreferences.getString(KEY_GUIDE_ACTIVITY, "");
		// A missing key reads as the empty default, so the guide shows until guideCompleted stores
		// a non-empty value.
		return (mResultStr.length() == 0);
	}
	
	private void guideCompleted() {
		SharedPreferences.Editor mEditor = getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE).edit();
		mEditor.putString(KEY_GUIDE_ACTIVITY, "true");
		// commit writes synchronously.
		mEditor.commit();
	}
	
	@Override
	protected void onActivityResult(int aRequestCode, int aResultCode, Intent aData) {
		// The result code is not checked, so any guide result, cancel included, marks the guide as
		// done.
		super.onActivityResult(aRequestCode, aResultCode, aData);
		Intent mainIntent = new Intent(this, TMainActivity.class);
		startActivity(mainIntent);
		guideCompleted();
		// 关闭欢迎界面
		this.finish();
	}
}
