/*
 * Decodes a frame's header fields once, at construction, and keeps the payload trimmed to its real
 * size; the getters only read cached values.
 */
package com.tutk.IOTC;

/**
 * One video or audio frame as the AV layer delivers it: the payload and its 16-byte frame info
 * (codec id short at 0, flags at 2 with bit 0 marking an I frame, camera index at 3, viewers
 * online at 4, timestamp in ms as an int at 12, all little-endian).
 */
public class AVFrame {

	public static final int FRAMEINFO_SIZE = 16;
	public static final int MEDIA_CODEC_VIDEO_H264 = 78;
	public static final int MEDIA_CODEC_AUDIO_PCM = 140;
	public static final byte IPC_FRAME_FLAG_IFRAME = 0x01;

	public byte[] frmData;
	private short codecId;
	private byte flags;
	private int onlineNum;
	private long timeStamp;
	private int frmSize;

	public AVFrame(long frmNo, byte frmState, byte[] frmHead, byte[] frmData, int frmSize) {
		this.frmSize = frmSize;
		// The payload is copied down to frmSize unless the lengths already match, in which case
		// the caller's array is kept and shared with the caller.
		this.frmData = frmData.length == frmSize ? frmData : java.util.Arrays.copyOf(frmData, frmSize);
		// A null or short header leaves every decoded field 0, so isIFrame is false and getCodecId
		// returns 0.
		if (frmHead != null && frmHead.length >= FRAMEINFO_SIZE) {
			codecId = Packet.byteArrayToShort_Little(frmHead, 0);
			flags = frmHead[2];
			onlineNum = frmHead[4] & 0xFF;
			// Masking keeps the 32-bit value unsigned: raw bytes FF FF FF FF give 4294967295, not
			// -1.
			timeStamp = Packet.byteArrayToInt_Little(frmHead, 12) & 0xFFFFFFFFL;
		}
	}

	public boolean isIFrame() {
		return (flags & IPC_FRAME_FLAG_IFRAME) == IPC_FRAME_FLAG_IFRAME;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public short getCodecId() {
		return codecId;
	}

	public int getOnlineNum() {
		return onlineNum;
	}

	public int getFrmSize() {
		return frmSize;
	}
}
