package com.nordaza.code.base;

import android.app.Application;
import android.content.Context;

import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.net.Token;
import com.nordaza.code.thirdparty.CustomMessageClickHandler;
import com.nordaza.code.thirdparty.PushMessageHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.message.PushAgent;

import java.io.File;

/** The Application: app-wide context, folders, request manager and start-up init. */
public class KutingshuoLibrary extends Application {

    private static KutingshuoLibrary instance;

    public Context appContext;
    public Context applicationContext;
    /** False once a bitmap decode ran out of memory: images then decode at 2 bytes a pixel. */
    public boolean memoryCanUsed = true;
    public HttpTools requestManager;

    public static KutingshuoLibrary getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = applicationContext = getApplicationContext();
        Library.init(getResources().getDisplayMetrics());
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        }
        PushAgent.getInstance(this).setMessageHandler(new PushMessageHandler());
        PushAgent.getInstance(this).setNotificationClickHandler(new CustomMessageClickHandler());
    }

    /** Run once from the splash (worker thread): loads the saved session. */
    public void initLibrary() {
        Token.getInstance();
    }

    public void initRequestManager() {
        if (requestManager == null) {
            requestManager = new HttpTools(this);
        }
    }

    public void resetRequestManager() {
        requestManager = null;
    }

    public boolean canUseMemory() {
        return memoryCanUsed;
    }

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /** App storage root, ending in "/": files to upload and image data are relative to it. */
    public String getFileRootPath() {
        File dir = getExternalFilesDir(null);
        return (dir != null ? dir : getFilesDir()).getAbsolutePath() + "/";
    }

    public String getDataPath() {
        return getFileRootPath();
    }

    /** The one folder where zips are saved and unzipped, and where books and music are read. */
    public String getDownloadDir() {
        File dir = new File(getFileRootPath(), "download");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    public String getSdcardPath() {
        return getDownloadDir();
    }

    public String getBookPath() {
        return getDownloadDir();
    }
}
