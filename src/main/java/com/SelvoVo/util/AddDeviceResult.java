/*
 * Converts an add-device reply into an error code and passes the reply or a failure on to the
 * subclass's two callbacks; doResult and doFailed only forward, so all decoding happens in parse.
 */
package com.SelvoVo.util;

import com.SelvoVo.JSONParser;
import com.SelvoVo.VS3API;

/**
 * Outcome of VS3Method.addDevice. The caller subclasses it; Device hands it the reply body through
 * parse and doResult, or a failure through doFailed. getError() is 0 when the device was added,
 * otherwise the code from the reply (HttpStatusCode.DATA_ERROR_STS when the reply has none).
 */
public abstract class AddDeviceResult {
    /**
     * Stays -1 until parse runs, so a failure that only reached doFailed leaves getError at -1.
     */
    private int error = -1;

    public abstract void onResult(AddDeviceResult result);

    public abstract void onFailed(String message, int httpStatus);

    public void parse(String resp) {
        int code = JSONParser.parseCode(resp);
        error = code == VS3API.SUCCESS ? 0 : code;
    }

    public void doResult(AddDeviceResult result) {
        onResult(result);
    }

    public void doFailed(String message, int httpStatus) {
        onFailed(message, httpStatus);
    }

    public int getError() {
        return error;
    }
}
