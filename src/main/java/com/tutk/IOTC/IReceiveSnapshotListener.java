package com.tutk.IOTC;

/**
 * Handed to a monitor with IMonitor.setReceiveSnapshotListener; a monitor that takes its own
 * snapshots reports to it.
 */
public interface IReceiveSnapshotListener {
}
