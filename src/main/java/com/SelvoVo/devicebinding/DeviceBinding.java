/*
 * Wraps the device-binding REST calls (list, add, query, update, delete) on top of HttpHelper.
 * setBindingInfo fills a shared BindingInfo, and add and update send its ProductID and Device as
 * form fields. List and query turn the JSON "result" array into BindingInfo objects through
 * parseBindingInfos and answer through typed callbacks. Add, update and delete pass the raw reply
 * body to VS3Method.OnHttpResp unparsed. No method branches on the HTTP status: an empty body is
 * the only reply treated as a failure.
 */
package com.SelvoVo.devicebinding;

import android.util.Log;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;
import com.SelvoVo.VS3Method;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBinding {
    private HttpHelper httpHelper = null;
    /**
     * Add and update read this when they build the request, so setBindingInfo must run before them
     * or the defaults are sent.
     */
    private BindingInfo bindingInfo = new BindingInfo();

    public DeviceBinding() {
        httpHelper = new HttpHelper();
    }

    /**
     * device is later sent under the form field name "info", not "device".
     */
    public void setBindingInfo(int productId, String device) {
        bindingInfo.ProductID = productId;
        bindingInfo.Device = device;
    }

    /**
     * The parsed array and the body's code go to OnBindingInfos; parseBindingInfos never returns
     * null, so an empty or unparsable result arrives as a one-element array holding null.
     */
    public void listDeviceBindings(String url, final String token, final DeviceBinding.OnBindingInfosResp onBindingInfoResp) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 stands for a transport IOException, since no HTTP status is negative.
                onBindingInfoResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    onBindingInfoResp.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    onBindingInfoResp.OnFail("resp == 0", response.code());
                } else {
                    Log.i("NewEventListActivity", "listDeviceBindings onResponse: " + resp);
                    BindingInfo[] bindingInfos = parseBindingInfos(resp);
                    onBindingInfoResp.OnBindingInfos(bindingInfos, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Sends ProductID as decimal text and Device as info; the caller gets the raw body and must
     * parse it itself.
     */
    public void addDeviceBinding(String url, final String token, final VS3Method.OnHttpResp onHttpResp) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("product_id", Integer.toString(bindingInfo.ProductID));
        bodyBuilder.add("info", bindingInfo.Device);

        httpHelper.doHttpPost(url, token, bodyBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onHttpResp.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                Log.d("mylog", "addDevice result" + resp);

                if (resp == null) {
                    onHttpResp.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    onHttpResp.OnFail("resp == 0");
                } else {
                    onHttpResp.OnResponse(resp);
                }
            }
        });
    }

    /**
     * Reuses the list parser and keeps only the first element, so a result array with several
     * bindings reports the first and drops the rest, and a result that is an object instead of an
     * array ends in "data null".
     */
    public void queryDeviceBinding(String url, final String token, final DeviceBinding.OnBindingInfoResp onBindingInfoResp) {
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onBindingInfoResp.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null) {
                    onBindingInfoResp.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    onBindingInfoResp.OnFail("resp == 0", response.code());
                } else {
                    BindingInfo[] bindingInfos = parseBindingInfos(resp);

                    // the parser returns a one-slot empty array when nothing was parsed
                    if (bindingInfos != null && bindingInfos.length > 0 && bindingInfos[0] != null) {
                        onBindingInfoResp.OnBindingInfo(bindingInfos[0], JSONParser.parseCode(resp));
                    } else {
                        // This failure carries JSONParser.parseCode of the body rather than the
                        // HTTP status.
                        onBindingInfoResp.OnFail("data null", JSONParser.parseCode(resp));
                    }
                }
            }
        });
    }

    /**
     * Same form fields as addDeviceBinding, sent with PUT; the body carries no id field.
     */
    public void updateDeviceBinding(String url, final String token, final VS3Method.OnHttpResp onHttpResp) {
        FormBody.Builder bodyBuilder = new FormBody.Builder();
        bodyBuilder.add("product_id", Integer.toString(bindingInfo.ProductID));
        bodyBuilder.add("info", bindingInfo.Device);

        httpHelper.doHttpPut(url, token, bodyBuilder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onHttpResp.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null) {
                    onHttpResp.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    onHttpResp.OnFail("resp == 0");
                } else {
                    onHttpResp.OnResponse(resp);
                }
            }
        });
    }

    /**
     * Unlike deleteDevice, the status is not examined, so an empty body goes to OnFail as "resp ==
     * 0" whatever the status.
     */
    public void deleteDeviceBinding(String url, final String token, final VS3Method.OnHttpResp onHttpResp) {
        httpHelper.doHttpDelete(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onHttpResp.OnFail("resp == " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null) {
                    onHttpResp.OnFail("resp == null");
                } else if (resp.length() == 0) {
                    onHttpResp.OnFail("resp == 0");
                } else {
                    onHttpResp.OnResponse(resp);
                }
            }
        });
    }

    // parse binding infos
    private BindingInfo[] parseBindingInfos(String resp) {
        // A JSONException anywhere, such as result not being an array or an entry not being an
        // object, drops every entry parsed so far and falls to the one-slot return.
        try {
            JSONObject json = new JSONObject(resp);

            if (JSONParser.checkValue(json, "code"))
            {
                JSONArray jresult = json.getJSONArray("result");

                // An empty result array also ends at that one-slot return, so callers cannot tell
                // it from a failed parse by its shape.
                if (jresult.length() > 0) {
                    BindingInfo[] bis = new BindingInfo[jresult.length()];

                    for (int i = 0; i < bis.length; i++) {
                        JSONObject j_bindinginfo = jresult.getJSONObject(i);
                        BindingInfo bi = new BindingInfo();

                        // Each key is copied only when checkValue accepts it, so absent keys leave
                        // what a new BindingInfo already holds.
                        if (JSONParser.checkValue(j_bindinginfo, "device")) {
                            bi.Device = JSONParser.getValue(j_bindinginfo, "device");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "contract")) {
                            bi.Contract = JSONParser.getInt(j_bindinginfo, "contract");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "id")) {
                            bi.ID = JSONParser.getInt(j_bindinginfo, "id");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "product_id")) {
                            bi.ProductID = JSONParser.getInt(j_bindinginfo, "product_id");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "status")) {
                            bi.Status = JSONParser.getInt(j_bindinginfo, "status");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "nickname")) {
                            bi.Nickname = JSONParser.getValue(j_bindinginfo, "nickname");
                        }

                        // start_time and end_time are the only values read with getLong, into long
                        // fields, and are stored unconverted.
                        if (JSONParser.checkValue(j_bindinginfo, "start_time")) {
                            bi.StartTime = JSONParser.getLong(j_bindinginfo, "start_time");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "end_time")) {
                            bi.EndTime = JSONParser.getLong(j_bindinginfo, "end_time");
                        }

                        if (JSONParser.checkValue(j_bindinginfo, "keep_rec_days")) {
                            bi.KeepRecDay = JSONParser.getInt(j_bindinginfo, "keep_rec_days");
                        }

                        bis[i] = bi;
                    }

                    return bis;
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns a one-element array whose slot is null rather than null itself, so index 0 can
        // be read without a bounds error but must be null-checked.
        return new BindingInfo[1];
    }

    /**
     * bindingInfos is never null here but may hold a single null entry.
     */
    public interface OnBindingInfosResp {
        void OnBindingInfos(final BindingInfo[] bindingInfos, final int code);
        void OnFail(final String reason, final int code);
    }


    /**
     * code is the body's parsed code except for an empty body, where it is the HTTP status, and -1
     * on transport failure.
     */
    public interface OnBindingInfoResp {
        void OnBindingInfo(BindingInfo bindingInfo, int code);
        void OnFail(final String reason, final int code);
    }
}
