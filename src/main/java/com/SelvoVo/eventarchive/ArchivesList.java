/*
 * Fetches a page of event archives with an authenticated GET through HttpHelper and turns the JSON
 * body into an Archives object. The object holds the count, the next and previous page values, and
 * one ArchivesData for each element of the "result" array. listArchivesList passes an OkHttp
 * callback to HttpHelper, and a 200 reply's body text goes to parseArchives. Its result, or null
 * when the JSON cannot be parsed, reaches OnArchives. An IOException reaches OnFail with code -1,
 * and any other status reaches OnFail with that status.
 */
package com.SelvoVo.eventarchive;

import android.util.Log;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.HttpStatusCode;
import com.SelvoVo.JSONParser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArchivesList {
    private HttpHelper httpHelper = null;
    /**
     * One archive entry. Each field keeps its default (0 or an empty string) when its key is
     * absent or is rejected by JSONParser.checkValue.
     */
    public class  ArchivesData
    {
        public int       ID           = 0;
        public int       Eventtype    = 0;
        public String    Device       = "";
        public long      StartTime    = 0;
        public String    UUID         = "";
        public String    Expires      = "";
        public String    Thumbnail    = "";
        public String    UID          = "";
        public String    Type         = "";
    }
    /**
     * One page of archives: Count, NextPage and Previous copy the top-level "count", "next" and
     * "previous" values, and EventList keeps the order of the "result" array.
     */
    public class  Archives
    {
        public int       Count        = 0;
        public String    NextPage     = "";
        public String    Previous     = "";
        public ArrayList<ArchivesData> EventList   = new ArrayList<ArchivesData>() ;
    }
    /**
     * OnArchives can receive a null Archives with code 200 when the body is not valid JSON, so
     * implementations must check for null before use.
     */
    public interface OnArchivesResp
    {
        public void OnArchives(Archives archives, int code);
        public void OnFail(String msg, int code);
    }
    public ArchivesList()
    {
        httpHelper = new HttpHelper();
    }
    //查询所有的事件归档
    public void listArchivesList(String url, String token, OnArchivesResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 is not an HTTP status, so listeners can tell a transport failure from a
                // server reply with an error status.
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int code = response.code();

                // Only status 200 is parsed. Any other status reports "data error" with that
                // status, and the body is closed unread.
                if (code == HttpStatusCode.SUCCESS_STS) {
                    // string() reads the whole body into memory and closes it, so this branch
                    // needs no separate close.
                    String resp = response.body().string();
                    Log.i("NewEventListActivity", "listArchivesList onResponse: " + resp);
                    // The HTTP status is passed on rather than a code from the JSON body.
                    listener.OnArchives(parseArchives(resp), code );
                }
                else
                {
                    response.close();
                    listener.OnFail("data error", code );
                }
            }
        });
    }
    /**
     * Builds an Archives from the body text. Any JSONException, such as a body that is not an
     * object or a "result" that is not an array, discards the partly filled object and returns
     * null. An empty or absent "result" gives an empty EventList.
     */
    private Archives parseArchives(String jsonstr)
    {
        Archives archives = null;
        try
        {
            archives  = new Archives();
            JSONObject object = new JSONObject(jsonstr);

            if (JSONParser.checkValue(object, "count"))
                archives.Count = JSONParser.getInt(object, "count");
            if (JSONParser.checkValue(object, "next"))
                archives.NextPage =JSONParser.getValue(object, "next");
            if (JSONParser.checkValue(object, "previous"))
                archives.Previous =JSONParser.getValue(object, "previous");

            if (JSONParser.checkValue(object, "result"))
            {
                JSONArray arr = object.getJSONArray("result");
                if (arr.length() > 0)
                {
                    for (int i = 0; i < arr.length(); i++)
                    {
                        // getJSONObject throws if an element is not an object, so a single bad
                        // entry makes the whole page parse to null.
                        JSONObject pObj = arr.getJSONObject(i);
                        ArchivesData data = new ArchivesData();
                        if (JSONParser.checkValue(pObj, "id"))
                            data.ID = JSONParser.getInt(pObj,"id");
                        if (JSONParser.checkValue(pObj, "event_type"))
                            data.Eventtype = JSONParser.getInt(pObj,"event_type");
                        if (JSONParser.checkValue(pObj, "device"))
                            data.Device = JSONParser.getValue(pObj,"device");
                        if (JSONParser.checkValue(pObj, "start_time"))
                            data.StartTime = JSONParser.getLong(pObj,"start_time");
                        if (JSONParser.checkValue(pObj, "uuid"))
                            data.UUID = JSONParser.getValue(pObj,"uuid");
                        if (JSONParser.checkValue(pObj, "expires"))
                            data.Expires = JSONParser.getValue(pObj,"expires");
                        if (JSONParser.checkValue(pObj, "thumbnail"))
                            data.Thumbnail = JSONParser.getValue(pObj,"thumbnail");
                        if (JSONParser.checkValue(pObj, "uid"))
                            data.UID = JSONParser.getValue(pObj,"uid");
                        if (JSONParser.checkValue(pObj, "type"))
                            data.Type = JSONParser.getValue(pObj,"type");

                        archives.EventList.add(data);
                    }
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            archives = null;
        }
        return archives;
    }

}
