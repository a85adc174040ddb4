/*
 * The single listener type a Camera reports through, so one object such as a monitor can register
 * once, use the reports it needs and leave the others empty.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

/**
 * Everything a Camera reports: decoded frames, raw frames for a hardware decoder, stream
 * statistics, session and channel states, and IO-control replies. Called from the camera's own
 * threads, never the UI thread.
 */
public interface IRegisterIOTCListener {

	/**
	 * bmp is already decoded; a listener checks camera and avChannel because one listener may hear
	 * several channels.
	 */
	void receiveFrameData(Camera camera, int avChannel, Bitmap bmp);

	void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int frameNo,
			byte[] frameInfo, boolean isIFrame, int codecId);

	void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount);

	void receiveSessionInfo(Camera camera, int resultCode);

	void receiveChannelInfo(Camera camera, int avChannel, int resultCode);

	void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data);
}
