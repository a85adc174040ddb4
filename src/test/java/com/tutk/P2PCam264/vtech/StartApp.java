package com.tutk.P2PCam264.vtech;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.object.DeviceInfo;
import com.tutk.P2PCam264.vtech.account.WebLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import host.AppHost;
import host.PhoneWifi;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * The README's start (not a test: surefire's default includes don't pick it up; run it with
 * mvn -B test -Dtest=StartApp). The stand-ins come up from the settings file that the property
 * start.settings names (src/test/resources/start/cameras.properties by default), the app is
 * launched as the launcher does, and each screen it shows is written to target/screens/. Where a
 * screen waits for a person, it is given the taps that lead on: Next on the web guide, the guide
 * paged to its end with "don't show again" ticked, and on the sign-in page the redirect that the
 * sign-in service would send.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

	@Test
	public void start() throws Exception {
		File settings = new File(System.getProperty("start.settings", "src/test/resources/start/cameras.properties"));
		StandIns.start(settings);
		File screens = new File("target/screens");
		// Old shots are deleted so the folder holds only this run's; listFiles gives null when the
		// folder does not exist yet.
		File[] old = screens.listFiles();
		if (old != null)
			for (File f : old)
				f.delete();
		// Given a screens folder, where the tests pass null.
		AppHost host = new AppHost(screens);
		host.wifi = new PhoneWifi(settings);

		GuideActivity guide = toLastGuidePage(host);
		((CheckBox) guide.findViewById(R.id.checkBox)).setChecked(true);
		host.shoot("last-page");
		// Next, with the box ticked, leaves the guide; settle runs the list's start that follows.
		guide.findViewById(R.id.btn_next).performClick();
		host.settle();

		signIn(host);
		// The result of waitFor is not checked: the shot is taken whether or not the cameras have
		// settled.
		host.waitFor(() -> host.top() instanceof MultiViewActivity && settled(), AppHost.START_WAIT);
		host.shoot("cameras");

		// A tap on the first camera opens its live view; its picture comes in a moment.
		shadowOf((ListView) host.top().findViewById(R.id.lvDevice)).performItemClick(0);
		host.settle();
		// A condition that never holds turns waitFor into a plain 3 s wait for the picture.
		host.waitFor(() -> false, 3000);
		host.shoot("picture");
		host.finishAll();
	}

	/** Launches the app on its first run and goes on to the guide's last page. */
	static GuideActivity toLastGuidePage(AppHost host) {
		host.launch(SplashScreenActivity.class);
		// The splash gets 2000 ms of the host's clock before its next screen is looked for.
		host.advance(2000);
		// On a first run the splash leads to the web guide, whose Next opens the guide.
		host.top(SplashWebViewActivity.class).findViewById(R.id.btn_next).performClick();
		host.settle();
		GuideActivity guide = host.top(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		// Jumps straight to the last index, count - 1, without a smooth scroll; with 4 pages that
		// is page 3.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		host.settle();
		return guide;
	}

	/**
	 * A later launch without a token: the guide was seen before, so the splash leads to the
	 * device list, which asks for the sign-in page, and the host signs in.
	 */
	static void launchAndSignIn(AppHost host) {
		// Writing false to isOpenGuide in the settings preferences is what makes the guide count
		// as seen; commit stores it before the launch reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("isOpenGuide", false).commit();
		host.launch(SplashScreenActivity.class);
		host.advance(2000);
		signIn(host);
	}

	/** The host's part of the sign-in page: it hands the page's redirect with its code to the app. */
	static void signIn(AppHost host) {
		WebLoginActivity login = host.top(WebLoginActivity.class);
		WebView web = (WebView) login.findViewById(R.id.web_view);
		// The page's own WebViewClient is handed the gateway's callback URL as if the page had
		// been redirected there, so no page needs to load.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, CloudGateway.callbackUrl());
		// The wait's result is ignored here; callers check for the state they need.
		host.waitFor(() -> host.top() instanceof MultiViewActivity, AppHost.START_WAIT);
	}

	/** Every camera of the list has left "connecting". */
	private static boolean settled() {
		// The connecting text is read from resources, so it matches what Status holds.
		String connecting = RuntimeEnvironment.getApplication().getString(R.string.connstus_connecting);
		// An empty list counts as not settled, so the wait cannot pass before the cameras are
		// loaded.
		if (InitCamActivity.DeviceList.isEmpty())
			return false;
		for (DeviceInfo info : InitCamActivity.DeviceList)
			if (info.Status.equals(connecting))
				return false;
		return true;
	}
}
