/*
 * Formats a numeric string with thousands separators, keeping any leading minus sign and
 * fractional part as they were.
 */
package com.solrenix.newapp;

/**
 * 数字加千分位逗号，如 "12000" → "12,000"
 */
public class AddCommaUtil {

	/**
	 * 整数部分每三位加一个逗号，保留符号和小数部分；不是数字的文字原样返回
	 */
	public static String addComma(String str) {
		if (str == null) {
			// Null gives an empty string, not null.
			return "";
		}
		// Trimmed copy: the result of a valid number has no surrounding spaces, while invalid
		// input is returned untrimmed.
		String num = str.trim();
		String sign = "";
		String decimal = "";
		if (num.startsWith("-")) {
			sign = "-";
			num = num.substring(1);
		}
		int dot = num.indexOf('.');
		if (dot >= 0) {
			decimal = num.substring(dot);
			num = num.substring(0, dot);
		}
		if (!num.matches("\\d+")) {
			return str;
		}
		StringBuilder sb = new StringBuilder(num);
		// Inserts from the right every third digit: "1234567" gets commas at index 4 then 1,
		// giving "1,234,567". Three digits or fewer get none.
		for (int i = sb.length() - 3; i > 0; i -= 3) {
			sb.insert(i, ',');
		}
		return sign + sb + decimal;
	}
}
