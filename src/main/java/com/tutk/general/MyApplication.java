/*
 * The token flows from the current Login into private preferences and is read back from there when
 * that Login has none, so a new process still has the last token until logout clears both.
 * Lifecycle callbacks registered in onCreate track which activities are active. A count of started
 * activities answers isBackground, and the last resumed activity is where event dialogs are shown.
 * The static token helpers read instance, so they work only after onCreate has run.
 */
package com.tutk.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.SelvoVo.login.Login;
import com.tutk.Cams.Vtech.R;

/**
 * The app's process: keeps the cloud sign-in and its token across launches, and knows whether an
 * activity of the app is in front.
 */
public class MyApplication extends Application implements Application.ActivityLifecycleCallbacks
{
	private static final String TOKEN_KEY = "token";

	/** The sign-in of WebLoginActivity; its token is stored once read through getToken. */
	public static Login login = new Login();

	private static MyApplication instance;

	/**
	 * Raised in onActivityStarted and lowered in onActivityStopped. It is 0 when no activity of
	 * the app is started.
	 */
	private int startedActivities = 0;
	/**
	 * Cleared only when that same activity pauses, so a late pause of an earlier activity does not
	 * clear the newer one.
	 */
	private Activity resumedActivity = null;

	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		registerActivityLifecycleCallbacks(this);
	}

	private static SharedPreferences tokenStore()
	{
		return instance.getSharedPreferences("Login Token", Context.MODE_PRIVATE);
	}

	/** The cloud token: that of the last sign-in, else the stored one, "" when signed out. */
	public static String getToken()
	{
		String token = login.getAccessToken();
		if (token.length() > 0)
		{
			// The preference is written only when the token has changed, which saves a commit on
			// every call.
			if (!token.equals(tokenStore().getString(TOKEN_KEY, "")))
				tokenStore().edit().putString(TOKEN_KEY, token).commit();
			return token;
		}
		return tokenStore().getString(TOKEN_KEY, "");
	}

	/** Forgets the sign-in and its token, so that the next start signs in again. */
	public static void logout()
	{
		login = new Login();
		// The stored token is removed as well, because otherwise getToken would keep returning it.
		tokenStore().edit().remove(TOKEN_KEY).commit();
	}

	/** True while no activity of the app is started. */
	public static boolean isBackground(Context context)
	{
		return ((MyApplication) context.getApplicationContext()).startedActivities == 0;
	}

	/** Shows a camera's event over the activity in front, if any. */
	public void showNotificationDialog(String message)
	{
		// With no resumed activity, or one that is finishing, the message is dropped, because the
		// dialog needs an activity window to show in.
		if (resumedActivity == null || resumedActivity.isFinishing())
			return;
		new AlertDialog.Builder(resumedActivity).setTitle(R.string.ntfIncomingEvent).setMessage(message)
				.setPositiveButton(R.string.ok, null).show();
	}

	@Override
	public void onActivityStarted(Activity activity)
	{
		startedActivities++;
	}

	@Override
	public void onActivityStopped(Activity activity)
	{
		startedActivities--;
	}

	@Override
	public void onActivityResumed(Activity activity)
	{
		resumedActivity = activity;
	}

	@Override
	public void onActivityPaused(Activity activity)
	{
		if (resumedActivity == activity)
			resumedActivity = null;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState)
	{
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState)
	{
	}

	@Override
	public void onActivityDestroyed(Activity activity)
	{
	}
}
