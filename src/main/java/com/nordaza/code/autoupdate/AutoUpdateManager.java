/*
 * Holds one lazily created, shared checker. Its checkUpdate fires an asynchronous update query and
 * lets the update agent take over with the caller's context, but only when the answer has status
 * 200 and need_update equals 1.
 */
package com.nordaza.code.autoupdate;

import android.content.Context;

import com.nordaza.code.model.UpdateModel;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.ModelParser;
import com.umeng.update.UmengUpdateAgent;

/** Asks the server whether a newer version exists (user/checkupversion) and hands an update to the update agent. */
public class AutoUpdateManager {

    private static AutoUpdateManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AutoUpdateManager getInstance() {
        if (instance == null) {
            instance = new AutoUpdateManager();
        }
        return instance;
    }

    public void checkUpdate(final Context context) {
        NetLoading.getInstance().getAutoUpdate(context, new NetRequest.NetRequestCallback() {
            @Override
            public void requestSuccess(Exception e, int code, String result, boolean isCache) {
                // Any other status yields null, so a failed request never triggers an update.
                UpdateModel model = code == 200 ? ModelParser.parseModel(result, UpdateModel.class) : null;
                if (model != null && model.need_update == 1) {
                    UmengUpdateAgent.update(context);
                }
            }
        });
    }
}
