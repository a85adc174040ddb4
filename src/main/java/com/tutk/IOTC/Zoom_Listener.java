/*
 * One callback, run when a zoom gesture on a monitor finishes.
 */
package com.tutk.IOTC;

/**
 * Told when a zoom gesture on a monitor ends.
 */
public interface Zoom_Listener {

	void OnClick_Zoom();
}
