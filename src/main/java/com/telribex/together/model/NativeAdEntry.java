package com.telribex.together.model;

/**
 * Holds the text and links of one native ad as seven strings set in the constructor and read
 * through getters. images is a single string rather than a list, and mode is stored without
 * checking, so callers must interpret both.
 */
public class NativeAdEntry {

	private String AdSubject;
	private String AdSubtitle;
	private String AdDescription;
	private String AdIcon;
	private String AdImages;
	private String AdMode;
	private String AdUrl;

	public NativeAdEntry(String subject, String subtitle, String description, String icon, String images, String mode, String url ) {
		AdSubject = subject;
		AdSubtitle = subtitle;
		AdDescription = description;
		AdIcon = icon;
		AdImages = images;
		AdMode = mode;
		AdUrl = url;
	}

	public String getAdSubject() {
		return AdSubject;
	}

	public String getAdSubtitle() {
		return AdSubtitle;
	}

	public String getAdDescription() {
		return AdDescription;
	}

	public String getAdIcon() {
		return AdIcon;
	}

	public String getAdImages() {
		return AdImages;
	}

	public String getAdMode() {
		return AdMode;
	}

	public String getAdUrl() {
		return AdUrl;
	}
}
