/*
 * Callbacks a hardware-decoding monitor uses to report its codec's state and its zoom.
 */
package com.tutk.IOTC;

/**
 * State of a hardware-decoding monitor: the codec can't be used, the first picture is shown, or
 * the surface was zoomed.
 */
public interface MediaCodecListener {

	void Unavailable();

	void monitorIsReady();

	void zoomSurface(float scale);
}
