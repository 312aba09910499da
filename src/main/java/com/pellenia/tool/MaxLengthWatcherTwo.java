/*
 * Same trimming and toast as MaxLengthWatcher, with no layout to refresh.
 */
package com.pellenia.tool;

import android.content.Context;
import android.widget.EditText;

/**
 * 评论内容的字数限制：超过maxLen时删去多出的刚输入部分并提示。
 */
public class MaxLengthWatcherTwo extends MaxLengthWatcher {

	public MaxLengthWatcherTwo(int maxLen, EditText editText, Context context) {
		super(maxLen, editText, context, null);
	}
}
