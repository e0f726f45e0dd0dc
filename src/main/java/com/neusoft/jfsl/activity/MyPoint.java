/*
 * Holds one drawable resource id in a public field, starting at R.drawable.other_page, with a
 * getter and setter.
 */
package com.neusoft.jfsl.activity;

import com.neusoft.jfsl.R;

public class MyPoint
{
    public int IV;
    
    public MyPoint()
    {
        IV = R.drawable.other_page;
    }
    
    public int getIV()
    {
        return IV;
    }
    
    public void setIV(int iV)
    {
        IV = iV;
    }
}
