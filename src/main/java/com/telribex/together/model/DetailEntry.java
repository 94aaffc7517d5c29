/*
 * Holds one detail record as ten strings that the constructor stores and the getters return.
 * Values that look numeric or date-like, such as hit, view, good, like, dateTime and freeDate, are
 * kept as text and never parsed. Callers must convert them and must handle null or malformed input
 * themselves.
 */
package com.telribex.together.model;

public class DetailEntry {
	private String mSubs, mGood, mLike, mUdx, mUrl, mTitle, mDateTime, mFreeDate, mHit, mView;

	public DetailEntry(String subs, String good, String like, String udx, String url, String title, String dateTime, String freeDate, String hit, String view) {
		mSubs = subs;
		mGood = good;
		mLike = like;
		mUdx = udx;
		mUrl = url;
		mTitle = title;
		mDateTime = dateTime;
		mFreeDate = freeDate;
		mHit = hit;
		mView = view;
	}

	public String getSubs() {
		return mSubs;
	}

	public String getGood() {
		return mGood;
	}

	public String getLike() {
		return mLike;
	}

	public String getUdx() {
		return mUdx;
	}

	public String getUrl() {
		return mUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getDateTime() {
		return mDateTime;
	}

	public String getFreeDate() {
		return mFreeDate;
	}

	public String getHit() {
		return mHit;
	}

	public String getView() {
		return mView;
	}

}
