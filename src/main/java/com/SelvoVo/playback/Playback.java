/*
 * Requests the vendor domains with a token and maps the reply's result object into a PlaybackInfo,
 * handed on with the code read from the body.
 */
package com.SelvoVo.playback;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;
import com.SelvoVo.RespCallback;

import org.json.JSONObject;

/**
 * Asks the account's vendor services for its web front end and playback hosts.
 */
public class Playback {
    public interface OnPlaybackResp {
        void OnSuccess(PlaybackInfo info, int code);

        void OnFail(String msg, int code);
    }

    private HttpHelper httpHelper = null;

    public Playback() {
        httpHelper = new HttpHelper();
    }

    /**
     * OnSuccess gets null when the reply has no "code" or no "result" object, with the code read
     * from the body.
     */
    public void queryPlaybackDomain(String url, String token, final OnPlaybackResp listener) {
        // A transport error or an empty body skips parsePlaybackInfo and goes straight to OnFail.
        httpHelper.doHttpGet(url, token, RespCallback.of(this::parsePlaybackInfo, listener::OnSuccess, listener::OnFail));
    }

    /**
     * Only the two domain keys are read. A result object that lacks them still yields a
     * PlaybackInfo rather than null.
     */
    private PlaybackInfo parsePlaybackInfo(String resp) {
        JSONObject result = RespCallback.resultObject(resp);
        if (result == null) {
            return null;
        }
        PlaybackInfo info = new PlaybackInfo();
        info.frontend_domain = JSONParser.getValue(result, JSONDefine.FRONTEND_DOMAIN);
        info.playback_domain = JSONParser.getValue(result, JSONDefine.PLAYBACK_DOMAIN);
        return info;
    }
}
