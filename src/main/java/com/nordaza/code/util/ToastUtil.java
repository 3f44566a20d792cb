/*
 * Shows a short toast on the application instance; call it from a thread with a Looper, such as
 * the main thread.
 */
package com.nordaza.code.util;

import android.widget.Toast;

import com.nordaza.code.base.KutingshuoLibrary;

public class ToastUtil {

    public static void toast(String msg) {
        Toast.makeText(KutingshuoLibrary.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
