/*
 * Holds one photo-source entry: a title, an icon and an intent.
 */
package com.solrenix.newapp;

import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * 选择照片组件中数据包装类
 * 
 */
public class CropOption {
    public CharSequence title;
    public Drawable icon;
    public Intent appIntent;
}
