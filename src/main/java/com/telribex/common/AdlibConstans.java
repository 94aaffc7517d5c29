package com.telribex.common;

/**
 * Adlib 광고 설정값
 */
public class AdlibConstans {
	// Adlib 에서 발급받는 앱 키
	public static final String ADLIB_API_KEY = "YOUR_ADLIB_API_KEY";
}
