package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

/** Download URL (url, or urls for music) or upload token answers: {data:{url|urls|token}}. */
public class QiNiuLoadFileModel extends BaseModel {

    public Data data;

    public static class Data implements java.io.Serializable {
        public String url;
        public String urls;
        public String token;
    }
}
