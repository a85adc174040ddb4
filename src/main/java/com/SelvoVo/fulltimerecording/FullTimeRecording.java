/*
 * Talks to the full-time recording and tag endpoints and parses their replies into FullTime pages
 * or CloudEventInfo lists. The setFullTime overloads stage a device, a start and either an end or
 * a duration in fields every call shares. The add methods read those fields when they build the
 * form, so stage first, then add. List, query and delete share parseFullTime, which accepts a page
 * array or a single object. queryFullTimeList parses more strictly on its own.
 */
package com.SelvoVo.fulltimerecording;

import com.SelvoVo.CloudEventCallback;
import com.SelvoVo.CloudEventInfo;
import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;
import com.SelvoVo.RespCallback;
import com.SelvoVo.VS3API;

import java.util.ArrayList;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client for full-time recordings (continuous spans, with an end time) and full-time tags (a start
 * and a duration in seconds). The add calls send what setFullTime staged. A delete answered with
 * an empty body (204) reaches OnFail with that status.
 */
public class FullTimeRecording {
    private HttpHelper httpHelper = null;
    /**
     * Both overloads write device and startTime. endTime and duration each keep their last value
     * until their own overload overwrites them.
     */
    private String device = "";
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Sent as text through Double.toString, so 30 seconds goes out as "30.0".
     */
    private double duration = 0;

    public class FullTimeData {
        public int ID = 0;
        public int EventType = 0;
        public String Device = "";
        public long StartTime = 0;
        public long EndTime = 0;
        public String Thumbnail = "";
    }

    /**
     * One reply. Count, NextPage and Previous describe the page, and the list holds one entry per
     * result item, or exactly one for a single-object reply.
     */
    public class FullTime {
        public int Count = 0;
        public String NextPage = "";
        public String Previous = "";
        public ArrayList<FullTimeData> FullTimeDataList = new ArrayList<FullTimeData>();
    }

    public interface OnFullTimesResp {
        void OnFullTimes(FullTime fullTime, int code);

        void OnFail(String msg, int code);
    }

    public interface OnFullTimeResp {
        void OnFullTime(FullTime fullTime, int code);

        void OnFail(String msg, int code);
    }

    public FullTimeRecording() {
        httpHelper = new HttpHelper();
    }

    /**
     * Stages a full-time recording from start to end.
     */
    public void setFullTime(String device, long startTime, long endTime) {
        this.device = device;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Stages a full-time tag of the given duration in seconds.
     */
    public void setFullTime(String device, long startTime, double duration) {
        this.device = device;
        this.startTime = startTime;
        this.duration = duration;
    }

    public void listFullTimeRecordings(String url, String token, OnFullTimesResp listener) {
        httpHelper.doHttpGet(url, token, RespCallback.of(this::parseFullTime, listener::OnFullTimes, listener::OnFail));
    }

    public void listFullTimeTags(String url, String token, OnFullTimesResp listener) {
        httpHelper.doHttpGet(url, token, RespCallback.of(this::parseFullTime, listener::OnFullTimes, listener::OnFail));
    }

    public void addFullTimeRecording(String url, String token, OnFullTimeResp listener) {
        FormBody.Builder builder = form();
        // The form then carries three fields. If setFullTime was not called again, the end time
        // from an earlier staging is sent.
        builder.add(JSONDefine.END_TIME, Long.toString(endTime));
        httpHelper.doHttpPost(url, token, builder, single(listener));
    }

    public void queryFullTimeRecording(String url, String token, OnFullTimeResp listener) {
        httpHelper.doHttpGet(url, token, single(listener));
    }

    public void deleteFullTimeRecording(String url, String token, OnFullTimeResp listener) {
        // Delete replies go through the same parser. A body without a result gives OnFullTime
        // null.
        httpHelper.doHttpDelete(url, token, single(listener));
    }

    public void addFullTimeTag(String url, String token, OnFullTimeResp listener) {
        FormBody.Builder builder = form();
        // Adds the duration as the third field in place of the end time.
        builder.add("duration", Double.toString(duration));
        httpHelper.doHttpPost(url, token, builder, single(listener));
    }

    public void queryFullTimeTag(String url, String token, OnFullTimeResp listener) {
        httpHelper.doHttpGet(url, token, single(listener));
    }

    public void deleteFullTimeTag(String url, String token, OnFullTimeResp listener) {
        httpHelper.doHttpDelete(url, token, single(listener));
    }

    /**
     * Delivers the recordings as CloudEventInfo (start time in ms, length in seconds) with code 0
     * and the next page's URL; a reply whose code is not 1 gives that code and its message.
     */
    public void queryFullTimeList(String url, String token, final CloudEventCallback listener) {
        httpHelper.doHttpGet(url, token, new RespCallback() {
            @Override
            protected void onBody(String resp, int status) {
                try {
                    JSONObject object = new JSONObject(resp);
                    // getInt throws when code is missing or is not a number, and the catch below
                    // then reports the HTTP status.
                    if (object.getInt(JSONDefine.CODE) != VS3API.SUCCESS) {
                        listener.getEventList(object.getInt(JSONDefine.CODE), JSONParser.parseMessage(resp), "", null);
                        return;
                    }
                    JSONArray arr = object.getJSONArray(JSONDefine.RESULT);
                    ArrayList<CloudEventInfo> events = new ArrayList<>();
                    // getJSONObject throws for an element that is not an object, which fails the
                    // whole page rather than skipping that item.
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject item = arr.getJSONObject(i);
                        long start = item.getLong(JSONDefine.START_TIME);
                        // An item without an end falls back to its start, giving 0 seconds. A
                        // start of 1000 and an end of 61999 give (61999 - 1000) / 1000 = 60,
                        // because integer division truncates.
                        int seconds = (int) ((item.optLong(JSONDefine.END_TIME, start) - start) / 1000);
                        events.add(new CloudEventInfo(item.optInt(JSONDefine.EVENT_TYPE), start, seconds));
                    }
                    // Success is reported as 0, not as the body's code. next must be present, or
                    // the catch reports a failure instead.
                    listener.getEventList(0, "Success", object.getString(JSONDefine.NEXT), events);
                } catch (JSONException e) {
                    // status is the HTTP status here, so a malformed reply that came with 200 is
                    // reported as 200 with the parser's message.
                    listener.getEventList(status, e.getMessage(), "", null);
                }
            }

            @Override
            protected void onFail(String msg, int code) {
                listener.getEventList(code, msg, "", null);
            }
        });
    }

    /**
     * Shared by both add methods, and each appends its own third field afterwards.
     */
    private FormBody.Builder form() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(JSONDefine.DEVICE, device);
        builder.add(JSONDefine.START_TIME, Long.toString(startTime));
        return builder;
    }

    /**
     * Single-item calls use the page parser, so the one item sits in FullTimeDataList.
     */
    private RespCallback single(OnFullTimeResp listener) {
        return RespCallback.of(this::parseFullTime, listener::OnFullTime, listener::OnFail);
    }

    /**
     * Reads a page ("result" array) or one item ("result" object). Returns null when the reply has
     * no "code" or no "result"; keys an item omits read as JSONParser's fallbacks.
     */
    private FullTime parseFullTime(String resp) {
        try {
            JSONObject object = new JSONObject(resp);
            // has() only checks that result is present, so a result of any type passes this test.
            if (!JSONParser.checkValue(object, JSONDefine.CODE) || !object.has(JSONDefine.RESULT)) {
                return null;
            }
            FullTime fullTime = new FullTime();
            fullTime.Count = JSONParser.getInt(object, JSONDefine.COUNT);
            fullTime.NextPage = JSONParser.getValue(object, JSONDefine.NEXT);
            fullTime.Previous = JSONParser.getValue(object, JSONDefine.PREVIOUS);
            // optJSONArray gives null when result is an object. That object is then wrapped in a
            // one-element array, so a single loop handles both shapes.
            JSONArray arr = object.optJSONArray(JSONDefine.RESULT);
            if (arr == null) {
                arr = new JSONArray().put(object.getJSONObject(JSONDefine.RESULT));
            }
            for (int i = 0; i < arr.length(); i++) {
                // If any element is not an object, getJSONObject throws and the whole reply parses
                // to null.
                JSONObject item = arr.getJSONObject(i);
                FullTimeData data = new FullTimeData();
                data.ID = JSONParser.getInt(item, JSONDefine.ID);
                data.EventType = JSONParser.getInt(item, JSONDefine.EVENT_TYPE);
                data.Device = JSONParser.getValue(item, JSONDefine.DEVICE);
                data.StartTime = JSONParser.getLong(item, JSONDefine.START_TIME);
                data.EndTime = JSONParser.getLong(item, JSONDefine.END_TIME);
                data.Thumbnail = JSONParser.getValue(item, JSONDefine.THUMBNAIL);
                fullTime.FullTimeDataList.add(data);
            }
            return fullTime;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
