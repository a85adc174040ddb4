/*
 * Sends a logout request over HTTP GET with the caller's token and reports the outcome through an
 * OnLogoutResp listener. The logout method hands HttpHelper a callback. A transport error goes to
 * OnFail with code -1. A non-empty body is parsed by parseLogoutInfo into a LogoutInfo, which is
 * passed to OnSuccess with the code read by JSONParser.parseCode.
 */
package com.SelvoVo.logout;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Logout {
    private HttpHelper httpHelper = null;
    public Logout(){
        httpHelper = new HttpHelper();
    }

    public interface OnLogoutResp {
        public void OnFail(String msg, int code);

        public void OnSuccess(LogoutInfo logoutInfo, int code);
    }

    public void logout(String url, String token, OnLogoutResp listener){
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks that no HTTP response arrived, so it cannot be mistaken for an HTTP
                // status.
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                // An empty body is reported as a failure carrying the HTTP status, not a JSON
                // code.
                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                LogoutInfo logoutInfo = parseLogoutInfo(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnSuccess(logoutInfo, code);
            }
        });
    }

    /**
     * Returns null when the body is not a JSON object or fails the code check; OnSuccess still
     * receives that null.
     */
    private LogoutInfo parseLogoutInfo(String respStr) {

        try {

            JSONObject jo = new JSONObject(respStr);
            if(JSONParser.checkValue(jo, "code")){
                LogoutInfo logoutInfo = new LogoutInfo();
                if(JSONParser.checkValue(jo, "tkn")){
                    logoutInfo.token = JSONParser.getValue(jo, "tkn");
                }

                if(JSONParser.checkValue(jo, "url")){
                    logoutInfo.gatewayUrl = JSONParser.getValue(jo, "url");
                }

                return logoutInfo;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
