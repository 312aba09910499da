/*
 * Plain mutable holder for one tag. All fields default to 0, false and null until their setters
 * are called.
 */
package com.pellenia.view;

/**
 * 标签数据：编号、标题和是否选中。
 */
public class Tag {

	private int id;
	private boolean checked;
	private String title;

	public Tag() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
