package com.nordaza.code.base;

import android.support.v4.app.FragmentActivity;

/** Base of the screens that host support fragments. */
public abstract class LibraryBaseFragmentActivity extends FragmentActivity {
}
