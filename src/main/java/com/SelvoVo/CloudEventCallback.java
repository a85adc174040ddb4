/*
 * Declares the single callback through which a paged event query reports its outcome, whether it
 * succeeded or failed.
 */
package com.SelvoVo;

import java.util.ArrayList;

/**
 * Receives a page of cloud events: code 0 with the events and the next page's URL on success,
 * otherwise the failing code and message with a null list.
 */
public interface CloudEventCallback {
    void getEventList(int code, String msg, String next, ArrayList<CloudEventInfo> events);
}
