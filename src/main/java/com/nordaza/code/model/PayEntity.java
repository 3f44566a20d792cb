/*
 * Gson target for a pay-order reply; the nested PayData fields take the order's parameters by JSON
 * key name.
 */
package com.nordaza.code.model;

import com.google.gson.annotations.SerializedName;
import com.nordaza.code.base.BaseModel;

/** WeChat pay order: {data:{appid,partnerid,prepayid,package,noncestr,timestamp,sign}}. */
public class PayEntity extends BaseModel {

    public PayData data;

    public static class PayData implements java.io.Serializable {
        public String appid;
        public String partnerid;
        public String prepayid;
        /**
         * package is a Java keyword, so the field has another name and SerializedName maps the
         * JSON key to it.
         */
        @SerializedName("package")
        public String packageValue;
        public String noncestr;
        public String timestamp;
        public String sign;
    }
}
