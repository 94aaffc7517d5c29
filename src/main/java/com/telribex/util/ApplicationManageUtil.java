package com.telribex.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.telribex.common.AppController;

import java.io.IOException;

/**
 * 앱 정보(버전, 기기 ID), 광고 노출 여부, GCM 등록, 뒤로가기 종료 처리
 */
public class ApplicationManageUtil {

	// GCM 발신자 ID
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * @return 설치된 앱의 versionCode
	 */
	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return 설치된 앱의 versionName
	 */
	public static String getAppVersionName() {
		Context context = AppController.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * @return 기기 고유 ID (ANDROID_ID)
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(AppController.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * @return 공백이 아닌 글자가 하나라도 있으면 true
	 */
	public static boolean isTextInputted(String text) {
		return text != null && text.trim().length() > 0;
	}

	/**
	 * pref.no_ad_time 이 아직 지나지 않았으면 광고를 보여주지 않는다.
	 */
	public static boolean AccessNativeAD() {
		return SharedPreferencesHelper.getInstance().getValue(SharedPreferencesHelper.NO_AD_TIME, -1l) <= System.currentTimeMillis();
	}

	/**
	 * GCM 등록을 백그라운드에서 하고, 받은 등록 ID 를 pref.pushkey 에 저장한다.
	 */
	public static void registerInBackground(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String regid = GoogleCloudMessaging.getInstance(context).register(SENDER_ID);
					SharedPreferencesHelper.getInstance().put(SharedPreferencesHelper.GCM_REGI_KEY, regid);
				} catch (IOException ex) {
					DebugLogger.e("ApplicationManageUtil", "GCM register error : " + ex.getMessage());
				}
			}
		}).start();
	}

	/**
	 * 뒤로가기를 2초 안에 두 번 누르면 종료
	 */
	public static class BackPressCloseHandler {
		private long backKeyPressedTime = 0;
		private Toast toast;
		private Activity activity;

		public BackPressCloseHandler(Activity context) {
			this.activity = context;
		}

		public void onBackPressed() {
			if (System.currentTimeMillis() > backKeyPressedTime + 2000) {
				backKeyPressedTime = System.currentTimeMillis();
				toast = Toast.makeText(activity, "'뒤로' 버튼을 한번 더 누르시면 종료됩니다.", Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			activity.finish();
			toast.cancel();
		}
	}
}
