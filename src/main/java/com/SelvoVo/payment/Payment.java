/*
 * Sends payment requests and maps each reply object to a PaymentInfo through CloudResource's items
 * and item. setPaymentInfo stages a type and title in one shared PaymentInfo, which add and update
 * put into the form when called. Listeners always get a new object from parse, never the staged
 * one.
 */
package com.SelvoVo.payment;

import com.SelvoVo.CloudResource;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Client for the payment endpoints. addPayment and updatePayment send the payment staged by
 * setPaymentInfo. A delete answered with an empty body (204) reaches OnFail with that status.
 */
public class Payment extends CloudResource<PaymentInfo> {
    /**
     * Its ID is never sent. Only PaymentType and Title go into the form.
     */
    private PaymentInfo paymentInfo = new PaymentInfo();

    public interface OnPaymentInfosResp {
        void OnPaymentInfos(PaymentInfo[] paymentInfos, int code);

        void OnFail(String msg, int code);
    }

    public interface OnPaymentInfoResp {
        void OnPaymentInfo(PaymentInfo paymentInfo, int code);

        void OnFail(String msg, int code);
    }

    public void setPaymentInfo(String paymentType, String title) {
        paymentInfo.PaymentType = paymentType;
        paymentInfo.Title = title;
    }

    public void listPayments(String url, String token, OnPaymentInfosResp listener) {
        httpHelper.doHttpGet(url, token, items(listener::OnPaymentInfos, listener::OnFail));
    }

    public void addPayment(String url, String token, OnPaymentInfoResp listener) {
        // The body is built from the staged fields now, so staging again afterwards does not
        // change this request.
        httpHelper.doHttpPost(url, token, form(), item(listener::OnPaymentInfo, listener::OnFail));
    }

    public void queryPayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpGet(url, token, item(listener::OnPaymentInfo, listener::OnFail));
    }

    public void updatePayment(String url, String token, OnPaymentInfoResp listener) {
        httpHelper.doHttpPut(url, token, form(), item(listener::OnPaymentInfo, listener::OnFail));
    }

    public void deletePayment(String url, String token, OnPaymentInfoResp listener) {
        // Delete replies are parsed as items too. A body without a result object yields null,
        // together with its code.
        httpHelper.doHttpDelete(url, token, item(listener::OnPaymentInfo, listener::OnFail));
    }

    private FormBody.Builder form() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(JSONDefine.PAYMENT_TYPE, paymentInfo.PaymentType);
        // title is a literal key here and in parse, while the type key comes from JSONDefine.
        builder.add("title", paymentInfo.Title);
        return builder;
    }

    @Override
    protected PaymentInfo parse(JSONObject obj) {
        PaymentInfo info = new PaymentInfo();
        info.ID = JSONParser.getInt(obj, JSONDefine.ID);
        info.PaymentType = JSONParser.getValue(obj, JSONDefine.PAYMENT_TYPE);
        info.Title = JSONParser.getValue(obj, "title");
        return info;
    }

    @Override
    protected PaymentInfo[] newArray(int length) {
        return new PaymentInfo[length];
    }
}
