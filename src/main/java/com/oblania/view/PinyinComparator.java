/*
 * Orders contacts by their sort letter. Equal letters tie and "#" sorts after every other letter.
 * The rest compare as strings, so "A" precedes "B".
 */
package com.oblania.view;

import java.util.Comparator;

import com.oblania.bean.UserSortModel;

/**
 * 按首字母排序：A-Z 在前，# 放最后。
 */
public class PinyinComparator implements Comparator<UserSortModel> {

	@Override
	public int compare(UserSortModel o1, UserSortModel o2) {
		if (o1.getSortLetters().equals(o2.getSortLetters())) {
			return 0;
		} else if (o1.getSortLetters().equals("#")) {
			return 1;
		} else if (o2.getSortLetters().equals("#")) {
			return -1;
		} else {
			return o1.getSortLetters().compareTo(o2.getSortLetters());
		}
	}
}
