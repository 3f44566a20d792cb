// Stand-in for the Qiniu upload completion handler.
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {
    /** response: the reply body as JSON, or null when there is none or it is not JSON. */
    void complete(String key, ResponseInfo info, JSONObject response);
}
