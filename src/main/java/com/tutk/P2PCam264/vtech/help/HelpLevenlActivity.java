/*
 * Shows one level of the help menu as a list and sends a tapped row either to another copy of
 * itself or to HelpWebViewActivity. onCreate reads the "title" and "type" extras, picks the row
 * labels from HelpActivity's arrays by type, and gives them to a ListView through the inner
 * adapter. onItemClick switches on the same type and on the row position to choose a page address
 * or a next type. launchWithBundle then starts the chosen screen with those extras. The items
 * field is read by both the adapter and the click handler, so a row position refers to the label
 * shown at that position.
 */
package com.tutk.P2PCam264.vtech.help;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

public class HelpLevenlActivity extends Activity implements AdapterView.OnItemClickListener{
	
	/**
	 * Filled from the extras in onCreate. Without extras, levelType keeps -1, a value that no case
	 * in onCreate or onItemClick matches.
	 */
	private String title = null;
	private int levelType = -1;
	/**
	 * Type code forwarded as the "type" extra on the next launch. Only the branches that open
	 * another list level assign it; as a field, it keeps its last value between taps.
	 */
	private int nextType = -1;
	private ListView listView;
	/**
	 * Labels currently listed. This may point directly at one of HelpActivity's shared arrays.
	 */
	private String[] items;
	private MyAdapter adapter;
	private ImageButton backButton;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar =getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	    actionBar.setCustomView(R.layout.titlebar);
	    TextView titleText = (TextView) findViewById(R.id.bar_text);
	    backButton = (ImageButton) findViewById(R.id.bar_left_imgbtn);
	    backButton.setVisibility(View.VISIBLE);
	    backButton.setImageResource(R.drawable.btn_back);
		setContentView(R.layout.help_level_activity);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			title = bundle.getString("title","");
			levelType = bundle.getInt("type",-1);
		}
		titleText.setText(title);
		Log.i("HelpLevel", "type==="+levelType);
		// The first switch covers the top-level codes 1 to 3 and the second covers the language
		// levels. A code matches at most one case, so only one switch assigns items.
		switch (levelType) {
		case HelpActivity.type1:
			items = HelpActivity.level1_1;
			break;
		case HelpActivity.type2:
			items = HelpActivity.level2_1;
			break;
		case HelpActivity.type3:
			items = HelpActivity.level3_1;
			break;
		}
		switch (levelType) {
		case HelpActivity.type1_1:
		{
			// The shared array is refilled with the localized name on each visit, so the label
			// follows the current locale. With one entry, the list shows a single row.
			HelpActivity.englishOnly[0] = getText(R.string.English).toString();
			items = HelpActivity.englishOnly;
			break;
		}
		case HelpActivity.type1_2:
		{
			HelpActivity.englishOnly[0] = getText(R.string.English).toString();
			items = HelpActivity.englishOnly;
			break;
		}
		case HelpActivity.type1_3:
			// English goes at index 0 and French at index 1 because onItemClick maps position 0 to
			// the EN address and position 1 to the FR address.
			HelpActivity.languages[0] = getText(R.string.English).toString();
			HelpActivity.languages[1] = getText(R.string.French).toString();
			items = HelpActivity.languages;
			break;
		case HelpActivity.type1_4:
			HelpActivity.languages[0] = getText(R.string.English).toString();
			HelpActivity.languages[1] = getText(R.string.French).toString();
			items = HelpActivity.languages;
			break;
		case HelpActivity.type2_2:
			HelpActivity.languages[0] = getText(R.string.English).toString();
			HelpActivity.languages[1] = getText(R.string.French).toString();
			items = HelpActivity.languages;
			break;
		}
		listView = (ListView) findViewById(R.id.help_lv);
		adapter = new MyAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Reads the outer items field on every call, so items must be set before this adapter is
	 * attached to the list.
	 */
	class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				
				holder = new ViewHolder();
				convertView = View.inflate(HelpLevenlActivity.this, R.layout.help__level_item, null);
				holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				holder.view_line = convertView.findViewById(R.id.view_line);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_title.setText(items[position]);
			if (position == items.length-1) {
				holder.view_line.setVisibility(View.GONE);
			}
			else{
				holder.view_line.setVisibility(View.VISIBLE);

			}
			return convertView;
		}
		public class ViewHolder{
			public TextView tv_title;
			public View view_line;
		}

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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent webIntent = null;
		Bundle webBundle = new Bundle();
		switch (levelType) {
		case HelpActivity.type1:
			
			switch (position) {
			case 0:
				nextType = HelpActivity.type1_1;
				break;
			case 1:
				nextType = HelpActivity.type1_2;
				break;
			case 2:
				nextType = HelpActivity.type1_3;
				break;
			case 3:
				nextType = HelpActivity.type1_4;
				break;
			default:
				break;
			}
			// For type1, every row reopens this activity, with nextType 4 to 7 for positions 0 to
			// 3.
			webIntent = new Intent(this,HelpLevenlActivity.class);
			
			break;
		case HelpActivity.type2:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.APP_MANUAL_VC931_VC9312_245);
				webIntent = new Intent(this,HelpWebViewActivity.class);
				break;
			case 1:
				nextType = HelpActivity.type2_2;
				webIntent = new Intent(this,HelpLevenlActivity.class);
				break;

			default:
				break;
			}
			webBundle.putString("title", title);
			break;
		case HelpActivity.type3:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.FAQS_VC931_EN);
				webBundle.putString("title", title);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.FAQS_VC9312_245_EN);
				webBundle.putString("title", title);
				break;
			case 2:
				webBundle.putString("url", HelpActivity.FAQS_VS13112_2_EN);
				webBundle.putString("title", title);
				break;
			case 3:
				webBundle.putString("url", HelpActivity.FAQS_VS13102_EN);
				webBundle.putString("title", title);
				break;
			}
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;
		case HelpActivity.type1_1:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VC931_EN);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VC931_FR);
				break;
			default:
				break;
			}
			webBundle.putString("title", title);
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;
		case HelpActivity.type1_2:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VC9312_245_EN);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VC9312_245_FR);
				break;
			default:
				break;
			}
			webBundle.putString("title", title);
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;
		case HelpActivity.type1_3:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VS13112_2_EN);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VS13112_2_FR);
				break;
			default:
				break;
			}
			webBundle.putString("title", title);
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;
		case HelpActivity.type1_4:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VS13102_EN);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.INSTALLATION_GUIDE_VS13102_FR);
				break;
			default:
				break;
			}
			webBundle.putString("title", title);
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;
		case HelpActivity.type2_2:
			switch (position) {
			case 0:
				webBundle.putString("url", HelpActivity.APP_MANUAL_VS13112_2_VS13102_EN);
				break;
			case 1:
				webBundle.putString("url", HelpActivity.APP_MANUAL_VS13112_2_VS13102_FR);
				break;
			default:
				break;
			}
			webBundle.putString("title", title);
			webIntent = new Intent(this,HelpWebViewActivity.class);
			break;

		default:
			break;
		}
		// This replaces any title a case put earlier with the tapped label, so the next screen is
		// titled with the chosen row, such as a language name. The type extra is also sent to web
		// pages, but HelpWebViewActivity reads only the url and title extras.
		webBundle.putString("title", items[position]);
		webBundle.putInt("type", nextType);
		launchWithBundle(webIntent,webBundle);
	}

	/**
	 * Attaches the extras, starts whichever screen the chosen case set up, and plays the
	 * slide-left animation.
	 */
	private void launchWithBundle(Intent webIntent, Bundle webBundle) {
		webIntent.putExtras(webBundle);
		startActivity(webIntent);
		overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}
	
	
}
