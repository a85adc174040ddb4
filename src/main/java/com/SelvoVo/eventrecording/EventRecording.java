/*
 * Client for event recordings over HTTP: lists, creates, reads, updates and deletes recordings
 * through HttpHelper and reports results through listener interfaces. setRecording stores device,
 * start time, url and thumbnail in the one shared recordingData, and addEventRecording and
 * updateEventRecordings read it to build their form bodies, so setRecording must be called first.
 * Most callbacks read the body as text and send an empty body to OnFail with the HTTP status.
 * Otherwise they pass parsed data with a code read from the JSON by JSONParser.parseCode.
 * queryRecordingList instead turns up to 20 list entries into CloudEventInfo objects for a
 * CloudEventCallback.
 */
package com.SelvoVo.eventrecording;

import android.util.Log;

import com.SelvoVo.CloudEventCallback;
import com.SelvoVo.CloudEventInfo;
import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;
import com.SelvoVo.VS3API;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventRecording
{
    private HttpHelper httpHelper = null;
    /**
     * Request state shared by every call on this instance. The add and update forms copy its
     * values when the method is called, so a later setRecording does not change a request that was
     * already built.
     */
    private RecordingData recordingData  = new RecordingData();

    /**
     * One recording entry. setRecording fills Device, StartTime, Url and Thumbnail for outgoing
     * requests, and parseRecordings also fills ID, Eventtype and Screenshot from replies.
     */
    public class  RecordingData
    {
        public int       ID           = 0;
        public int       Eventtype    = 0;
        public String    UID          = "";
        public String    Device       = "";
        public long      StartTime    = 0;
        public String    Url       = "";
        public String    Thumbnail      = "";
        public String    Screenshot    = "";
    }
    /**
     * One page of recordings. NextPage and Previous copy the "next" and "previous" values of a
     * list reply, and EventList keeps the order of the "result" array.
     */
    public class  Recording
    {
        public int       Count        = 0;
        public String    NextPage     = "";
        public String    Previous     = "";
        public ArrayList<RecordingData> EventList   = new ArrayList<RecordingData>() ;
    }
    /**
     * Used only by listEventRecordings. OnRecordings may receive null when the body is not valid
     * JSON, and OnFail gets -1 for an IOException or the HTTP status for an empty body.
     */
    public interface OnRecordingsResp
    {
        public void OnRecordings(Recording recordings, int code);
        public void OnFail(String msg, int code);
    }
    /**
     * Shared by add, query, update and delete. The Recording passed to OnRecording comes from
     * parseRecording, and the code comes from JSONParser.parseCode rather than the HTTP status.
     */
    public interface OnRecordingResp
    {
        public void OnRecording(Recording recording, int code);
        public void OnFail(String msg, int code);
    }

    public EventRecording()
    {
        httpHelper = new HttpHelper();
    }

    /**
     * Overwrites the four request fields in place. StartTime is later sent as decimal text, so
     * 1500 becomes "1500".
     */
    public void setRecording(String deviceid, long startTime, String url, String thumbnail)
    {
        this.recordingData.Device = deviceid;
        this.recordingData.StartTime = startTime;
        this.recordingData.Url = url;
        this.recordingData.Thumbnail = thumbnail;
    }

    //查询所有的事件归档
    public void listEventRecordings(String url, String token, OnRecordingsResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() loads the entire body into memory and closes it, and it can be called
                // only once per response.
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.OnFail("resp == null", response.code());
                } else
                    if(resp.length() == 0)
                {
                    // An empty body has no JSON code to read, so the HTTP status is reported
                    // instead.
                    listener.OnFail("resp == 0", response.code());
                } else
                {
                    Log.i("NewEventListActivity", "listEventRecordings onResponse: "+ resp);
                    // Bodies are parsed whatever the HTTP status, so a non-200 reply with a JSON
                    // body still reaches OnRecordings with whatever code parseCode extracts.
                    listener.OnRecordings(parseRecordings(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }
    //新增一个事件归档文件
    public void addEventRecording(String url, String token, OnRecordingResp listener)
    {
        // If setRecording was never called, device, url and thumbnail go out as empty strings and
        // start_time as "0".
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("device",this.recordingData.Device);
        builder.add("start_time",Long.toString(this.recordingData.StartTime));
        builder.add("url",this.recordingData.Url);
        builder.add("thumbnail",this.recordingData.Thumbnail);
        httpHelper.doHttpPost(url, token, builder, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else
                if(resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    listener.OnRecording(parseRecording(resp), JSONParser.parseCode(resp) );
                }
            }
        });
    }
    //查询一个事件归档文件的信息
    public void queryEventRecordings(String url, String token, OnRecordingResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else
                if(resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    listener.OnRecording(parseRecording(resp), JSONParser.parseCode(resp) );
                }
            }
        });
    }
    //更新一个事件归档文件的信息
    public void updateEventRecordings(String url, String token, OnRecordingResp listener)
    {
        FormBody.Builder builder = new FormBody.Builder();
        // Unlike addEventRecording, this PUT form leaves out the device field.
        builder.add("start_time",Long.toString(this.recordingData.StartTime));
        builder.add("url",this.recordingData.Url);
        builder.add("thumbnail",this.recordingData.Thumbnail);
        httpHelper.doHttpPut(url, token, builder, new  okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else
                    if(resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    listener.OnRecording(parseRecording(resp), JSONParser.parseCode(resp));
                }
            }
        });
    }
    //删除一个事件归档文件
    public void deleteEventRecording(String url, String token, OnRecordingResp listener)
    {
        // DELETE sends no form body, and its reply goes through the same empty check and
        // parseRecording path as add, query and update.
        httpHelper.doHttpDelete(url, token, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else
                 if(resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    listener.OnRecording(parseRecording(resp), JSONParser.parseCode(resp));
                }

            }
        });
    }

    //查询录像列表，倒序转换为CloudEventInfo（最多20条）
    public void queryRecordingList(String url, String token, CloudEventCallback listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure, and the empty next value and null list match the
                // other error paths of this method.
                listener.getEventList(-1,"resp == null","",null);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String resp = response.body().string();
                if (resp ==null)
                {
                    listener.getEventList(response.code(),"resp == null","",null);
                }
                else
                    if(resp.length() == 0)
                    {
                        listener.getEventList(response.code(),"resp == 0","",null);
                    }
                else
                    {

                    try {
                        JSONObject object = new JSONObject(resp);
                        // getInt throws if "code" is missing or not numeric; the catch below then
                        // reports the HTTP status with the exception message.
                        int code = object.getInt("code");
                        if(code == VS3API.SUCCESS) {
                            JSONArray arr = object.getJSONArray("result");
                            ArrayList<CloudEventInfo> cloudEventInfos = new ArrayList<>();
                            // The loop reads at most the first 20 entries and adds them in reverse
                            // order. With 30 entries i runs 19 down to 0, with 5 entries it runs 4
                            // down to 0, and with 0 entries i starts at -1, so the list stays
                            // empty.
                            for(int i = Math.min(19, arr.length() - 1); i >= 0; i--) {
                                // start_time is multiplied by 1000 before it goes into
                                // CloudEventInfo, so 5 becomes 5000. getLong throws if an entry
                                // lacks the key, which sends the whole reply to the catch.
                                long startTime = arr.getJSONObject(i).getLong("start_time") * 1000;
                                int eventType = arr.getJSONObject(i).getInt("event_type");
                                cloudEventInfos.add(new CloudEventInfo(eventType, startTime, 0));
                            }
                            // Success reports 0 rather than the HTTP status. getString throws if
                            // "next" is absent, in which case the list already built is dropped
                            // and the catch reports an error instead.
                            listener.getEventList(0,"Success",object.getString("next"), cloudEventInfos);
                        }
                        else{
                            // A non-success JSON code reports the HTTP status with the server's
                            // "message". If "message" is missing, getString throws and the catch
                            // handles it.
                            listener.getEventList(response.code(),object.getString("message"),"",null);
                        }
                    }catch(JSONException e){
                        listener.getEventList(response.code(),e.getMessage(),"",null);
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Builds a Recording from a list reply in the same way as the archive parser. Any
     * JSONException, including a non-array "result" or a non-object element, returns null, and an
     * empty or absent "result" gives an empty EventList.
     */
    private Recording parseRecordings(String jsonstr)
    {
        Recording recordings = null;
        try
        {
            recordings  = new Recording();
            JSONObject object = new JSONObject(jsonstr);

            if (JSONParser.checkValue(object, "count"))
                recordings.Count = JSONParser.getInt(object, "count");
            if (JSONParser.checkValue(object, "next"))
                recordings.NextPage =JSONParser.getValue(object, "next");
            if (JSONParser.checkValue(object, "previous"))
                recordings.Previous =JSONParser.getValue(object, "previous");

            if (JSONParser.checkValue(object, "result"))
            {
                JSONArray arr = object.getJSONArray("result");
                if (arr.length() > 0)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        JSONObject pObj = arr.getJSONObject(i);
                        RecordingData data = new RecordingData();
                        if (JSONParser.checkValue(pObj, "id"))
                            data.ID = JSONParser.getInt(pObj,"id");
                        if (JSONParser.checkValue(pObj, "event_type"))
                            data.Eventtype = JSONParser.getInt(pObj,"event_type");
                        if (JSONParser.checkValue(pObj, "device"))
                            data.Device = JSONParser.getValue(pObj,"device");
                        if (JSONParser.checkValue(pObj, "start_time"))
                            data.StartTime = JSONParser.getLong(pObj,"start_time");
                        if (JSONParser.checkValue(pObj, "url"))
                            data.Url = JSONParser.getValue(pObj,"url");
                        if (JSONParser.checkValue(pObj, "thumbnail"))
                            data.Thumbnail = JSONParser.getValue(pObj,"thumbnail");
                        if (JSONParser.checkValue(pObj, "screenshot"))
                            data.Screenshot = JSONParser.getValue(pObj,"screenshot");
                        recordings.EventList.add(data);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            recordings = null;
        }
        return recordings;
    }
    /**
     * Returns null when the body is not JSON, when "code" does not pass JSONParser.checkValue, or
     * when "result" is not an object. Otherwise it returns a Recording with default fields and an
     * empty EventList.
     */
    private Recording parseRecording(String jsonstr)
    {
        Recording recordings = null;
        try
        {
            JSONObject object = new JSONObject(jsonstr);
            if (JSONParser.checkValue(object, "code"))
            {
                JSONObject obj = object.getJSONObject("result");
                recordings  = new Recording();
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
        }
        return recordings;
    }
}
