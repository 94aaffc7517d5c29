/*
 * Holds one daily listing item as ten strings that are set once in the constructor and read back
 * through getters. It matches the category item, with two more values, last and an icon. Nothing
 * is parsed or validated, so callers get back exactly what they passed in.
 */
package com.telribex.together.model;

public class DailyEntry {
	private String mUdx, mTitle, mThumbnailUrl, mAuthor, mPublisher, mType, mTargetUrl, mSubs, mLast, mIco;

	public DailyEntry(String udx, String title, String thumbnailUrl, String author, String publisher, String type, String targetUrl, String subs, String last,
			String tico) {
		mUdx = udx;
		mTitle = title;
		mThumbnailUrl = thumbnailUrl;
		mAuthor = author;
		mPublisher = publisher;
		mType = type;
		mTargetUrl = targetUrl;
		mSubs = subs;
		mLast = last;
		// The constructor parameter is named tico but is stored in mIco, which getIco returns.
		mIco = tico;
	}

	public String getUdx() {
		return mUdx;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getAuthor() {
		return mAuthor;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public String getType() {
		return mType;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public String getSubs() {
		return mSubs;
	}

	public String getLast() {
		return mLast;
	}

	public String getIco() {
		return mIco;
	}

}
