/*
 * A Dialog subclass that only passes its context to the base constructor.
 */
package com.nordaza.code.widget;

import android.app.Dialog;
import android.content.Context;

public class ProgressDialog2 extends Dialog {

    public ProgressDialog2(Context context) {
        super(context);
    }
}
