/*
 * Wraps one Baidu LocationClient held in static fields. getInstance builds and configures the
 * client, locate starts it, and LocationReceiver gets each fix. A fix of an accepted type is
 * stored, written to preferences as province, city and district, and sent to the server through
 * userstat, then the optional callback runs. The client is stopped only when the userstat reply
 * arrives, so fixes keep coming every 1000 ms until then.
 */
package com.nordaza.code.thirdparty;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.net.NetRequest;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

public class LocationHelper {
    private static LocationHelper instance = null;
    private static BDLocation location = null;
    private static LocationClient client = null;
    private static BDLocationListener listener = new LocationReceiver();
    private static LocationCallback callback = null;

    public interface LocationCallback {
        void onLocated();
    }

    /**
     * Synchronized so concurrent first calls build only one client; both locate overloads need
     * this to have run, because client is created only in the constructor.
     */
    public synchronized static LocationHelper getInstance() {
        if(CheckUtil.isEmpty(instance)) {
            instance = new LocationHelper();
        }
        return instance;
    }

    private LocationHelper() {
        client = new LocationClient(KutingshuoLibrary.getInstance());
        client.registerLocationListener(listener);

        LocationClientOption option = new LocationClientOption();
        // 设置定位模式为高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回的定位结果坐标系
        option.setCoorType("bd09ll");
        // 设置连续定位请求的间隔为1000ms
        option.setScanSpan(1000);
        // 需要地址信息
        option.setIsNeedAddress(true);
        // 使用gps
        option.setOpenGps(true);
        // gps有效时输出GPS结果
        option.setLocationNotify(true);
        // 不需要位置语义化结果
        option.setIsNeedLocationDescribe(false);
        // 需要POI结果
        option.setIsNeedLocationPoiList(true);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        client.setLocOption(option);
    }

    public static class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Only result types 61, 66 and 161 are handled; any other type is ignored and the
            // previous location is kept.
            switch (location.getLocType()) {
                // 定位成功的结果类型
                case 61:
                case 66:
                case 161:
                    updateLocation(location);
                    if(! CheckUtil.isEmpty(callback)) {
                        callback.onLocated();
                    }
                    break;
            }
        }
    }

    public static BDLocation getLocation() {
        return location;
    }

    public static void locate() {
        // Clears a callback left from an earlier locate(c) so it is not invoked again.
        callback = null;
        client.start();
    }

    public static void locate(LocationCallback c) {
        callback = c;
        client.start();
    }

    public static void updateLocation(BDLocation location) {
        // The location field is set first, so getLocation returns the new fix even if a later step
        // throws; the exception is caught here and the receiver still calls the callback.
        try {
            LocationHelper.location = location;
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_PROVINCE", location.getProvince());
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_CITY", location.getCity());
            PreferencesUtil.putPreferences("MEAMAP_MESSAGE_DISTRICT", location.getDistrict());
            NetLoading.getInstance().userstat(KutingshuoLibrary.getInstance().getApplicationContext(),
                    location.getProvince(), location.getCity(), location.getDistrict(), new NetRequest.NetRequestCallback() {
                        @Override
                        public void requestSuccess(Exception exception, int errCode, String results, boolean decode) {
                            // Stops the client whatever errCode the reply carries.
                            client.stop();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
