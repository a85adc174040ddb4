/*
 * Builds an OkHttp request from a URL and a token, sets the method and any form body, and queues
 * it on this helper's client. The caller returns at once, and the callback later runs on a
 * background thread, not the caller's.
 */
package com.SelvoVo;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Sends one gateway request per call, asynchronously. Every request carries the bearer token and
 * asks for JSON; the reply, body included, is left to the callback. Each helper has its own client,
 * so it uses the proxy and trust settings in force when it was made.
 */
public class HttpHelper {
    /**
     * Every request this helper sends goes through this one client.
     */
    private OkHttpClient client = null;

    public HttpHelper() {
        client = new OkHttpClient();
    }

    public void doHttpGet(String url, String token, Callback callback) {
        send(request(url, token).get(), callback);
    }

    /**
     * POST and PUT send the fields as a form-encoded body.
     */
    public void doHttpPost(String url, String token, FormBody.Builder body, Callback callback) {
        // The form is built at this point, so later changes to the caller's builder do not alter
        // this request.
        send(request(url, token).post(body.build()), callback);
    }

    public void doHttpPut(String url, String token, FormBody.Builder body, Callback callback) {
        send(request(url, token).put(body.build()), callback);
    }

    public void doHttpDelete(String url, String token, Callback callback) {
        send(request(url, token).delete(), callback);
    }

    /**
     * All four verbs share this, so every request gets the same two headers. url() throws for a
     * malformed URL before anything is queued.
     */
    private Request.Builder request(String url, String token) {
        return new Request.Builder()
                .url(url)
                .addHeader("authorization", "Bearer " + token)
                .addHeader("Accept", "application/json");
    }

    /**
     * enqueue returns immediately, and the outcome arrives later through onResponse or onFailure.
     */
    private void send(Request.Builder builder, Callback callback) {
        client.newCall(builder.build()).enqueue(callback);
    }
}
