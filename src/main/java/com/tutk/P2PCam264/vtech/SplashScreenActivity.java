/*
 * Shows the splash layout, then after a delay opens either the guide web page or the multi-view
 * screen and finishes. On the first creation in a process it also kills the process id saved by
 * the previous run and saves the current one. Later creations use a shorter delay.
 */
package com.tutk.P2PCam264.vtech;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.app.SherlockActivity;
import com.tutk.Cams.Vtech.R;

import general.AppStatusManager;

public class SplashScreenActivity extends SherlockActivity {

	/**
	 * Static, so once the first splash has run it stays false for the rest of the process.
	 */
	private static boolean firstLaunch = true;
	private Handler handler;
	private Runnable runnable;
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		AppStatusManager.getInstance().setAppStatus(1);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		//如果程序首次启动，则清理上一次进程
		if(firstLaunch){
			SharedPreferences processPrefs = getSharedPreferences("ProcessList", MODE_PRIVATE);
			if(null != processPrefs){
				int processID = processPrefs.getInt("pid", 0);
				android.os.Process.killProcess(processID);
				// Saved so that the next process's first splash can end this one.
				processID = android.os.Process.myPid();
				processPrefs.edit().putInt("pid", processID).apply();
			}
		}


		handler = new Handler();
		runnable = new Runnable() {
			public void run() {
				// start the main application
				Intent intent = null;
				final SharedPreferences settings_preferences = SplashScreenActivity.this.getSharedPreferences("settings", MODE_PRIVATE);
				// Defaults to true, so when nothing is stored the guide page opens.
				boolean isOpenGuide = settings_preferences.getBoolean("isOpenGuide",true);
				if(isOpenGuide){

					intent = new Intent(SplashScreenActivity.this, SplashWebViewActivity.class);
					Bundle extras = new Bundle();
					intent.putExtras(extras);

				}else {
					intent = new Intent(SplashScreenActivity.this, MultiViewActivity.class);
				}

				SplashScreenActivity.this.startActivity(intent);
				SplashScreenActivity.this.finish();
				SplashScreenActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
			}
		};

		//如果不是首次启动，则缩短等待时间
		long sleepTime = firstLaunch?2000:500;
		// start the next screen after the delay
		handler.postDelayed(runnable, sleepTime);
		firstLaunch = false;
	}

	/** Left by back or recreated: the next screen is not opened for this splash. */
	@Override
	protected void onDestroy() {
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
}
