// Stand-in for the Baidu location client: the device's place comes from the system property stub.location.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * start() reports one fix on the main thread, read from -Dstub.location="locType,Province,City,District"
 * (e.g. "61,Province,City,District"); with the property unset there is no fix. stop() drops a fix
 * not yet delivered.
 */
public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        String place = System.getProperty("stub.location");
        if (place == null) {
            return;
        }
        String[] p = place.split(",", -1);
        final BDLocation location = new BDLocation(Integer.parseInt(p[0].trim()), p[1], p[2], p[3]);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (started) {
                    for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                        l.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
