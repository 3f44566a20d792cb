// Stand-in for the Qiniu upload manager: uploads to the API server's qiniu/upload instead of Qiniu's hosts.
package com.qiniu.android.storage;

import com.android.volley.ext.HttpCallback;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.debug.DebugConfig;
import com.qiniu.android.http.ResponseInfo;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/** POSTs multipart fields token, key, file to DebugConfig.load().apiBaseUrl + "qiniu/upload"; the handler runs on the main thread. */
public class UploadManager {
    private final HttpTools http = new HttpTools(null);

    /** options: the upload options type is not stood in; callers pass null. */
    public void put(File file, final String key, String token, final UpCompletionHandler handler, Object options) {
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        params.put("token", token);
        params.put("key", key);
        params.put("file", file);
        http.upload(DebugConfig.load().apiBaseUrl + "qiniu/upload", params, new HttpCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onResult(String result) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (Exception ignore) {
                }
                handler.complete(key, new ResponseInfo(200, null), json);
            }

            @Override
            public void onError(Exception error) {
                handler.complete(key, new ResponseInfo(((HttpTools.HttpError) error).statusCode, error.toString()), null);
            }

            @Override
            public void onErrorFaild(Exception error) {
                handler.complete(key, new ResponseInfo(ResponseInfo.NetworkError, error.toString()), null);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onLoading(long count, long current) {
            }

            @Override
            public void onCancelled() {
            }
        });
    }
}
