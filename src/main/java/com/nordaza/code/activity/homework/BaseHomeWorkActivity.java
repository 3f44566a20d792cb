/*
 * Abstract base for question screens; its afterCreate only defers to BaseActivity.
 */
package com.nordaza.code.activity.homework;

import com.nordaza.code.base.BaseActivity;

/**
 * 用于做题界面的activity基类
 */
public abstract class BaseHomeWorkActivity extends BaseActivity {

	@Override
	protected void afterCreate() {
		super.afterCreate();
	}
	
}
