package com.tutk.Kalay.settings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

/**
 * Lets the user pick one entry of motion_detection_ignore and returns its row position as the
 * "sens" result. Nothing is sent to a device here.
 */
public class SensitivityActivity extends Activity {
	private String[] sensitivityOptions;

	private int selectedSens;

	private ListView sensitivityList;
	private TextView timeZoneText;
	private TextView messageText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtSens));

		setContentView(R.layout.time_zone_settings);
		Intent dataIntent = getIntent();
		// Index of the current option, defaulting to 0 when the extra is missing. A value outside
		// the array leaves every row unchecked.
		selectedSens = dataIntent.getIntExtra("sens", 0);
		Resources resr = this.getResources();
		sensitivityOptions = resr.getStringArray(R.array.motion_detection_ignore);
		sensitivityList = (ListView) findViewById(R.id.lvTimeZone);

		BaseAdapter adapter = new NicnameAdapter(this);
		sensitivityList.setAdapter(adapter);
		sensitivityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Intent result = new Intent();
				// Returns the tapped row position, in the same index space as the incoming "sens"
				// extra.
				result.putExtra("sens", arg2);
				setResult(RESULT_OK, result);

				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		timeZoneText = (TextView) findViewById(R.id.tvTimeZone);
		timeZoneText.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.tv_msg);
		messageText.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public class NicnameAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public NicnameAdapter(Context ctx) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return sensitivityOptions.length;
		}

		@Override
		public Object getItem(int arg0) {
			return sensitivityOptions[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			// Every row reports id -1, so only the position identifies a choice.
			return -1;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			ViewHolder viewHolder;
			if (arg1 == null) {
				arg1 = inflater.inflate(R.layout.item_settings_wifi, null);
				viewHolder = new ViewHolder();
				viewHolder.Nickname = (TextView) arg1.findViewById(R.id.txtName);
				viewHolder.imgCheck = (ImageView) arg1.findViewById(R.id.imgRight);
				viewHolder.split = (ImageView) arg1.findViewById(R.id.split);
				arg1.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) arg1.getTag();
			}
			if (viewHolder != null) {
				viewHolder.Nickname.setText(sensitivityOptions[arg0]);
				// The check mark follows the index passed in. It is not moved on tap because the
				// screen closes right away.
				if (arg0 == selectedSens) {
					viewHolder.imgCheck.setVisibility(View.VISIBLE);
				} else
					viewHolder.imgCheck.setVisibility(View.GONE);

				// Both branches must set the margin because rows are recycled. The last divider
				// spans the full width, and the others are indented by split_margin.
				if (arg0 == getCount() - 1) {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					viewHolder.split.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					int size = (int) SensitivityActivity.this.getResources().getDimension(R.dimen.split_margin);
					params.setMargins(size, 0, 0, 0);
					viewHolder.split.setLayoutParams(params);
				}
			}
			return arg1;
		}

		public class ViewHolder {
			public ImageView split;
			public ImageView imgCheck;
			public TextView Nickname;
		}
	}
}
