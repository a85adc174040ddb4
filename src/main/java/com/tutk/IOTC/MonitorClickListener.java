/*
 * Lets a screen react to taps on a monitor and learn the zoom after a pinch.
 */
package com.tutk.IOTC;

/**
 * Taps on a monitor view and its zoom level after a pinch.
 */
public interface MonitorClickListener {

	void OnClick();

	void ReturnScaleLevel(float scale);
}
