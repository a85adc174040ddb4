/*
 * Requests payment type data with a bearer token and passes each reply body, unparsed, to an
 * OnHttpResp. Codes never reach the caller.
 */
package com.SelvoVo.paymenttype;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.RespCallback;
import com.SelvoVo.VS3Method;

/**
 * The payment types the gateway offers. Replies go to the caller unparsed.
 */
public class PaymentType {
    private HttpHelper httpHelper = null;

    public PaymentType() {
        httpHelper = new HttpHelper();
    }

    public void listPaymentTypes(String url, String token, VS3Method.OnHttpResp onHttpResp) {
        // Each call gets a new raw callback, so concurrent requests share no callback state.
        httpHelper.doHttpGet(url, token, RespCallback.raw(onHttpResp));
    }

    public void queryPaymentType(String url, String token, VS3Method.OnHttpResp onHttpResp) {
        httpHelper.doHttpGet(url, token, RespCallback.raw(onHttpResp));
    }
}
