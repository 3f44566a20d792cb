/*
 * Process-wide holder of app configuration values, created on first use by getInstance and filled
 * from the manifest's meta-data by setGrVaule. appVersionName and appid start with built-in
 * defaults that setGrVaule overwrites. The other four fields change only through their setters.
 */
package com.nordaza.code.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.CheckUtil;

public class GradleValue extends BaseModel{

    public static GradleValue gradleValue = null;
    public String appVersionName = "xbzgz";
    public String appid = "256";
    public String appKey = "";
    public String appChannel = "";
    public String umengMsgKey = "";
    public String appKeyName = "";

    private GradleValue (){

    }

    /**
     * synchronized, so concurrent first calls create a single instance. setGradleValue can still
     * swap the shared instance afterwards, including for null.
     */
    public static synchronized GradleValue getInstance() {
        if(CheckUtil.isEmpty(gradleValue)) {
            gradleValue = new GradleValue();
        }
        return gradleValue;
    }

    // 从 AndroidManifest 的 meta-data 中读取配置
    public void setGrVaule(Context context){
        // A key missing from the meta-data makes getString return null, and that null replaces the
        // default. If metaData itself is null, the NullPointerException is caught and both
        // defaults stay.
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            setAppVersionName(appInfo.metaData.getString("APPVERSION_NAME"));
            setAppid(appInfo.metaData.getString("BOOK_APPLICATION_NUM"));
        } catch (ClassCastException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public static void setGradleValue(GradleValue gradleValue) {
        GradleValue.gradleValue = gradleValue;
    }

    public static GradleValue getGradleValue() {
        return gradleValue;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public String getUmengMsgKey() {
        return umengMsgKey;
    }

    public void setUmengMsgKey(String umengMsgKey) {
        this.umengMsgKey = umengMsgKey;
    }

    public String getAppKeyName() {
        return appKeyName;
    }

    public void setAppKeyName(String appKeyName) {
        this.appKeyName = appKeyName;
    }
}
