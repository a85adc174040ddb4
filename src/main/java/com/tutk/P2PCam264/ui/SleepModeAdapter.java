/*
 * Each row reads its map afresh on every draw, and the list is held rather than copied, so a
 * caller that edits the maps or the list only needs to refresh the list view for the rows and the
 * check to follow.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

import java.util.List;
import java.util.Map;

/**
 * The rows of the sleep-timer list: each mode's text under "val", and a check on the row whose
 * "flg" is "1".
 */
public class SleepModeAdapter extends BaseAdapter {
	private final List<Map<String, String>> modes;
	private final LayoutInflater inflater;

	public SleepModeAdapter(List<Map<String, String>> modes, Context context) {
		this.modes = modes;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return modes.size();
	}

	@Override
	public Object getItem(int position) {
		return modes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change when rows move.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = inflater.inflate(R.layout.item_settings_wifi, null);
		Map<String, String> mode = modes.get(position);
		((TextView) convertView.findViewById(R.id.txtName)).setText(mode.get("val"));
		// A missing flag, or any value but "1", hides the check.
		convertView.findViewById(R.id.imgRight).setVisibility("1".equals(mode.get("flg")) ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
