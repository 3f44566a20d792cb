// Stand-in for the Qiniu upload response info.
package com.qiniu.android.http;

public class ResponseInfo {
    /** -1 network error */
    public static final int NetworkError = -1;

    /** HTTP status of the upload, or NetworkError. */
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: status:" + statusCode + ", error:" + error + "}";
    }
}
