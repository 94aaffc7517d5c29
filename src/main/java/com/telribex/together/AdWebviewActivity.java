/*
 * Runs an in-app web browser with an address bar, a top menu, a bottom toolbar and a settings
 * panel. onCreate reads targetUrl, title and udx from the launching intent, configures the
 * WebView, loads the URL only when it has a host, and wires the buttons. WebClient refreshes
 * SaveUrl and SaveTitle each time a page finishes, and those fields feed the bookmark dialog, the
 * external-browser button and the last-page save in finish. shouldOverrideUrlLoading sends intent:
 * and market links to other apps, hands other non-web schemes back to the WebView, and reports
 * each new web URL to the server before loading it. Scroll callbacks hide the top menu on an
 * upward scroll and show it again when the page is back at the top.
 */
package com.telribex.together;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.telribex.common.AppController;
import com.telribex.common.BookMark;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.DebugLogger;
import com.telribex.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AdWebviewActivity extends Activity implements ObservableScrollViewCallbacks {

    private String TAG = "AdWebviewActivity";

    private ObservableWebView wvAdView;
    private ProgressBar progress;

    private EditText etURL;
    private LinearLayout lyBack, lyNext, lyRefresh, lyBookMark, lySetup, lyClose, lyOutlink, lyBottomSetup, lyMenuTop, lyDeleteUrl, lySuccessUrl;
    private LinearLayout lySetupOne, lySetupTwo, lySetupThree;
    private ImageView ivSetupOne, ivSetupTwo, ivSetupThree;
    /**
     * Field initializers run before onCreate, so BlackOut and FullScreen below read their stored
     * values once, when the activity is constructed.
     */
    private SharedPreferencesHelper perf = new SharedPreferencesHelper();


    private ActivityManager am = ActivityManager.getInstance();

    private BookMark mCustomBookmark = null;
    /**
     * MenuOnOff is true while lyMenuTop is treated as shown; the scroll callbacks flip it so each
     * show or hide is applied only once per change.
     */
    private boolean StartScroll = false, MenuOnOff = true;

    /**
     * Stays 0 unless the intent carries a positive udx; finish only posts the last-page save when
     * this is above 0.
     */
    private int SaveIDX = 0;
    /**
     * Last URL reported to the server by shouldOverrideUrlLoading; a navigation to the same URL
     * again is not reported twice in a row.
     */
    private String ivOutURL = "";

    /**
     * True means the window does not keep the screen on and false means it does; defaults to true
     * when the preference has never been written.
     */
    private boolean BlackOut = perf.getValue("pref.blackoutonoff", true);
    /**
     * True means the window is not fullscreen and false means FLAG_FULLSCREEN is applied; defaults
     * to true when unset.
     */
    private boolean FullScreen = perf.getValue("pref.fullscreenoff", true);


    /**
     * Start as the intent's URL and title, then are replaced in onPageFinished; bookmark, outlink
     * and finish all read the latest values.
     */
    private String SaveUrl, SaveTitle;

    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // requestWindowFeature has to come before setContentView, or the framework throws once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_ad_webview);

        // setLayout binds every view field and applies the stored screen flags, so it must run
        // before any listener or WebView setting below.
        setLayout();

        am.addActivity(this);

        // createInstance must precede every CookieSyncManager.getInstance call in onPause,
        // onResume and onPageFinished, since getInstance throws without it.
        CookieSyncManager.createInstance(this);

        Intent intent = getIntent();
        String targetUrl  = intent.getStringExtra("targetUrl");
        String title  = intent.getStringExtra("title");

        // A missing or non-positive udx leaves SaveIDX at 0, which turns off the last-page save.
        if (intent.getIntExtra("udx", 0) > 0) {
            SaveIDX = intent.getIntExtra("udx", 0);
        }

        WebSettings webSettings = wvAdView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // With multiple windows enabled, window.open and target=_blank links are routed to
        // onCreateWindow in MyWebViewClient.
        webSettings.setSupportMultipleWindows(true);

        webSettings.setBuiltInZoomControls(true);

        webSettings.setDisplayZoomControls(false);

        webSettings.setLoadWithOverviewMode(true);

        webSettings.setUseWideViewPort(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        wvAdView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        wvAdView.setFocusableInTouchMode(true);

        wvAdView.setScrollViewCallbacks(this);

        // Despite its name, MyWebViewClient is a WebChromeClient that drives the progress bar and
        // popup windows; WebClient handles navigation and page events.
        wvAdView.setWebChromeClient(new MyWebViewClient());

        wvAdView.setWebViewClient(new WebClient());

        progress = (ProgressBar) findViewById(R.id.progressBar);

        progress.setMax(100);

        // Cached files and back history are cleared, so each launch starts with no earlier pages
        // to go back to.
        wvAdView.clearCache(true);
        wvAdView.clearHistory();

        URI uri = null;
        try {
            uri = new URI(targetUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        String domain = null;

        if (uri != null) {
            domain = uri.getHost();
        }

        if (domain == null || domain.isEmpty()) {

            (new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE))
                    .setTitleText("URL이 전달되지 않았습니다.")
                    .setContentText("해당 오류가 지속적으로 발견될 경우 고객센터로 신고해주시기 바랍니다.")
                    .setConfirmText("확인")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            finish();
                        }
                    })
                    .show();
        } else {
            // Loaded only when a host was found; otherwise the dialog's confirm button closes the
            // activity.
            wvAdView.loadUrl(targetUrl);
        }

        // Saved even when no page was loaded, so finish can still use these values.
        SaveUrl = targetUrl;
        SaveTitle = title;

        progress.setProgress(0);

        lyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps back in WebView history, or shows a toast when there is nothing to go back
                // to.
                if (wvAdView.canGoBack()) {
                    wvAdView.goBack();
                } else {
                    Toast.makeText(getApplicationContext(), "처음페이지 입니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wvAdView.canGoForward()) {
                    wvAdView.goForward();
                } else {
                    Toast.makeText(getApplicationContext(), "가장 마지막 페이지입니다.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lyRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wvAdView.reload();
            }
        });

        lyClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lyBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is prefilled with the current title and URL; the two listener fields
                // read mCustomBookmark, so it has to be assigned before show.
                mCustomBookmark = new BookMark(AdWebviewActivity.this, noBookMarkClickListener, yesBookMarkClickListener, "취소", "저장하기", SaveTitle, SaveUrl);

                mCustomBookmark.show();
            }
        });

        lyOutlink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hands the current page to another app through ACTION_VIEW.
                if (!SaveUrl.isEmpty()) {
                    Uri uri = Uri.parse(SaveUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        lyBottomSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows or hides the settings panel each time it is tapped.
                if (lySetup.getVisibility() == View.VISIBLE) {
                    lySetup.setVisibility(View.GONE);
                } else {
                    lySetup.setVisibility(View.VISIBLE);
                }
            }
        });

        lySetupOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips BlackOut and the keep-screen-on flag together, then stores the new value
                // so the next launch starts in the same state.
                if (!BlackOut) {
                    BlackOut = true;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "화면꺼짐 방지 OFF", Toast.LENGTH_SHORT).show();
                } else {
                    BlackOut = false;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "화면꺼짐 방지 ON", Toast.LENGTH_SHORT).show();
                }
                perf.put("pref.blackoutonoff", BlackOut);
            }
        });

        lySetupTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the system auto-rotate setting and writes the opposite; writing system
                    // settings can throw when the app lacks that permission, and the catch then
                    // shows a toast and leaves the icon unchanged.
                    if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0);
                        ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                        Toast.makeText(getApplicationContext(), "자동 화면회전 OFF", Toast.LENGTH_SHORT).show();
                    } else {
                        android.provider.Settings.System.putInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
                        ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                        Toast.makeText(getApplicationContext(), "자동 화면회전 ON", Toast.LENGTH_SHORT).show();
                    }

                }
                catch (Exception err){
                    err.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Try failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        lySetupThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching out of fullscreen clears FLAG_FULLSCREEN and adds
                // FLAG_FORCE_NOT_FULLSCREEN, and switching in does the reverse, so only one of the
                // two flags is set at a time.
                if (!FullScreen) {
                    FullScreen = true;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "전체화면 보기 OFF", Toast.LENGTH_SHORT).show();
                } else {
                    FullScreen = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "전체화면 보기 ON", Toast.LENGTH_SHORT).show();
                }
                perf.put("pref.fullscreenoff", FullScreen);
            }
        });

        etURL.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Go action submits and consumes the event; any other action shows a
                // toast and returns false so the default editor handling still runs.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_GO:
                        searchSubmit();
                        break;
                    default:
                        Toast.makeText(getApplicationContext(), "기본", Toast.LENGTH_LONG).show();
                        return false;
                }
                return true;
            }
        });

        lyDeleteUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the address bar, focuses it and forces the soft keyboard open so the
                // user can type at once.
                etURL.setText("");
                etURL.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(etURL, InputMethodManager.SHOW_FORCED);
            }
        });

        lySuccessUrl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchSubmit();
            }
        });


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cookie syncing is paused while the activity is in the background and resumed when it
        // returns.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Setting wvAdView to null lets HttpAsyncTask.onPostExecute skip loading after the
        // activity is gone.
        if (wvAdView != null) {
            wvAdView.removeAllViews();
            wvAdView.destroy();
            wvAdView = null;
        }
        // Clears keep-screen-on so the flag does not outlast this activity.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        am.removeActivity(this);
    }

    @Override
    public void finish() {
        // Remember the last visited page for this entry before closing
        if (SaveIDX > 0) {
            // Title and URL are URL-encoded because they become query parameters; for example
            // "a&b" becomes "a%26b" and cannot split the query.
            String svTitle = SaveTitle;
            String svUrl = SaveUrl;
            try {
                svTitle = URLEncoder.encode(svTitle, "UTF-8");
                svUrl = URLEncoder.encode(svUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = "http://api.example/api/toon.world.api.new.php?flag=save_bookmark_last" +
                    "&bk_subject=" + svTitle +
                    "&bk_url=" + svUrl +
                    "&udx=" + SaveIDX +
                    "&loginid=" + perf.getValue("pref.id", "") +
                    "&deviceid=" + ApplicationManageUtil.getDeviceId();

            // Both listeners are null, so the response and any error are ignored; the request is
            // handed to the app-wide queue, which outlives this activity.
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, url, null, null, null);
            AppController.getInstance().addToRequestQueue(myReq, "saveBookMarkReq");

        }
        // Runs on every exit path, including the close button, the error dialog and the
        // no-connection handler.
        ViewGroup view = (ViewGroup) getWindow().getDecorView();
        view.removeAllViews();
        super.finish();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        // The menu reappears only when the page is scrolled back to the very top, not on any
        // downward scroll.
        if (scrollY == 0) {
            if (!MenuOnOff) {
                lyMenuTop.setVisibility(View.VISIBLE);
                MenuOnOff = true;
            }
        }

    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // An upward scroll hides both the top menu and the settings panel together.
        if (scrollState == ScrollState.UP) {
            if (MenuOnOff) {
                lyMenuTop.setVisibility(View.GONE);
                lySetup.setVisibility(View.GONE);
                MenuOnOff = false;
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (StartScroll) {
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            default:
                break;
        }
    }

    private boolean isValidUrl(String url) {
        // matches() requires the whole string to fit Patterns.WEB_URL, not just a part of it.
        return Patterns.WEB_URL.matcher(url).matches();
    }

    private void searchSubmit() {

        // Blank input only shows a toast and loads nothing.
        if (!ApplicationManageUtil.isTextInputted(etURL.getText().toString())) {
            Toast.makeText(getApplicationContext(), "검색어를 입력해 주세요!", Toast.LENGTH_SHORT).show();
        } else {

            String checkUrl = etURL.getText().toString();

            if (!checkUrl.contains("http://") && !checkUrl.contains("https://")) {
                checkUrl = "http://" + checkUrl;
            }

            if (isValidUrl(checkUrl)) {
                wvAdView.loadUrl(checkUrl);
            } else {
                // Not a URL: treat the input as a search query
                String query = "";
                try {
                    // The original text is encoded, not the prefixed one, so "hello world" becomes
                    // the query "hello+world".
                    query = URLEncoder.encode(etURL.getText().toString(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                checkUrl = "https://www.google.co.kr/search?q=" + query;
                wvAdView.loadUrl(checkUrl);
            }
            // Drops focus and hides the keyboard after either kind of load so the page is fully
            // visible.
            etURL.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etURL.getWindowToken(), 0);
        }

    }

    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, which matches the bar's max set in onCreate.
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {

            // A fresh WebView built on the application context is handed to the page through the
            // transport message; sendToTarget completes the handoff, and it is not added to this
            // activity's layout here.
            WebView newWebView = new WebView(getApplicationContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();

            return true;
        }
    }


    /**
     * Takes two arguments, a cookie URL and a page URL; the network call runs on a background
     * thread and the returned page URL is then loaded on the main thread.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return getInputStreamFromUrl(urls[0], urls[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Skips an empty result and skips loading after onDestroy has set wvAdView to null.
            if (!result.equals("") && wvAdView != null) {
                wvAdView.loadUrl(result);
            }
        }
    }

    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {

        // Back first walks WebView history; when it goes back, super is skipped so the activity
        // stays open, and when it cannot, the default handling runs and can close the activity.
        boolean Close_Chk = true;

        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (wvAdView.canGoBack()) {
                wvAdView.goBack();
                Close_Chk = false;
            }
        }

        if (Close_Chk) {
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    private View.OnClickListener noBookMarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closes the bookmark dialog without saving anything.
            mCustomBookmark.dismiss();
        }
    };

    private View.OnClickListener yesBookMarkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the title and URL as the user edited them in the dialog, not SaveTitle and
            // SaveUrl.
            String svTitle = mCustomBookmark.getText("title");
            String svUrl = mCustomBookmark.getText("url");
            try {
                svTitle = URLEncoder.encode(svTitle, "UTF-8");
                svUrl = URLEncoder.encode(svUrl, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url = "http://api.example/api/toon.world.api.new.php?flag=save_bookmark" +
                    "&bk_subject=" + svTitle +
                    "&bk_url=" + svUrl +
                    "&loginid=" + perf.getValue("pref.id", "") +
                    "&deviceid=" + ApplicationManageUtil.getDeviceId();

            // Unlike the last-page save, this request has listeners that close the dialog and
            // report the outcome.
            JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, url, null, saveReqSuccessListener(), saveReqErrorListener());
            AppController.getInstance().addToRequestQueue(myReq, "subs_Req");

        }
    };

    private Response.Listener<JSONObject> saveReqSuccessListener() {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // The dialog closes on any response; a response without a msg key only skips the
                // toast.
                mCustomBookmark.dismiss();

                try {
                    String msg = response.getString("msg");
                    Toast.makeText(AdWebviewActivity.this, msg, Toast.LENGTH_SHORT).show();

                } catch (JSONException e) {
                }
            }
        };

    }

    private Response.ErrorListener saveReqErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Other errors only close the dialog; a NoConnectionError also returns to
                // IntroActivity, reusing an existing instance from the back stack, and finishes
                // this one, which also triggers the last-page save when SaveIDX is above 0.
                mCustomBookmark.dismiss();

                if (error instanceof NoConnectionError) {
                    Intent intent = new Intent(AdWebviewActivity.this, IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        };
    }

    class WebClient extends WebViewClient {

        /**
         * Markers used to cut an intent: URL apart into its target URL, scheme and package.
         */
        String INTENT_PROTOCOL_START = "intent:";
        String INTENT_PROTOCOL_INTENT = "#Intent;";
        String INTENT_PROTOCOL_PACKAGE = ";package=";
        String INTENT_PROTOCOL_SCHEME = ";scheme=";
        String INTENT_PROTOCOL_END = ";";
        String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The WebView was inflated into this activity, so its context is the activity used to
            // start other apps.
            Activity host = (Activity) view.getContext();
            if (url.startsWith(INTENT_PROTOCOL_START)) {
                // intent: URL - open the target app, or its store page if it is not installed
                int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                // Without the #Intent; marker the URL is passed back to the WebView unchanged.
                if (customUrlEndIndex < 0) {
                    view.loadUrl(url);
                    return true;
                } else {
                    int schemeStartIndex = url.indexOf(INTENT_PROTOCOL_SCHEME);
                    String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    if (schemeStartIndex >= 0) {
                        schemeStartIndex = schemeStartIndex + INTENT_PROTOCOL_SCHEME.length();
                        // In the example, schemeName is the text after ";scheme=" up to the next
                        // ";", which is "myapp"; when no ";" follows, the rest of the URL is
                        // taken.
                        String schemeName = url.substring(schemeStartIndex);
                        int schemeEndIndex = schemeName.indexOf(INTENT_PROTOCOL_END);
                        if (schemeEndIndex < 0) {
                            schemeEndIndex = schemeName.length();
                        }
                        schemeName = schemeName.substring(0, schemeEndIndex);
                        if (customUrl.startsWith("//")) {
                            customUrl = schemeName + ":" + customUrl;
                        }
                    }
                    try {
                        host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl)));
                    } catch (ActivityNotFoundException e) {
                        // When no app handles the custom URL, the package name is cut the same way
                        // ("com.example.app" in the example) and its store page is opened instead.
                        int packageStartIndex = url.indexOf(INTENT_PROTOCOL_PACKAGE);
                        packageStartIndex = packageStartIndex + INTENT_PROTOCOL_PACKAGE.length();

                        String packageName = url.substring(packageStartIndex);
                        int packageEndIndex = packageName.indexOf(INTENT_PROTOCOL_END);
                        if (packageEndIndex < 0) {
                            packageEndIndex = packageName.length();
                        }

                        packageName = packageName.substring(0, packageEndIndex);
                        try {
                            host.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                        } catch (ActivityNotFoundException ignored) {
                            // no store app either: the link is left alone
                        }
                    }
                    // Every intent: URL that has the marker is consumed here, so the WebView never
                    // tries to load it.
                    return true;
                }
            } else if (Uri.parse(url).getScheme().equals("market")) {
                // A market: link is first offered to an app that can open it.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    host.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    Uri uri = Uri.parse(url);
                    view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                    return false;
                }
            } else if (!(url.startsWith("http:")) && !(url.startsWith("https:"))) {
                // Any other non-web scheme is logged and returned as false, so the WebView handles
                // it itself.
                DebugLogger.e(TAG, "error http https Not Use");
                return false;
            } else {

                // Report each newly visited URL to the server
                if (!url.equals(ivOutURL)) {
                    ivOutURL = url;
                    String SendUrl = null;
                    try {
                        SendUrl = URLEncoder.encode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String surl = "http://api.example/api/toon.world.api.new.php?flag=send_url" +
                            "&chk_url=" + SendUrl +
                            "&loginid=" + perf.getValue("pref.id", "") +
                            "&deviceid=" + ApplicationManageUtil.getDeviceId();

                    // The listeners are null, so the server's reply is not used.
                    JsonArrayRequest myReq = new JsonArrayRequest(surl, null, null);
                    AppController.getInstance().addToRequestQueue(myReq, "CheckURL");

                }

                // The URL is loaded explicitly and true is returned, so loading happens only
                // through this call.
                view.loadUrl(url);
                return true;
            }
        }

        /**
         * Shows a dialog for a certificate error; the handler waits in the button listeners until
         * the user taps one.
         */
        @Override
        public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler, final SslError error) {

            (new SweetAlertDialog(AdWebviewActivity.this, SweetAlertDialog.ERROR_TYPE))
                    .setTitleText("유효하지 않은 인증서")
                    .setContentText("신뢰하는 보안 인증서가 아닙니다.\n서버를 잘못 설정했거나 불법 사용자가 연결을 가로채고 있을 수 있습니다.\n연결하지 않습니다.")
                    .setConfirmText("확인")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            // A page whose certificate fails is never loaded, whichever button is tapped.
                            handler.cancel();
                        }
                    })
                    .setCancelText("취소")
                    .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            handler.cancel();
                        }
                    })
                    .show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the progress bar and puts the loading URL in the address bar for every page
            // start, including redirects.
            progress.setVisibility(View.VISIBLE);
            etURL.setText(url, TextView.BufferType.SPANNABLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Hides the progress bar and shows the error description in a toast.
            progress.setVisibility(View.GONE);
            Toast.makeText(AdWebviewActivity.this, "로딩오류" + description, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Writes cookies out after each finished page so they persist past this session.
            CookieSyncManager.getInstance().sync();
            progress.setVisibility(View.GONE);
            etURL.setText(url, TextView.BufferType.SPANNABLE);

            // The title can be empty when a page sets none; these values are what the bookmark,
            // outlink and finish paths use next.
            SaveUrl = url;
            SaveTitle = view.getTitle();
        }
    }

    // Requests the given URL, copies its cookies into the WebView cookie store and returns pageUrl
    public String getInputStreamFromUrl(String url, String pageUrl) {
        try {

            // Sends a GET to url and ignores the response body; only the cookies the client
            // collected are used.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            httpclient.execute(new HttpGet(url));
            List<Cookie> cookies = httpclient.getCookieStore().getCookies();

            if (!cookies.isEmpty()) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                for (int i = 0; i < cookies.size(); i++) {
                    // Each cookie is rebuilt as "name=value; path=..." and stored under its own
                    // domain; sid=abc with path "/" gives "sid=abc; path=/".
                    String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + "; path=" + cookies.get(i).getPath();
                    cookieManager.setCookie(cookies.get(i).getDomain(), cookieString);
                }
                CookieSyncManager.getInstance().sync();
            }

        } catch (Exception e) {
        }
        // pageUrl is returned even when the request throws, because the catch above swallows every
        // exception.
        return pageUrl;
    }

    /**
     * Binds every view field, then applies the stored keep-screen, rotation and fullscreen states
     * to the window and to the setting icons.
     */
    private void setLayout() {
        lyMenuTop = (LinearLayout) findViewById(R.id.ly_menu_top);
        lyBack = (LinearLayout) findViewById(R.id.ly_back);
        lyNext = (LinearLayout) findViewById(R.id.ly_next);
        lyRefresh = (LinearLayout) findViewById(R.id.ly_refresh);
        lyBookMark = (LinearLayout) findViewById(R.id.ly_bookmark);
        lyOutlink = (LinearLayout) findViewById(R.id.ly_outlink);
        lyBottomSetup = (LinearLayout) findViewById(R.id.ly_setup);
        lyClose = (LinearLayout) findViewById(R.id.ly_close);
        etURL = (EditText) findViewById(R.id.et_url);
        lyDeleteUrl = (LinearLayout) findViewById(R.id.ly_delete_url);
        lySuccessUrl = (LinearLayout) findViewById(R.id.ly_success_url);
        wvAdView = (ObservableWebView) findViewById(R.id.wv_ad_view);

        lySetup = (LinearLayout) findViewById(R.id.ly_view_setup);
        lySetupOne = (LinearLayout) findViewById(R.id.ly_setup_one);
        lySetupTwo = (LinearLayout) findViewById(R.id.ly_setup_two);
        lySetupThree = (LinearLayout) findViewById(R.id.ly_setup_three);
        ivSetupOne = (ImageView) findViewById(R.id.iv_setup_one);
        ivSetupTwo = (ImageView) findViewById(R.id.iv_setup_two);
        ivSetupThree = (ImageView) findViewById(R.id.iv_setup_three);



        // BlackOut false turns keep-screen-on back on at startup; true only marks the first
        // setting icon as off.
        if (!BlackOut) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
        }


        // The rotation icon follows the current system setting instead of a stored preference.
        if(android.provider.Settings.System.getInt(getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
        }



        // FullScreen false makes the window fullscreen at startup; true only marks the third
        // setting icon as off.
        if (!FullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
        }
    }
}
