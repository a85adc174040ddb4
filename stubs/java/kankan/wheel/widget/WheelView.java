package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

/**
 * Stand-in for the kankan.wheel widget library's WheelView: a vertical column of the adapter's
 * items, the current one highlighted. A tap on an item makes it current and tells the changing
 * listeners, as turning the wheel to it would.
 */
public class WheelView extends LinearLayout {

	private static final int CURRENT_BACKGROUND = Color.rgb(0xCC, 0xE5, 0xFF);

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private AbstractWheelTextAdapter viewAdapter;
	private int currentItem = 0;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(AbstractWheelTextAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.setWheel(null);
		}
		viewAdapter = adapter;
		adapter.setWheel(this);
		rebuild();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes are ignored; listeners hear only a real change. */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		rebuild();
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, old, index);
		}
	}

	/** Lays the items out again from the adapter (its notifyDataChangedEvent comes here). */
	public void rebuild() {
		List<View> old = new ArrayList<View>();
		for (int i = 0; i < getChildCount(); i++) {
			old.add(getChildAt(i));
		}
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Every adapter item becomes a child here, whereas the library's wheel draws only its
		// visible items.
		for (int i = 0; i < viewAdapter.getItemsCount(); i++) {
			View item = viewAdapter.getItem(i, i < old.size() ? old.get(i) : null, this);
			final int index = i;
			item.setBackgroundColor(i == currentItem ? CURRENT_BACKGROUND : Color.TRANSPARENT);
			// A tap makes the item current here, unlike the library, where a tap only reaches the
			// clicking listeners and the current item changes by scrolling.
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(index);
				}
			});
			addView(item);
		}
	}
}
