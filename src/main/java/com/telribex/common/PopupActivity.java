/*
 * Shows a full-screen popup page in a WebView and lets the user close it, optionally remembering
 * the dismissal. onCreate takes the page URL from the intent's "url" extra when extras exist,
 * binds the views, loads the page and registers with the shared ActivityManager. When the close
 * button is tapped with the checkbox ticked, today's date is stored as a preference before the
 * activity finishes. The nested WebViewClient hands store, video, phone and mail links to other
 * apps and keeps every other link inside the same WebView.
 */
package com.telribex.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.telribex.together.R;
import com.telribex.util.ActivityManager;
import com.telribex.util.SharedPreferencesHelper;

public class PopupActivity extends Activity {

	private WebView wvPopup;
	private CheckBox cbPopup;
	private ImageView btPopupCancel;
	private ActivityManager am = ActivityManager.getInstance();
	/**
	 * Default page address, used only when the launching intent carries no extras.
	 */
	private String popupUrl = "http://banner.example/api/toon.banner.php";
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_popup);

		if(getIntent().getExtras() != null) {
			Intent intent = getIntent();
			popupUrl = intent.getExtras().getString("url");
		}
		// setLayout must run before popupPage because it assigns wvPopup and installs the
		// WebClient that popupPage's load goes through.
		setLayout();
		popupPage(popupUrl);

		// Registered here and removed in onDestroy, so the shared manager only tracks live
		// instances.
		am.addActivity(this);

		btPopupCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cbPopup.isChecked()) {
					long now = System.currentTimeMillis();
					// The stored value is a day, not a moment, e.g. "20240315", so a reader of
					// "pref.popupLimitTime" can compare it against the current day's string.
					String limit_time = DateFormat.format("yyyyMMdd", now).toString();
					perf.put("pref.popupLimitTime", limit_time);
				}
				PopupActivity.this.finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		am.removeActivity(this);
	}


	private void popupPage(String url) {
		// Clearing the view, cache and history first makes each popup start from a fresh fetch
		// with no back-stack from an earlier page.
		wvPopup.clearView();
		wvPopup.clearCache(true);
		wvPopup.clearHistory();

		WebSettings webSettings = wvPopup.getSettings();
		webSettings.setJavaScriptEnabled(true);
		wvPopup.loadUrl(url);
	}

	public void setLayout() {
		wvPopup = (WebView) findViewById(R.id.wv_popup);
		cbPopup = (CheckBox) findViewById(R.id.cb_popup);
		btPopupCancel = (ImageView) findViewById(R.id.bt_popup_cancel);
		wvPopup.setWebViewClient(new WebClient());
	}
	/**
	 * 내부에서만 사용하는 상속 클래스
	 */
	class WebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only these four schemes leave the WebView; they are sent as ACTION_VIEW intents so
			// the system picks an app to open them.
			if (url.startsWith("market://") || url.startsWith("vnd.youtube:")
					|| url.startsWith("tel:") || url.startsWith("mailto:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// no app for the link on this phone: the popup stays as it is
				}
			} else {
				view.loadUrl(url);
			}
			// Returning true tells the WebView not to handle the URL itself, which is why ordinary
			// links are loaded explicitly above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
		}
	}

}
