/*
 * Gson targets for the count replies. CountUpModel.data wraps countAll as a list of per-type
 * totals, while the nested CountUpModelChild reads the same key as one string total.
 */
package com.nordaza.code.model;

import com.nordaza.code.base.BaseModel;

import java.util.List;

/** listen/querycount, listen/countup: {data:{countAll:[{type,sum}]}}; type 1 book, 2 practice, 3 listen. */
public class CountUpModel extends BaseModel {

    public CountAll data;

    /**
     * Gson fills the fields by name, so countAll must keep matching its JSON key.
     */
    public static class CountAll implements java.io.Serializable {
        public List<CountItem> countAll;
    }

    public static class CountItem implements java.io.Serializable {
        public String type;
        public String sum;

        public String getType() {
            return type;
        }

        public String getSum() {
            return sum;
        }
    }

    /** listen/readcount: {data:{countAll:"123"}}. */
    public static class CountUpModelChild extends BaseModel {

        public Total data;

        public static class Total implements java.io.Serializable {
            public String countAll;
        }
    }
}
