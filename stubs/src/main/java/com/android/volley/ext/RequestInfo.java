// Stand-in for the volley-ext request description the app fills before NetRequest.request().
package com.android.volley.ext;

import android.content.Context;

import com.nordaza.code.net.NetRequest;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class RequestInfo {
    public Context context;
    public boolean isShowBar;
    public int requestMethod;
    /** Relative to the API base, or absolute (http/https). */
    public String url;
    public String showBarMsg;
    public NetRequest.NetRequestCallback netRequestCallback;
    /** The public params (copied) followed by the put() params. */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    /** When set, it is sent as the JSON body instead of the params. */
    public JSONObject json;

    /** The fourth argument (always 0 at the callers) has no effect here. */
    public RequestInfo(Context context, boolean isShowBar, int requestMethod, int unused, String url,
                       String showBarMsg, Map<String, String> pubParams, NetRequest.NetRequestCallback callback) {
        this.context = context;
        this.isShowBar = isShowBar;
        this.requestMethod = requestMethod;
        this.url = url;
        this.showBarMsg = showBarMsg;
        this.netRequestCallback = callback;
        if (pubParams != null) {
            params.putAll(pubParams);
        }
    }

    public void put(String key, String value) {
        params.put(key, value);
    }

    public void putJson(JSONObject body) {
        json = body;
    }
}
