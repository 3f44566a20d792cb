/*
 * Singleton holding the request identity that the app shares: the version code, the app type, the
 * login token kept in preferences, the user model and the push parameters. The constructor reads
 * the application context and preferences, so KutingshuoLibrary must be set up before the first
 * getInstance call. The URL builders append query strings that start with "?", so they expect a
 * base URL with no query of its own. Each builder reads the member id from the singleton's
 * userMsgModel.
 */
package com.nordaza.code.net;

import android.content.Context;

import com.nordaza.code.activity.banner.BannerWebActivity;
import com.nordaza.code.activity.study.PointReadSentenceActivity;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.base.KutingshuoLibrary;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.UserMsgModel;
import com.nordaza.code.util.AndroidUtils;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.PreferencesUtil;

import java.util.HashMap;
import java.util.Map;

public class Token extends BaseModel {

    // ===========================================================
    // Fields
    // ===========================================================

    // 单例模式
    private static Token token;
    // 变化公共参数
    public static Map<String, String> pubRequestInfo = new HashMap<String, String>();
    
    // 服务器地址
    public  static final String SERVER_URL              = "";

    /**
     * putUmengKeyValue replaces the whole array, and the device-token accessors read and write
     * index 3 of it. A replacement array shorter than four elements makes those accessors throw
     * ArrayIndexOutOfBoundsException.
     */
    public String[]             umengKeyMsg             = {"", "", "", "", "", ""};                                     // 友盟推送参数，下标 3 为设备 token

    public String version = "";
    public String appType = "Android";

    /**
     * Loaded from the IS_FIRST_LOAD preference, which reads as true when the key is absent.
     */
    public boolean isFirstLoad = false; // 判断是否第一次启动应用，true 第一次，false 不是第一次
    // ===========================================================
    // 用户信息 包括登陆和未登录两个模式
    public UserMsgModel userMsgModel = null;    
    /**
     * Loaded from the USER_TOKEN_LOGIN preference and cleared there by quitLogin.
     */
    public String userToken = "";

    // ===========================================================
    // Constructors
    // ===========================================================

    // 获取单例模式
    public static synchronized Token getInstance() {
        // Lazy and synchronized, so the preference reads in the constructor run once.
        if (token == null) {
            token = new Token();
        }
        return token;
    }

    private Token() {
        // 版本
        version = AndroidUtils.getAppVersionCode(KutingshuoLibrary.getInstance().applicationContext);
        isFirstLoad = PreferencesUtil.getPreferences("IS_FIRST_LOAD",true);
        userToken = PreferencesUtil.getPreferences("USER_TOKEN_LOGIN", "");
        userMsgModel = new UserMsgModel(true);
    }

    // ===========================================================
    // Methods
    // ===========================================================


    public boolean quitLogin(){
        // Clears the token in memory and in preferences, then replaces the user model with a fresh
        // one and calls putUserMsg on it. It always returns true.
        userToken ="";
        PreferencesUtil.putPreferences("USER_TOKEN_LOGIN", userToken);
        userMsgModel =new UserMsgModel();
        userMsgModel.putUserMsg();
        return true;
    }


    public void saveToken() {
        
    }
    
    public void readToken() {
        
    }
    
    /**
     * 变化公共参数
     *
     * @return Map<String,String>
     */
    public Map<String, String> getPubRequestInfo() {
        // Because the map is cleared first, the isEmpty check always passes and the map is
        // refilled. The map is static, so every caller receives the same object.
        pubRequestInfo.clear();
        if(CheckUtil.isEmpty(pubRequestInfo)){
            pubRequestInfo.put("version", version);
            pubRequestInfo.put("appType", appType);
        }
        return pubRequestInfo;
    }

    /**
     * banner 固定参数
     *
     * @return 拼接后的地址
     */
    public String setBannerOrShareInfo(String url, int type, String bookId, String shareId) {

        String memberId = Token.getInstance().userMsgModel.id;
        // For example, url "u", memberId "7" and applicationId "a" give
        // "u?memberId=7&applicationId=a", and later parameters are added with "&".
        url = url + "?memberId=" + memberId + "&applicationId=" + DebugConfig.getInstance().applicationId;
        if (!CheckUtil.isEmpty(type)) {
            url = url + "&type=" + type;
        }
        if (!CheckUtil.isEmpty(bookId)) {
            url = url + "&bookId=" + bookId;
        }
        if (!CheckUtil.isEmpty(shareId)) {
            url = url + "&activityId=" + shareId;
        }
        return url;
    }
    /**
     * 分享地址拼写
     *
     * @return 拼接后的地址
     */
    public String addShareInfo(Context context, String url, int type, String bookId, String shareId, String score) {
        String memberId = Token.getInstance().userMsgModel.id;
        url = url + "?memberId=" + memberId + "&applicationId=" + DebugConfig.getInstance().applicationId;
        if (!CheckUtil.isEmpty(type)) {
            url = url + "&type=" + type;
        }
        if (!CheckUtil.isEmpty(bookId)) {
            url = url + "&bookId=" + bookId;
        }
        // The key for shareId depends on the calling screen: shareId for BannerWebActivity,
        // courseId for PointReadSentenceActivity, and no parameter for any other context.
        if (context instanceof BannerWebActivity) {
            if (!CheckUtil.isEmpty(shareId)) {
                url = url + "&shareId=" + shareId;
            }
        } else if (context instanceof PointReadSentenceActivity) {
            if (!CheckUtil.isEmpty(shareId)) {
                url = url + "&courseId=" + shareId;
            }
        } 
        // The value "-1" leaves the score out. A null score throws NullPointerException.
        if (score.compareTo("-1") != 0) {
            url = url + "&score=" + score;
        }
        return url;
    }
    public String getWebPubInfo(String url){
    	// Both branches append the same "?version=…&appType=…" query.
    	if(CheckUtil.isEmpty(token)){
    		url = url + "?version=" + version +"&appType="+appType;
    	}else{
    		url = url + "?version=" + version +"&appType="+appType;
    	}
        return url;
    }

    /**
     * 设置友盟推送参数
     */
    public void putUmengKeyValue(String[] uMengKeyMsg) {
        this.umengKeyMsg = uMengKeyMsg;
    }

    // 改变友盟推送的设备 token
    public void putUmengDeToken(String deToken) {
        // Writes into the array currently held, which may be one passed to putUmengKeyValue.
        this.umengKeyMsg[3] = deToken;
    }

    // 取得友盟推送的设备 token
    public String getUmengDeToken() {
        // Returns an empty string in place of an empty or missing device token.
        return CheckUtil.isEmpty(this.umengKeyMsg[3])?"":this.umengKeyMsg[3];
    }

    // 判断用户登陆信息是否可用
    public boolean isUserLogin() {
        // Treats the user as logged in exactly when the model's id is non-empty. userToken is not
        // checked.
        return !CheckUtil.isEmpty(this.userMsgModel.id);
    }
}
