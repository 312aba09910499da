/*
 * Converts strings to lowercase pinyin initials one char at a time. ASCII passes through. Other
 * chars are encoded as GB2312, and a two-byte result is matched against ascending code ranges, one
 * range per initial letter. Chars that fall outside every range, or that do not encode to two
 * bytes, are returned unchanged.
 */
package com.solrenix.newapp;

import java.io.UnsupportedEncodingException;

/**
 * 汉字转拼音首字母：每个字转成小写的拼音首字母，英文字母和其他ASCII字符原样保留。
 * 只认GB2312一级汉字(按编码区间查首字母)，其余字符原样返回。
 */
public class CharacterParser {

	// GB2312一级汉字各首字母的起始编码，最后一个是一级汉字的结束
	private static final int[] CODES = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119,
			49062, 49324, 49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689,
			54481, 55290 };
	/**
	 * One entry fewer than CODES, so CODES[i + 1] is always the exclusive end of LETTERS[i]'s
	 * range.
	 */
	private static final char[] LETTERS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z' };

	private static CharacterParser characterParser;

	/**
	 * Lazy singleton with no locking. The object has no state, so a duplicate made under a race
	 * does no harm.
	 */
	public static CharacterParser getInstance() {
		if (characterParser == null) {
			characterParser = new CharacterParser();
		}
		return characterParser;
	}

	private CharacterParser() {
	}

	/**
	 * 如 "中国银行" → "zgyh"，"A店" → "Ad"
	 */
	public String getSelling(String chs) {
		StringBuilder buffer = new StringBuilder();
		for (int i = 0; i < chs.length(); i++) {
			buffer.append(getFirstLetter(chs.charAt(i)));
		}
		return buffer.toString();
	}

	private char getFirstLetter(char ch) {
		// ASCII is returned as is, so letters keep their case.
		if (ch < 128) {
			return ch;
		}
		try {
			byte[] bytes = String.valueOf(ch).getBytes("GB2312");
			if (bytes.length == 2) {
				// Combines the two bytes as unsigned values into one big-endian code.
				int code = (bytes[0] & 0xff) * 256 + (bytes[1] & 0xff);
				for (int i = 0; i < LETTERS.length; i++) {
					// A linear scan of half-open ranges. A code below the first start or at or
					// above the last one matches no letter.
					if (code >= CODES[i] && code < CODES[i + 1]) {
						return LETTERS[i];
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ch;
	}
}
