package com.pellenia.tool;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 评论内容的字数限制：超过maxLen时删去多出的刚输入部分并提示。
 */
public class MaxLengthWatcherTwo implements TextWatcher {

	private int maxLen;
	private EditText editText;
	private Context context;
	private int mInsertEnd;

	public MaxLengthWatcherTwo(int maxLen, EditText editText, Context context) {
		this.maxLen = maxLen;
		this.editText = editText;
		this.context = context;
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
	}
}
