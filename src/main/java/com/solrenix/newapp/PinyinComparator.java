/*
 * Orders entries by their sort letters with plain string comparison, always putting "#" after
 * every other letter.
 */
package com.solrenix.newapp;

import java.util.Comparator;

/**
 * 按拼音首字母排序，"#" 排在最后
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		}
		// Neither side is "#" here, so ordinary lexical order applies.
		return o1.getSortLetters().compareTo(o2.getSortLetters());
	}
}
