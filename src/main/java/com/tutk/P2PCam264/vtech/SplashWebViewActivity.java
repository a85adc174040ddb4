/*
 * Shows a start page in a full-screen WebView with a loading dialog, plus a next button that opens
 * the guide screen and closes this one. The page address is chosen from the locale's country, and
 * links open inside the same view. The back key steps back through the page history before
 * leaving. The progress dialog is driven both by the page start and finish callbacks and by load
 * progress.
 */
package com.tutk.P2PCam264.vtech;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.CustomProgressDialog;

public class SplashWebViewActivity extends Activity{
    private final  String logTag = "SplashWebViewActivity";
    private WebView webView;
    private Button nextButton;
    private CustomProgressDialog progressDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes must happen before setContentView, since requestWindowFeature cannot
        // be called once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activitu_splash_web);
        progressDialog = new CustomProgressDialog(this,getString(R.string.vtech_loading));

        webView = (WebView) findViewById(R.id.webView);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SplashWebViewActivity.this, GuideActivity.class);
                Bundle extras = new Bundle();
                // Passes isHelpCome as false to the guide screen.
                extras.putBoolean("isHelpCome",false);
                intent.putExtras(extras);
                SplashWebViewActivity.this.startActivity(intent);
                // Finishing here keeps this page out of the back stack, so back from the guide
                // does not return to it.
                SplashWebViewActivity.this.finish();
                SplashWebViewActivity.this.overridePendingTransition(R.anim.mainfadein, R.anim.splashfadeout);
            }
        });

        // JavaScript and DOM storage are on for the page's scripts. Wide viewport with overview
        // mode fits the page width to the screen, and text zoom is fixed at 100 percent so the
        // system font size does not rescale the page.
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setUseWideViewPort(true);
        String url;
        // Any country code containing "FR" gets the French page; every other locale, including an
        // empty country, gets the English one.
        if (getResources().getConfiguration().locale.getCountry().contains("FR")){
            url = "https://www.monitor.example/wireless-monitoring/mvc/popup/start/fr";
        }else{
            url = "https://www.monitor.example/wireless-monitoring/mvc/popup/start/en";
        }
        Log.i("Splash_Web","url："+url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress of 100 closes the dialog, and anything lower reopens it if it is not
                // already showing.
                if (newProgress>=100) {
                    progressDialog.dismiss();
                }else {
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
            }


            // 页面加载完成
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view,url);
                progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(logTag,"shouldOverrideUrlLoading  url == "+url);
                // Every link is loaded in this same view, and returning true keeps the system from
                // handing it to another app, so the back history stays here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.e(logTag,"onReceivedSslError  url == "+error.toString());
                // The load is cancelled, so it ends instead of staying pending behind the dialog.
                handler.cancel();
            }


        });



        webView.loadUrl(url);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Child views are removed before destroy, and the field is nulled so later code can see
        // the view is gone.
        if (null!=webView){
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:
                // Back consumes the key only when there is page history; otherwise it falls
                // through to the default handling, which leaves this screen.
                if(webView.canGoBack()){
                    webView.goBack();
                    return true;
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }
}
