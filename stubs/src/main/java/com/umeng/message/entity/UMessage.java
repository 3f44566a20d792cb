// Stand-in for the Umeng push message entity (obfuscated field names as the app reads them).
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    /** title */
    public String n;
    /** text */
    public String o;
    /** ticker */
    public String m;
    /** extra key/values */
    public Map<String, String> B;
}
