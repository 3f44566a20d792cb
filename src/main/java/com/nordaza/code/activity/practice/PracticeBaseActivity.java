package com.nordaza.code.activity.practice;

import com.nordaza.code.base.BaseActivity;

/** Base of the practice screens: the question being answered. */
public abstract class PracticeBaseActivity extends BaseActivity {

    /** Index into PracticeModel.practiceSentenceXMLs. */
    public static int currentSentenceIndex = 0;
    /** Index into that sentence's getPracticeQuestionXMLs(). */
    public static int currentQuestionIndex = 0;
}
