/*
 * Adapts OkHttp's Callback to the two-way reporting the clients use: a body string, or a failure
 * message with a code. Subclasses or the of factory supply onBody and onFail, and raw passes the
 * text through. resultArray, resultObject and resultItems pull the "result" member out of a body
 * for parsers. The body is read once in onResponse, so handlers only ever see the string, never
 * the Response.
 */
package com.SelvoVo;

import java.io.IOException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.IntFunction;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a reply body once, as the clients here do: a transport failure is reported with -1, an
 * empty body with the HTTP status, and any other body goes to onBody.
 */
public abstract class RespCallback implements Callback {

    /**
     * status is the HTTP status code, not the code carried inside the body.
     */
    protected abstract void onBody(String resp, int status);

    protected abstract void onFail(String msg, int code);

    @Override
    public void onFailure(Call call, IOException e) {
        // -1 is never an HTTP status, so a listener can tell a transport failure from a real
        // reply.
        onFail("resp == " + e.getMessage(), -1);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // string() reads the whole body and closes it, so the body must be read here exactly once.
        String resp = response.body().string();
        if (resp.length() == 0) {
            // A 204 reply has no body, so it lands here with status 204 rather than in onBody.
            onFail("resp == 0", response.code());
        } else {
            onBody(resp, response.code());
        }
    }

    /**
     * Hands each body to onResult as parse makes it, with the code read from the body; failures go
     * to onFail.
     */
    public static <T> RespCallback of(final Function<String, T> parse, final BiConsumer<T, Integer> onResult,
                                      final BiConsumer<String, Integer> onFail) {
        return new RespCallback() {
            @Override
            protected void onBody(String resp, int status) {
                // The code passed on comes from the body, not the HTTP status. parse runs on the
                // callback thread.
                onResult.accept(parse.apply(resp), JSONParser.parseCode(resp));
            }

            @Override
            protected void onFail(String msg, int code) {
                onFail.accept(msg, code);
            }
        };
    }

    /**
     * Passes the body through unparsed, for the calls that answer with VS3Method.OnHttpResp.
     */
    public static RespCallback raw(final VS3Method.OnHttpResp onHttpResp) {
        // The code is dropped on both paths, so OnHttpResp only ever sees text.
        return of(resp -> resp, (resp, code) -> onHttpResp.OnResponse(resp), (msg, code) -> onHttpResp.OnFail(msg));
    }

    /**
     * The "result" array of a reply that has a "code"; null for any other reply.
     */
    public static JSONArray resultArray(String resp) {
        JSONObject json = withCode(resp);
        return json == null ? null : json.optJSONArray(JSONDefine.RESULT);
    }

    /**
     * The "result" object of a reply that has a "code"; null for any other reply.
     */
    public static JSONObject resultObject(String resp) {
        JSONObject json = withCode(resp);
        return json == null ? null : json.optJSONObject(JSONDefine.RESULT);
    }

    /**
     * Malformed JSON is logged and treated like a reply without a code, giving null.
     */
    private static JSONObject withCode(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, JSONDefine.CODE)) {
                return json;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One parsed item per element of the "result" array, or null when resultArray gives none. An
     * element that is not an object reaches parseItem as null.
     */
    public static <T> T[] resultItems(String resp, IntFunction<T[]> newArray, Function<JSONObject, T> parseItem) {
        JSONArray arr = resultArray(resp);
        if (arr == null) {
            return null;
        }
        // The array is sized from the JSON array, so three elements give three slots, filled by
        // index.
        T[] items = newArray.apply(arr.length());
        for (int i = 0; i < items.length; i++) {
            items[i] = parseItem.apply(arr.optJSONObject(i));
        }
        return items;
    }
}
