/*
 * Hosts a WebView for one of three account web flows, chosen by the WEB_KEY extra: login, logout
 * or password change. onCreate configures the WebView, builds targetUrl for the mode, and installs
 * clients that drive a progress dialog and intercept navigation. loadPageWithRetry then loads the
 * URL once a network is available. Login ends when a gateway URL recognised as a token URL is
 * exchanged for a token, or when the profile page is reached, and either case sets RESULT_OK and
 * finishes. Logout clears cookies and loads the gateway logout URL, with the login URL as its next
 * target.
 */
package com.tutk.P2PCam264.vtech.account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.SelvoVo.login.Login;
import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.CustomAlertDialog;
import com.tutk.P2PCam264.dialog.CustomProgressDialog;
import com.tutk.general.MyApplication;

import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;

public class WebLoginActivity extends Activity {
    /**
     * Extras key read in onCreate; its value selects the mode through the WEB_TYPE_ constants
     * below.
     */
    public static final String WEB_KEY = "web_key";
    public static final int WEB_TYPE_LOGIN = 1;
    public static final int WEB_TYPE_LOGOUT = 2;
    public static final int WEB_TYPE_CHANGE_PASSWORD = 3;

    private final String tag = WebLoginActivity.class.getSimpleName();
    private WebView webView;
    /**
     * URL that loadPageWithRetry loads; it stays null when the key matches none of the modes.
     */
    private String targetUrl;
    /**
     * Session token from MyApplication, used only to build the logout URL and to mask that URL in
     * the log.
     */
    private String token = "";
    private int webKey = -1;
    private CustomProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new CustomProgressDialog(WebLoginActivity.this, getString(R.string.vtech_loading));
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The default -1 matches none of the WEB_TYPE_ values.
            webKey = bundle.getInt(WEB_KEY, -1);
        }
        setContentView(R.layout.activity_vsaaslogin);
        webView = (WebView) findViewById(R.id.web_view);
        // Text zoom fixed at 100 keeps page text at its own size whatever the system font scale
        // is; JavaScript is enabled for the web pages shown here.
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        token = MyApplication.getToken();
        Log.i(tag, " key == " + webKey + " VENDOR_ID = YOUR_VENDOR_ID");
        String url = "https://gateway.cloud-service.example/oauth/login/?vendor_id=YOUR_VENDOR_ID&vsaas_appcb=1";
        targetUrl = null;
        switch (webKey) {
            case WEB_TYPE_LOGIN:
                targetUrl = url;
                break;
            case WEB_TYPE_LOGOUT:
                // Cookie removal is asynchronous and its result is only logged; the logout URL is
                // built and loaded without waiting for it.
                CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
                    @Override
                    public void onReceiveValue(Boolean result) {
                        logCookieResult(result);
                    }

                    public void logCookieResult(Boolean result) {
                        Log.i(tag, "dev_test onReceiveValue: " + result);
                    }
                });
                String encodeUrl = URLEncoder.encode(url);
                targetUrl = String.format("https://gateway.cloud-service.example/oauth/logout/?token=%s&next=%s",
                        token, encodeUrl);
                break;
            case WEB_TYPE_CHANGE_PASSWORD:
                targetUrl = "https://accounts.camera-vendor.example/accounts/change_password/";
                break;
            default:
                break;
        }
        // The logout URL carries the session token, so it is logged without it.
        Log.i(tag, "loadURL == " + (webKey == WEB_TYPE_LOGOUT ? targetUrl.replace("token=" + token, "token=***") : targetUrl));
        // Progress below 100 shows the dialog if it is hidden, and 100 dismisses it. onPageStarted
        // and onPageFinished below drive the same dialog, so either client can show or hide it.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                Log.i(tag, " newProgress == " + newProgress);
                if (newProgress >= 100) {
                    progressDialog.dismiss();
                } else {
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressDialog.show();
                Log.i(tag, " == onPageStarted == ");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(tag, "shouldOverrideUrlLoading  url == " + url);
                // For a gateway token URL, the whole URL and its Base64 form start an asynchronous
                // token exchange. Returning false lets the WebView load the URL meanwhile. Success
                // sets RESULT_OK and closes the screen; failure is only logged and the page
                // stays.
                if (url.contains("https://gateway.cloud-service.example")) {
                    boolean isTokenUrl = MyApplication.login.isTokenUrl(url);
                    Log.d(tag, "shouldOverrideUrlLoading  isTokenUrl == " + isTokenUrl);
                    if (isTokenUrl) {
                        String oauth_redirect = WebLoginActivity.this.encodeBase64(url);
                        Login.OnLogin onLoginCB = new Login.OnLogin() {
                            @Override
                            public void OnSuccess(Login.User user, int status_code) {
                                Log.d(tag, "shouldOverrideUrlLoading  OnSuccess status_code == " + status_code);
                                Log.i(tag, "dev_test login token received");
                                setResult(RESULT_OK);
                                finish();
                            }

                            @Override
                            public void OnFail(String msg, int status_code) {
                                Log.d(tag, "shouldOverrideUrlLoading  OnFail status_code == " + status_code);
                            }
                        };
                        MyApplication.login.getToken(url, oauth_redirect, onLoginCB);
                        return false;
                    } else {
                        // A gateway URL that is not a token URL is loaded explicitly, like any
                        // other page.
                        view.loadUrl(url);
                    }
                } else if (url.equals("https://accounts.camera-vendor.example/accounts/profile/")){
                    setResult(RESULT_OK);
                    finish();
                    return false;
                } else {
                    // The explicit loadUrl plus the return of true below means the WebView does
                    // not also start its own load of the same URL.
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(tag, " onReceivedSslError == " + error.toString());
                // The default WebViewClient implementation cancels the load, so a page with a
                // certificate error is not shown.
                super.onReceivedSslError(view, handler, error);
            }

        });
        loadPageWithRetry();

    }

    /**
     * When offline, shows a dialog whose retry button dismisses it and calls this method again.
     * The loop repeats with no retry limit until a network is found, and then targetUrl is loaded.
     */
    private void loadPageWithRetry() {
        boolean isNetAvailable = isNetworkAvailable(this);
        if (!isNetAvailable) {
            CustomAlertDialog dialog = new CustomAlertDialog(this, getText(R.string.Reminder).toString(), getText(R.string.tips_net_error).toString(), getString(R.string.txt_retry));
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            dialog.setOnDialogSingleClickListener(new CustomAlertDialog.OnDialogSingleClickLister() {
                @Override
                public void okClick(DialogInterface dialog) {
                    dialog.dismiss();
                    loadPageWithRetry();
                }
            });
        } else {
            webView.loadUrl(targetUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    /**
     * Returns true only when an active network exists, reports itself connected and is in state
     * CONNECTED; without a ConnectivityManager it returns false.
     */
    public boolean isNetworkAvailable(Context activity) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity goes away, and the WebView is torn down and
        // the field cleared before super.onDestroy.
        progressDialog.dismiss();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
        super.onDestroy();
    }

    private String encodeBase64(String msg) {
        // Encodes the URL's bytes in the platform default charset as unchunked Base64. For
        // example, "ab" becomes "YWI=".
        return new String(Base64.encodeBase64(msg.getBytes()));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back first steps through the WebView's history; only when no earlier page exists
                // does the key reach the default handling, which closes the screen.
                if (webView.canGoBack()) {
                    webView.goBack();
                    consumed = true;
                    break;
                }
                // no page to go back to: fall through to default handling
            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }
}
