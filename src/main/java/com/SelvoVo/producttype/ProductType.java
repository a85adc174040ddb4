/*
 * Sends product type requests and turns each reply object into a ProdType through CloudResource's
 * items and item. setType stages a name and description in one shared ProdType, which add and
 * update read when they build their form. List, query and delete send no body.
 */
package com.SelvoVo.producttype;

import com.SelvoVo.CloudResource;
import com.SelvoVo.JSONDefine;
import com.SelvoVo.JSONParser;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * Client for the product type endpoints. addProductType and updateProductType send the type
 * staged by setType. A delete answered with an empty body (204) reaches OnFail with that status.
 */
public class ProductType extends CloudResource<ProductType.ProdType> {
    /**
     * Only Name and Description are ever sent. Its ID is never set and stays 0.
     */
    private ProdType prodType = new ProdType();

    /**
     * A non-static inner class, so every instance belongs to a ProductType. parse makes a new one
     * for each reply object.
     */
    public class ProdType {
        public int ID = 0;
        public String Name = "";
        public String Description = "";
    }

    public interface OnProductTypesResp {
        void OnProductTypes(ProdType[] productTypes, int code);

        void OnFail(String msg, int code);
    }

    public interface OnProductTypeResp {
        void OnProductType(ProdType productType, int code);

        void OnFail(String msg, int code);
    }

    public void setType(String name, String description) {
        prodType.Name = name;
        prodType.Description = description;
    }

    public void listProductTypes(String url, String token, OnProductTypesResp listener) {
        // A reply without a result array reaches OnProductTypes as a null array, with the code
        // read from the body.
        httpHelper.doHttpGet(url, token, items(listener::OnProductTypes, listener::OnFail));
    }

    public void addProductType(String url, String token, OnProductTypeResp listener) {
        httpHelper.doHttpPost(url, token, form(), item(listener::OnProductType, listener::OnFail));
    }

    public void queryProductType(String url, String token, OnProductTypeResp listener) {
        httpHelper.doHttpGet(url, token, item(listener::OnProductType, listener::OnFail));
    }

    public void updateProductType(String url, String token, OnProductTypeResp listener) {
        // PUT carries the same form as add. Which item is updated is decided by the URL the caller
        // passes.
        httpHelper.doHttpPut(url, token, form(), item(listener::OnProductType, listener::OnFail));
    }

    public void deleteProductType(String url, String token, OnProductTypeResp listener) {
        httpHelper.doHttpDelete(url, token, item(listener::OnProductType, listener::OnFail));
    }

    /**
     * Built on every call from the staged fields, so a type staged once can be added and later
     * updated without staging again.
     */
    private FormBody.Builder form() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add(JSONDefine.NAME, prodType.Name);
        builder.add(JSONDefine.DESC, prodType.Description);
        return builder;
    }

    @Override
    protected ProdType parse(JSONObject obj) {
        ProdType type = new ProdType();
        type.ID = JSONParser.getInt(obj, JSONDefine.ID);
        type.Name = JSONParser.getValue(obj, JSONDefine.NAME);
        type.Description = JSONParser.getValue(obj, JSONDefine.DESC);
        return type;
    }

    @Override
    protected ProdType[] newArray(int length) {
        return new ProdType[length];
    }
}
