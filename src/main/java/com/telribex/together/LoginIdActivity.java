/*
 * Lets the user sign in with an id and password, or sign out, and keeps the signed-in id in shared
 * preferences under "pref.id". onCreate chooses between two panels depending on whether that key
 * holds a non-empty value, then wires up the login, register and logout buttons. Login checks both
 * fields first, then posts them as JSON through the app's Volley queue. On success it stores the
 * id and login type and returns to MainActivity, while logout removes the same two keys. A
 * no-connection error offers a retry that restarts from IntroActivity.
 */
package com.telribex.together;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telribex.common.AppController;
import com.telribex.together.register.RegisterActivity;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginIdActivity extends SherlockActivity {
	
	private EditText etLoginUserId, etLoginUserPw;
	private LinearLayout lyLogin, lyRegistry, lyLogout;
	private LinearLayout lyLayoutLogin1, lyLayoutLogin2;
	private TextView tvServiceID;
	
	/**
	 * Holds "pref.id" and "pref.loginType". The login success path writes both keys and the logout
	 * success path removes both, so other screens read the signed-in state through them.
	 */
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	
	/**
	 * Shared activity registry. This screen adds itself in onCreate and removes itself in
	 * onDestroy, so the two calls must stay paired.
	 */
	private ActivityManager am = ActivityManager.getInstance();
	
	@Override
    public void onStart() {
            super.onStart();
    }

    @Override
    public void onStop() {
            super.onStop();
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_id);
		
		// 액션바 홈(Up) 버튼 노출 
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle("계정 로그인");
		
		// Must run before the visibility switch and the listeners below, because every view field
		// stays null until findViewById fills it here.
		setLayout();
		am.addActivity(this);
		
		// An absent or empty id (the default "") counts as signed out and shows the login form.
		// Any stored id hides the form and shows the second panel with that id and the logout
		// button.
		if(!perf.getValue("pref.id", "").equals("")) {
			lyLayoutLogin1.setVisibility(View.GONE);
			lyLayoutLogin2.setVisibility(View.VISIBLE);
			tvServiceID.setText(perf.getValue("pref.id", ""));
		} else {
			lyLayoutLogin1.setVisibility(View.VISIBLE);
			lyLayoutLogin2.setVisibility(View.GONE);
		}
		
		lyLogout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = "http://api.example/api/toon.world.api.new.php"+"?flag=logout";
				JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.GET,
						url, null,
						logoutReqSuccessListener(),
						logoutReqErrorListener());
				// The request is queued under the tag "Logout_Req", and its outcome arrives on
				// logoutReqSuccessListener or logoutReqErrorListener.
				AppController.getInstance().addToRequestQueue(myReq, "Logout_Req");
			}
		});
		
		lyRegistry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(LoginIdActivity.this, RegisterActivity.class);
				// SINGLE_TOP with CLEAR_TOP reuses a RegisterActivity already in the task and
				// drops the activities above it, instead of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
		
		lyLogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// login process
				if(checkLoginValidate()) {
					
					// The id and password travel in the body of a POST over https, never in the URL.
					String url = "https://api.example/api/toon.world.api.new.php"+"?flag=id_login";
					// The body carries "mb_id" and "mb_password" exactly as typed, without
					// trimming.
					JSONObject params = new JSONObject();
					try {
						params.put("mb_id", etLoginUserId.getText().toString()).put("mb_password", etLoginUserPw.getText().toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST,
							url, params,
							loginReqSuccessListener(),
							loginReqErrorListener());
					// Queued under "Login_Req". The response is handled by
					// loginReqSuccessListener, and transport failures by loginReqErrorListener.
					AppController.getInstance().addToRequestQueue(myReq, "Login_Req");
					
				} 
				
			}
		});
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal comes after super.onDestroy, matching the addActivity call made in onCreate.
        am.removeActivity(this);
    }
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		// Inflates no menu, so the action bar shows only the Up arrow enabled in onCreate.
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		switch (id) {
		
		// The Up arrow reports android.R.id.home. Finishing returns to whatever lies below this
		// screen, and super is still called afterwards.
		case android.R.id.home :
                finish();
                break;
               
        default:
                break;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Judges the reply in two steps. A non-null "error" field shows its text in a dialog.
	 * Otherwise "status" must equal "success"; any other value, or a missing one (optString then
	 * gives ""), shows the check-your-id-and-password dialog.
	 */
	private Response.Listener<JSONObject> loginReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.isNull("error")) {
						if(response.optString("status").equals("success")) {
							// The id is read from the field when the response arrives, not when
							// the request was sent, so editing the field while the request is
							// pending changes what is stored.
							perf.put("pref.id", etLoginUserId.getText().toString());
							perf.put("pref.loginType", "id");
							Toast.makeText(getApplicationContext(), "로그인 되었습니다.", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(LoginIdActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							// Finishing after starting MainActivity with CLEAR_TOP keeps this
							// login screen out of the back stack.
							finish();
						} else {
							new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
						    .setTitleText("Error...")
						    .setContentText("아이디와 비밀번호를 확인해주세요.")
						    .show();
						}
					} else {
						new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
					    .setTitleText("Error...")
					    .setContentText(response.getString("error"))
					    .show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * A NoConnectionError gets a dialog whose reconnect button closes this screen and restarts
	 * from IntroActivity. Any other VolleyError shows error.getMessage() as the dialog text.
	 */
	private Response.ErrorListener loginReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error instanceof NoConnectionError) {
					new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
				    .setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
				    .setConfirmText("재접속")
				    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				        @Override
				        public void onClick(SweetAlertDialog sDialog) {
				            sDialog.cancel();
				            finish();
				            // 재접속 시도
				            Intent intent = new Intent(LoginIdActivity.this, IntroActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
				        }
				    })
				    .show();
				} else {
					new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
				    .setTitleText("Error...")
				    .setContentText(error.getMessage())
				    .show();
				}
			}
		};
	}
	
	/**
	 * Unlike the login listener, this uses getString("status"), so a reply with no "status" throws
	 * into the catch and only prints a stack trace. A status other than "success" does nothing
	 * visible.
	 */
	private Response.Listener<JSONObject> logoutReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if(response.isNull("error")) {
						if(response.getString("status").equals("success")) {
							// With both keys gone, the next onCreate of this screen treats the
							// user as signed out and shows the login form.
							perf.remove("pref.id");
							perf.remove("pref.loginType");
							Toast.makeText(getApplicationContext(), "로그아웃하였습니다.", Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(LoginIdActivity.this, MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							finish();
						}
					} else {
						new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
					    .setTitleText("Error...")
					    .setContentText(response.getString("error"))
					    .show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Same handling as loginReqErrorListener: no connection offers a restart through
	 * IntroActivity, and other errors show their message.
	 */
	private Response.ErrorListener logoutReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if(error instanceof NoConnectionError) {
					new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
				    .setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
				    .setConfirmText("재접속")
				    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				        @Override
				        public void onClick(SweetAlertDialog sDialog) {
				            sDialog.cancel();
				            finish();
				            // 재접속 시도
				            Intent intent = new Intent(LoginIdActivity.this, IntroActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
				        }
				    })
				    .show();
				} else {
					new SweetAlertDialog(LoginIdActivity.this, SweetAlertDialog.ERROR_TYPE)
				    .setTitleText("Error...")
				    .setContentText(error.getMessage())
				    .show();
				}
			}
		};
	}

	/**
	 * Checks the id before the password and reports only the first field that fails. Returning
	 * false stops the click handler before any request is built.
	 */
	private boolean checkLoginValidate() {
		if (!ApplicationManageUtil.isTextInputted(etLoginUserId.getText().toString())) {
			new SweetAlertDialog(this).setTitleText("아이디를 입력해 주세요.").show();
			return false;
		} else if (!ApplicationManageUtil.isTextInputted(etLoginUserPw.getText().toString())) {
			new SweetAlertDialog(this).setTitleText("비밀번호를 입력해 주세요.").show();
			return false;
		}
		return true;
	}
	
	/**
	 * 레이아웃 구성요소 초기화
	 */
	private void setLayout() {
		etLoginUserId = (EditText) findViewById(R.id.et_login_user_id);
		etLoginUserPw = (EditText) findViewById(R.id.et_login_user_pw);
		lyLogin = (LinearLayout) findViewById(R.id.ly_login);
		lyRegistry = (LinearLayout) findViewById(R.id.ly_registry);
		
		lyLogout = (LinearLayout) findViewById(R.id.ly_logout);
		lyLayoutLogin1 = (LinearLayout) findViewById(R.id.ly_login1);
		lyLayoutLogin2 = (LinearLayout) findViewById(R.id.ly_login2);
		
		tvServiceID = (TextView) findViewById(R.id.tv_service_id);
	}
	
}
