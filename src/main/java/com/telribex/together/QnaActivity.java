/*
 * Shows a Q&A board in a WebView, switching between a list page and a write page for the member
 * index stored under "pref.midx". The Write button hides itself and shows Update and List; List
 * reverses this. Update runs the page's fwrite_submit script, and the page can call back through
 * the "Android" bridge (callSubmit) to restore the list-mode buttons on the main thread. WebClient
 * keeps links on one host inside the view, sends all others to an external viewer, and shows a
 * progress dialog for each page load.
 */
package com.telribex.together;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telribex.util.ActivityManager;
import com.telribex.util.SharedPreferencesHelper;

public class QnaActivity extends Activity {

	private WebView wvQna;
	@SuppressLint("JavascriptInterface")
	private WebViewInterface mWebViewInterface;
	private LinearLayout lyQnaCancel, lyQnaWrite, lyQnaUpdate, lyQnaList;
	
	private ActivityManager am = ActivityManager.getInstance();
	
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	
    /**
     * Created during field initialisation on the main thread, so posted runnables run there.
     * Bridge methods are called on a WebView thread, so they must not touch views directly.
     */
    private final Handler handler = new Handler();
    
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qna);
		
		setLayout();
		
		am.addActivity(this);
		
		// Opens on the list page. With no stored midx, the parameter is sent with an empty value.
		qnaPage("http://api.example/api/toon.world.qna.list.php?midx="+perf.getValue("pref.midx", ""));
		
		lyQnaCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		lyQnaWrite.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Enters write mode, where Write is hidden and only Update and List can be pressed
				// until the page or the List button switches back.
				lyQnaWrite.setVisibility(View.GONE);
				lyQnaUpdate.setVisibility(View.VISIBLE);
				lyQnaList.setVisibility(View.VISIBLE);
				wvQna.loadUrl("http://api.example/api/toon.world.qna.write.new.php?midx="+perf.getValue("pref.midx", ""));
				wvQna.requestFocus();
			}
		});
		
		lyQnaUpdate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only asks the page to submit. The buttons return to list mode when the page
				// calls callSubmit, not here.
				wvQna.loadUrl("javascript:fwrite_submit();");
			}
		});
		
		lyQnaList.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lyQnaWrite.setVisibility(View.VISIBLE);
				lyQnaUpdate.setVisibility(View.GONE);
				lyQnaList.setVisibility(View.GONE);
				wvQna.loadUrl("http://api.example/api/toon.world.qna.list.php?midx="+perf.getValue("pref.midx", ""));
			}
		});
		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        am.removeActivity(this);
    }

	/**
	 * Clears any previous content, cache and history, sets up JavaScript, the bridge and both
	 * clients, then loads url. It is called once from onCreate, and later loadUrl calls reuse this
	 * setup.
	 */
	private void qnaPage(String url) {
		wvQna.clearView();
		wvQna.clearCache(true);
		wvQna.clearHistory();
		// WebView 설정
		// JavaScript 허용
		final Activity activity = this;
		WebSettings webSettings = wvQna.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setRenderPriority(RenderPriority.HIGH); 
		mWebViewInterface = new WebViewInterface(this, wvQna);
		// Page scripts reach the bridge as window.Android, and only its @JavascriptInterface
		// methods are callable.
		wvQna.addJavascriptInterface(mWebViewInterface, "Android");
		wvQna.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		wvQna.setWebViewClient(new WebClient());
		// 자바스크립트 alert를 다이얼로그로 표시
		wvQna.setWebChromeClient(new WebChromeClient() {
			// Returning true tells the WebView the alert is handled here. The page script stays
			// blocked until result.confirm(), which is why the dialog cannot be cancelled and
			// confirms on OK.
			public boolean onJsAlert(WebView view, String url,
					String message, final JsResult result) {
				new AlertDialog.Builder(activity)
					.setTitle("AlertDialog")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							}).setCancelable(false).create().show();
				return true;
			}
		});
		
		wvQna.loadUrl(url);
		wvQna.requestFocus();
	}
	
	// =====================================================================
	// WebView Javascript Interface 정의
	// =====================================================================
	public class WebViewInterface {
		private WebView mAppView;
		@SuppressWarnings("unused")
		private Activity mContext;
	
		public WebViewInterface(Activity activity, WebView view) {
			mAppView = view;
			mContext = activity;
		}
	
		@SuppressLint("JavascriptInterface")
		@JavascriptInterface
		public void callAndroid(final String message) {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
		
		@SuppressLint("JavascriptInterface")
		@JavascriptInterface
		public void callSubmit() {
			// Switches the buttons back to list mode, on the UI thread through handler.
			handler.post(new Runnable() {
                 public void run() {
                 	lyQnaWrite.setVisibility(View.VISIBLE);
     				lyQnaUpdate.setVisibility(View.GONE);
     				lyQnaList.setVisibility(View.GONE);
     				
                 }
            });
		}
	}
	
	class WebClient extends WebViewClient {
		/**
		 * At most one progress dialog is kept. Each page start dismisses the previous one before
		 * creating a new one, and a finished load or an error dismisses it.
		 */
		ProgressDialog pDialog;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the app's own pages load here, beside the "Android" bridge; others open outside.
			if (!"api.example".equals(Uri.parse(url).getHost())) {
				// A URL with no host, such as a bare fragment, makes getHost() return null, which
				// also fails the equals check and is sent out through ACTION_VIEW.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			// Same-host links are loaded here explicitly, and returning true stops the WebView
			// from also handling the original navigation.
			view.loadUrl(url);
			return true;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The null check covers the first load, when no dialog exists yet.
			if (pDialog != null && pDialog.isShowing()) 
				pDialog.dismiss();
			pDialog = new ProgressDialog(QnaActivity.this);
			pDialog.setMessage("Loading...");
			pDialog.show();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			// On a load error the dialog is only dismissed; the WebView's own error page stays as
			// it is.
			if (pDialog != null && pDialog.isShowing()) 
				pDialog.dismiss();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			if (pDialog != null && pDialog.isShowing()) 
				pDialog.dismiss();
		}
	}
	
	/**
	 * 레이아웃 구성요소 초기화
	 */
	private void setLayout() {
		wvQna = (WebView) findViewById(R.id.wv_qna);
		lyQnaCancel = (LinearLayout) findViewById(R.id.ly_qna_cancel);
		lyQnaWrite = (LinearLayout) findViewById(R.id.ly_qna_write);
		lyQnaUpdate = (LinearLayout) findViewById(R.id.ly_qna_update);
		lyQnaList = (LinearLayout) findViewById(R.id.ly_qna_list);
	}

}
