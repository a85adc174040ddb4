/*
 * Wraps the order HTTP calls, all made through one HttpHelper: listOrders uses GET, addOrder POST,
 * queryOrder GET, updateOrder PUT and deleteOrder DELETE. addOrder and updateOrder send the
 * product and payment IDs held in contractInfo, which setContractInfo must fill first; otherwise
 * both are sent as 0. Replies are parsed into ContractInfo, as an array by parseContracts or as a
 * single object by parseContract. The listener gets the result together with the code from
 * JSONParser.parseCode. A parse failure yields null rather than an OnFail call, a transport
 * failure reports -1 and an empty body reports the HTTP status.
 */
package com.SelvoVo.contract;

import android.util.Log;

import com.SelvoVo.HttpHelper;
import com.SelvoVo.JSONParser;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contract {
    /**
     * Created in the constructor and shared by all five request methods.
     */
    private HttpHelper httpHelper = null;
    /**
     * Only ProductID and PaymentID are used, as the form values of addOrder and updateOrder; no
     * reply writes back into this object.
     */
    private ContractInfo contractInfo = new ContractInfo();

    /**
     * Callback for add, query, update and delete; OnContract may receive null when the reply does
     * not parse.
     */
    public interface OnContractResp
    {
        public void OnContract(ContractInfo contractInfo, int code);
        public void OnFail(String msg, int code);
    }

    /**
     * Callback for listOrders; the array is null rather than empty when "result" is missing, empty
     * or malformed.
     */
    public interface OnContractsResp
    {
        public void OnContracts(ContractInfo[] contracts, int code);
        public void OnFail(String msg, int code);
    }

    public Contract() {
        httpHelper = new HttpHelper();
    }

    /**
     * Must be called before addOrder or updateOrder; those methods read the values when they build
     * their form.
     */
    public void setContractInfo(int product, int payment) {
        contractInfo.ProductID = product;
        contractInfo.PaymentID = payment;
    }

    public void listOrders(String url, String token, OnContractsResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks that no HTTP status exists because no response arrived; the exception
                // text follows the "resp == " prefix.
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into resp, since an OkHttp body can't be consumed again.
                String resp = response.body().string();

                if (resp == null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else if (resp.length() == 0)
                {
                    // An empty body reports the server's status code, keeping it distinct from the
                    // -1 transport case.
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    // contracts may be null even though parseCode still returns a code from the
                    // same string.
                    ContractInfo[] contracts = parseContracts(resp);
                    listener.OnContracts(contracts, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * The two IDs are sent as decimal strings; for example, setContractInfo(3, 7) posts product=3
     * and payment=7.
     */
    public void addOrder(String url, String token, OnContractResp listener)
    {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("product",  Integer.toString(contractInfo.ProductID));
        builder.add("payment",  Integer.toString(contractInfo.PaymentID));

        httpHelper.doHttpPost(url, token, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();

                if (resp == null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else if (resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    // The reply is parsed by parseContract, so the created order is expected under
                    // a "result" object.
                    ContractInfo contract = parseContract(resp);
                    listener.OnContract(contract, JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void queryOrder(String url, String token, OnContractResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else if (resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    // Logs the full reply body at info level before parsing.
                    Log.i("NewEventListActivity", "queryOrder onResponse: "+ resp);
                    ContractInfo contract = parseContract(resp);
                    listener.OnContract(contract, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * Sends the same form as addOrder but with PUT; which order is changed depends only on url.
     */
    public void updateOrder(String url, String token, OnContractResp listener) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("product", Integer.toString(contractInfo.ProductID));
        builder.add("payment", Integer.toString(contractInfo.PaymentID));
        httpHelper.doHttpPut(url, token, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null) {
                    listener.OnFail("resp == null", response.code());
                } else if (resp.length() == 0) {
                    listener.OnFail("resp == 0", response.code());
                } else {
                    ContractInfo contract = parseContract(resp);
                    listener.OnContract(contract, JSONParser.parseCode(resp));
                }
            }
        });
    }

    public void deleteOrder(String url, String token, OnContractResp listener)
    {
        // DELETE sends no form; the reply is still parsed as one contract, so a body without a
        // "result" object gives null.
        httpHelper.doHttpDelete(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == " + e.getMessage(), -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resp = response.body().string();
                if (resp == null)
                {
                    listener.OnFail("resp == null", response.code());
                }
                else if (resp.length() == 0)
                {
                    listener.OnFail("resp == 0", response.code());
                }
                else
                {
                    ContractInfo contract = parseContract(resp);

                    listener.OnContract(contract, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * For each element of "result", reads product and payment as plain ints plus state, short_info
     * and the nested "info" fields. For example, {"product":3,"state":1} yields ProductID 3 and
     * State 1, while PaymentID stays 0 and the strings stay "".
     */
    private ContractInfo[] parseContracts(String resp)
    {
        try
        {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONArray data = json.getJSONArray("result");
                // A missing "result" has already thrown and is caught below; an empty array falls
                // through to the null return.
                if (data.length() > 0)
                {
                    ContractInfo[] contractInfoList = new ContractInfo[data.length()];

                    for (int i = 0; i < contractInfoList.length; ++i)
                    {
                        JSONObject item = data.getJSONObject(i);
                        ContractInfo contract = new ContractInfo();

                        if (JSONParser.checkValue(item, "product"))
                        {
                            contract.ProductID = JSONParser.getInt(item, "product");
                        }
                        if (JSONParser.checkValue(item, "payment"))
                        {
                            contract.PaymentID = JSONParser.getInt(item, "payment");
                        }
                        if (JSONParser.checkValue(item, "state"))
                        {
                            contract.State = JSONParser.getInt(item, "state");
                        }
                        if (JSONParser.checkValue(item, "short_info"))
                        {
                            contract.ShortInfo = JSONParser.getValue(item, "short_info");
                        }
                        // "info" must be an object; if it is anything else, getJSONObject throws
                        // and the whole list is dropped.
                        if (JSONParser.checkValue(item, "info"))
                        {
                            JSONObject info = item.getJSONObject("info");
                            if (JSONParser.checkValue(info, "description"))
                            {
                                contract.Description = JSONParser.getValue(info, "description");
                            }
                            // id and expires are read as strings, while contract_id and plan_id
                            // are read as ints.
                            if (JSONParser.checkValue(info, "id"))
                            {
                                contract.ID = JSONParser.getValue(info, "id");
                            }
                            if (JSONParser.checkValue(info, "expires"))
                            {
                                contract.Expires = JSONParser.getValue(info, "expires");
                            }
                            if (JSONParser.checkValue(info, "contract_id"))
                            {
                                contract.ContractID = JSONParser.getInt(info, "contract_id");
                            }
                            if (JSONParser.checkValue(info, "plan_id"))
                            {
                                contract.PlanID = JSONParser.getInt(info, "plan_id");
                            }
                        }
                        contractInfoList[i] = contract;
                    }

                    return contractInfoList;
                }
            }
        }
        catch (JSONException e) {
            // Any JSONException in any element returns null for the whole list.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike parseContracts, "product" here is an object: ProductID comes from its product_id key,
     * and RecordType from product.info.record_type. "payment" is still read as a plain int.
     */
    private ContractInfo parseContract(String resp)
    {
        try
        {
            JSONObject json = new JSONObject(resp);
            if (JSONParser.checkValue(json, "code")) {
                JSONObject result = json.getJSONObject("result");
                ContractInfo contract = new ContractInfo();
                if (JSONParser.checkValue(result, "product"))
                {
                    // If "product" holds a plain number here, getJSONObject throws and the method
                    // returns null, losing every other field.
                    JSONObject product = result.getJSONObject("product");
                    contract.ProductID = JSONParser.getInt(product, "product_id");
                }
                if (JSONParser.checkValue(result, "payment"))
                {
                    contract.PaymentID = JSONParser.getInt(result, "payment");
                }
                if (JSONParser.checkValue(result, "short_info"))
                {
                    contract.ShortInfo = JSONParser.getValue(result, "short_info");
                }
                if (JSONParser.checkValue(result, "state"))
                {
                    contract.State = JSONParser.getInt(result, "state");
                }
                if (JSONParser.checkValue(result, "info"))
                {
                    JSONObject info = result.getJSONObject("info");
                    if (JSONParser.checkValue(info, "description"))
                    {
                        contract.Description = JSONParser.getValue(info, "description");
                    }
                    if (JSONParser.checkValue(info, "id"))
                    {
                        contract.ID = JSONParser.getValue(info, "id");
                    }
                    if (JSONParser.checkValue(info, "expires"))
                    {
                        contract.Expires = JSONParser.getValue(info, "expires");
                    }
                    if (JSONParser.checkValue(info, "contract_id"))
                    {
                        contract.ContractID = JSONParser.getInt(info, "contract_id");
                    }
                    if (JSONParser.checkValue(info, "plan_id"))
                    {
                        contract.PlanID = JSONParser.getInt(info, "plan_id");
                    }
                }
                // A second lookup of "product" reaches its nested info; a product without info
                // leaves RecordType as "".
                if (JSONParser.checkValue(result, "product"))
                {
                    JSONObject product = result.getJSONObject("product");
                    if (JSONParser.checkValue(product, "info"))
                    {
                        JSONObject productInfo = product.getJSONObject("info");
                        if (JSONParser.checkValue(productInfo, "record_type"))
                        {
                            contract.RecordType = JSONParser.getValue(productInfo, "record_type");
                        }
                    }
                }
                return contract;
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached when the "code" check fails, so callers get null without knowing which case
        // occurred.
        return null;
    }
}
