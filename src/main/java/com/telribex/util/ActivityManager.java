/*
 * Process-wide list of activities that registered themselves, so they can all be finished at once.
 */
package com.telribex.util;

import android.app.Activity;

import java.util.ArrayList;

/**
 * 열려 있는 Activity 목록 관리 (Singleton)
 */
public class ActivityManager {
	private static ActivityManager instance = null;
	private ArrayList<Activity> activityList = new ArrayList<Activity>();

	public static ActivityManager getInstance() {
		if (instance == null) {
			instance = new ActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/**
	 * 열려 있는 모든 Activity 종료
	 */
	public void finishAllActivity() {
		// Loops over a copy, so removeActivity calls made while activities finish cannot break the
		// iteration; the list is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
