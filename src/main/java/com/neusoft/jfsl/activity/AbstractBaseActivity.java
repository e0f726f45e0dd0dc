package com.neusoft.jfsl.activity;

import android.app.Activity;

/**
 * HomeActivity和ServiceShareActivity的基类。onCreate不设置任何内容，
 * 子类在super.onCreate之后仍可调用requestWindowFeature。
 */
public abstract class AbstractBaseActivity extends Activity {
}
