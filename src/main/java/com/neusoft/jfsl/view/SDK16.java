package com.neusoft.jfsl.view;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    /**
     * Calls View.postOnAnimation, available from API 16, from a class targeted at Jelly Bean.
     */
    public static void postOnAnimation(View v, Runnable r) {
        v.postOnAnimation(r); 
    }
}
