/*
 * Fetches invoice data with the account's bearer token and hands the raw reply text to an
 * OnHttpResp, dropping every code.
 */
package com.SelvoVo.invoice;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.RespCallback;
import com.SelvoVo.VS3Method;

/**
 * The account's invoices. Replies go to the caller unparsed.
 */
public class Invoice {
    private HttpHelper httpHelper = null;

    public Invoice() {
        httpHelper = new HttpHelper();
    }

    public void listInvoices(String url, String token, VS3Method.OnHttpResp onHttpResp) {
        // The list and query calls differ only in the URL the caller passes.
        httpHelper.doHttpGet(url, token, RespCallback.raw(onHttpResp));
    }

    public void queryInvoice(String url, String token, VS3Method.OnHttpResp onHttpResp) {
        httpHelper.doHttpGet(url, token, RespCallback.raw(onHttpResp));
    }
}
