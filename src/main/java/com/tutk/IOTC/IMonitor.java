/*
 * Shared contract of the video views, so a screen can attach a camera channel, zoom, clear frames
 * and route touches without knowing which decoder draws the picture.
 */
package com.tutk.IOTC;

import android.view.MotionEvent;
import android.view.View;

/**
 * A view that shows a camera channel's video: the software monitor or MediaCodecMonitor.
 */
public interface IMonitor {

	/**
	 * Pair with deattachCamera, which stops this view taking the camera's frames.
	 */
	void attachCamera(Camera camera, int channel);

	void deattachCamera();

	void setReceiveSnapshotListener(IReceiveSnapshotListener listener);

	void snapshot();

	void enableDither(boolean open);

	void setMaxZoom(float maxZoom);

	void cleanFrameQueue();

	void SetOnMonitorClickListener(MonitorClickListener listener);

	void setMediaCodecListener(MediaCodecListener listener);

	void resetCodec();

	void setMonitorBackgroundColor(int color);

	void callSurfaceChange();

	void HorizontalScrollTouch(View view, MotionEvent event);
}
