/*
 * Wraps the account HTTP calls made through HttpHelper and turns the server's JSON replies into
 * AccountInfo objects passed to listener callbacks. getAccounts parses a list of accounts.
 * getAccountDetail parses one account and caches it in the accountInfo field. updateAccount sends
 * that field's nickname as a PUT form, so setAccountInfo or a successful getAccountDetail must
 * come first; otherwise it sends whatever a new AccountInfo holds. Every call reports a transport
 * failure with code -1 and an empty body with the HTTP status. Otherwise it passes the parsed
 * data, which may be null, together with the code that JSONParser.parseCode reads from the same
 * body.
 */
package com.SelvoVo.account;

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

public class Account {
    /**
     * Callback for getAccounts: OnAccounts receives null instead of an array when the reply has no
     * parsable non-empty "result" array.
     */
    public interface OnAccountsResp
    {
        public void OnAccounts(AccountInfo[] accounts, int code);
        public void OnFail(String msg, int code);
    }
    /**
     * Callback for getAccountDetail and updateAccount; from getAccountDetail, OnAccount may
     * receive null when parsing fails.
     */
    public interface OnAccountResp
    {
        public void OnAccount(AccountInfo accountInfo, int code);
        public void OnFail(String msg, int code);
    }

    /**
     * Holds the nickname that updateAccount sends. getAccountDetail replaces it with the parsed
     * server copy; a reply that does not parse leaves it as it was.
     */
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * Created once in the constructor and reused by all three request methods.
     */
    private HttpHelper httpHelper = null;

    public Account() {
        httpHelper = new HttpHelper();
    }

    /**
     * Sets only the nickname, which is the single field updateAccount sends; a later successful
     * getAccountDetail overwrites it.
     */
    public void setAccountInfo(String nickname) {
        accountInfo.Nickname = nickname;
    }

    public void getAccounts(String url, String token, OnAccountsResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // No response arrived, so there is no HTTP status to report; -1 marks that case,
                // and here the exception text is dropped.
                listener.OnFail("resp == null", -1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp's string() reads the whole body at once, and the body can't be read a
                // second time, so the same string feeds both parsing and parseCode.
                String respString = response.body().string();
                if (respString == null) {
                    listener.OnFail("resp == null", response.code());
                } else {
                    // An empty body fails with the real HTTP status, so a listener can tell "resp
                    // == 0" with a server code apart from a network failure with -1.
                    if (respString.length() == 0) {
                        listener.OnFail("resp == 0", response.code());
                    } else {
                        Log.i("VS3Method", "getAccounts result == " + respString);
                        // parseAccounts can return null while parseCode still yields a code, so
                        // listeners must null-check the array even on a normal-looking code.
                        AccountInfo[] accounts = parseAccounts(respString);
                        listener.OnAccounts(accounts, JSONParser.parseCode(respString));
                    }
                }
            }
        });
    }

    public void getAccountDetail(String url, String token, OnAccountResp listener)
    {
        httpHelper.doHttpGet(url, token, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.OnFail("resp == null", -1);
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
                    Log.d("VsaasLoginActivity", "[getAccountDetail]" + resp);
                    AccountInfo parsed = parseAccount(resp);
                    // Only a successful parse replaces the cache, so a malformed reply keeps the
                    // nickname that updateAccount would send.
                    if (parsed != null)
                    {
                        accountInfo = parsed;
                    }
                    // The listener gets the freshly parsed value, possibly null, not the cached
                    // accountInfo.
                    listener.OnAccount(parsed, JSONParser.parseCode(resp));
                }
            }
        });
    }

    /**
     * The nickname is read when the form is built, so a setAccountInfo call made after this one
     * doesn't change the request already sent.
     */
    public void updateAccount(String url, String token, OnAccountResp listener)
    {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("nickname", accountInfo.Nickname);

        httpHelper.doHttpPut(url, token, builder, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the GET methods, the message carries the IOException text after the "resp
                // == " prefix.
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
                    // The reply body is not parsed into an account; the listener gets the local
                    // accountInfo that was sent, and only the code comes from the reply.
                    listener.OnAccount(accountInfo, JSONParser.parseCode(resp));
                }
            }
        });
    }
    /**
     * Expects {"code":..., "result":[{"uid":..,"nickname":..,"vendor":..,"email":..}, ...]} and
     * returns one AccountInfo per element, in order; for example, a two-element result gives an
     * array of length 2.
     */
    private AccountInfo[] parseAccounts(String resp)
    {
        try
        {
            JSONObject json = new JSONObject(resp);

            if (JSONParser.checkValue(json, "code")) {
                // getJSONArray throws when "result" is missing or is not an array, and the catch
                // below turns that into a null return.
                JSONArray data = json.getJSONArray("result");
                // An empty array falls through to return null rather than a zero-length array.
                if (data != null && data.length() > 0)
                {
                    AccountInfo[] accountInfoList = new AccountInfo[data.length()];

                    for (int i = 0; i < accountInfoList.length; ++i)
                    {
                        JSONObject item = data.getJSONObject(i);
                        AccountInfo account = new AccountInfo();

                        // Each key is read only if checkValue accepts it; a missing key leaves
                        // that field as new AccountInfo() set it.
                        if (JSONParser.checkValue(item, "uid"))
                        {
                            account.UID = JSONParser.getInt(item, "uid");
                        }
                        if (JSONParser.checkValue(item, "nickname"))
                        {
                            account.Nickname = JSONParser.getValue(item, "nickname");
                        }
                        if (JSONParser.checkValue(item, "vendor"))
                        {
                            account.Vendor = JSONParser.getInt(item, "vendor");
                        }
                        if (JSONParser.checkValue(item, "email"))
                        {
                            account.Email = JSONParser.getValue(item, "email");
                        }
                        accountInfoList[i] = account;
                    }

                    return accountInfoList;
                }
            }
        }
        catch (JSONException e)
        {
            // Any error, including one bad element, discards the whole list, and the method
            // returns null.
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same fields as parseAccounts, but "result" must be a single object; getJSONObject throws
     * (caught here) if it is an array.
     */
    private AccountInfo parseAccount(String resp)
    {
        try
        {
            JSONObject json = new JSONObject(resp);

            if (JSONParser.checkValue(json, "code")) {
                JSONObject result = json.getJSONObject("result");

                AccountInfo account = new AccountInfo();
                if (JSONParser.checkValue(result, "uid"))
                {
                    account.UID = JSONParser.getInt(result, "uid");
                }
                if (JSONParser.checkValue(result, "nickname"))
                {
                    account.Nickname = JSONParser.getValue(result, "nickname");
                }
                if (JSONParser.checkValue(result, "vendor"))
                {
                    account.Vendor = JSONParser.getInt(result, "vendor");
                }
                if (JSONParser.checkValue(result, "email"))
                {
                    account.Email = JSONParser.getValue(result, "email");
                }

                return account;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return null;
    }
}
