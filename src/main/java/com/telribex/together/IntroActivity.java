/*
 * Runs the startup sequence: it keeps optional udx and type extras, requests a version and
 * configuration record, stores the configuration in preferences, may offer a store update, then
 * logs in and opens MainActivity with those extras. The steps chain through Volley callbacks,
 * versionCheck leading to login and login to MainActivity, and every failure, whether a network
 * error, a parse error or a login that does not report success, ends in ErrorCheck. ErrorCheck
 * either offers a reconnect that restarts from the version check, or shows a maintenance notice
 * whose button closes the activity.
 */
package com.telribex.together;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telribex.common.AppController;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.NetworkHelper;
import com.telribex.util.SharedPreferencesHelper;

import org.json.JSONArray;
import org.json.JSONObject;

public class IntroActivity extends Activity {
	/**
	 * Set in onCreate and passed to the version and network helpers.
	 */
	Context context;
	private SweetAlertDialog.OnSweetClickListener retryConnectClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismissWithAnimation();
            bStartThread = false;
            StartProcess();
        }
    };
    /**
     * Opens the store entry for the package name the server returned and closes this screen, so
     * login is skipped on this path.
     */
    private SweetAlertDialog.OnSweetClickListener updateClickListener = new SweetAlertDialog.OnSweetClickListener() {
        @Override
        public void onClick(SweetAlertDialog sDialog) {
            sDialog.dismissWithAnimation();
            
            Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
            marketLaunch.setData(Uri.parse("market://details?id=" + appPackageName));
            
            startActivity(marketLaunch);
            finish();
        }
    };
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	boolean bStartThread = false;
	/**
	 * Empty unless the launch intent carries extras; Bundle.getString yields null when a key is
	 * absent, which is why login checks for both null and empty.
	 */
	private String	udx		= "";
	private String	type	= "";
	private String appVersion = "";
	private String appPackageName = "";

	@Override
	protected void onResume() {
		super.onResume();	
	}

	@Override
	protected void onPause() {	
		super.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.activity_intro);

		context = this;

		if (getIntent().getExtras() != null) {
			Intent intent = getIntent();
			udx		= intent.getExtras().getString("udx");
			type	= intent.getExtras().getString("type");
		}
		
		versionCheck();
	}

	private void versionCheck() {
		String url = "http://intro-api.example/api/toon.world.api.new.php?flag=ver";
		
		JsonArrayRequest myReq = new JsonArrayRequest(url, versionReqSuccessListener(), versionReqErrorListener());
		
		AppController.getInstance().addToRequestQueue(myReq, "version_Req");
	}
	
	private Response.Listener<JSONArray> versionReqSuccessListener() {
		return new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				try {
					// Only the first object of the returned array is read; a missing key throws
					// and falls to ErrorCheck through the catch below.
					appVersion = response.getJSONObject(0).getString("version");
					appPackageName = response.getJSONObject(0).getString("package");
					// Dots are removed and the rest read as an integer: "1.2.3" becomes 123,
					// compared with the installed code from ApplicationManageUtil; a version with
					// other characters throws NumberFormatException, which the catch routes to
					// ErrorCheck.
					int serverVersion = Integer.valueOf(appVersion.replace(".", ""));
					int currentVersion = ApplicationManageUtil.getAppVersion(context);

					String config_start = response.getJSONObject(0).getString("start_pop");
					String config_start_url = response.getJSONObject(0).getString("start_pop_url");
					String config_end = response.getJSONObject(0).getString("end_pop");
					String config_native_first = response.getJSONObject(0).getString("native_first");
					String config_native_ad1 = response.getJSONObject(0).getString("ad1");
					String config_native_ad2 = response.getJSONObject(0).getString("ad2");
					String config_native_ad3 = response.getJSONObject(0).getString("ad3");
					String config_native_ad4 = response.getJSONObject(0).getString("ad4");
					String config_native_ad5 = response.getJSONObject(0).getString("ad5");
					int config_popup_cnt = response.getJSONObject(0).getInt("popup_count");

					// Configuration is saved before the version decision, so it is stored whether
					// the user updates, postpones, or the versions match.
					perf.put("pref.config_start_popup", config_start);
					perf.put("pref.config_start_popup_url", config_start_url);
					perf.put("pref.config_end_popup", config_end);
					perf.put("pref.config_popup_count", config_popup_cnt);
					
					perf.put("pref.config_native_first", config_native_first);
					perf.put("pref.config_native_ad1", config_native_ad1);
					perf.put("pref.config_native_ad2", config_native_ad2);
					perf.put("pref.config_native_ad3", config_native_ad3);
					perf.put("pref.config_native_ad4", config_native_ad4);
					perf.put("pref.config_native_ad5", config_native_ad5);
					
					perf.put("pref.appPackageName", appPackageName);
					perf.put("pref.appVerCode", currentVersion);
					
					// These three counters are reset to 0 on every successful version check.
					perf.put("pref.detail_ad_view", 0);
					perf.put("pref.first_view_lezhin", 0);
					perf.put("pref.first_view_zzamtoon", 0);
					
					// Only a strictly higher server version prompts; an equal or lower one goes
					// straight to login.
					if(serverVersion > currentVersion) {
						new SweetAlertDialog(IntroActivity.this, SweetAlertDialog.WARNING_TYPE)
				        .setTitleText("업데이트")
				        .setContentText("최신 버전이 아닙니다.\n 지금 업데이트 하시겠습니까?")
				        .setConfirmText("업데이트")
				        .setConfirmClickListener(updateClickListener)
				        .setCancelText("다음에").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
			                @Override
			                public void onClick(SweetAlertDialog sDialog) {
			                    sDialog.cancel();
			                    login();
			                }
			            })
				        .show();
					} else {
						login();
					}
				} catch (Exception e) {
					e.printStackTrace();
					ErrorCheck();
				}
			}
		};
	}
	
	private Response.ErrorListener versionReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorCheck();
			}
		};
	}
	
	private void login() {
		// The stored login id and push key are URL-encoded and default to empty strings when not
		// saved.
		String url = "http://intro-api.example/api/toon.world.api.new.php?flag=login&deviceid=" + ApplicationManageUtil.getDeviceId() + "&devicever=" + ApplicationManageUtil.getAppVersionName() + "&loginid=" + Uri.encode(perf.getValue("pref.id", "")) + "&regid=" + Uri.encode(perf.getValue("pref.pushkey", ""));
		
		JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET, url, null, loginReqSuccessListener(), loginReqErrorListener());
		
		AppController.getInstance().addToRequestQueue(myReq, "autoLogin_Req");
	}
	
	private Response.Listener<JSONObject> loginReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// isNull is true both when error is absent and when it is JSON null, so either
					// counts as no error; status must then equal success exactly.
					if( response.isNull("error") ) {
						if( response.getString("status").equals("success") ) {
							perf.put("pref.midx", response.getString("idx"));
							Intent intent = new Intent(IntroActivity.this, MainActivity.class);
							
							// Extras are forwarded only when non-null and non-empty.
							if( udx != null && udx.length() != 0 ) {
								intent.putExtra("udx", udx);
							}
							if( type != null && type.length() != 0 ) {
								intent.putExtra("type", type);
							}
							
							// If MainActivity already runs in this task, activities above it are
							// cleared and the existing instance receives the intent instead of a
							// new one being created.
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							finish();
							// Returning skips the ErrorCheck call below.
							return;
						}
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An error, another status or an unreadable answer: the same dialogs as a failed request.
				ErrorCheck();
			}
		};
	}
	
	private Response.ErrorListener loginReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ErrorCheck();
			}
		};
	}

	/**
	 * Retry entry point used by the reconnect dialog; it restarts from the version check and
	 * always returns true.
	 */
	private boolean StartProcess(){
		versionCheck();
		
		return true;
	}

	private void ErrorCheck(){
		// The helper is initialised with this context on every call before its shared instance is
		// asked about connectivity.
		NetworkHelper.InitNetworkStater(context);

		if (!NetworkHelper.getInstance().isNetworkConnected()) {
			// Dialogs are skipped once the activity is finishing, since a dialog cannot be shown
			// for a window that is going away.
			if (!isFinishing()) {			
				new SweetAlertDialog(IntroActivity.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
				.setConfirmText("재접속")
				.setConfirmClickListener(retryConnectClickListener)
				.setCancelText("종료").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
		                @Override
		                public void onClick(SweetAlertDialog sDialog) {
		                    sDialog.cancel();
		                    finish();
		                }
		            })
				.show();
			}
		} else {
			// Connected but still failing is treated as server maintenance; its only button closes
			// the activity.
			if (!isFinishing()) {
				new SweetAlertDialog(IntroActivity.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText("서버 점검중입니다.")
				.setContentText("현재는 서버 점검중입니다. 더 안정적인 서비스를 위해서 잠시후 다시 접속해주시기 바랍니다.")
				.setConfirmText("확인")
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.cancel();
						finish();
					}
				})
				.show();
			}
		}
	}
}
