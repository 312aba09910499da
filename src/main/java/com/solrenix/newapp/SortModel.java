/*
 * Plain data holder for one entry of an alphabetically grouped list: the display name, an ID, and
 * the initial letter the list is sorted and grouped by.
 */
package com.solrenix.newapp;

/**
 * 字母排序列表的一项：名称、ID(门店ID，银行为空)和拼音首字母
 */
public class SortModel {

	private String name;// 显示的名称
	private String ID;
	private String sortLetters;// 拼音首字母(大写)，非字母为 "#"

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
