/*
 * Holds one webtoon in a user's list as nine strings set by the constructor and read back by
 * getters. The title argument is exposed as getMainTitle. Counts and dates such as totalCnt,
 * lastRead and lastDate stay unparsed text.
 */
package com.telribex.together.model;

public class MyWebToonEntry {
	private String mUdx, mMainTitle, mThumbnailUrl, mPublisher, mLastDate, mTotalCnt, mLastRead, mType, mTargetUrl;

	public MyWebToonEntry(String udx, String title, String thumbnailUrl, String publisher, String lastDate, String totalCnt, String lastRead, String type,
			String targetUrl) {
		mUdx = udx;
		mMainTitle = title;
		mThumbnailUrl = thumbnailUrl;
		mPublisher = publisher;
		mLastDate = lastDate;
		mTotalCnt = totalCnt;
		mLastRead = lastRead;
		mType = type;
		mTargetUrl = targetUrl;
	}

	public String getUdx() {
		return mUdx;
	}

	public String getMainTitle() {
		return mMainTitle;
	}

	public String getType() {
		return mType;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getPublisher() {
		return mPublisher;
	}

	public String getLastDate() {
		return mLastDate;
	}

	public String getTotalCnt() {
		return mTotalCnt;
	}

	public String getLastRead() {
		return mLastRead;
	}
}
