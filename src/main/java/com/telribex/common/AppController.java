/*
 * Application subclass that stores itself as a static instance in onCreate and lazily builds one
 * shared Volley RequestQueue and one cached Tracker per TrackerName. getInstance() returns null
 * until onCreate has run.
 */
package com.telribex.common;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * 앱 전체에서 하나의 Volley RequestQueue 와 통계 Tracker 를 관리하는 Application
 */
public class AppController extends Application {

	public static final String TAG = AppController.class.getSimpleName();

	private static AppController mInstance;
	private RequestQueue mRequestQueue;

	/**
	 * 통계 Tracker 종류
	 */
	public enum TrackerName {
		APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER,
	}

	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
	}

	public static synchronized AppController getInstance() {
		return mInstance;
	}

	public RequestQueue getRequestQueue() {
		// Built on first use from the application context, so the queue is not tied to any
		// activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		return mRequestQueue;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Null or empty tags fall back to TAG, so untagged requests share one tag that Volley can
		// cancel as a group.
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		getRequestQueue().add(req);
	}

	public synchronized Tracker getTracker(TrackerName trackerId) {
		// One tracker per enum value; the id passed is the package name, a dot and the enum name,
		// e.g. APP_TRACKER gives "<package>.APP_TRACKER".
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(getPackageName() + "." + trackerId.name()));
		}
		return mTrackers.get(trackerId);
	}
}
