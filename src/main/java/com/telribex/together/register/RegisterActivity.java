/*
 * Runs the sign-up screen as a two-step flow started from two clickable layouts. The id check
 * sends a GET request with the encoded id, and its reply sets dupUserIdFlag, which
 * checkJoinValidate requires before the join POST is sent. When the join reply reports success,
 * the id and password are written to preferences and read back as the body of a login POST, and
 * that request's success opens MainActivity. A missing connection during join or login offers a
 * retry that restarts from IntroActivity, while back and home both lead to LoginIdActivity.
 */
package com.telribex.together.register;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.NoConnectionError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telribex.common.AppController;
import com.telribex.together.IntroActivity;
import com.telribex.together.LoginIdActivity;
import com.telribex.together.MainActivity;
import com.telribex.together.R;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends SherlockActivity {
	
	private EditText etUserId, etUserPw, etUserPw2;
	private LinearLayout lyCheckId, lyRegister;
	
	/**
	 * Set only by the id-check reply: true when the server does not report success, false when it
	 * does. checkJoinValidate blocks the join while it is false, so the id check must have
	 * succeeded at least once.
	 */
	private boolean dupUserIdFlag = false;
	
	/**
	 * Receives the id, password and login type after a successful join; the follow-up login
	 * request reads the credentials back from here.
	 */
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	/**
	 * Shared instance that this screen adds itself to in onCreate and removes itself from in
	 * onDestroy.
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
        // The layout must be set before setLayout runs, because findViewById only finds views in
        // the content set here.
        setContentView(R.layout.activity_join);

        // actionbar setting
        ActionBar ab = getSupportActionBar();
        // getSupportActionBar may return null, so the title and up navigation are set only when a
        // bar exists.
        if (ab != null) {
            // Shows the up arrow without the home icon; pressing it arrives as android.R.id.home
            // in onOptionsItemSelected.
            ab.setDisplayHomeAsUpEnabled(true);
    		ab.setDisplayShowHomeEnabled(false);
        	ab.setTitle("회원가입");        	
		}
        
        // layout setting
        setLayout();
        
        // currentActivity setting
        am.addActivity(this);
        
        // The listeners are attached after setLayout has filled lyRegister and lyCheckId; in the
        // reverse order those fields would still be null here.
        lyRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is sent unless validation passes; on failure checkJoinValidate has
				// already shown the dialog for the first rule that failed.
				if (checkJoinValidate()) {
					// The id and password travel in the body of a POST over https, never in the URL.
					String url = "https://webtoon-api.example/api/toon.world.api.new.php?" + "flag=join";
					JSONObject params = new JSONObject();
					try {
						params.put("mb_id", etUserId.getText().toString()).put("mb_password", etUserPw.getText().toString());
					} catch (JSONException e) {
						// If put throws, the exception is only printed and the request below is
						// still sent with whatever fields were added.
						e.printStackTrace();
					}
					// Volley sends params as the JSON body and delivers the reply to the join
					// listeners on the main thread.
					JsonObjectRequest myReq = new JsonObjectRequest(Method.POST, url, params, joinReqSuccessListener(), joinReqErrorListener());
					// Goes through AppController's shared queue under the tag Join_Req, the same
					// tag the follow-up login request uses.
					AppController.getInstance().addToRequestQueue(myReq, "Join_Req");
				}
				
			}
		});
        
        lyCheckId.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops an empty id with a prompt; any non-empty text, including spaces only, is
				// sent for checking.
				if (!etUserId.getText().toString().equals("")) {
					// Uri.encode escapes the id so characters such as spaces or & cannot break the
					// query; for example, "a b&c" is sent as a%20b%26c.
					String url = "http://webtoon-api.example/api/toon.world.api.new.php?" + "flag=dup_id&mb_id=" + Uri.encode(etUserId.getText().toString());
					JsonObjectRequest myReq = new JsonObjectRequest(Method.GET, url, null, dupUserIdReqSuccessListener(), dupUserIdReqErrorListener());
					AppController.getInstance().addToRequestQueue(myReq, "dupUserId_Req");	
				} else {
					new SweetAlertDialog(RegisterActivity.this).setTitleText("아이디를 입력해 주세요.").show();
				}
			}
		});

    }
    
    @Override
    public void onBackPressed() {
    	// Default back handling finishes this screen first, and the redirect then still opens
    	// LoginIdActivity.
    	super.onBackPressed();
    	redirectLoginActivity();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Undoes the registration made in onCreate.
    	am.removeActivity(this);
    }

    /**
     * Returns true without inflating anything, so the bar shows no menu items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // not use options menu
        return true;
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
    	switch (id) {
		case android.R.id.home:
			redirectLoginActivity();
			break;

		default:
			break;
		}
		
		// Every item reaches super, including home after it has already redirected.
		return super.onOptionsItemSelected(item);
	}

    // dupUserId - response listener
    private Response.Listener<JSONObject> dupUserIdReqSuccessListener() {
    	return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					String msg;
					// A status of success is treated as the id being taken: the flag is cleared
					// and the field emptied so another id must be entered and checked. Any other
					// status marks the id as usable.
					if (response.getString("status").equals("success")) {
						msg = "사용할 수 없는 아이디입니다.";
						dupUserIdFlag = false;
						etUserId.setText(null);
					} else {
						msg = "사용할 수 있는 아이디입니다.";
						dupUserIdFlag = true;
					}
					
					new SweetAlertDialog(RegisterActivity.this).setTitleText(msg).show();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
    }
    
    // dupUserId - error listener
    private Response.ErrorListener dupUserIdReqErrorListener() {
    	return new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Every Volley error, including timeouts and server errors, gets the same
				// network-check message, and the flag is left unchanged.
				new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
				.setTitleText("Error")
				.setContentText(getResources().getString(R.string.dialog_msg_network_state_check)).show();		
			}
		};
    }

    // join - response listener
    private Response.Listener<JSONObject> joinReqSuccessListener() {
    	return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("status").equals("success")) {
						// Credentials are saved before the login request is built, because that
						// request reads them back from preferences rather than from the fields.
						perf.put("pref.id", etUserId.getText().toString());
						perf.put("pref.pw", etUserPw.getText().toString());
						perf.put("pref.loginType", "id");
						
						// 회원가입이 완료되었습니다. -> 로그인으로 처리
						String url = "https://webtoon-api.example/api/toon.world.api.new.php?" + "flag=id_login";
						// Posts the stored id and password with the same endpoint host. A
						// JSONException thrown while building the body lands in the catch below,
						// and the user then sees no dialog.
						JsonObjectRequest myReq = new JsonObjectRequest(Method.POST, url, new JSONObject().put("mb_id", perf.getValue("pref.id", "")).put("mb_password", perf.getValue("pref.pw", "")), loginReqSuccessListener(), loginReqErrorListener());
						AppController.getInstance().addToRequestQueue(myReq, "Join_Req");
					} else {
						// Shows the server's error field as given; optString avoids an exception
						// when the field is missing.
						new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error...").setContentText(response.optString("error")).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
    }
    
    // join - error listener
    private Response.ErrorListener joinReqErrorListener() {
    	return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// With no connection, the retry finishes this screen and restarts from
				// IntroActivity with CLEAR_TOP, so the entered form is lost. Other errors show
				// Volley's message, which may be null.
				if (error instanceof NoConnectionError) {
					new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check)).setConfirmText("재접속")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			            @Override
			            public void onClick(SweetAlertDialog sDialog) {
			                sDialog.cancel();
			                finish();
			        		Intent intent = new Intent(RegisterActivity.this, IntroActivity.class);
			        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        		startActivity(intent);
			            }
			        }).show();
				} else {
					new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error...").setContentText(error.getMessage())
							.show();
				}
			}
		};
    }
    
	// login - response listener
	private Response.Listener<JSONObject> loginReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				// Uses optString so a missing status counts as failure instead of throwing; only
				// an exact "success" continues.
				if (!"success".equals(response.optString("status"))) {
					new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error...").setContentText(response.optString("error")).show();
					return;
				}
				// Send to MainActivity
				Toast.makeText(getApplicationContext(), "회원가입이 완료되었습니다.", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and removes
				// the activities above it.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				// Finishing removes the sign-up screen, so back from MainActivity does not return
				// here.
				finish();
			}
		};
	}
	
	// login - error listener
	private Response.ErrorListener loginReqErrorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Handles errors the same way as the join error listener: a missing connection
				// offers a restart from IntroActivity, and any other error shows Volley's message.
				if (error instanceof NoConnectionError) {
					new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check)).setConfirmText("재접속")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
			            @Override
			            public void onClick(SweetAlertDialog sDialog) {
			                sDialog.cancel();
			                finish();
			        		Intent intent = new Intent(RegisterActivity.this, IntroActivity.class);
			        		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			        		startActivity(intent);
			            }
			        }).show();
				} else {
					new SweetAlertDialog(RegisterActivity.this, SweetAlertDialog.ERROR_TYPE).setTitleText("Error...").setContentText(error.getMessage())
							.show();
				}
			}
		};
	}
    
    private void redirectLoginActivity() {
        // Send to LoginActivity
        Intent intent = new Intent(this, LoginIdActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings back an existing LoginIdActivity instead of stacking a
        // new one, and finish then closes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }
    
    /**
     * Checks run in a fixed order and only the first failure is reported. For example, id abc,
     * password 1 and confirmation 2 stops at the mismatch message even if the id check was never
     * run.
     */
    private boolean checkJoinValidate() {
    	boolean isValid = false;
    	    	
		if (!ApplicationManageUtil.isTextInputted(etUserId.getText().toString())) {
			new SweetAlertDialog(RegisterActivity.this).setTitleText("아이디를 입력해 주세요.").show();
		} else if (!ApplicationManageUtil.isTextInputted(etUserPw.getText().toString())) {
			new SweetAlertDialog(RegisterActivity.this).setTitleText("비밀번호를 입력해 주세요.").show();			
		} else if (!etUserPw.getText().toString().equals(etUserPw2.getText().toString())) {
			new SweetAlertDialog(RegisterActivity.this).setTitleText("비밀번호를 확인해 주세요.").show();
		} else if (!dupUserIdFlag) {
			new SweetAlertDialog(RegisterActivity.this).setTitleText("아이디 중복체크를 해주시기 바랍니다.").show();
		} else {
			isValid = true;
		}
    	    	
    	return isValid;
    }
    
    /**
     * Must run before onCreate attaches the listeners; the casts assume these ids refer to
     * EditText and LinearLayout views in activity_join.
     */
    private void setLayout() {
    	etUserId = (EditText) findViewById(R.id.et_user_id);
    	etUserPw = (EditText) findViewById(R.id.et_user_pw);
    	etUserPw2 = (EditText) findViewById(R.id.et_user_pw_2);
    	
    	lyCheckId = (LinearLayout) findViewById(R.id.ly_check_id);
    	lyRegister = (LinearLayout) findViewById(R.id.ly_register);
    }
}
