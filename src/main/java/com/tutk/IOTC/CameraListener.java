/*
 * One callback, run when a snapshot asked of the camera has been saved.
 */
package com.tutk.IOTC;

/**
 * Told when a snapshot asked for with Camera.setSnapshot has been written.
 */
public interface CameraListener {

	void OnSnapshotComplete();
}
