package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kankan.wheel.widget.WheelView;

/**
 * Stand-in for the kankan.wheel widget library's text adapter: each item is inflated from the
 * item layout and its text view (the item text resource, or the whole item when that is 0) shows
 * getItemText(index).
 */
public abstract class AbstractWheelTextAdapter {

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private WheelView wheel;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
		this.inflater = LayoutInflater.from(context);
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	public abstract int getItemsCount();

	protected abstract CharSequence getItemText(int index);

	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// This stub always inflates and styles nothing, whereas the library builds and styles a
		// plain TextView itself when the item resource is its text-view constant.
		View view = convertView != null ? convertView : inflater.inflate(itemResourceId, parent, false);
		TextView text = (TextView) (itemTextResourceId == 0 ? view : view.findViewById(itemTextResourceId));
		text.setText(getItemText(index));
		return view;
	}

	/** Redraws the wheel this adapter serves. */
	public void notifyDataChangedEvent() {
		if (wheel != null) {
			wheel.rebuild();
		}
	}

	/** Called by WheelView.setViewAdapter. */
	public void setWheel(WheelView wheel) {
		this.wheel = wheel;
	}
}
