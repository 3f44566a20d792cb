/*
 * Builds and sends the app's server requests. Each public method, except getNetImgUrl, fills a new
 * RequestInfo, or a FileLoadInfo for file transfers, with an endpoint path, a loading text and
 * string parameters, then passes it to the NetRequest singleton. Every method except getNetImgUrl
 * returns void, so results reach callers only through the NetRequestCallback they supply. Many
 * methods read shared state from the Token singleton, mostly the current user's id in
 * userMsgModel. Most call DebugConfig.initConfig() just before reading DebugConfig.applicationId.
 * Three upload methods turn lists of study records into one nested JSON body keyed by the first
 * record's student.
 */
package com.nordaza.code.net;

import android.app.Activity;
import android.content.Context;

import com.android.volley.ext.RequestInfo;
import com.android.volley.ext.tools.HttpTools;
import com.nordaza.code.activity.practice.PracticeUnitActivity;
import com.nordaza.code.debug.DebugConfig;
import com.nordaza.code.model.BookDB.NewCourseModel;
import com.nordaza.code.model.XML.PracticeQuestionXML;
import com.nordaza.code.util.CheckUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no per-request state: every method below builds its own RequestInfo or FileLoadInfo, so
 * concurrent calls never share a request object.
 */
public class NetLoading {
    /**
     * Lazily created single instance; it is only assigned inside the synchronized getInstance.
     */
    private static NetLoading netLoading;
    public HttpTools httpTools = null;

    /**
     * Private, so the only way to get an instance is through getInstance.
     */
    private NetLoading() {

    }

    /**
     * synchronized makes the null check and the assignment one step, so two threads calling at
     * once cannot each create an instance. The cost is that every call takes the class lock, even
     * after creation.
     */
    public synchronized static NetLoading getInstance() {
        if (netLoading == null) {
            netLoading = new NetLoading();
        }
        return netLoading;
    }

    /**
     * 获取网络图片链接
     *
     * @param imgName --图片相对路径
     * @return 完整的图片链接
     */
    public String getNetImgUrl(String imgName) {
        // Plain string concatenation with a fixed base address and no separator handling:
        // "img/a.png" is appended as is, and a leading slash, as in "/img/a.png", gives two
        // slashes after the base.
        return "http://api.sample.example/" + imgName;
    }

    /**
     * 加载Banner图片
     */
    public void getBannerData(Context context, NetRequest.NetRequestCallback callback) {
        // Uses Token's public request info and sends only applicationId. isShowBar is set false
        // after construction, unlike methods such as getSchoolName that set it true.
        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "share/banner", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        // initConfig runs before DebugConfig.applicationId is read, so the value put on the next
        // line is the one present after that call. Every method here that reads applicationId
        // keeps this order.
        DebugConfig.initConfig();

        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取公共分享接口
     *
     * @param type     --分享类型
     * @param relateId --关联ID
     */
    public void getShareData(Context context, String type, String relateId, NetRequest.NetRequestCallback callback) {
        // Reads Token.getInstance().userMsgModel.id, so userMsgModel must be non-null or a
        // NullPointerException is thrown before any request is built. relateId and type are passed
        // through unchanged.
        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "share/shareinfo", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        DebugConfig.initConfig();

        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("relateId", relateId);
        requestInfo.put("type", type);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 分享成功后,记录次数成功分享
     *
     * @param type     --分享类型
     * @param relateID --关联ID
     */
    public void setShareCount(Context context, String type,
                              String relateID, NetRequest.NetRequestCallback callback) {
        // Unlike getShareData, the current user's id goes out under memberId, and no applicationId
        // is added. count is the fixed string "1" (1 + ""), so each call reports one share.
        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "share/countup", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        requestInfo.put("type", type);
        requestInfo.put("relateId", relateID);
        requestInfo.put("count", 1 + "");
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取友盟推送DeviceToker
     * 根据Device告诉服务器DeviceToken信息
     */
    public void postUmengDeviceToken(Context context, String DeviceToken, NetRequest.NetRequestCallback callback) {
        // Constructed with false as the second argument and null in place of Token's public
        // request info. The device token goes out under "token", together with the fixed strings
        // "1" for type and "0" for system.
        RequestInfo requestInfo = new RequestInfo(context, false, 0,
                0, "umeng/index", "加载", null, callback);
        // isShowBar is set false here, before the parameters are added; the order of these lines
        // does not matter as long as all of them run before request().
        requestInfo.isShowBar = false;
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("token", DeviceToken);
        requestInfo.put("type", 1 + "");
        requestInfo.put("system", 0 + "");
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 测试数据
     */
    public void postTestData(Activity context, String value, NetRequest.NetRequestCallback callback) {
        RequestInfo requestInfo = new RequestInfo(context, true, 1,
                0, "test/result", "加载...", null, callback);
        NetRequest.getInstance().request(requestInfo);

    }

    /**
     * 下載文件
     */
    public void downLoadFile(Activity context, String url, String path, NetRequest.NetRequestCallback callback) {
        // Wraps the URL and destination path in a FileLoadInfo with an empty fourth argument. When
        // the caller's static type is Activity, Java's overload resolution picks this version over
        // the Context one.
        NetRequest.getInstance().downLoadFile(new FileLoadInfo(context, url, path, "", callback));
    }

    /**
     * Same body as the Activity overload; chosen when the caller only has a Context, for example
     * an application context.
     */
    public void downLoadFile(Context context, String url, String path, NetRequest.NetRequestCallback callback) {
        NetRequest.getInstance().downLoadFile(new FileLoadInfo(context, url, path, "", callback));
    }

    /**
     * 上传文件
     */
    public void upLoadFile(Context context, String url, String path, NetRequest.NetRequestCallback callback) {
        // path is used twice: as the FileLoadInfo path and as the File stored under the "file"
        // key. new File(path) only builds a path object and does not check that the file exists.
        FileLoadInfo fileLoadInfo = new FileLoadInfo(context, url, path, "", callback);
        fileLoadInfo.params.put("file", new File(path));
        // isShowBar is set false on the FileLoadInfo itself, since this method builds no
        // RequestInfo.
        fileLoadInfo.isShowBar = false;
        NetRequest.getInstance().upLoadFile(fileLoadInfo);
    }

    /**
     * 查询听力绘本的播放数量
     */
    public void queryCount(Activity activity, int bookId, NetRequest.NetRequestCallback callback) {
        // bookId is an int and is turned into text with "" + bookId, so 42 is sent as "42".
        RequestInfo requestInfo = new RequestInfo(activity, true, 0, 0,
                "listen/querycount",
                "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.isShowBar = false;
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("bookId", "" + bookId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取apk自动更新
     *
     * @param activity --访问Activity
     * @param callback --网络请求回调
     */
    public void getAutoUpdate(Context activity, NetRequest.NetRequestCallback callback) {
        // Sends the fixed platform string "android" and applicationId. Unlike checkVersion, it
        // adds no version value, and isShowBar is false.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/checkupversion", "加载中...",
                Token.getInstance().getPubRequestInfo(), callback);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("type", "android");
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 听力次数上报
     *
     * @param bookId -----绘本ID
     * @param callback ---请求回调
     */
    public void countUp(Activity activity, String bookId, String type, NetRequest.NetRequestCallback callback) {
        // Each call reports exactly one play, because count is the fixed "1". type is passed
        // through unchanged, so the caller chooses its value, and the user id comes from Token.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "listen/countup", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.isShowBar = false;
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("bookId", bookId);
        requestInfo.put("count", 1 + "");

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("type", type);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 阅读次数上报
     */
    public void readCount(Activity activity, String bookId, NetRequest.NetRequestCallback callback) {
        // Reads no field of userMsgModel; only bookId and applicationId are sent, so a null
        // userMsgModel does not stop this call.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "listen/readcount", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.isShowBar = false;

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("bookId", bookId);

        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 用户登录访问
     *
     * @param username --用户登录账号
     * @param password --用户登录密码
     * @param callback --网络请求回调
     * @param type     --登录类型
     */
    public void getUserLogin(Activity activity, int type, String username, String password, NetRequest.NetRequestCallback callback) {
        // Reads nothing from userMsgModel, so it can run before Token holds a logged-in user. The
        // int type becomes its decimal string (2 becomes "2"), and username and password are put
        // into the parameters as given.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/login", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("type", type + "");
        requestInfo.put("username", username);
        requestInfo.put("password", password);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);

        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 第三方用户登录
     *
     * @param openId   --用户绑定ID
     * @param name     --用户名称
     * @param source   --用户绑定类型
     * @param callback --网络请求回调
     */
    public void getUserOtherLogin(Activity activity, String openId, String name, int source, NetRequest.NetRequestCallback callback) {
        // The third-party openId and display name are sent with source, which is stringified the
        // same way as type in getUserLogin, for example 3 becomes "3".
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/otherlogin", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("openId", openId);
        requestInfo.put("name", name);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);

        requestInfo.put("source", source + "");
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 绑定
     *
     * @param activity
     * @param openId
     * @param name
     * @param source
     * @param callback
     */
    public void getUserOtherbindLogin(Activity activity, String openId, String name, int source, NetRequest.NetRequestCallback callback) {
        // Needs a logged-in user: the id comes from userMsgModel, so calling this with
        // userMsgModel null throws before anything is sent. The loading text here differs from the
        // generic one, and isShowBar is explicitly true.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/third-bind-member", "绑定中...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("openId", openId);
        requestInfo.put("name", name);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);

        requestInfo.put("source", source + "");

        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 解绑
     *
     * @param activity
     * @param index
     * @param callback
     */
    public void getUserOtherunbindLogin(Activity activity, int index, NetRequest.NetRequestCallback callback) {
        // Only the upper bound is checked, so index must be non-negative. With third_bind holding
        // two entries, index 0 or 1 sends a request and index 2 takes the else branch.
        if (index < Token.getInstance().userMsgModel.third_bind.size()) {
            RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                    0, "user/third-unbind-member", "加载...", Token.getInstance().getPubRequestInfo(), callback);
            requestInfo.put("id", Token.getInstance().userMsgModel.id);
            // openId, name and source all come from the same third_bind entry at index, so the
            // unbind request describes one stored binding rather than values chosen by the caller.
            requestInfo.put("openId", Token.getInstance().userMsgModel.third_bind.get(index).id);
            requestInfo.put("name", Token.getInstance().userMsgModel.third_bind.get(index).name);

            DebugConfig.initConfig();
            requestInfo.put("applicationId", DebugConfig.applicationId);

            requestInfo.put("source", Token.getInstance().userMsgModel.third_bind.get(index).source + "");
            NetRequest.getInstance().request(requestInfo);
        } else {
            // An out-of-range index sends no request and calls requestSuccess synchronously with
            // null data and code 201. The callback therefore runs before this method returns, and
            // it must cope with null arguments.
            callback.requestSuccess(null, 201, null, false);
        }
    }


    /**
     * 注册
     *
     * @param activity --访问Activity
     * @param type     --注册类型
     * @param username --注册账号内容
     * @param password --注册密码
     * @param mobile   --注册手机
     * @param callback --网络请求回调
     */
    public void getUserRegister(Activity activity, int type, String username, String password, String mobile, NetRequest.NetRequestCallback callback) {
        // type becomes a decimal string as in getUserLogin, and username, password and mobile are
        // passed through. isShowBar is true.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/register", "加载...", Token.getInstance().getPubRequestInfo(), callback);

        requestInfo.put("type", type + "");
        requestInfo.put("username", username);
        requestInfo.put("password", password);
        requestInfo.put("mobile", mobile);


        requestInfo.isShowBar = true;
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 三方用户补全信息
     *
     * @param activity   --访问Activity
     * @param id         --用户ID
     * @param nickname   --昵称
     * @param phone      --手机
     * @param callback   --网络请求回调
     */
    public void getImproveInfo(Activity activity, String id, String nickname, String phone, NetRequest.NetRequestCallback callback) {
        // The id sent is the current user's id from Token, so the info is stored for whoever is in
        // userMsgModel at call time.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/other-improveinfo", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("nickname", nickname);
        requestInfo.put("phone", phone);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 密码修改
     *
     * @param activity   --访问Activity
     * @param id         --用户ID
     * @param password   --新密码
     * @param oldPassword --旧密码
     * @param callback   --网络请求回调
     */
    public void getChangePassword(Activity activity, String id, String password,
                                  String oldPassword, NetRequest.NetRequestCallback callback) {
        // The id sent comes from Token's current user.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/resetpassword", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("password", password);
        // The argument order is new password first and old password second. oldPassword goes out
        // under "oldpassword".
        requestInfo.put("oldpassword", oldPassword);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取城市列表
     *
     * @param activity --访问Activity
     * @param callback --网络请求回调
     */
    public void getCityName(Activity activity, NetRequest.NetRequestCallback callback) {

        // Built with null instead of Token's public request info and with 1 as the third
        // constructor argument. Only applicationId is sent, so the result does not depend on the
        // logged-in user.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1, 0,
                "user/arealist", "加载...", null, callback);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 获取学校列表
     *
     * @param activity   --访问Activity
     * @param areaId     --地域ID
     * @param callback   --网络请求回调
     */
    public void getSchoolName(Activity activity, String areaId, String type, NetRequest.NetRequestCallback callback) {
        // areaId and type are passed through unchanged. This request uses null public request info
        // and sets isShowBar true.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0, 0,
                "user/classlist", "加载...", null, callback);

        requestInfo.put("areaId", areaId);
        requestInfo.put("type", type);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = true;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 加入班级
     *
     * @param activity   --访问Activity
     * @param id         --用户ID
     * @param classId    --班级ID
     * @param callback   --网络请求回调
     */
    public void joinClass(Activity activity, String id, String classId, NetRequest.NetRequestCallback callback) {
        // Sends the current user's id from Token with classId and applicationId, with null in
        // place of Token's public request info.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/joinclass", "加载...",
                null, callback);

        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("classId", classId);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 上报用户地区统计
     *
     * @param context
     * @param province
     * @param city
     * @param county
     * @param callback
     */
    public void userstat(Context context, String province, String city, String county, NetRequest.NetRequestCallback callback) {

        // Accepts any Context, not only an Activity. The user id goes out under memberId, followed
        // by the three region strings as given.
        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "user/userstat", "加载...", null, callback);
        requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
        requestInfo.put("province", province);
        requestInfo.put("city", city);
        requestInfo.put("county", county);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 通过班级凭证加入班级
     *
     * @param activity       --访问Activity
     * @param studentId      --学生ID
     * @param classNo        --班级凭证
     * @param year           --入学年份
     * @param schoolId       --学校ID
     * @param callback       --网络请求回调
     */
    public void joinClassNoClass(Activity activity, String studentId, String classNo,
                                 String year, String schoolId, NetRequest.NetRequestCallback callback) {
        // Uses 1 as the third constructor argument and the current user's id from Token. The class
        // credential, year and schoolId are sent as given.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1, 0,
                "user/joinfalseclass", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("classNo", classNo);
        requestInfo.put("year", year);
        requestInfo.put("schoolId", schoolId);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改用户昵称
     *
     * @param activity   --访问Activity
     * @param id         --用户ID
     * @param username   --用户昵称
     * @param callback   --网络请求回调
     */
    public void updataUserName(Activity activity, String id, String username,
                               NetRequest.NetRequestCallback callback) {
        // The new nickname goes out under the key "username", and the id comes from Token's
        // current user.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/resetnickname", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("username", username);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);

    }

    /**
     * 获取用户信息
     *
     * @param activity
     * @param id
     * @param callback
     */
    public void getUserMsg(Activity activity, String id, NetRequest.NetRequestCallback callback) {
        // Fetches data for the id held in Token with isShowBar false, so the call is made with the
        // same setting as other background fetches such as getBannerData.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1,
                0, "user/getuserinfo", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 忘记密码
     *
     * @param activity   --访问Activity
     * @param username   --账号   （用户名/手机/邮箱）
     * @param password   --密码
     * @param callback   --网络请求回调
     */
    public void forgetPassword(Activity activity, String username, String password,
                               NetRequest.NetRequestCallback callback) {
        // Reads no field of userMsgModel, so it can be called while no user is logged in. The
        // account identifier and new password are sent as given.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1,
                0, "user/forgetpassword", "加载...", Token.getInstance().getPubRequestInfo(), callback);

        requestInfo.put("username", username);
        requestInfo.put("password", password);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 获取学习报告数据
     */
    public void getReportList(Activity activity, String timeBegin,
                              String timeEnd, String type, NetRequest.NetRequestCallback callback) {
        // The id comes from Token's current user, and the request is built with null public
        // request info.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "book/getdayreport", "加载...", null, callback);

        requestInfo.put("id", Token.getInstance().userMsgModel.id);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改手机
     *
     * @param activity --访问Activity
     * @param id       --用户ID
     * @param mobile   --手机号码
     * @param oldphone --旧手机号码
     * @param callback --网络请求回调
     */
    public void updateMobile(Activity activity, String id, String mobile, String oldphone,
                             NetRequest.NetRequestCallback callback) {
        // The new number goes under "mobile" and the old one under "oldmobile", so swapping the
        // two String arguments at a call site would swap them in the request.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1,
                0, "user/resetmobile", "加载...", null, callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("mobile", mobile);
        requestInfo.put("oldmobile", oldphone);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改用户位置
     *
     * @param activity   --访问Activity
     * @param memberId   --用户ID
     * @param provinceId --省ID
     * @param cityId     --市ID
     * @param countyId   --县ID
     * @param callback   --网络请求回调
     */
    public void updateProvinceCityCounty(Activity activity, String memberId, String provinceId, String cityId,
                                         String countyId, NetRequest.NetRequestCallback callback) {

        // The three region ids are sent under provinceId, cityId and countyId, with the user id
        // from Token under "id" rather than "memberId". isShowBar is false.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/areamodify",
                "加载...", null, callback);

        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.put("provinceId", provinceId);
        requestInfo.put("cityId", cityId);
        requestInfo.put("countyId", countyId);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = false;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 检测用户名或手机是否存在
     *
     * @param activity    --访问Activity
     * @param username    --用户名或手机号
     * @param mOrNickname --检测类型
     * @param callback    --网络请求回调
     */
    public void checkUserNameOrMobile(Activity activity, String username, String mOrNickname,
                                      NetRequest.NetRequestCallback callback) {
        // The wire key is spelled "mOrnickname", and the server receives that exact spelling. This
        // request adds no applicationId and does not read userMsgModel.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "user/checkmember", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("username", username);
        requestInfo.put("mOrnickname", mOrNickname);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取绘本列表
     *
     * @param activity   --访问activity
     * @param memberId:  --用户ID
     * @param callback   --网络请求回调
     */
    public void getBookStoreList(Activity activity, String memberId, boolean isShowBar,
                                 NetRequest.NetRequestCallback callback) {
        // isShowBar comes from the caller, which lets the same fetch run with the setting true or
        // false.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "read/bookstore", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取书架上的绘本
     *
     * @param activity   --访问activity
     * @param callback   --网络请求回调
     */
    public void getBookSelfList(Activity activity, boolean isShowBar, NetRequest.NetRequestCallback callback) {
        // Same pattern as getBookStoreList: the current user's id, applicationId and a
        // caller-chosen isShowBar.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "read/bookshelf", "加载...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.isShowBar = isShowBar;
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 版本更新请求
     *
     * @param activity
     * @param callback
     */
    public void checkVersion(Activity activity, NetRequest.NetRequestCallback callback) {
        // Sends the fixed platform "android" and Token's version field, so Token.version should be
        // set before this call.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1,
                0, "user/checkversion", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("type", "android");
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        requestInfo.put("version",
                Token.getInstance().version);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 修改当前学习书本
     *
     * @param activity
     * @param callback
     */
    public void studyChooseBook(Activity activity, String bookId, NetRequest.NetRequestCallback callback) {
        // Built with 1 as the third constructor argument and null public request info. bookId is
        // put after applicationId, which is harmless because each key is set independently.
        RequestInfo requestInfo = new RequestInfo(activity, true, 1,
                0, "book/bookmodify", "加载...", null, callback);

        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);

        requestInfo.put("bookId", bookId);
        NetRequest.getInstance().request(requestInfo);

    }

    /**
     * 当前用户学习书籍列表请求
     *
     * @param context
     * @param callback
     */
    public void studyBookList(Context context, NetRequest.NetRequestCallback callback) {
        // Sends only applicationId and reads no field of userMsgModel.
        RequestInfo requestInfo = new RequestInfo(context, true, 1,
                0, "book/booklistget", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取当前学习书籍信息
     *
     * @param context
     * @param callback
     */
    public void studyBook(Context context, NetRequest.NetRequestCallback callback) {
        // When the current user id is empty according to CheckUtil, nothing is sent and the
        // callback is never invoked, so callers must not wait for a reply in that case.
        if (!CheckUtil.isEmpty(Token.getInstance().userMsgModel.id)) {
            RequestInfo requestInfo = new RequestInfo(context, true, 1,
                    0, "book/bookinfoget", "加载...", Token.getInstance().getPubRequestInfo(), callback);
            DebugConfig.initConfig();
            requestInfo.put("applicationId", DebugConfig.applicationId);
            requestInfo.put("id", Token.getInstance().userMsgModel.id);
            requestInfo.isShowBar = false;
            NetRequest.getInstance().request(requestInfo);
        }
    }

    /**
     * 当前用户学习书籍单元列表请求
     *
     * @param context
     * @param callback
     */
    public void studyBookUnitList(Context context, NetRequest.NetRequestCallback callback) {
        // Sends the current user's id and applicationId with 1 as the third constructor argument.
        RequestInfo requestInfo = new RequestInfo(context, true, 1,
                0, "book/unitlist", "加载...", Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);

        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 上报语音成绩
     */
    public void studyUploadReadSentenceScore(Context context, List<NewCourseModel> list, boolean isAll, boolean isWifi, NetRequest.NetRequestCallback callback) {
        // An empty list sends nothing and never calls the callback. Every non-empty path below
        // sends exactly one request, however many records match.
        if (!CheckUtil.isEmpty(list)) {
            RequestInfo requestInfo = new RequestInfo(context, true, 1,
                    0, "read/readlogsup", "加载...", null, callback);
            JSONArray jarray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            JSONObject rootJsonObject = new JSONObject();
            // Any exception while building the JSON is only printed, and the request is still sent
            // with whatever rootJsonObject holds. If that happens before "data" is put, the body
            // is an empty object.
            try {
                // 只上报与第一条记录属于同一学生的数据
                for (int i = 0; i < list.size(); i++) {
                    // Keeps only records whose studentId equals the first record's. For students
                    // A, A, B, the list gets two entries and the outer id is A, so B's record is
                    // not sent. compareTo needs a non-null studentId; a null one throws inside the
                    // try and is handled by the catch above.
                    if (list.get(i).studentId.compareTo(list.get(0).studentId) == 0) {
                        JSONObject jdata = new JSONObject();
                        jdata.put("id", list.get(i).studentId);
                        jdata.put("bookId", list.get(i).bookId + "");
                        jdata.put("unitId", list.get(i).unitId + "");
                        jdata.put("courseId", list.get(i).courseId + "");
                        jdata.put("sentenceId", list.get(i).curriculumId + "");
                        // Scores at or below zero are sent as "0": -5 becomes "0" and 87 becomes
                        // "87". Numeric fields are stringified with + "".
                        jdata.put("score", (list.get(i).score <= 0 ? 0 : list.get(i).score) + "");
                        jdata.put("listen", list.get(i).listen + "");
                        jdata.put("record", list.get(i).record + "");
                        jdata.put("created", list.get(i).createTime + "");
                        // The recording path is added only when recordmp3 is not empty, so entries
                        // without a recording have no "path" key at all.
                        if (!CheckUtil.isEmpty(list.get(i).recordmp3)) {
                            jdata.put("path", list.get(i).recordmp3);
                        }

                        jarray.put(jdata);
                    }

                }
                // Resulting body shape: {"data":{"id":firstStudentId,"list":[entry,...]}}, where
                // id is always the first record's studentId.
                jsonobject.put("id", list.get(0).studentId);
                jsonobject.put("list", jarray);
                rootJsonObject.put("data", jsonobject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The JSON body is attached with putJson instead of put, and isShowBar is false for
            // the upload.
            requestInfo.putJson(rootJsonObject);
            requestInfo.isShowBar = false;
            NetRequest.getInstance().request(requestInfo);
        }
    }

    /**
     * 上报课文跟读成绩成绩
     */
    public void studyUploadSentenceScore(Context context, List<NewCourseModel> list, NetRequest.NetRequestCallback callback) {
        // Builds the same body as studyUploadReadSentenceScore, field for field, with the same
        // filter, clamp and exception handling, but posts to book/sentencelogsup.
        if (!CheckUtil.isEmpty(list)) {
            RequestInfo requestInfo = new RequestInfo(context, true, 1,
                    0, "book/sentencelogsup", "加载...", null, callback);
            JSONArray jarray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            JSONObject rootJsonObject = new JSONObject();
            try {
                for (int i = 0; i < list.size(); i++) {
                    // Same single-student filter: only records matching list.get(0).studentId are
                    // included.
                    if (list.get(i).studentId.compareTo(list.get(0).studentId) == 0) {
                        JSONObject jdata = new JSONObject();
                        jdata.put("id", list.get(i).studentId);
                        jdata.put("bookId", list.get(i).bookId + "");
                        jdata.put("unitId", list.get(i).unitId + "");
                        jdata.put("courseId", list.get(i).courseId + "");
                        jdata.put("sentenceId", list.get(i).curriculumId + "");
                        // Same clamp: negative or zero scores become "0".
                        jdata.put("score", (list.get(i).score <= 0 ? 0 : list.get(i).score) + "");
                        jdata.put("listen", list.get(i).listen + "");
                        jdata.put("record", list.get(i).record + "");
                        jdata.put("created", list.get(i).createTime + "");
                        if (!CheckUtil.isEmpty(list.get(i).recordmp3)) {
                            jdata.put("path", list.get(i).recordmp3);
                        }

                        jarray.put(jdata);
                    }

                }
                // The outer id is again the first record's studentId.
                jsonobject.put("id", list.get(0).studentId);
                jsonobject.put("list", jarray);
                rootJsonObject.put("data", jsonobject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestInfo.putJson(rootJsonObject);
            requestInfo.isShowBar = false;
            NetRequest.getInstance().request(requestInfo);
        }
    }

    /**
     * 获取文件下载的URL地址 响应的类型是直接文件的字节流数据
     *
     * @param activity
     * @param unitId   --单元ID
     * @param callback
     */
    public void getZipDownloadUrl(Context activity, String unitId, String type,
                                  NetRequest.NetRequestCallback callback) {
        String url;
        // The endpoint depends on the runtime type of the context: a PracticeUnitActivity, or any
        // subclass of it, uses exercise/uniturl, and any other Context uses book/download.
        if (activity instanceof PracticeUnitActivity) {
            url = "exercise/uniturl";
        } else {
            url = "book/download";
        }
        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, url, "加载...", null, callback);
        requestInfo.put("unitId", unitId);

        // Repeats the same instanceof test, so the book/download path, and only that path, also
        // gets memberId and packageSource. Both tests must stay in agreement or the parameters
        // will not match the endpoint.
        if (!(activity instanceof PracticeUnitActivity)) {
            //阅读书籍的下载
            requestInfo.put("memberId", Token.getInstance().userMsgModel.id);
            requestInfo.put("packageSource", type);
        }
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取文件下载的URL地址 响应的类型是直接文件的字节流数据
     *
     * @param activity
     * @param id
     * @param bookId
     * @param callback
     */
    public void getZipDownloadUrlRead(Context activity, String id, String bookId, String type,
                                      NetRequest.NetRequestCallback callback) {

        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "read/bookdownload", "加载...", null, callback);
        // memberId comes from the id argument rather than from Token, so this call works without
        // reading userMsgModel. packageSource carries the type argument.
        requestInfo.put("bookId", bookId);
        requestInfo.put("memberId", id);
        requestInfo.put("packageSource", type);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取文件下载的URL地址 响应的类型是直接文件的字节流数据
     *
     * @param activity
     * @param applicationId
     * @param bookId
     * @param callback
     */
    public void getZipDownloadUrlMusic(Context activity, String applicationId, String bookId, String type,
                                       NetRequest.NetRequestCallback callback) {

        RequestInfo requestInfo = new RequestInfo(activity, true, 0,
                0, "listen/mp3url", "加载...", null, callback);
        // applicationId comes from the caller here, not from DebugConfig, and initConfig is not
        // called.
        requestInfo.put("bookId", bookId);
        requestInfo.put("applicationId", applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取上传凭证
     *
     * @param context
     */
    public void getUploadToken(Context context, String file, NetRequest.NetRequestCallback callback) {

        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "book/askfortoken", "加载...", null, callback);
        requestInfo.isShowBar = false;
        // The file name is added only when CheckUtil reports it as non-empty; otherwise the
        // request goes out with no parameters. isShowBar is false.
        if (!CheckUtil.isEmpty(file)) {
            //文件名
            requestInfo.put("file", file);
        }
        NetRequest.getInstance().request(requestInfo);
    }

    //学生练习 unit 列表请求
    public void getPracticeUnitList(Context context, NetRequest.NetRequestCallback callback) {
        // Sends the current user's id with null public request info and no applicationId.
        RequestInfo requestInfo = new RequestInfo(context, true, 0,
                0, "exercise/unitlist", "加载...", null, callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * Third list upload, for practice questions: same filter, envelope and exception handling as
     * the sentence uploads. Each entry also carries questionId from the record's id, type and
     * answer from chooseAnswer; it has no listen field, and sentenceId comes from sentenceId
     * rather than curriculumId.
     */
    public void postPracticeLoginfoUnitList(Context context, List<PracticeQuestionXML> list, NetRequest.NetRequestCallback callback) {
        if (!CheckUtil.isEmpty(list)) {
            RequestInfo requestInfo = new RequestInfo(context, true, 1,
                    0, "exercise/logquestionup", "加载...", null, callback);
            JSONArray jarray = new JSONArray();
            JSONObject jsonobject = new JSONObject();
            JSONObject rootJsonObject = new JSONObject();
            try {

                for (int i = 0; i < list.size(); i++) {
                    // Only records belonging to the first record's student are kept, matching by
                    // compareTo as in the other uploads.
                    if (list.get(i).studentId.compareTo(list.get(0).studentId) == 0) {
                        JSONObject jdata = new JSONObject();
                        jdata.put("id", list.get(i).studentId);
                        jdata.put("bookId", list.get(i).bookId + "");
                        jdata.put("unitId", list.get(i).unitId + "");
                        jdata.put("courseId", list.get(i).courseId + "");
                        jdata.put("sentenceId", list.get(i).sentenceId + "");
                        jdata.put("questionId", list.get(i).id);
                        jdata.put("type", list.get(i).type);
                        // Score clamp as above: a score of -1 is sent as "0".
                        jdata.put("score", (list.get(i).score <= 0 ? 0 : list.get(i).score) + "");
                        jdata.put("record", list.get(i).record + "");
                        jdata.put("answer", list.get(i).chooseAnswer + "");
                        jdata.put("created", list.get(i).createTime + "");
                        // startTime carries the same createTime value as created, so both keys
                        // hold the same timestamp.
                        jdata.put("startTime", list.get(i).createTime + "");
                        if (!CheckUtil.isEmpty(list.get(i).recordmp3)) {
                            jdata.put("path", list.get(i).recordmp3);
                        }

                        jarray.put(jdata);
                    }

                }
                // Outer id is the first record's studentId, and the filtered entries go under
                // "list" inside "data".
                jsonobject.put("id", list.get(0).studentId);
                jsonobject.put("list", jarray);
                rootJsonObject.put("data", jsonobject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            requestInfo.putJson(rootJsonObject);
            requestInfo.isShowBar = false;
            NetRequest.getInstance().request(requestInfo);
        }
    }

    /**
     * 获取微信支付流水码
     *
     * @param activity   --访问Activity
     * @param bookId     --书籍ID
     * @param callback   --网络请求回调
     */
    public void getweichatpayseq(Activity activity, String bookId,
                                 NetRequest.NetRequestCallback callback) {
        // Sends the current user's id, bookId and applicationId with a payment-specific loading
        // text; isShowBar is true.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0, 0,
                "weichat/index", "支付...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = true;
        requestInfo.put("bookId", bookId);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }

    /**
     * 获取微信支付流水码
     *
     * @param activity   --访问Activity
     * @param bookId     --书籍ID
     * @param callback   --网络请求回调
     */
    public void getwxpaypayseq(Activity activity, String bookId,
                               NetRequest.NetRequestCallback callback) {
        // Same parameters and order of steps as getweichatpayseq, but sent to the
        // wxpaygaozhong/index path.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0, 0,
                "wxpaygaozhong/index", "支付...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = true;
        requestInfo.put("bookId", bookId);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }


    /**
     * 获取微信支付二维码地址
     *
     * @param activity   --访问Activity
     * @param bookId     --书籍ID
     * @param callback   --网络请求回调
     */
    public void getweichatpaysequrl(Activity activity, String bookId,
                                    NetRequest.NetRequestCallback callback) {
        // Sends the current user's id, bookId and applicationId to weichat/index with isShowBar
        // true.
        RequestInfo requestInfo = new RequestInfo(activity, true, 0, 0,
                "weichat/index", "支付...",
                Token.getInstance().getPubRequestInfo(), callback);
        requestInfo.put("id", Token.getInstance().userMsgModel.id);
        requestInfo.isShowBar = true;
        requestInfo.put("bookId", bookId);

        DebugConfig.initConfig();
        requestInfo.put("applicationId", DebugConfig.applicationId);
        NetRequest.getInstance().request(requestInfo);
    }


}
