// Stand-in for the volley-ext request callback; HttpTools calls every method on the main thread.
package com.android.volley.ext;

public interface HttpCallback {
    void onStart();

    void onResult(String result);

    /** The server answered with a non-2xx status (an HttpTools.HttpError). */
    void onError(Exception error);

    /** The request failed before a status arrived (network, file or timeout failure). */
    void onErrorFaild(Exception error);

    /** Runs after every onResult, onError or onErrorFaild, not after onCancelled. */
    void onFinish();

    void onLoading(long count, long current);

    void onCancelled();
}
