/*
 * Holds one entry of a reading list and can be built in two ways that fill different fields. The
 * first constructor sets the position values x and y and leaves the three last-item fields null.
 * The second sets the last title, URL and date and leaves x and y at 0. Getters return whichever
 * values were stored, so callers must know which constructor built the entry.
 */
package com.telribex.together.model;

public class MyEtcEntry {
	private String mUdx, mUrl, mMainTitle, mSubTitle, mReadDate, mLastTitle, mLastUrl, mLastDate;
	private int mX, mY;

	public MyEtcEntry(String udx, String url, String mainTitle, String subTitle, String readDate, int x, int y) {
		mUdx = udx;
		mUrl = url;
		mMainTitle = mainTitle;
		mSubTitle = subTitle;
		mReadDate = readDate;
		mX = x;
		mY = y;
	}

	/**
	 * Parameters are not in field order: url is the fifth argument and regdate fills mReadDate.
	 * For example, (u, s, st, ls, "a", "b", "r", "d") gives url a, lastUrl b, readDate r and
	 * lastDate d.
	 */
	public MyEtcEntry(String udx, String subject, String subtitle, String last_subject, String url, String last_url, String regdate, String lastdate) {
		mUdx = udx;
		mUrl = url;
		mMainTitle = subject;
		mSubTitle = subtitle;
		mReadDate = regdate;
		mLastTitle = last_subject;
		mLastUrl = last_url;
		mLastDate = lastdate;
	}

	public String getUdx() {
		return mUdx;
	}

	public String getMainTitle() {
		return mMainTitle;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getSubTitle() {
		return mSubTitle;
	}

	public String getReadDate() {
		return mReadDate;
	}

	public String getLastTitle() {
		return mLastTitle;
	}

	public String getLastUrl() {
		return mLastUrl;
	}

	public String getLastDate() {
		return mLastDate;
	}

	public int getX() {
		return mX;
	}

	public int getY() {
		return mY;
	}

}
