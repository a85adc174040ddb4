/*
 * Completes a sign-in by trading the code from the gateway's client callback for tokens, and keeps
 * the last User it got. isTokenUrl spots the callback URL, and getToken derives the token endpoint
 * from it and posts the form. getAccessToken reads the kept token afterwards. The kept user
 * changes only on a successful reply, on the HTTP callback thread.
 */
package com.SelvoVo.login;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;
import com.SelvoVo.RespCallback;
import com.SelvoVo.VS3API;

import okhttp3.FormBody;
import okhttp3.HttpUrl;

import org.json.JSONObject;

/**
 * Signs in to the cloud account. The sign-in page ends on the gateway's client callback with a
 * one-time code; getToken exchanges that code at the same gateway for the account's tokens, and
 * this Login keeps them for the app's later calls.
 */
public class Login {
    public interface OnLogin {
        void OnSuccess(User user, int status_code);

        void OnFail(String msg, int status_code);
    }

    public class User {
        public String AccessToken = "";
        public String TokenType = "";
        public long ExpiresIn = 0;
        public String RefreshToken = "";
        public String Scope = "";
    }

    /**
     * Null until a sign-in succeeds. A failed attempt leaves any earlier user in place.
     */
    private User user = null;

    /**
     * True for the client callback that carries the sign-in code, e.g.
     * "https://gateway.cloud-service.example/oauth/client-callback?code=abc".
     */
    public boolean isTokenUrl(String url) {
        // Both parts must appear. This is a plain substring match, so they may sit anywhere in the
        // URL.
        return url.contains(VS3API.CLIENT_CALLBACK) && url.contains("code=");
    }

    /**
     * Posts the callback's code, with oauth_redirect (the callback URL in Base64), to the token
     * path of the callback's host. OnSuccess gets the tokens, which this Login keeps; a reply
     * without an access token goes to OnFail with its code.
     */
    public void getToken(String url, String oauthRedirect, final OnLogin listener) {
        // url must be an absolute http or https URL, because HttpUrl.parse gives null for anything
        // else.
        HttpUrl callback = HttpUrl.parse(url);
        // Keeps the callback's scheme, host and port, replaces the path with REFRESH_TOKEN and
        // clears the query, so the code is not carried in the token URL.
        String tokenUrl = callback.newBuilder().encodedPath(VS3API.REFRESH_TOKEN).query(null).build().toString();

        FormBody.Builder builder = new FormBody.Builder();
        builder.add(JSONDefine.GRANT_TYPE, "authorization_code");
        builder.add(JSONDefine.CLIENT_ID, VS3API.VENDOR_ID);
        // With several code parameters, queryParameter returns the first one.
        builder.add("code", callback.queryParameter("code"));
        builder.add("oauth_redirect", oauthRedirect);

        // Each exchange gets a fresh helper and is sent with an empty bearer token.
        new HttpHelper().doHttpPost(tokenUrl, "", builder, new RespCallback() {
            @Override
            protected void onBody(String resp, int status) {
                User signedIn = parseUser(resp);
                if (signedIn == null) {
                    listener.OnFail(JSONParser.parseMessage(resp), JSONParser.parseCode(resp));
                } else {
                    // Stored before OnSuccess runs, so the listener can already call
                    // getAccessToken.
                    user = signedIn;
                    listener.OnSuccess(signedIn, JSONParser.parseCode(resp));
                }
            }

            @Override
            protected void onFail(String msg, int code) {
                listener.OnFail(msg, code);
            }
        });
    }

    /**
     * The access token of the last sign-in, or "" before any.
     */
    public String getAccessToken() {
        return user == null ? "" : user.AccessToken;
    }

    private User parseUser(String resp) {
        JSONObject result = RespCallback.resultObject(resp);
        // A result without an access token counts as a failed sign-in, even if other fields are
        // present.
        if (result == null || !JSONParser.checkValue(result, JSONDefine.ACCESS_TOKEN)) {
            return null;
        }
        User signedIn = new User();
        signedIn.AccessToken = JSONParser.getValue(result, JSONDefine.ACCESS_TOKEN);
        signedIn.TokenType = JSONParser.getValue(result, JSONDefine.TOKEN_TYPE);
        signedIn.ExpiresIn = JSONParser.getLong(result, JSONDefine.EXPIRES_IN);
        signedIn.RefreshToken = JSONParser.getValue(result, JSONDefine.REFRESH_TOKEN);
        signedIn.Scope = JSONParser.getValue(result, JSONDefine.SCOPE);
        return signedIn;
    }
}
