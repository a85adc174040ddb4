/*
 * Sends a password-change request through HttpHelper and reports the reply as a single
 * AccountPasswordInfo (action and url) to an OnChangePasswordResp listener. The request is made
 * with doHttpGet and carries only the url and token. A transport failure calls OnFail with -1 and
 * the exception message, and an empty body calls it with the HTTP status. Otherwise OnSuccess
 * receives the parsed result, which may be null, and the code from JSONParser.parseCode.
 */
package com.SelvoVo.account;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPassword {
    public interface OnChangePasswordResp
    {
        public void OnSuccess(AccountPasswordInfo passwordInfo, int code);
        public void OnFail(String msg, int code);
    }
    private HttpHelper httpHelper = null;

    public AccountPassword() {
        httpHelper = new HttpHelper();
    }

    public void updateAccountPassword(String url, String token, OnChangePasswordResp listener) {

        httpHelper.doHttpGet(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Here msg is the bare exception message, without the "resp == " prefix the other
                // failure paths use.
                listener.OnFail(e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else if (resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    AccountPasswordInfo accountPassword = parseAccountPassword(resp);
                    // accountPassword is null when the reply fails the "code" check, lacks a
                    // "result" array, has an empty one, or has a malformed element.
                    listener.OnSuccess(accountPassword, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Parses every element of "result" but returns only the first; for a two-item result, the
     * caller gets the action and url of item 0. A malformed later element still makes the whole
     * method return null.
     */
    private AccountPasswordInfo parseAccountPassword(String resp)
    {
        try
        {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray data = json.getJSONArray("result");
                // getJSONArray has already thrown if "result" is missing; an empty array skips to
                // the null return.
                if (data.length() > 0)
                {
                    AccountPasswordInfo[] accountPasswordInfo = new AccountPasswordInfo[data.length()];

                    for (int i = 0; i < accountPasswordInfo.length; ++i)
                    {
                        JSONObject item = data.getJSONObject(i);
                        AccountPasswordInfo accountPasswordInfoInstance = new AccountPasswordInfo();

                        // Keys that checkValue rejects keep the empty-string defaults of
                        // AccountPasswordInfo.
                        if (JSONParser.checkValue(item, "action"))
                        {
                            accountPasswordInfoInstance.action = JSONParser.getValue(item, "action");
                        }

                        if (JSONParser.checkValue(item, "url"))
                        {
                            accountPasswordInfoInstance.url = JSONParser.getValue(item, "url");
                        }
                        accountPasswordInfo[i] = accountPasswordInfoInstance;
                    }

                    return accountPasswordInfo[0];
                }
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
