package com.telribex.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.telribex.together.AdWebviewActivity;
import com.telribex.together.DetailViewActivity;

/**
 * 목록 행 클릭: t_ad 종류에 따라 웹뷰("U"), 마켓("M"), 그 외에는 웹툰 보기 화면을 연다.
 */
public class BaseOnClickListner implements View.OnClickListener {
	private Context mContext;
	private String type, title, udx, targetUrl;

	public BaseOnClickListner(Context context, View view, String type, String title, String udx, String targetUrl) {
		this.mContext = context;
		this.type = type;
		this.title = title;
		this.udx = udx;
		this.targetUrl = targetUrl;
	}

	@Override
	public void onClick(View v) {
		// "U" opens targetUrl in the web view, and "M" treats targetUrl as a store package id.
		// Anything else opens the detail screen for udx.
		switch (type) {
			case "U":
				Intent intent = new Intent(mContext, AdWebviewActivity.class);
				intent.putExtra("targetUrl", targetUrl);
				intent.putExtra("title", title);
				intent.putExtra("udx", udx);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// mContext is the activity passed in at construction, so no NEW_TASK flag is needed.
				mContext.startActivity(intent);
				break;
			case "M":
				Intent intentAd = new Intent(Intent.ACTION_VIEW);
				// If no app handles the market scheme, startActivity throws ActivityNotFoundException.
				intentAd.setData(Uri.parse("market://details?id=" + targetUrl));
				mContext.startActivity(intentAd);
				break;
			default:
				Intent intentDetail = new Intent(mContext, DetailViewActivity.class);
				intentDetail.putExtra("udx", udx);
				intentDetail.putExtra("title", title);
				intentDetail.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mContext.startActivity(intentDetail);
				break;
		}
	}
}
