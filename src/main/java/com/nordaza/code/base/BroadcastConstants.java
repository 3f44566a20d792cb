package com.nordaza.code.base;

/** Intent actions and extra keys; names that callers use for one meaning hold one value. */
public class BroadcastConstants {
    public static final String SERVICE_COMMAND = "service_command";
    public static final String EXTRA_SERVICE_ACTION = SERVICE_COMMAND;
    public static final String EXTRA_SERVICE_INDEX = "service_index";

    public static final String EXTRA_CAN_GO_BACK = "can_go_back";

    public static final String ACTION_MUSIC_ZIP = "com.nordaza.xbzgz.action.MUSIC_ZIP";
    public static final String MUSIC_DOWNLOAD_ACTION = ACTION_MUSIC_ZIP;
    public static final String EXTRA_ZIP_PATH = "zip_path";
    public static final String MUSIC_FILE_PATH_EXTRA = EXTRA_ZIP_PATH;
}
