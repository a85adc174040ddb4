/*
 * Loads one help page in a full-screen WebView with its own title text and close button, taking
 * the page from the "url" and "title" extras. Any address ending in pdf is wrapped in an embedded
 * document-viewer address, and the viewer page is loaded instead; this covers both the first
 * address and links tapped later. A progress dialog appears while pages load and is dismissed when
 * progress reaches 100 or the page finishes. Back steps through the WebView's history before
 * closing the screen, and onDestroy tears the WebView down.
 */
package com.tutk.P2PCam264.vtech.help;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.dialog.CustomProgressDialog;

public class HelpWebViewActivity extends Activity{
	private WebView webView;
	private CustomProgressDialog progressDialog;
	private final String logTag = HelpWebViewActivity.class.getSimpleName();
	private String url = null;
	private String title = null;
	private TextView titleView;
	private ImageButton closeButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar is hidden because the layout supplies its own title and close button.
		getActionBar().hide();
		setContentView(R.layout.activity_webview);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle !=null){
			url = bundle.getString("url");
			title = bundle.getString("title");
		}
		Log.i(logTag, "loadURL : " + url);
		// One dialog serves every load. Both clients set below show and dismiss it.
		progressDialog = new CustomProgressDialog(this, getString(R.string.vtech_loading));
		webView = (WebView)findViewById(R.id.webView);
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setText(title);
		closeButton = (ImageButton) findViewById(R.id.btnClose);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		webView.getSettings().setAllowFileAccess(true); //上下文能否访问有关文件?
		webView.getSettings().setBuiltInZoomControls(true); //是否有比例缩放控制
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//缓冲管理
		webView.getSettings().setDomStorageEnabled(true); //启用DOM存储API
		webView.getSettings().setJavaScriptEnabled(true);
		
		//网页适应
		webView.getSettings().setLoadWithOverviewMode(true); //加载网页使其适合屏幕在系统范围内?
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setSupportZoom(true); //是否支持缩放
		webView.getSettings().setDisplayZoomControls(false); //是否显示屏幕缩放控件
		webView.getSettings().setTextZoom(100); //网页缩放比例
		webView.getSettings().setUseWideViewPort(true); //是否使用广泛的视窗HTML的元素
		// PDFs are shown through the Google Docs viewer
		if (url.endsWith("pdf")) {
			// The address is appended as is, without URL encoding, after the viewer's url=
			// parameter.
			String pdfUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
			webView.loadUrl(pdfUrl);
		}else{
			webView.loadUrl(url);
		}
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				Log.i(logTag, " newProgress == "+ newProgress);
				
				if (newProgress >= 100) {
					progressDialog.dismiss();
				}else{
					if (!progressDialog.isShowing()) {
						progressDialog.show();
					}
				}
			}  
		});
		
		webView.setWebViewClient(new WebViewClient(){
			 @Override
		        public void onPageStarted(WebView view, String url, Bitmap favicon) {
		            super.onPageStarted(view, url, favicon);
		             progressDialog.show();
		             Log.i(logTag, " == onPageStarted == ");
		        }
			 
			 @Override
		        public void onPageFinished(WebView view, String url) {
		            super.onPageFinished(view, url);
		            progressDialog.dismiss();
		        }
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d(logTag, "shouldOverrideUrlLoading  url == "+url);
				if (url.endsWith("pdf")) {
					String pdfUrl = "http://docs.google.com/gview?embedded=true&url=" + url;
					Log.d(logTag, "shouldOverrideUrlLoading  pdfUrl == "+pdfUrl);
					view.loadUrl(pdfUrl);
				}else{
					view.loadUrl(url);

				}
				return true;
			}
			
			@Override
		        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		            super.onReceivedError(view, errorCode, description, failingUrl);
		            Log.e(logTag, " onReceivedError == "+description);
		        }
			@Override
		        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		            Log.e(logTag, " onReceivedSslError == "+error.toString());
		            super.onReceivedSslError(view, handler, error);
		        }
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
