/*
 * Lets the user choose a notification interval for one device from the event_interval array, with
 * a check on the index passed in the "interval" extra. A tap stores the index in the "Interval"
 * preferences under the device UID, starts a ThreadTPNS for the UID and name, shows a success
 * toast, and returns the index under "interval". The last option passes 1 to ThreadTPNS and every
 * other option passes 2. IntervalAdapter draws the rows from this activity's intervalOptions and
 * selectedInterval fields.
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
import android.widget.Toast;

import com.tutk.Cams.Vtech.R;

import general.ThreadTPNS;

public class SetIntervalActivity extends Activity {
	private ListView intervalList;
	private TextView headerText;
	private String[] intervalOptions;
	private int selectedInterval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.titlebar);
		TextView title = (TextView) findViewById(R.id.bar_text);
		title.setText(getText(R.string.txtNotiInterval));

		setContentView(R.layout.time_zone_settings);
		((TextView) findViewById(R.id.tv_msg)).setVisibility(View.INVISIBLE);

		// These are declared final because the click listener reads them after onCreate has
		// returned.
		final String devUid = getIntent().getStringExtra("dev_uid");
		final String devName = getIntent().getStringExtra("dev_name");

		Intent dataIntent = getIntent();
		selectedInterval = dataIntent.getIntExtra("interval", 0);
		Resources resr = this.getResources();
		intervalOptions = resr.getStringArray(R.array.event_interval);
		intervalList = (ListView) findViewById(R.id.lvTimeZone);

		BaseAdapter adapter = new IntervalAdapter(this);
		intervalList.setAdapter(adapter);
		intervalList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The index is saved before the thread starts. With five options, position 4
				// starts ThreadTPNS with 1, and positions 0 to 3 start it with 2.
				getSharedPreferences("Interval", Context.MODE_PRIVATE).edit().putInt(devUid, position).apply();
				// the last option uses a different push mode than all others
				if (position != intervalOptions.length - 1)
					new ThreadTPNS(SetIntervalActivity.this, devUid, devName, 2).start();
				else
					new ThreadTPNS(SetIntervalActivity.this, devUid, devName, 1).start();
				// The toast, the result and finish all follow at once. They wait neither for the
				// asynchronous preference write from apply() nor for the thread.
				Toast.makeText(SetIntervalActivity.this, getText(R.string.setsuccess), Toast.LENGTH_SHORT).show();
				Intent result = new Intent();
				result.putExtra("interval", position);
				setResult(RESULT_OK, result);

				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		headerText = (TextView) findViewById(R.id.tvTimeZone);
		// Only the header is hidden here. tv_msg was set INVISIBLE above, and unlike GONE that
		// keeps its space in the layout.
		headerText.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			// Back sets no result and writes no preference, so the caller sees a canceled result
			// and the interval stays as it was.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	public class IntervalAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public IntervalAdapter(Context ctx) {
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return intervalOptions.length;
		}

		@Override
		public Object getItem(int position) {
			return intervalOptions[position];
		}

		@Override
		public long getItemId(int position) {
			return -1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Rows are inflated only when the list has no recycled view; otherwise the holder kept
			// in the tag is reused.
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
				viewHolder.name.setText(intervalOptions[position]);
				// The check is cleared explicitly so a reused row does not keep the mark from
				// another position.
				if (position == selectedInterval) {
					viewHolder.imgCheck.setVisibility(View.VISIBLE);
				} else
					viewHolder.imgCheck.setVisibility(View.GONE);

				// The divider of the final row is flush left, and all earlier rows are indented by
				// split_margin.
				if (position == getCount() - 1) {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
					viewHolder.split.setLayoutParams(params);
				} else {
					LayoutParams params = (LayoutParams) viewHolder.split.getLayoutParams();
					int size = (int) SetIntervalActivity.this.getResources().getDimension(R.dimen.split_margin);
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
