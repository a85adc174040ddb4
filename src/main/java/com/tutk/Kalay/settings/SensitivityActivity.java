/*
 * Shows the labels from the motion_detection_ignore array as a single-choice list, checks the
 * index passed in the "sens" extra, and returns the tapped index to the caller. onCreate loads the
 * array and the selection before attaching SensitivityAdapter, which reads both fields from the
 * activity whenever it builds a row. A tap finishes with RESULT_OK and the position under "sens".
 * Back finishes without setting a result, so the caller gets Android's default canceled result.
 */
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

public class SensitivityActivity extends Activity {
	private String[] sensitivityOptions;

	/**
	 * Defaults to 0 when the caller sends no "sens" extra, so the first row is checked then. A
	 * value outside the array's range checks no row.
	 */
	private int selectedSens;

	private ListView sensitivityList;
	private TextView headerText;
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
		selectedSens = dataIntent.getIntExtra("sens", 0);
		Resources resr = this.getResources();
		sensitivityOptions = resr.getStringArray(R.array.motion_detection_ignore);
		sensitivityList = (ListView) findViewById(R.id.lvTimeZone);

		BaseAdapter adapter = new SensitivityAdapter(this);
		sensitivityList.setAdapter(adapter);
		sensitivityList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent result = new Intent();
				// The result is the raw list position, so it only maps to a setting if the caller
				// uses the same array order.
				result.putExtra("sens", position);
				setResult(RESULT_OK, result);

				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		headerText = (TextView) findViewById(R.id.tvTimeZone);
		// The shared time_zone_settings layout has a header and a message line that this screen
		// does not use, so both are removed from layout.
		headerText.setVisibility(View.GONE);
		messageText = (TextView) findViewById(R.id.tv_msg);
		messageText.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// The activity is already finishing when false is returned, and the push_right
			// animations replace the default exit transition.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public class SensitivityAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SensitivityAdapter(Context ctx) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return sensitivityOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return sensitivityOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so the findViewById lookups
			// run only once per inflated row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_settings_wifi, null);
				viewHolder = new ViewHolder();
				viewHolder.name = (TextView) convertView.findViewById(R.id.txtName);
				viewHolder.imgCheck = (ImageView) convertView.findViewById(R.id.imgRight);
				viewHolder.split = (ImageView) convertView.findViewById(R.id.split);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (viewHolder != null) {
				viewHolder.name.setText(sensitivityOptions[position]);
				// Both branches set the visibility because a recycled row may still show the check
				// mark from its previous position.
				if (position == selectedSens) {
					viewHolder.imgCheck.setVisibility(View.VISIBLE);
				} else
					viewHolder.imgCheck.setVisibility(View.GONE);

				// Only the last row's divider runs full width. Every other divider is inset by
				// split_margin on the left, so with 4 options only position 3 gets margin 0.
				if (position == getCount() - 1) {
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
			return convertView;
		}

		public class ViewHolder {
			public ImageView split;
			public ImageView imgCheck;
			public TextView name;
		}
	}
}
