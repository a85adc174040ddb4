/*
 * Robolectric tests that sign in with one simulated camera, open the account page from the device
 * list's menu, and check what the page shows and where its rows lead: rename, log out, change
 * password, the terms and privacy pages, and help. Each test writes its own settings into a
 * temporary folder, starts a fresh simulated process from them, launches and signs in, and waits
 * until the list holds the one camera. Afterwards every activity is finished and the process state
 * is reset, so static lists such as InitCamActivity.DeviceList don't carry into the next test.
 */
package com.tutk.P2PCam264.vtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.account.AccountInfoSettingActivity;
import com.tutk.P2PCam264.vtech.account.WebLoginActivity;
import com.tutk.P2PCam264.vtech.help.HelpActivity;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;
import com.tutk.general.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import host.AppHost;
import host.StandIns;
import standin.cloud.CloudGateway;

/**
 * Job 26, the account page as the device list's menu opens it, and job 27's way in: help from the
 * same menu. Signed in to the gateway stand-in with one simulated camera.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * UID of the only camera; it goes into the settings text and is also used to ask the push
	 * server which phones are mapped to the camera.
	 */
	private static final String DOOR = "SIMCAMACCOUNT0000001";

	/**
	 * Holds the settings file that StandIns.settings writes; JUnit deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final AppHost host = new AppHost(null);

	@Before
	public void signedIn() throws IOException {
		StandIns.newProcess();
		// The settings are newline-separated key=value lines: one camera called door, held by the
		// account, with its UID, display name and password.
		StandIns.start(StandIns.settings(folder, "cameras=door\naccount.devices=door\ndoor.uid=" + DOOR + "\ndoor.name=Front door\ndoor.password=door-pass-1\n"));
		StartApp.launchAndSignIn(host);
		// Signing in does not mean the list has synced, so the test waits for the camera to arrive
		// before it touches the menu.
		assertTrue(host.waitFor(() -> InitCamActivity.DeviceList.size() == 1, AppHost.START_WAIT));
	}

	@After
	public void closeApp() {
		// Activities are finished before the process reset, so none of them is still running
		// against state the reset clears.
		host.finishAll();
		StandIns.newProcess();
	}

	/**
	 * Opens the account page from the list's menu, then waits up to 10 s for the e-mail field to
	 * fill. The account details arrive asynchronously, so a test that read the page earlier would
	 * see empty fields.
	 */
	private AccountInfoSettingActivity openAccount() {
		shadowOf(host.top(MultiViewActivity.class)).clickMenuItem(R.id.menu_account);
		host.settle();
		AccountInfoSettingActivity page = host.top(AccountInfoSettingActivity.class);
		TextView email = (TextView) page.findViewById(R.id.user_email);
		assertTrue(host.waitFor(() -> email.getText().length() > 0, 10000));
		return page;
	}

	private static String name(AccountInfoSettingActivity page) {
		return ((EditText) page.findViewById(R.id.edit_name)).getText().toString();
	}

	@Test
	public void theAccountPageShowsTheGatewaysAccountAndARenameReachesIt() {
		AccountInfoSettingActivity page = openAccount();
		assertEquals("owner@mail.example", ((TextView) page.findViewById(R.id.user_email)).getText().toString());
		assertEquals("Owner", name(page));

		((EditText) page.findViewById(R.id.edit_name)).setText("Home owner");
		page.findViewById(R.id.bar_btn).performClick();
		host.settle();
		String done = page.getString(R.string.vtech_successfully);
		// The toast is the only sign that the rename finished, so the test waits until the latest
		// toast matches the localized success text.
		assertTrue(host.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()), 10000));
		// Opening the page again loads the name afresh, so this checks what the gateway now holds,
		// not the field that was edited.
		assertEquals("Home owner", name(openAccount()));
	}

	@Test
	public void loggingOutOnTheAccountPageClearsTheTokenAndTheCameras() {
		// Waits until this phone is mapped for push, so the later check that the mapping is gone
		// shows that the log-out removed it.
		assertTrue(host.waitFor(() -> CloudGateway.pushPhones(DOOR).size() == 1, 10000));
		String token = MyApplication.getToken();
		openAccount().findViewById(R.id.logout_area).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		// 600 ms on the looper clock gives the dialog's action time to run and the log-out page
		// time to start.
		host.advance(600);

		// Result 8: the list drops its cameras and opens the log-out page for the token.
		WebLoginActivity logout = host.top(WebLoginActivity.class);
		assertEquals(WebLoginActivity.WEB_TYPE_LOGOUT, logout.getIntent().getIntExtra(WebLoginActivity.WEB_KEY, -1));
		// The token is matched together with its trailing ampersand, so a longer token with the
		// same prefix would not pass.
		assertTrue(shadowOf((WebView) logout.findViewById(R.id.web_view)).getLastLoadedUrl().contains("token=" + token + "&"));
		assertTrue(InitCamActivity.DeviceList.isEmpty() && InitCamActivity.CameraList.isEmpty());
		assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("Login Email", Context.MODE_PRIVATE).getString("loginEmail", null));
		assertTrue(host.waitFor(() -> CloudGateway.pushPhones(DOOR).isEmpty(), 10000));

		// Leaving the log-out page forgets the token and closes the list.
		logout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back is sent as a full press, down and then up, the way the system delivers it.
		logout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.settle();
		assertEquals("", MyApplication.getToken());
		// A null top means no activity is left: the list closed along with the log-out page.
		assertNull(host.top());
	}

	@Test
	public void theChangePasswordPageOpensItsUrlAndClosesOnTheProfileRedirect() {
		openAccount().findViewById(R.id.layoutChangePwd).performClick();
		host.settle();
		WebLoginActivity page = host.top(WebLoginActivity.class);
		WebView web = (WebView) page.findViewById(R.id.web_view);
		assertEquals("https://accounts.camera-vendor.example/accounts/change_password/", shadowOf(web).getLastLoadedUrl());

		// The host's part: the password service sends the page on to the profile when it is done.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://accounts.camera-vendor.example/accounts/profile/");
		host.settle();
		host.top(AccountInfoSettingActivity.class);
	}

	@Test
	public void termsAndPrivacyOpenInTheHelpWebView() {
		AccountInfoSettingActivity account = openAccount();
		// Each row pairs the address the help web view must load with the title it must show; the
		// rows line up with ids below by index.
		String[][] rows = {
				{ "https://www.vendor-site.example/about-us/policies/terms-conditions-wireless-monitoring-system-mvb/en",
						account.getString(R.string.mange_cloud_recording) },
				{ "https://www.vendor-site.example/legal/privacy-policy?referrer=wms-mvc", account.getString(R.string.text_privacy_policy) } };
		int[] ids = { R.id.layoutCloudRecording, R.id.layoutPrivacyPolicy };
		// Each pass opens one page and closes it again, so the next click lands on the account
		// page.
		for (int i = 0; i < ids.length; i++) {
			account.findViewById(ids[i]).performClick();
			host.settle();
			HelpWebViewActivity page = host.top(HelpWebViewActivity.class);
			assertEquals(rows[i][0], shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
			assertEquals(rows[i][1], ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
			page.findViewById(R.id.btnClose).performClick();
			host.settle();
			assertFalse(host.top() instanceof HelpWebViewActivity);
		}
	}

	@Test
	public void helpOpensFromTheDeviceListsMenu() {
		shadowOf(host.top(MultiViewActivity.class)).clickMenuItem(R.id.menu_help);
		host.settle();
		HelpActivity help = host.top(HelpActivity.class);
		// Only the bar title is checked, as proof that the help page opened from the menu.
		assertEquals(help.getString(R.string.help), ((TextView) help.findViewById(R.id.bar_text)).getText().toString());
	}
}
