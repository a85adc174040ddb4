/*
 * One callback through which a file downloaded from the camera arrives, chunk by chunk.
 */
package com.tutk.IOTC;

/**
 * Receives each chunk of a file that SingleDownloadManager reads from the camera: the first
 * length bytes of buf.
 */
public interface SingelDownloadListener {

	void getDownload(byte[] buf, int length);
}
