/*
 * Reads typed values from org.json objects without throwing. Each getter first asks checkValue
 * whether the key holds a usable value, then converts it; if the key is absent or the conversion
 * fails, it returns a fixed fallback instead. The parse methods build a JSONObject from a raw
 * response string and pull out the code, error or message field. Text that cannot be parsed gets
 * the same fallback as a missing field.
 */
package com.SelvoVo;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

    public static boolean checkValue(JSONObject jsonObj, String key) {
        boolean rs = false;
        try {
            // A value equal to the string "null" counts as absent, just as if the key were
            // missing.
            if (jsonObj.has(key) && !jsonObj.get(key).equals("null")) {
                rs = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d("JSONParser", e.getMessage());
        }
        return rs;
    }

    /**
     * Returns "" when the key is absent or unreadable, so "" also covers a real empty value. Only
     * the key is logged: values read here include passwords and tokens.
     */
    public static String getValue(JSONObject jsonObj, String key) {
        String rs = "";
        if (checkValue(jsonObj, key)) {
            try {
                rs = jsonObj.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSONParser", e.getMessage());
            }
        }
        Log.d("JSONParser", key);
        return rs;
    }

    public static int getInt(JSONObject jsonObj, String key) {
        // -1 is returned both for an absent key and for a value that can't be read as an int, so
        // it can't be told apart from a real -1.
        int rs = -1;
        if (checkValue(jsonObj, key)) {
            try {
                rs = jsonObj.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSONParser", e.getMessage());
            }
        }
        Log.d("JSONParser", key + ":" + rs);
        return rs;
    }


    public static double getDouble(JSONObject jsonObj, String key) {
        double rs = -1;
        if (checkValue(jsonObj, key)) {
            try {
                rs = jsonObj.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSONParser", e.getMessage());
            }
        }
        Log.d("JSONParser", key + ":" + rs);
        return rs;
    }

    public static long getLong(JSONObject jsonObj, String key) {
        // The fallback here is 0, not -1 as in getInt and getDouble, so callers can't tell a
        // missing long from a stored 0.
        long rs = 0;
        if (checkValue(jsonObj, key)) {
            try {
                rs = jsonObj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d("JSONParser", e.getMessage());
            }
        }
        Log.d("JSONParser", key + ":" + rs);
        return rs;
    }

    public static int parseCode(String jsonStr){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            // Example: {"code":200} gives 200, {"code":"x"} gives getInt's -1, and both {"msg":1}
            // and text that isn't JSON give 400.
            if (checkValue(jsonObject, JSONDefine.CODE)) {
                return getInt(jsonObject,JSONDefine.CODE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpStatusCode.DATA_ERROR_STS;
    }

    public static int parseError(String jsonStr){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            if (checkValue(jsonObject, JSONDefine.ERROR)) {
                return getInt(jsonObject,JSONDefine.ERROR);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return HttpStatusCode.DATA_ERROR_STS;
    }

    public static String parseMessage(String jsonStr){
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonStr);
            if (checkValue(jsonObject, JSONDefine.MESSAGE)) {
                return getValue(jsonObject,JSONDefine.MESSAGE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This fixed text covers a missing message and an unparseable body. A message that is
        // present but empty returns "" through getValue.
        return "something error";
    }
}
