package kankan.wheel.widget;

/**
 * Stand-in for the kankan.wheel widget library (a scrolling wheel picker): the listener told when
 * the wheel's current item changes.
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
