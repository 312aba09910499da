/*
 * Caps the length of an EditText's text. onTextChanged records where the latest edit ended.
 * afterTextChanged uses that position to trim any excess out of the text just typed or pasted,
 * then shows a toast and asks the optional layout to re-lay out.
 */
package com.pellenia.tool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

/**
 * 发帖正文的字数限制：超过maxLen时删去多出的刚输入部分并提示。
 * layout为发帖页的匿名栏(anony_layout)，正文长度变化后让它重新布局。
 */
public class MaxLengthWatcher implements TextWatcher {

	private int maxLen;
	private EditText editText;
	private Context context;
	private LinearLayout layout;
	/**
	 * Index just past the chars inserted by the latest edit (start + count). afterTextChanged
	 * reads it, so it must come from the same edit.
	 */
	private int mInsertEnd;

	public MaxLengthWatcher(int maxLen, EditText editText, Context context, LinearLayout layout) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.context = context;
		this.layout = layout;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		mInsertEnd = start + count;
	}

	@Override
	public void afterTextChanged(Editable s) {
		int over = s.length() - maxLen;
		if (over > 0) {
			// 删去刚输入内容中超出的部分(不拆开表情的代理对)，光标停在删除处
			int end = Math.min(Math.max(mInsertEnd, over), s.length());
			int from = end - over;
			if (from > 0 && Character.isHighSurrogate(s.charAt(from - 1))) {
				from--;
			}
			s.delete(from, end);
			editText.setSelection(from);
			Toast.makeText(context, "最多输入" + maxLen + "个字", Toast.LENGTH_SHORT).show();
		}
		if (layout != null) {
			layout.requestLayout();
		}
	}
}
