package com.nordaza.code.debug;

import com.nordaza.code.net.GradleValue;
import com.nordaza.code.util.CheckUtil;

/**
 * App configuration. The ids come from the manifest (GradleValue), else "256". The server bases
 * default to the host the code names; the system properties "api.base" and "image.base" (each
 * ending in "/") point them elsewhere, e.g. at a server on this machine. "pay.enabled"=false
 * leaves the cart and buy controls of the store's book details popup without tap actions.
 */
public class DebugConfig {
    public static final String DEFAULT_APP_ID = "256";
    public static final String DEFAULT_API_BASE = "http://api.sample.example/";

    private static DebugConfig instance;

    public static String applicationId = DEFAULT_APP_ID;
    public static String appId = DEFAULT_APP_ID;
    /** The curriculum that local zip folders are named after (curriculum_<id>_book_...). */
    public static String curriculumId = DEFAULT_APP_ID;
    public static String apiBaseUrl = DEFAULT_API_BASE;
    public static String imageBaseUrl = DEFAULT_API_BASE;

    /** Reads the ids and server bases again. */
    public static void initConfig() {
        String manifestId = GradleValue.getInstance().appid;
        applicationId = appId = CheckUtil.isEmpty(manifestId) ? DEFAULT_APP_ID : manifestId;
        apiBaseUrl = System.getProperty("api.base", DEFAULT_API_BASE);
        imageBaseUrl = System.getProperty("image.base", DEFAULT_API_BASE);
    }

    public static synchronized DebugConfig getInstance() {
        if (instance == null) {
            instance = new DebugConfig();
        }
        initConfig();
        return instance;
    }

    public static DebugConfig load() {
        return getInstance();
    }

    public static boolean isPayEnabled() {
        return Boolean.parseBoolean(System.getProperty("pay.enabled", "true"));
    }

    /** Back to the defaults; the study screen then records its curriculum. */
    public static void reset() {
        curriculumId = DEFAULT_APP_ID;
        initConfig();
    }

    public static void record(String id) {
        curriculumId = id;
    }
}
