// Stand-in for the Umeng push registration callback.
package com.umeng.message;

public interface IUmengRegisterCallback {
    /** Registered; deviceToken is the push device token. */
    void onRegistered(String deviceToken);
}
