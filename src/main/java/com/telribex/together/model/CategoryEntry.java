/*
 * Holds one category listing item as eight strings that the constructor fills in parameter order
 * and the getters return unchanged. No field is checked or converted, so null or empty values pass
 * through as given, and a count such as subs stays text.
 */
package com.telribex.together.model;

public class CategoryEntry {
	private String mUdx, mTitle, mThumbnailUrl, mAuthor, mPublisher, mType, mTargetUrl, mSubs;

	public CategoryEntry(String udx, String title, String thumbnailUrl, String author, String publisher, String type, String targetUrl, String subs) {
		mUdx = udx;
		mTitle = title;
		mThumbnailUrl = thumbnailUrl;
		mAuthor = author;
		mPublisher = publisher;
		mType = type;
		mTargetUrl = targetUrl;
		mSubs = subs;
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

}
