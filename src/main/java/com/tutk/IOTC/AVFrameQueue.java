/*
 * Buffers frames in arrival order between a producer and a decoder thread; every method locks the
 * queue object, so the two threads can share it.
 */
package com.tutk.IOTC;

import java.util.LinkedList;

/**
 * Frames waiting for a decoder. When the capacity is reached the oldest frame is dropped, so a
 * slow decoder falls behind by at most that many frames.
 */
public class AVFrameQueue {

	private final LinkedList<AVFrame> frames = new LinkedList<AVFrame>();
	private int capacity = Integer.MAX_VALUE;

	public synchronized void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public synchronized int getCount() {
		return frames.size();
	}

	public synchronized void addFrame(AVFrame frame) {
		// A loop, not an if, so a lowered capacity trims several old frames in one add.
		while (frames.size() >= capacity) {
			frames.removeFirst();
		}
		frames.addLast(frame);
	}

	public synchronized AVFrame removeHead() {
		return frames.isEmpty() ? null : frames.removeFirst();
	}

	public synchronized void removeAll() {
		frames.clear();
	}
}
