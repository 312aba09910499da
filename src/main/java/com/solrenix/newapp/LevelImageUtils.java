/*
 * Maps a member level, given as numeric text, to a badge drawable id; text that does not parse
 * counts as level 0.
 */
package com.solrenix.newapp;

public class LevelImageUtils {
	/**
	 * Levels 1 to 5 give level3, 6 gives level4info and 7 gives level5info; 0 or any other value
	 * falls back to level1, so "8" yields level1.
	 */
	public static int getLevelDrawableId(String level) {
		int resId = R.drawable.level1;
		int imLevel = 0;
		try {
			imLevel = Integer.valueOf(level);
		} catch (Exception e) {

		}
		if (imLevel != 0) {
			if (imLevel >= 1 && imLevel < 6) {
				resId = R.drawable.level3;
			} else if (imLevel == 6) {
				resId = R.drawable.level4info;
			} else if (imLevel == 7) {
				resId = R.drawable.level5info;
			}
		}

		return resId;
	}
	public static int getLevelDrawable(int act ,String level) {
		int resId = R.drawable.level1;
		int imLevel = 0;
		try {
			imLevel = Integer.valueOf(level);
		} catch (Exception e) {

		}
		if (act == 1) {
			if (imLevel != 0) {
				if (imLevel >= 1 && imLevel < 6) {
					resId = R.drawable.level3;
				} else if (imLevel == 6) {
					resId = R.drawable.level4info;
				} else if (imLevel == 7) {
					resId = R.drawable.level5info;
				}
			}
		}else {
			// With act other than 1 the doubled set is used, but values outside 0 to 7 still keep
			// the level1 default.
			if (imLevel == 0) {
				resId = R.drawable.level11;
				} else if (imLevel >= 1 && imLevel < 6) {
				resId = R.drawable.level33;
				} else if (imLevel == 6) {
				resId = R.drawable.level44info;
			} else if (imLevel == 7) {
				resId = R.drawable.level55info;
			}
		
		}

		return resId;
	}
	
	
}
