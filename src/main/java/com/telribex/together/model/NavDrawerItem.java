/*
 * Holds one drawer row; the constructor chosen decides whether the row shows a push checkbox, a
 * counter text or neither.
 */
package com.telribex.together.model;

/**
 * 네비게이션 드로어 한 줄: 제목, (푸시 행) 푸시 체크 상태, (버전 행) 버전 글자
 */
public class NavDrawerItem {
	private String title;
	private boolean pushVisible = false;
	private boolean pushChecked = false;
	private boolean counterVisible = false;
	private String count = "";

	public NavDrawerItem(String title) {
		this.title = title;
	}

	/**
	 * Push row: the checkbox is always visible and starts in the given state.
	 */
	public NavDrawerItem(String title, boolean pushChecked) {
		this.title = title;
		this.pushVisible = true;
		this.pushChecked = pushChecked;
	}

	/**
	 * Counter row, whose visibility the caller chooses; the push checkbox stays hidden.
	 */
	public NavDrawerItem(String title, boolean isCounterVisible, String count) {
		this.title = title;
		this.counterVisible = isCounterVisible;
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public boolean isPushVisible() {
		return pushVisible;
	}

	public boolean isPushChecked() {
		return pushChecked;
	}

	public boolean isCounterVisible() {
		return counterVisible;
	}

	public String getCount() {
		return count;
	}
}
