/*
 * Shows the signed-in account's email and nickname and links to password change, cloud recording
 * terms, the privacy policy and logout. onCreate builds the title bar and click handlers, shows a
 * progress dialog, and then loadAccounts fills the fields from the first returned account and
 * keeps its UID and nickname. Leaving by the title-bar back button or the system back key sends
 * updateNickname when the edited text differs from the loaded nickname. Confirming the logout
 * dialog in ok() clears the stored credentials, may start push unregistration, and 500 ms later
 * finishes with result code 8.
 */
package com.tutk.P2PCam264.vtech.account;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.SelvoVo.VS3Method;
import com.SelvoVo.account.Account;
import com.SelvoVo.account.AccountInfo;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.Custom_OkCancle_Dialog;
import com.tutk.P2PCam264.vtech.MultiViewActivity;
import com.tutk.P2PCam264.vtech.help.HelpWebViewActivity;
import com.tutk.general.MyApplication;

import general.ThreadTPNS;

public class AccountInfoSettingActivity extends Activity implements
		Custom_OkCancle_Dialog.OkCancelDialogListener {
	/**
	 * Shared by the account load and the logout path; ok() replaces it with a new instance, so
	 * each dismissal site checks the current field for null and isShowing before dismissing.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Preferences file "Login Email", whose loginEmail, loginPwd and domain entries ok() clears.
	 */
	private SharedPreferences loginPreferences;

	private LinearLayout changePasswordLayout;
	private LinearLayout cloudRecordingLayout;
	private LinearLayout privacyPolicyLayout;
	private LinearLayout logoutLayout;

	private final int defaultValue = 0;
	private TextView emailText;
	private EditText nicknameEdit;

	/**
	 * Nickname as last loaded from the server; it stays null until a load succeeds with at least
	 * one account, and while null no nickname update is sent on exit.
	 */
	private String savedNickname;
	/**
	 * UID of the first loaded account, sent with nickname updates; it keeps its default 0 if
	 * loading fails.
	 */
	private int accountUid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);

		// The title views come from the action bar's custom layout, which is attached to the
		// window before setContentView runs, so these lookups already find them.
		TextView textView = (TextView) findViewById(R.id.bar_text);
		textView.setText(getText(R.string.account_setting));
		ImageButton backButton = (ImageButton) findViewById(R.id.bar_btn);
		backButton.setBackgroundResource(R.drawable.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Unchanged text, or a nickname that was never loaded, sends no update; the screen
				// closes either way.
				String newNickname = nicknameEdit.getText().toString();

				if (savedNickname != null && !savedNickname.equals(newNickname)) {
					updateNickname(newNickname);
				}

				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		setContentView(R.layout.accountinfo_setting);

		// Stays up until one of loadAccounts' callbacks dismisses it, on success or on failure.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.please_wait));
		progressDialog.show();

		emailText = (TextView) findViewById(R.id.user_email);
		nicknameEdit = (EditText) findViewById(R.id.edit_name);
		loginPreferences = getSharedPreferences("Login Email", MODE_PRIVATE);

		changePasswordLayout = (LinearLayout) findViewById(R.id.layoutChangePwd);
		changePasswordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cmsPasswordChange = new Intent(AccountInfoSettingActivity.this, WebLoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt(WebLoginActivity.WEB_KEY, WebLoginActivity.WEB_TYPE_CHANGE_PASSWORD);
				cmsPasswordChange.putExtras(bundle);
                // Opens WebLoginActivity in change-password mode, which loads the account
                // change-password page.
                startActivityForResult(cmsPasswordChange, 0);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		cloudRecordingLayout = (LinearLayout) findViewById(R.id.layoutCloudRecording);
		cloudRecordingLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This handler and the privacy one below both open HelpWebViewActivity, passing
				// the page through the "url" and "title" extras.
				Intent intent = new Intent(AccountInfoSettingActivity.this, HelpWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url", 
						"https://www.vendor-site.example/about-us/policies/terms-conditions-wireless-monitoring-system-mvb/en");
				bundle.putString("title", AccountInfoSettingActivity.this.getString(R.string.mange_cloud_recording));
				intent.putExtras(bundle);
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		privacyPolicyLayout = (LinearLayout) findViewById(R.id.layoutPrivacyPolicy);
		privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AccountInfoSettingActivity.this, HelpWebViewActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("url",
						"https://www.vendor-site.example/legal/privacy-policy?referrer=wms-mvc");
				bundle.putString("title", AccountInfoSettingActivity.this.getString(R.string.text_privacy_policy));
				intent.putExtras(bundle);
				startActivity(intent);

				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		logoutLayout = (LinearLayout) findViewById(R.id.logout_area);
		logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The user's choice comes back through ok() or cancel(), the listener this screen
				// registers with Custom_OkCancle_Dialog in onResume.
				Custom_OkCancle_Dialog logoutDialog = new Custom_OkCancle_Dialog(
						AccountInfoSettingActivity.this,
						AccountInfoSettingActivity.this.getResources()
								.getString(R.string.log_out_prompt));
				logoutDialog.setCanceledOnTouchOutside(false);
				Window window = logoutDialog.getWindow();
				window.setWindowAnimations(R.style.setting_dailog_animstyle);
				logoutDialog.show();
			}
		});

		loadAccounts();
	}

	private void loadAccounts() {
		// Both callbacks post their UI work with runOnUiThread, so the dialog and fields are
		// touched on the main thread.
		VS3Method.getAccounts(MyApplication.getToken(), new Account.OnAccountsResp() {
			@Override
			public void OnAccounts(final AccountInfo[] accounts, final int http_status) {
				Log.i("VS3Method", "getAccounts OnAccounts status_code == " + http_status);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}

						// Status 1 counts as success. On any other status, or an empty or null
						// array, the fields stay blank and savedNickname stays null. Only the
						// first account is used: with two accounts, the second is ignored.
						if (http_status == 1) {
							if (accounts == null || accounts.length <= 0) {
								return;
							}
							emailText.setText(accounts[0].Email);
							nicknameEdit.setText(accounts[0].Nickname);
							accountUid = accounts[0].UID;
							savedNickname = accounts[0].Nickname;
						}
					}
				});
			}

			@Override
			public void OnFail(String msg, final int httpStatus) {
				Log.i("VS3Method", "getAccounts OnFail == " + httpStatus);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				});
			}
		});
	}

	private void updateNickname(final String newNickname) {
		// Success, status 1, shows a toast on the UI thread; failure is only logged. savedNickname
		// is left unchanged in both cases.
		VS3Method.updateAccount(MyApplication.getToken(), accountUid,
				newNickname, new Account.OnAccountResp() {
					@Override
					public void OnAccount(AccountInfo acc_info,
							final int http_status) {
						Log.i("VS3Method",
								"updateAccountTask OnAccounts status_code == "
										+ http_status);

						if (http_status == 1) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											getResources().getString(R.string.vtech_successfully),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}

					@Override
					public void OnFail(String msg, final int http_status) {
						Log.i("VS3Method",
								"updateAccountTask OnFail == " + http_status);
					}
				});
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity first; the nickname comparison still runs
		// afterwards on the finishing screen's EditText.
		super.onBackPressed();

		String newNickname = nicknameEdit.getText().toString();

		if (savedNickname != null && !savedNickname.equals(newNickname)) {
			updateNickname(newNickname);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering on every resume points the dialog class's shared listener back at this
		// screen.
		Custom_OkCancle_Dialog.SetDialogListener(this);
	}

	@Override
	public void ok() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A fresh dialog is created for logout; finishAfterLogout dismisses whichever
				// instance the field holds at that time.
				progressDialog = new ProgressDialog(AccountInfoSettingActivity.this);
				progressDialog.setMessage(getString(R.string.please_wait));
				progressDialog.show();
			}
		});

		// Writing null for each key removes it from the preferences. apply() commits in memory at
		// once and writes to disk asynchronously.
		loginPreferences.edit()
				.putString("loginEmail", null)
				.putString("loginPwd", null)
				.putString("domain", null)
				.apply();

		// The push thread is started only when the device list is non-empty.
		if (MultiViewActivity.DeviceList.size() > 0) {
			ThreadTPNS threadTPNS = new ThreadTPNS(AccountInfoSettingActivity.this, ThreadTPNS.MODE_UNREGISTER);
			threadTPNS.start();
		}

		// Handler() binds to the looper of the calling thread. finishAfterLogout runs 500 ms
		// later, after the unregister thread, if any, has been started.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finishAfterLogout();
			}
		}, 500);
	}

	@Override
	public void cancel() {
	}

	/**
	 * Dismisses the logout progress dialog, returns result code 8 to the caller, and closes this
	 * screen.
	 */
	private void finishAfterLogout() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		setResult(8);
		finish();
	}
}
