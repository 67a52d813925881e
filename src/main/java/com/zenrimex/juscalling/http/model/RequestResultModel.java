/*
 * Wraps the ret, msg and data fields of a response body. data is kept as a string, and the
 * getFormed methods parse it again on every call. When it does not parse as the requested type,
 * they return an empty JSON object or array.
 */
package com.zenrimex.juscalling.http.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestResultModel {

    private int ret;
    private String msg;
    private String data;

    public RequestResultModel(JSONObject jsonObject) {
        // A missing ret reads as 0, which isSuccess treats as success. When data holds a nested
        // object or array, optString returns its JSON text, which the getFormed methods turn back
        // into JSON.
        this.ret = jsonObject.optInt("ret");
        this.msg = jsonObject.optString("msg");
        this.data = jsonObject.optString("data");
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }


    public String getData() {
        return data;
    }

    /**
     * 请求数据是否成功没有异常
     *
     * @return true 成功，false 失败
     */
    public boolean isSuccess() {
        return ret == 0;
    }

    /**
     * 返回标准API数据Json对象
     *
     * @return json对象
     */
    public JSONObject getFormedJsonData() {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            jsonObject = new JSONObject();
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 返回array类型Json
     *
     * @return json array
     */
    public JSONArray getFormedJsonArray() {
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(data);
        } catch (JSONException e) {
            jsonArray = new JSONArray();
            e.printStackTrace();
        }
        return jsonArray;
    }
}
