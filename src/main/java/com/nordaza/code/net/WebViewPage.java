/*
 * Maps a page type and the configured applicationId to a web page URL. Types 0 to 3 each choose by
 * applicationId, and any other type returns the home-page default. The singleton holds no state,
 * so getWebUrl depends only on its argument and DebugConfig.
 */
package com.nordaza.code.net;

import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.util.CheckUtil;

public class WebViewPage {

    // ===========================================================
    // Fields
    // ===========================================================

    // 单例
    private static WebViewPage webViewPage;

    // ===========================================================
    // Constructors
    // ===========================================================

    private WebViewPage() {
       
    }
    // 取得单例
    
    public static synchronized WebViewPage getInstance() {

        // Created lazily under the class lock.
        if (CheckUtil.isEmpty(webViewPage)) {
            webViewPage= new WebViewPage();
        }

        return webViewPage;
    }

    public String getWebUrl(int webTpe){
        // Returned unchanged for any type outside 0 to 3.
        String url ="http://www.home-page.example/";
        switch(webTpe){
        case 0: // 关于页面
            // This is a switch on a String, so a null applicationId throws NullPointerException.
            switch(DebugConfig.getInstance().applicationId){
            case "4096":
                url = "http://events.learning-app.example/all/bj-about.html";
                break;
            case "8192":
                url ="http://events.learning-app.example/all/xbz-about.html";
                break;

            // For types 0 to 2, an unknown applicationId gets the same page as "8192".
            default: url ="http://events.learning-app.example/all/xbz-about.html";
            break;
            }
            break;
        case 1: // 政策说明
            switch(DebugConfig.getInstance().applicationId){
            case "4096":
                url = "http://events.learning-app.example/all/policy.html";
                break;
            case "8192":
                url ="http://events.learning-app.example/all/xbz-policy.html";
                break;

            default: url ="http://events.learning-app.example/all/xbz-policy.html";
            break;
            }
            break;
        case 2: // 常见问题
            switch(DebugConfig.getInstance().applicationId){
            case "4096":
                url = "http://events.learning-app.example/all/bj-problem.html";
                break;
            case "8192":
                url ="http://events.learning-app.example/all/xbz-problem.html";
                break;

            default: url ="http://events.learning-app.example/all/xbz-problem.html";
            break;
            }
            break;
        case 3: // 新手指南
            switch(DebugConfig.getInstance().applicationId){
            case "4096":
                url = "http://www.learning-app.example/bei-jing-ban-xin-shou-zhi-nan.html";
                break;
            case "8192":
                url ="http://www.learning-app.example/zhang-shang-xin-biao-zhun-xin-shou-zhi-nan.html";
                break;
            // For type 3, an unknown applicationId gets a page that differs from both named cases.
            default: url ="http://www.learning-app.example/zhang-shang-xin-biao-zhun-gao-zhong-xin-shou-zhi-nan.html";
            break;
            }
            break;
        }
        return url;
    }
}
