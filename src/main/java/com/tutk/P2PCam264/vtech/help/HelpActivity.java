/*
 * Shows the top help menu and turns each tap into the next screen. The guide row opens
 * GuideActivity. Three rows open HelpLevenlActivity with a title and a type code of 1, 2 or 3 in
 * the intent extras. The contact row opens HelpWebViewActivity with an address and a title. The
 * class also holds the constants the other two help screens read: the type codes that drive their
 * switch statements, the page addresses, the row label arrays, and two shared language-name arrays
 * that HelpLevenlActivity fills before listing them.
 */
package com.tutk.P2PCam264.vtech.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;
import com.tutk.P2PCam264.vtech.GuideActivity;

public class HelpActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Top-level menu codes, sent as the "type" extra to HelpLevenlActivity. Each one picks a label
	 * array below and tells onItemClick how to read a tapped row position.
	 */
	public final static int type1 = 1;
	public final static int type2 = 2;
	public final static int type3 = 3;
	
	/**
	 * Deeper-level codes that HelpLevenlActivity passes to a new copy of itself. Their values 4 to
	 * 10 follow on from 1 to 3, so a single int extra can name any level without two levels
	 * sharing a code.
	 */
	public final static int type1_1 = 4;
	public final static int type1_2 = 5;
	public final static int type1_3 = 6;
	public final static int type1_4 = 7;
	public final static int type2_1 = 8;
	public final static int type2_2 = 9;
	public final static int type3_1 = 10;
	
	/**
	 * Page addresses loaded by HelpWebViewActivity. Each one is passed as the "url" extra by the
	 * menu row that leads to it.
	 */
	public final static String APP_MANUAL_VS13112_2_VS13102_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vs13102/mobile/guides/interactive/en";
	public final static String APP_MANUAL_VS13112_2_VS13102_FR = "https://www.camhelp.example/wireless-monitoring/mvc/vs13102/mobile/guides/interactive/fr";
	
	public final static String APP_MANUAL_VC931_VC9312_245 = "https://www.camhelp.example/wireless-monitoring/mvc/vc931/mobile/guides/interactive/en";

	public final static String INSTALLATION_GUIDE_VS13102_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vs13102/mobile/guides/user/en";
	public final static String INSTALLATION_GUIDE_VS13102_FR = "https://www.camhelp.example/wireless-monitoring/mvc/vs13102/mobile/guides/user/fr";
	public final static String INSTALLATION_GUIDE_VS13112_2_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vs13112-2/mobile/guides/user/en";
	public final static String INSTALLATION_GUIDE_VS13112_2_FR = "https://www.camhelp.example/wireless-monitoring/mvc/vs13112-2/mobile/guides/user/fr";
	public final static String INSTALLATION_GUIDE_VC9312_245_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vc9312-245/mobile/guides/user/en";
	public final static String INSTALLATION_GUIDE_VC9312_245_FR = "https://www.camhelp.example/wireless-monitoring/mvc/vc9312-245/mobile/guides/user/fr";
	/**
	 * Ends in pdf, so HelpWebViewActivity loads it through the embedded document viewer rather
	 * than directly.
	 */
	public final static String INSTALLATION_GUIDE_VC931_EN = "https://media.camhelp.example/wms-temp/vc931/mobile/guides/user/en/vc931-ig.pdf";
	public final static String INSTALLATION_GUIDE_VC931_FR = "https://media.camhelp.example/wms-temp/vc931/mobile/guides/user/en/vc931-ig.pdf";
	
	public final static String FAQS_VS13112_2_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vs13112-2/mobile/faq/en";
	public final static String FAQS_VS13102_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vs13102/mobile/faq/en";
	public final static String FAQS_VC931_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vc931/mobile/faq/en";
	public final static String FAQS_VC9312_245_EN = "https://www.camhelp.example/wireless-monitoring/mvc/vc9312-245/mobile/faq/en";

	public final static String TERMS_OF_USE_EN = "https://www.camhelp.example/about-us/policies/terms-conditions-wireless-monitoring-system-mvb/en";
	public final static String PRIVACY_POLICY = "https://www.camhelp.example/legal/privacy-policy?referrer=wms-mvc";
	
	public final static String CONTACT_US = "https://www.camhelp.example/wireless-monitoring/mvc/contact-us/en";
	
	public final static String ADD_URL = "https://www.camhelp.example/wireless-monitoring/mvc/vc9x1/mobile/faq/add-cam-in-viewer";
	/**
	 * Tappable rows of the menu. This activity is the click listener for all five, and onClick
	 * tells them apart by view id.
	 */
	private LinearLayout level1Layout,level2Layout,level3Layout,contactLayout,guideLayout;
	
	private ImageButton backButton;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar =getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(R.layout.titlebar);
	    TextView titleText = (TextView) findViewById(R.id.bar_text);
	    titleText.setText(getText(R.string.help));
	    backButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
	    backButton.setVisibility(View.VISIBLE);
	    backButton.setImageResource(R.drawable.btn_back);
		setContentView(R.layout.vtech_help_activity);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		guideLayout = (LinearLayout) findViewById(R.id.ll0);
		level1Layout = (LinearLayout) findViewById(R.id.ll1);
		level2Layout = (LinearLayout) findViewById(R.id.ll2);
		level3Layout = (LinearLayout) findViewById(R.id.ll3);
		contactLayout = (LinearLayout) findViewById(R.id.ll4);
		
		guideLayout.setOnClickListener(this);
		level1Layout.setOnClickListener(this);
		level2Layout.setOnClickListener(this);
		level3Layout.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Row labels for the three submenus. Their order must match the position switches in
	 * HelpLevenlActivity.onItemClick; for example, position 2 of level3_1 opens the third FAQ
	 * address.
	 */
	public final static String[] level1_1 = {"VC931","VC9312-245","VS13112-2","VS13102"};
	public final static String[] level2_1 = {"VC931/ VC9312-245","VS13112-2/ VS13102"};
	public final static String[] level3_1 = {"VC931","VC9312-245","VS13112-2","VS13102"};
	/**
	 * These arrays are shared and refilled by HelpLevenlActivity with localized language names
	 * each time it builds a language list. languages holds English at 0 and French at 1;
	 * englishOnly holds English only.
	 */
	public final static String[] languages = new String[2];
	public final static String[] englishOnly = new String[1];

	@Override
	public void onClick(View v) {
		
	switch (v.getId()) {
	case R.id.ll0:
		
		startActivity(new Intent(this,GuideActivity.class));
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	break;
	case R.id.ll1:
		// HelpLevenlActivity reads these two extras back, using -1 as the default type when none
		// is present.
		Intent intent = new Intent(this,HelpLevenlActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("title", getString(R.string.help_1));
		bundle.putInt("type", type1);
		intent.putExtras(bundle);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		
		break;
	case R.id.ll2:
		Intent intent2 = new Intent(this,HelpLevenlActivity.class);
		Bundle bundle2 = new Bundle();
		bundle2.putString("title", getString(R.string.help_2));
		bundle2.putInt("type", type2);
		intent2.putExtras(bundle2);
		startActivity(intent2);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		break;
	case R.id.ll3:
		Intent intent3 = new Intent(this,HelpLevenlActivity.class);
		Bundle bundle3 = new Bundle();
		bundle3.putString("title", getString(R.string.help_3));
		bundle3.putInt("type", type3);
		intent3.putExtras(bundle3);
		startActivity(intent3);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		break;
	case R.id.ll4: //联系我们
    	// The contact row skips the list level and sends its address and title straight to the web
    	// view screen.
    	Intent contactIntent = new Intent(this,HelpWebViewActivity.class);
    	Bundle contactBundle = new Bundle();
    	contactBundle.putString("url", CONTACT_US);
    	contactBundle.putString("title", getString(R.string.help_4));
    	contactIntent.putExtras(contactBundle);
    	startActivity(contactIntent);
    	overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
		break;
	default:
		break;
	}
	
	
	}

}
