/*
 * Callback receiving an integer state code and a string payload.
 */
package com.neusoft.jfsl.utils;

public interface OnStateListener {
    public void onState(int state, String data);
}
