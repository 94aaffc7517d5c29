/*
 * Holds a title, thumbnail URL and target URL set once by the constructor and returned by getters.
 */
package com.telribex.together.model;

public class ServiceEntry {
	private String mTitle, mThumbnailUrl, mTargetUrl;

	public ServiceEntry(String title, String thumbnailUrl, String targetUrl) {
		mTitle = title;
		mThumbnailUrl = thumbnailUrl;
		mTargetUrl = targetUrl;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getTargetUrl() {
		return mTargetUrl;
	}

}
