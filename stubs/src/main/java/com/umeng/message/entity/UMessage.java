// Stand-in for the Umeng push message entity.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public String ticker;
    /** extra key/values */
    public Map<String, String> extra;
}
