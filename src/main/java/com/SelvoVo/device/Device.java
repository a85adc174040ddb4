/*
 * Wraps the device REST calls (list, add, query, delete, update), each sent through HttpHelper and
 * answered later through a callback interface. One Dev, currentDevice, is shared by all of them.
 * setDev fills it, and addDevice and updateDevice build their form bodies from it. queryDevice and
 * updateDevice replace it with a parsed reply, and deleteDevice hands it back on success. Replies
 * are JSON objects whose "result" holds one device or an array, which parseDevice and parseDevices
 * turn into Dev objects. Transport failures reach OnFail with code -1.
 */
package com.SelvoVo.device;

import android.util.Log;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.HttpStatusCode;
import com.SelvoVo.JSONParser;
import com.SelvoVo.util.AddDeviceResult;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Device {
    private HttpHelper httpHelper = null;
    /**
     * Starts with Dev defaults of empty strings and zeros, so calling addDevice before setDev or a
     * query sends an empty uuid, an empty info and device_type 0.
     */
    private Dev currentDevice = new Dev();

    public Device() {
        httpHelper = new HttpHelper();
    }

    /**
     * Writes into the existing currentDevice instead of replacing it, so Nickname, Channel and the
     * other fields from an earlier query are kept.
     */
    public void setDev(String uuid, String info, int device_type) {
        currentDevice.UUID = uuid;
        currentDevice.Info = info;
        currentDevice.DeviceType = device_type;
    }

    /**
     * The body is parsed only when the status is SUCCESS_STS; any other status goes to OnFail,
     * with that status as both the message suffix and the code.
     */
    public void listDevices(String url, final String token, final Device.OnDevicesResp onDevicesResp) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks an IOException from the transport, kept apart from HTTP statuses, which
                // are never negative.
                onDevicesResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it is read once here and reused for parsing and
                // the code. Only the status is logged: the body holds each device's credentials.
                String resp = response.body().string();
                Log.d("mylog", "result: " + response.code());

                switch (response.code()) {
                case HttpStatusCode.SUCCESS_STS: {
                    // parseDevices gives null, not an empty array, when result is empty or parsing
                    // fails, so OnDevs must handle a null devs.
                    Device.Dev[] devs = parseDevices(resp);
                    // The second argument is the code read from the JSON body, not the HTTP
                    // status.
                    onDevicesResp.OnDevs(devs, JSONParser.parseCode(resp));
                    break;
                } default: {
                    onDevicesResp.OnFail("resp == " + response.code(), response.code());
                }
                }
            }
        });
    }

    /**
     * setDev must run first, because the uuid, info and device_type fields are read from
     * currentDevice; device_type goes as decimal text, so 3 is sent as "3".
     */
    public void addDevice(String url, final String token, final AddDeviceResult addDeviceResult) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("uuid", currentDevice.UUID);
        bodyBuilder.add("info", currentDevice.Info);
        bodyBuilder.add("device_type", Integer.toString(currentDevice.DeviceType));

        httpHelper.doHttpPost(url, token, bodyBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                addDeviceResult.doFailed("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                Log.d("mylog", "addDevice result" + response.code());

                // The HTTP status is not checked here, so any non-empty body, error replies
                // included, goes to addDeviceResult.parse; the status reaches the caller only
                // through doFailed.
                if (resp == null) {
                    addDeviceResult.doFailed("resp == null", response.code());
                } else if (resp.length() == 0) {
                    addDeviceResult.doFailed("resp == 0", response.code());
                } else {
                    addDeviceResult.parse(resp);
                    // The result object acts as both parser and payload: it parses the body into
                    // itself and is then passed to its own doResult.
                    addDeviceResult.doResult(addDeviceResult);
                }
            }
        });
    }

    /**
     * Unlike listDevices, the status is not checked, so an error body is still parsed and OnDev
     * can receive null together with that body's code.
     */
    public void queryDevice(String url, final String token, final Device.OnDeviceResp onDeviceResp) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null) {
                    onDeviceResp.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    onDeviceResp.OnFail("resp == 0", response.code());
                } else {
                    // parseDevice returns null when "code" is rejected or the JSON fails. That
                    // null is what OnDev receives, and currentDevice stays as it was.
                    Device.Dev dev = parseDevice(resp);
                    if (dev != null) {
                        currentDevice = dev;
                    }
                    onDeviceResp.OnDev(dev, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Reports by HTTP status alone; the reply body is never parsed.
     */
    public void deleteDevice(String url, final String token, final Device.OnDeviceResp onDeviceResp) {
        httpHelper.doHttpDelete(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the body to its end and closes it, which releases the response
                // even though the content is unused.
                response.body().string();

                switch (response.code()) {
                    case HttpStatusCode.DELETED_STS: { // No content
                        // Success hands back currentDevice as it stood before the delete; it is
                        // not cleared, so later add or update calls still use it.
                        onDeviceResp.OnDev(currentDevice, response.code());
                        break;
                    }
                    case HttpStatusCode.UNAUTHORIZED_STS: {
                        onDeviceResp.OnFail("Unauthorized", response.code());
                        break;
                    }
                    case HttpStatusCode.FORBIDDEN_STS: {
                        onDeviceResp.OnFail("Forbidden", response.code());
                        break;
                    }
                    case HttpStatusCode.NO_RESOURCE_STS: {
                        onDeviceResp.OnFail("Not Found", response.code());
                        break;
                    }
                    case HttpStatusCode.SERVER_ERROR_STS: {
                        onDeviceResp.OnFail("Server Error", response.code());
                        break;
                    }
                    default: {
                        // Any status not matched above ends here with this same text.
                        onDeviceResp.OnFail("resp == null", response.code());
                    }
                }
            }
        });
    }

    /**
     * Only currentDevice.Info goes in the body, so UUID or DeviceType changes made through setDev
     * are not sent by this call.
     */
    public void updateDevice(String url, final String token, final Device.OnDeviceResp onDeviceResp) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("info", currentDevice.Info);

        Log.i("VS3Method", "updateDevice");
        httpHelper.doHttpPut(url, token, bodyBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onDeviceResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null) {
                    onDeviceResp.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    onDeviceResp.OnFail("resp == 0", response.code());
                } else {
                    // As in queryDevice, a rejected body leaves currentDevice as it was.
                    Device.Dev dev = parseDevice(resp);
                    if (dev != null) {
                        currentDevice = dev;
                    }
                    onDeviceResp.OnDev(dev, JSONParser.parseCode(resp));
                }
            }
        });
    }

    // parse devices
    private Device.Dev[] parseDevices(String resp) {
        // Any JSONException, such as a missing result array or an info value that is not an
        // object, aborts the whole list and returns null instead of skipping the bad entry.
        try {
            JSONObject json = new JSONObject(resp);

            if (JSONParser.checkValue(json, "code"))
            {
                JSONArray jresult = json.getJSONArray("result");

                // An empty result array falls through to the final null, the same outcome as a
                // failed parse.
                if (jresult.length() > 0) {
                    Device.Dev[] devs = new Device.Dev[jresult.length()];

                    for (int i = 0; i < devs.length; i++) {
                        JSONObject jdev = jresult.getJSONObject(i);
                        Device.Dev dev = new Device.Dev();

                        // Each key is copied only when checkValue accepts it; otherwise the Dev
                        // default stays.
                        if (JSONParser.checkValue(jdev, "uuid")) {
                            dev.UUID = JSONParser.getValue(jdev, "uuid");
                        }

                        if (JSONParser.checkValue(jdev, "device_type")) {
                            dev.DeviceType = JSONParser.getInt(jdev, "device_type");
                        }

                        if (JSONParser.checkValue(jdev, "info")) {
                            // Info keeps what getValue gives for the whole info value, and the
                            // lines below copy single members out of it; getJSONObject throws when
                            // info is not a JSON object, ending the parse at the catch.
                            dev.Info = JSONParser.getValue(jdev, "info");
                            JSONObject jinfo = jdev.getJSONObject("info");

                            if (JSONParser.checkValue(jinfo, "nickname")) {
                                dev.Nickname = JSONParser.getValue(jinfo, "nickname");
                            }

                            if (JSONParser.checkValue(jinfo, "channel")) {
                                dev.Channel = JSONParser.getInt(jinfo, "channel");
                            }

                            if (JSONParser.checkValue(jinfo, "username")) {
                                dev.UserName = JSONParser.getValue(jinfo, "username");
                            }

                            if (JSONParser.checkValue(jinfo, "password")) {
                                dev.Password = JSONParser.getValue(jinfo, "password");
                            }

                            if (JSONParser.checkValue(jinfo, "color_tag")) {
                                dev.ColorTag = JSONParser.getValue(jinfo, "color_tag");
                            }
                        }

                        devs[i] = dev;
                    }

                    return devs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    // parse device
    private Device.Dev parseDevice(String resp) {
        // Uses the same field mapping as parseDevices, but result must be a single object; an
        // array or a missing result throws and yields null.
        try {
            JSONObject json = new JSONObject(resp);

            // When checkValue rejects code, no Dev is built and the method returns null.
            if (JSONParser.checkValue(json, "code"))
            {
                JSONObject jresult = json.getJSONObject("result");

                Device.Dev dev = new Device.Dev();

                if (JSONParser.checkValue(jresult, "uuid")) {
                    dev.UUID = JSONParser.getValue(jresult, "uuid");
                }

                if (JSONParser.checkValue(jresult, "device_type")) {
                    dev.DeviceType = JSONParser.getInt(jresult, "device_type");
                }

                if (JSONParser.checkValue(jresult, "info")) {
                    dev.Info = JSONParser.getValue(jresult, "info");
                    JSONObject jinfo = jresult.getJSONObject("info");

                    if (JSONParser.checkValue(jinfo, "nickname")) {
                        dev.Nickname = JSONParser.getValue(jinfo, "nickname");
                    }

                    if (JSONParser.checkValue(jinfo, "channel")) {
                        dev.Channel = JSONParser.getInt(jinfo, "channel");
                    }

                    if (JSONParser.checkValue(jinfo, "username")) {
                        dev.UserName = JSONParser.getValue(jinfo, "username");
                    }

                    if (JSONParser.checkValue(jinfo, "password")) {
                        dev.Password = JSONParser.getValue(jinfo, "password");
                    }

                    if (JSONParser.checkValue(jinfo, "color_tag")) {
                        dev.ColorTag = JSONParser.getValue(jinfo, "color_tag");
                    }
                }

                return dev;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * OnDev's code is the body's parsed code for query and update but the HTTP status for
     * deleteDevice; OnFail gets -1 for transport errors.
     */
    public interface OnDeviceResp {
        void OnDev(final Device.Dev dev, int code);
        void OnFail(final String reason, final int code);
    }

    /**
     * OnDevs is reached only for SUCCESS_STS replies, and devs may be null there.
     */
    public interface OnDevicesResp {
        void OnDevs(final Device.Dev[] devs, final int code);
        void OnFail(final String reason, final int code);
    }

    /**
     * Plain holder of one device; callers see the constructor's empty strings and zeros for any
     * key the reply leaves out, and neither parser assigns ID.
     */
    public class Dev {
        public int ID;
        public String UUID;
        public String Info; // 设备的 info 字段信息
        public int DeviceType;

        // 以下字段为 info 的常用字段，实际存在 info 中
        public String Nickname; // 设备名称
        public int Channel;
        public String UserName;
        public String Password;
        public String ColorTag;

        public Dev() {
            ID = 0;
            UUID = "";
            Info = "";
            DeviceType = 0;

            Nickname = "";
            Channel = 0;
            UserName = "";
            Password = "";
            ColorTag = "";
        }
    }
}
