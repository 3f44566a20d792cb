/*
 * Answer-sheet screen built on BaseHomeWorkActivity; both overrides only pass through to the
 * superclass.
 */
package com.nordaza.code.activity.homework;

import android.os.Bundle;

public class AnswerSheetActivity extends BaseHomeWorkActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void afterCreate() {
		super.afterCreate();
	}

}
