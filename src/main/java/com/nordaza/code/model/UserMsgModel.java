/*
 * Holds the signed-in user and keeps it as JSON in preferences. putUserMsg saves the whole object
 * plus the id under a second key, the boolean constructor reads it back, and clearUserMsg blanks
 * both keys. The same class also serves as the response wrapper, with data holding the user.
 */
package com.nordaza.code.model;

import com.google.gson.Gson;
import com.nordaza.code.base.BaseModel;
import com.nordaza.code.util.PreferencesUtil;

import java.util.List;

/** The user record, and the wrapper of user/* responses ({data:{id,mobile,nickname,third_bind}}). */
public class UserMsgModel extends BaseModel {

    public UserMsgModel data;
    public String id = "";
    public String mobile = "";
    public String nickname = "";
    public List<ThirdBind> third_bind;

    public static class ThirdBind implements java.io.Serializable {
        public String id;
        public String name;
        public String source;
    }

    public UserMsgModel() {
    }

    /** load true: copies the user saved by putUserMsg (an empty user when none). */
    public UserMsgModel(boolean load) {
        // An empty stored string makes Gson return null, so before any save or after clearUserMsg
        // the fields keep their "" defaults and third_bind stays null.
        UserMsgModel saved = load ? new Gson().fromJson(PreferencesUtil.getPreferences("USER_MSG", ""), UserMsgModel.class) : null;
        if (saved != null) {
            id = saved.id;
            mobile = saved.mobile;
            nickname = saved.nickname;
            third_bind = saved.third_bind;
        }
    }

    public void putUserMsg() {
        PreferencesUtil.putPreferences("USER_MSG", new Gson().toJson(this));
        // The id is also stored alone under USER_ID_LOGIN, which clearUserMsg blanks together with
        // USER_MSG.
        PreferencesUtil.putPreferences("USER_ID_LOGIN", id);
    }

    public static void clearUserMsg() {
        PreferencesUtil.putPreferences("USER_MSG", "");
        PreferencesUtil.putPreferences("USER_ID_LOGIN", "");
    }

    public String getId() {
        return id;
    }

    public String getMobile() {
        return mobile;
    }

    public String getNickname() {
        return nickname;
    }
}
