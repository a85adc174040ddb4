/*
 * Holds one event as a plain value set through its constructor.
 * FullTimeRecording.queryFullTimeList builds one of these from each result item.
 */
package com.SelvoVo;

/**
 * One cloud event of a list: its type, its start time and its length in seconds (0 for an event
 * without one).
 */
public class CloudEventInfo {
    public int EventType;
    public long StartTime;
    public int Duration;

    public CloudEventInfo(int eventType, long startTime, int duration) {
        EventType = eventType;
        StartTime = startTime;
        Duration = duration;
    }
}
