/*
 * Reads event types from the gateway and turns each JSON object into an EvtType through
 * CloudResource's helpers. Its only state is the inherited HttpHelper, so calls are independent of
 * each other.
 */
package com.SelvoVo.eventtypes;

import com.SelvoVo.CloudResource;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;

import org.json.JSONObject;

/**
 * Client for the event type endpoints, which are read-only.
 */
public class EventType extends CloudResource<EventType.EvtType> {
    public class EvtType {
        public int ID = 0;
        public String Name = "";
        public String Description = "";
    }

    public interface OnEventTypesResp {
        void OnEventTypes(EvtType[] eventTypes, int code);

        void OnFail(String msg, int code);
    }

    public interface OnEventTypeResp {
        void OnEventType(EvtType eventType, int code);

        void OnFail(String msg, int code);
    }

    public void listEventTypes(String url, String token, OnEventTypesResp listener) {
        // A reply without a result array reaches OnEventTypes as a null array, together with the
        // code read from the body.
        httpHelper.doHttpGet(url, token, items(listener::OnEventTypes, listener::OnFail));
    }

    /**
     * OnEventType gets the reply's "result" object, or null when there is none.
     */
    public void queryEventType(String url, String token, OnEventTypeResp listener) {
        httpHelper.doHttpGet(url, token, item(listener::OnEventType, listener::OnFail));
    }

    @Override
    protected EvtType parse(JSONObject obj) {
        // Only id, name and description are read. Any other keys in the object are ignored.
        EvtType type = new EvtType();
        type.ID = JSONParser.getInt(obj, JSONDefine.ID);
        type.Name = JSONParser.getValue(obj, JSONDefine.NAME);
        type.Description = JSONParser.getValue(obj, JSONDefine.DESC);
        return type;
    }

    @Override
    protected EvtType[] newArray(int length) {
        return new EvtType[length];
    }
}
