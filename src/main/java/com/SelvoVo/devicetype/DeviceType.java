/*
 * Sends device type requests and turns the replies into DevType objects through CloudResource's
 * items and item. The only state is a staged DevType, set by setDevType. add and update read it
 * when they build the request, so a later setDevType call does not change a request already sent.
 * All replies arrive on the HTTP callback thread.
 */
package com.SelvoVo.devicetype;

import com.SelvoVo.CloudResource;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Client for the device type endpoints. addDeviceType and updateDeviceType send the type staged by
 * setDevType. A delete answered with an empty body (204) reaches OnFail with that status.
 */
public class DeviceType extends CloudResource<DeviceType.DevType> {
    /**
     * Reused across calls and overwritten by setDevType. Its ID is never sent.
     */
    private DevType devType = new DevType();

    /**
     * A non-static inner class, so every instance belongs to a DeviceType. parse builds a fresh
     * one for each reply object.
     */
    public class DevType {
        public int ID = 0;
        public String Name = "";
        public String Vendor = "";
        public String Model = "";
        public String Description = "";
    }

    public interface OnDeviceTypesResp {
        void OnDeviceTypes(DevType[] devTypes, int code);

        void OnFail(String msg, int code);
    }

    public interface OnDeviceTypeResp {
        void OnDeviceType(DevType devType, int code);

        void OnFail(String msg, int code);
    }

    public void setDevType(String name, String vendor, String model, String description) {
        devType.Name = name;
        devType.Vendor = vendor;
        devType.Model = model;
        devType.Description = description;
    }

    public void listDeviceTypes(String url, String token, OnDeviceTypesResp listener) {
        httpHelper.doHttpGet(url, token, items(listener::OnDeviceTypes, listener::OnFail));
    }

    public void addDeviceType(String url, String token, OnDeviceTypeResp listener) {
        // form() copies the staged type at this point. The reply's result object is parsed back
        // into a new DevType.
        httpHelper.doHttpPost(url, token, form(), item(listener::OnDeviceType, listener::OnFail));
    }

    public void queryDeviceType(String url, String token, OnDeviceTypeResp listener) {
        httpHelper.doHttpGet(url, token, item(listener::OnDeviceType, listener::OnFail));
    }

    public void updateDeviceType(String url, String token, OnDeviceTypeResp listener) {
        httpHelper.doHttpPut(url, token, form(), item(listener::OnDeviceType, listener::OnFail));
    }

    public void deleteDeviceType(String url, String token, OnDeviceTypeResp listener) {
        // Delete sends no body. If the reply still carries a result object, that object is parsed
        // into a DevType.
        httpHelper.doHttpDelete(url, token, item(listener::OnDeviceType, listener::OnFail));
    }

    /**
     * name, vendor and description take their keys from JSONDefine, while model is a literal.
     * parse reads the same keys.
     */
    private FormBody.Builder form() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(JSONDefine.NAME, devType.Name);
        builder.add(JSONDefine.VENDOR, devType.Vendor);
        builder.add("model", devType.Model);
        builder.add(JSONDefine.DESC, devType.Description);
        return builder;
    }

    @Override
    protected DevType parse(JSONObject obj) {
        // Builds a new object every time, so the staged devType is never handed to a listener.
        DevType type = new DevType();
        type.ID = JSONParser.getInt(obj, JSONDefine.ID);
        type.Name = JSONParser.getValue(obj, JSONDefine.NAME);
        type.Vendor = JSONParser.getValue(obj, JSONDefine.VENDOR);
        type.Model = JSONParser.getValue(obj, "model");
        type.Description = JSONParser.getValue(obj, JSONDefine.DESC);
        return type;
    }

    @Override
    protected DevType[] newArray(int length) {
        return new DevType[length];
    }
}
