package com.nordaza.code.base;

import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ToastUtil;

import java.io.Serializable;

/** Response envelope {code, msg, data}: code 200 means success. Subclasses add data and their own fields. */
public class BaseModel implements Serializable {

    public int code;
    public String msg;

    public boolean CheckCode() {
        return code == 200;
    }

    /** Like CheckCode, and toasts the server's msg when the check fails. */
    public boolean CheckCodeMsg() {
        if (!CheckCode() && !CheckUtil.isEmpty(msg)) {
            ToastUtil.toast(msg);
        }
        return CheckCode();
    }
}
