/*
 * Runs list, add, query, update and delete requests for products and turns the JSON replies into
 * ProductInfo values for a listener. Each request method hands HttpHelper a callback. Transport
 * errors go to OnFail with code -1, and empty bodies go to OnFail with the HTTP status. Any other
 * body is parsed and forwarded with the code from JSONParser.parseCode. Add and update read the
 * shared productInfo field, so setProductInfo must be called first to fill the form fields they
 * send.
 */
package com.SelvoVo.product;

import android.util.Log;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Product {
    private HttpHelper httpHelper = null;
    /**
     * Holds the values staged by setProductInfo; only addProduct and updateProduct read it, and
     * parsed replies never write back to it.
     */
    private ProductInfo productInfo = new ProductInfo();

    public Product(){
        httpHelper = new HttpHelper();
    }

    /**
     * Listener for listProducts; OnProductInfos may get null when the reply holds no records.
     */
    public interface OnProductInfosResp {
        public void OnFail(String msg, int code);

        public void OnProductInfos(ProductInfo[] productInfos, int code);
    }

    /**
     * Listener shared by addProduct, queryProduct, updateProduct and deleteProduct, each of which
     * passes a single parsed ProductInfo.
     */
    public interface OnProductInfoResp {
        public void OnFail(String msg, int code);

        public void OnProductInfo(ProductInfo productInfo, int code);
    }

    public void listProducts(String url, String token, OnProductInfosResp listener){
        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The message is prefixed with "resp == ", and -1 marks that no HTTP response
                // arrived.
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read once here, and this string feeds both the product parse and the
                // code parse.
                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                // An empty body yields OnFail with the HTTP status rather than a parsed code.
                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                // Null here means no records, a JSON error, or a body that failed the code check;
                // see parseProductInfos.
                ProductInfo[] productInfos = parseProductInfos(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnProductInfos(productInfos, code);
            }
        });
    }

    /**
     * Stages the fields that addProduct and updateProduct send; the values persist until replaced,
     * so one call can serve several requests.
     */
    public void setProductInfo(String nickname, int productType, String info) {
        productInfo.Nickname = nickname;
        productInfo.ProductType = productType;
        productInfo.Info = info;
    }

    /**
     * Posts the staged productInfo as form fields; product_type is sent as decimal text, e.g. 3
     * becomes "3".
     */
    public void addProduct(String url, String token, OnProductInfoResp listener){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("nickname", productInfo.Nickname);
        formBody.add("product_type", Integer.toString(productInfo.ProductType));
        formBody.add("info", productInfo.Info);

        httpHelper.doHttpPost(url, token, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                // This local shadows the staged field, so the reply does not overwrite what
                // setProductInfo stored.
                ProductInfo productInfo = parseProductInfo(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnProductInfo(productInfo, code);
            }
        });
    }

    public void queryProduct(String url, String token, OnProductInfoResp listener){

        httpHelper.doHttpGet(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                // Logs the raw reply body at info level under a fixed tag before parsing.
                Log.i("NewEventListActivity", "queryProduct onResponse: " + respStr);

                ProductInfo productInfo = parseProductInfo(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnProductInfo(productInfo, code);
            }
        });
    }

    /**
     * Sends the same form fields as addProduct, but with PUT instead of POST, so the staged values
     * must be set first.
     */
    public void updateProduct(String url, String token, OnProductInfoResp listener){
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("nickname", productInfo.Nickname);
        formBody.add("product_type", Integer.toString(productInfo.ProductType));
        formBody.add("info", productInfo.Info);

        httpHelper.doHttpPut(url, token, formBody, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                ProductInfo productInfo = parseProductInfo(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnProductInfo(productInfo, code);
            }
        });
    }

    public void deleteProduct(String url, String token, OnProductInfoResp listener){

        // DELETE carries no form body; the reply is still parsed as a single product.
        httpHelper.doHttpDelete(url, token, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String respStr = response.body().string();
                if(respStr == null){
                    listener.OnFail("resp == null", response.code());
                    return;
                }

                if(respStr.length() == 0){
                    listener.OnFail("resp == 0", response.code());
                    return;
                }

                ProductInfo productInfo = parseProductInfo(respStr);

                int code = JSONParser.parseCode(respStr);

                listener.OnProductInfo(productInfo, code);
            }
        });
    }

    /**
     * Builds one ProductInfo per element of the "result" array when the reply passes the code
     * check. A missing or non-array result throws JSONException, which is caught and yields null;
     * an empty array also yields null. For example, a result of two objects gives an array of
     * length two in the same order.
     */
    private ProductInfo[] parseProductInfos(String respStr) {
        try {

            JSONObject jo = new JSONObject(respStr);
            if(JSONParser.checkValue(jo, "code")){


                //type = array
                JSONArray records = jo.getJSONArray("result");

                if(records.length() > 0){
                    // The array length equals the record count, so the loop fills every slot.
                    ProductInfo[] productInfos = new ProductInfo[records.length()];

                    for(int i = 0; i < productInfos.length; i++){
                        JSONObject productObj = records.getJSONObject(i);

                        ProductInfo productInfo = new ProductInfo();
                        // Each field is copied only when its key passes checkValue, so absent keys
                        // leave the ProductInfo defaults.
                        if(JSONParser.checkValue(productObj, "id")){
                            productInfo.ID = JSONParser.getInt(productObj, "id");
                        }

                        if(JSONParser.checkValue(productObj, "product_type")){
                            productInfo.ProductType = JSONParser.getInt(productObj, "product_type");
                        }

                        if(JSONParser.checkValue(productObj, "nickname")){
                            productInfo.Nickname = JSONParser.getValue(productObj, "nickname");
                        }

                        // info is read as a nested object whose three keys fill RecordType,
                        // PaymentFrequencyInterval and FrequencyInterval; a non-object info throws
                        // and discards the whole list.
                        if(JSONParser.checkValue(productObj, "info")){
                            JSONObject infoObj = productObj.getJSONObject("info");
                            if(JSONParser.checkValue(infoObj, "record_type")){
                                productInfo.RecordType = JSONParser.getValue(infoObj, "record_type");
                            }

                            if(JSONParser.checkValue(infoObj, "payment_frequency_interval")){
                                productInfo.PaymentFrequencyInterval = JSONParser.getValue(infoObj, "payment_frequency_interval");
                            }

                            if(JSONParser.checkValue(infoObj, "frequency_interval")){
                                productInfo.FrequencyInterval = JSONParser.getValue(infoObj, "frequency_interval");
                            }
                        }

                        if(JSONParser.checkValue(productObj, "category")){
                            productInfo.Category = JSONParser.getInt(productObj, "category");
                        }

                        productInfos[i] = productInfo;
                    }

                    return productInfos;

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Parses the single "result" object with the same field rules as parseProductInfos. Unlike the
     * list parser, a JSON failure or failed code check returns a fresh empty ProductInfo rather
     * than null, so OnProductInfo listeners never receive null from it.
     */
    private ProductInfo parseProductInfo(String respStr) {
        try {

            JSONObject jo = new JSONObject(respStr);
            if(JSONParser.checkValue(jo, "code")){


                // A missing or non-object result throws JSONException and falls through to the
                // empty ProductInfo at the end.
                JSONObject productObj = jo.getJSONObject("result");


                ProductInfo productInfo = new ProductInfo();
                if(JSONParser.checkValue(productObj, "id")){
                    productInfo.ID = JSONParser.getInt(productObj, "id");
                }

                if(JSONParser.checkValue(productObj, "product_type")){
                    productInfo.ProductType = JSONParser.getInt(productObj, "product_type");
                }

                if(JSONParser.checkValue(productObj, "nickname")){
                    productInfo.Nickname = JSONParser.getValue(productObj, "nickname");
                }

                if(JSONParser.checkValue(productObj, "info")){
                    JSONObject infoObj = productObj.getJSONObject("info");
                    if(JSONParser.checkValue(infoObj, "record_type")){
                        productInfo.RecordType = JSONParser.getValue(infoObj, "record_type");
                    }

                    if(JSONParser.checkValue(infoObj, "payment_frequency_interval")){
                        productInfo.PaymentFrequencyInterval = JSONParser.getValue(infoObj, "payment_frequency_interval");
                    }

                    if(JSONParser.checkValue(infoObj, "frequency_interval")){
                        productInfo.FrequencyInterval = JSONParser.getValue(infoObj, "frequency_interval");
                    }
                }

                if(JSONParser.checkValue(productObj, "category")){
                    productInfo.Category = JSONParser.getInt(productObj, "category");
                }

                return productInfo;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // An empty object signals a parse failure; callers must use the code argument to tell it
        // apart from a real product.
        return new ProductInfo();
    }
}
