/*
 * Lists Wi-Fi scan results as rows that show each network's SSID beside a fixed camera icon. The
 * adapter keeps its own copy of the results, and getView reuses recycled rows through a ViewHolder
 * stored in each row's tag.
 */
package com.tutk.P2PCam264.ui;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tutk.Cams.Vtech.R;

import java.util.ArrayList;
import java.util.List;

public class WifiListAdapter extends BaseAdapter  {
	private LayoutInflater inflater;
	List<ScanResult> scanResults = new ArrayList<ScanResult>();

	/**
	 * Leaves inflater null, so getView needs the context constructor.
	 */
	public WifiListAdapter() {
		super();
	}

	public WifiListAdapter(List<ScanResult> wifilist, Context context) {
		super();
		inflater = LayoutInflater.from(context);
		// A null list gives an empty adapter.
		if (wifilist != null)
			for (ScanResult wifi : wifilist) {
				scanResults.add(wifi);
			}
	}

	/**
	 * Copies the new results without notifying the list view; wifilist must not be null.
	 */
	public void refreshList(List<ScanResult> wifilist) {
		scanResults.clear();
		for (int i = 0; i < wifilist.size(); i++) {
			scanResults.add(wifilist.get(i));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.wifi_item, null);
			holder.tv_wifi = (TextView) convertView.findViewById(R.id.ssid_tv);
			holder.image_type = (ImageView) convertView
					.findViewById(R.id.image_type);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_wifi.setText(scanResults.get(position).SSID);
		// Every row gets the same icon, whatever the network.
		holder.image_type.setImageResource(R.drawable.show_camera);

		return convertView;
	}

	@Override
	public int getCount() {
		return scanResults.size();
	}

	@Override
	public Object getItem(int position) {
		return scanResults.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so IDs shift when the list is refreshed.
		return position;
	}

	public class ViewHolder {
		public TextView tv_wifi;
		public ImageView image_type;
	}

}
