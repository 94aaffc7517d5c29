/*
 * Shows one episode page in a scrollable web view and lets the reader move between episodes,
 * bookmark them and change viewing options. An episode key (udx) is sent to a JSON API through the
 * app's shared request queue. The success listener stores the title, the neighbouring keys, the
 * page URL and the bookmark state, adjusts cookies and web settings, and then loads that URL.
 * Scroll and touch callbacks from the web view hide or show the top and bottom menus through the
 * shared flags StartScroll, MenuOnOff and ScrollView. Setup toggles save to preferences that seed
 * the fields at the next creation, and onPause reports the current page and scroll offset back to
 * the API.
 */
package com.telribex.together;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ObservableWebView;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telribex.common.AppController;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.DebugLogger;
import com.telribex.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * Implements the observable scroll callbacks so that the web view's scroll and touch events reach
 * onScrollChanged, onDownMotionEvent and onUpOrCancelMotionEvent, which toggle the overlay menus.
 */
public class DetailViewActivity extends Activity implements ObservableScrollViewCallbacks {
    private String TAG = "DetailViewActivity";

    private Tracker mTracker;

    /**
     * Key of the episode being shown. It is taken from saved state or the intent, then replaced by
     * this_udx from each successful view response, and it is sent by the bookmark, last-view and
     * URL-check requests.
     */
    private String udx = "";
    /**
     * Set by the first scroll of a gesture and cleared when the page is back at the top with menus
     * open. While it is false, a touch-down hides the menus; while it is true, only the scroll
     * direction changes them.
     */
    private boolean StartScroll = false;
    /**
     * True while the top and bottom menus are shown. Every path that shows or hides lyMenuTop and
     * lyMenuBottom updates it, and flVI is always toggled the opposite way.
     */
    private boolean MenuOnOff = true;
    /**
     * Neighbour keys from the last view response. The prev and next buttons treat the text "null"
     * as no such episode.
     */
    private String prevUdx = "";
    private String nextUdx = "";

    // 웹뷰
    private ObservableWebView detailWebView;
    // 프로그레스바
    private ProgressBar progress;
    /**
     * Field initialisers run in textual order, so this store exists before the preference-backed
     * fields below read their saved values.
     */
    private SharedPreferencesHelper perf = new SharedPreferencesHelper();
    // 하단터치 스크롤
    private boolean TouchScroll = perf.getValue("pref.autoscrollonoff", false);
    // 화면켜짐유지
    private boolean BlackOut = perf.getValue("pref.blackoutonoff", true);
    // 전체화면 보기
    private boolean FullScreen = perf.getValue("pref.fullscreenoff", true);
    /**
     * When true, a DOWN scroll state after a gesture has started brings hidden menus back. The
     * fifth setup toggle flips it and stores it under pref.scrollview.
     */
    private boolean ScrollView = perf.getValue("pref.scrollview", true);
    // 광고보기
    private int AdCount = perf.getValue("pref.detail_ad_view", 0);
    /**
     * AdCount is the running number of successful episode loads, kept across sessions. AdView is
     * set once that count reaches a multiple of the configured popup count.
     */
    private boolean AdView = perf.getValue("pref.detail_ad_item", false);
    // origin url
    private String ivOutURL = "";

    // 처음 로딩시 스크롤 위치 저장값
    private int b_x = 0;
    /**
     * Scroll offset passed in the intent. onPageFinished applies it on the first finished page
     * where either value is above zero, then zeroes both so later pages are not moved.
     */
    private int b_y = 0;

    /**
     * Looked up in setLayout, which has to run before onCreate attaches listeners and before any
     * callback touches these views.
     */
    private LinearLayout lyMenuTop, lyBack, lySetup, lyAutoScroll, lyMenuBottom, lyBookmark, lyRefrash, lyPrev, lyNext;
    private ImageView ivOutLink, ivSetup, ivMenuOnOff, ivBookmark;
    private LinearLayout lySetupOne, lySetupTwo, lySetupThree, lySetupFour, lySetupFive;
    private ImageView ivSetupOne, ivSetupTwo, ivSetupThree, ivSetupFour, ivSetupFive;
    private FrameLayout flVI;
    private TextView TvTitle;
    private EditText etURL;

    /**
     * Shared activity stack. This screen adds itself in onCreate and removes itself in onDestroy.
     */
    private ActivityManager am = ActivityManager.getInstance();

    /**
     * Builds the screen in a fixed order: first the layout and views, because the web settings and
     * listeners below dereference them. Next comes the cookie sync instance that the lifecycle
     * methods fetch, and last the first episode request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, because the window rejects
        // it once content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_detail_view);

        // view layout 초기화
        setLayout();

        // 액티비티 스택에 추가
        am.addActivity(this);

        // Creates the sync manager that onPause, onResume and getInputStreamFromUrl later obtain
        // with getInstance; calling getInstance before this throws.
        CookieSyncManager.createInstance(this);

        // 인텐트 데이터
        Intent intent = getIntent();
        // A recreated screen goes on with the episode it showed, which onSaveInstanceState kept.
        udx = savedInstanceState != null ? savedInstanceState.getString("udx") : intent.getStringExtra("udx");
        // The restore offset always comes from the intent, even when udx was restored from saved
        // state.
        b_x = intent.getIntExtra("b_x", 0);
        b_y = intent.getIntExtra("b_y", 0);

        // Web 셋팅
        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // With LOAD_NO_CACHE each episode page is fetched from the network instead of the web
        // cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        detailWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        detailWebView.setScrollViewCallbacks(this);
        // MyWebViewClient extends WebChromeClient and only forwards load progress. WebClient
        // handles navigation, certificate errors and page start and finish.
        detailWebView.setWebChromeClient(new MyWebViewClient());
        detailWebView.setWebViewClient(new WebClient());

        // 프로그레스바 셋팅
        progress = (ProgressBar)findViewById(R.id.progressBar);
        // The chrome client reports progress from 0 to 100, which matches this maximum.
        progress.setMax(100);

        // Obtain the shared Tracker instance.
        AppController application = (AppController)getApplication();
        mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName("웹툰보기");
        // Sends one screen-view hit each time the screen is created.
        mTracker.send(new HitBuilders.AppViewBuilder().build());

        // Url Loading
        loadPage(udx);

        // loadPage only queues the request and the response arrives later, so the bar is at zero
        // before any page starts loading.
        progress.setProgress(0);

        // 메뉴 열기
        ivMenuOnOff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts while the menus are hidden. It shows them again and hides flVI, which
                // stands in for them while they are gone.
                if (!MenuOnOff) {
                    lyMenuTop.setVisibility(View.VISIBLE);
                    lyMenuBottom.setVisibility(View.VISIBLE);
                    flVI.setVisibility(View.INVISIBLE);

                    MenuOnOff = true;
                }
            }
        });

        lyBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 웹브라우저 열기
        ivOutLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ivOutURL stays empty until a view response or a followed link sets it, so a tap
                // before then does nothing.
                if (!ivOutURL.isEmpty()) {
                    Uri uri = Uri.parse(ivOutURL);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        // 상단 우측 설정 노출
        ivSetup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lySetup.getVisibility() == View.VISIBLE) {
                    lySetup.setVisibility(View.GONE);
                }
                else {
                    lySetup.setVisibility(View.VISIBLE);
                }
            }
        });

        // 화면꺼짐 설정
        lySetupOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // BlackOut true means keep-screen-on is off. This branch clears the window flag,
                // the else branch sets it, and the new value is saved under pref.blackoutonoff.
                if (!BlackOut) {
                    BlackOut = true;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "화면꺼짐 방지 OFF", Toast.LENGTH_SHORT).show();
                }
                else {
                    BlackOut = false;
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "화면꺼짐 방지 ON", Toast.LENGTH_SHORT).show();
                }

                perf.put("pref.blackoutonoff", BlackOut);
            }
        });

        // 화면회전 설정
        lySetupTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Reads the system-wide auto-rotate setting (default 0) and writes its
                    // opposite. Writing system settings can throw when the app lacks permission to
                    // change them; the catch then shows a short failure toast.
                    if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                        ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                        Toast.makeText(getApplicationContext(), "자동 화면회전 OFF", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
                        ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                        Toast.makeText(getApplicationContext(), "자동 화면회전 ON", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    Toast.makeText(getApplicationContext(), "Try failed!", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 하단터치 스크롤 설정
        lySetupThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning this off hides the bottom touch strip and removes its listener. Turning
                // it on shows the strip and installs the same scroll listener that setLayout
                // installs.
                if (TouchScroll) {
                    TouchScroll = false;
                    ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "하단터치 스크롤 OFF", Toast.LENGTH_SHORT).show();
                    lyAutoScroll.setVisibility(View.GONE);
                    lyAutoScroll.setOnClickListener(null);
                }
                else {
                    TouchScroll = true;
                    ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "하단터치 스크롤 ON", Toast.LENGTH_SHORT).show();
                    lyAutoScroll.setVisibility(View.VISIBLE);
                    lyAutoScroll.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int sc1 = detailWebView.getScrollY();
                            // Advances by three quarters of the view height. For a 1600-pixel
                            // view, 1600 - 1600/4 = 1200, so scrollY goes from sc1 to sc1 + 1200.
                            int sc2 = sc1 + (detailWebView.getHeight() - (detailWebView.getHeight()/4));

                            // Animates the view's scrollY property over 400 ms through its setter,
                            // so the page glides instead of jumping.
                            ObjectAnimator objectAnimator = ObjectAnimator.ofInt(detailWebView, "scrollY", sc1, sc2).setDuration(400);
                            objectAnimator.start();
                        }
                    });
                }

                perf.put("pref.autoscrollonoff", TouchScroll);
            }
        });

        // 전체화면 보기 설정
        lySetupFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FullScreen true means not full screen. Turning it off swaps FLAG_FULLSCREEN for
                // FLAG_FORCE_NOT_FULLSCREEN, turning it on does the reverse, and the value is
                // saved under pref.fullscreenoff.
                if (!FullScreen) {
                    FullScreen = true;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    ivSetupFour.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "전체화면 보기 OFF", Toast.LENGTH_SHORT).show();
                }
                else {
                    FullScreen = false;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ivSetupFour.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "전체화면 보기 ON", Toast.LENGTH_SHORT).show();
                }

                perf.put("pref.fullscreenoff", FullScreen);
            }
        });

        // 스크롤로 메뉴 열기 설정
        lySetupFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only changes whether onUpOrCancelMotionEvent may reopen the menus; nothing else
                // reads this flag.
                if (ScrollView) {
                    ScrollView = false;
                    ivSetupFive.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
                    Toast.makeText(getApplicationContext(), "스크롤메뉴 열기 OFF", Toast.LENGTH_SHORT).show();
                }
                else {
                    ScrollView = true;
                    ivSetupFive.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
                    Toast.makeText(getApplicationContext(), "스크롤메뉴 열기 ON", Toast.LENGTH_SHORT).show();
                }

                perf.put("pref.scrollview", ScrollView);
            }
        });

        // 북마크
        lyBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field udx, which the last view response may have replaced with the
                // server's this_udx.
                bookMark(udx);
            }
        });

        lyRefrash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads whatever page the web view currently holds, which may be a followed link
                // rather than the episode URL.
                detailWebView.reload();
            }
        });

        // 이전화 보기
        lyPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The API marks a missing neighbour with the string "null". Before any response
                // both keys are empty strings, which do not match here and are passed to loadPage.
                if (prevUdx.equals("null")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailViewActivity.this);
                    builder.setMessage("이전화가 없습니다.");
                    builder.show();
                }
                else {
                    // A neighbour goes through the same request and listener. On success, udx, the
                    // neighbours, the title and the bookmark icon all move to that episode.
                    loadPage(prevUdx);
                }
            }
        });

        // 다음화 보기
        lyNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (nextUdx.equals("null")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DetailViewActivity.this);
                    builder.setMessage("다음화가 없습니다.");
                    builder.show();
                }
                else {
                    loadPage(nextUdx);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so that analytics sees the visible period of
        // the screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with startSync in onResume, so cookie syncing only runs while the screen is in
        // the foreground.
        CookieSyncManager.getInstance().stopSync();

        // The last-view report is only sent once a page URL is known.
        if (!ivOutURL.isEmpty()) {
            String b_url = null;
            try {
                // UTF-8 is a standard charset that every Java platform supports, so the catch is
                // not expected to run.
                b_url = URLEncoder.encode(ivOutURL, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // These locals shadow the b_x and b_y fields, so the current offset is reported while
            // the restore fields used by onPageFinished are left untouched.
            int b_x = detailWebView.getScrollX();
            int b_y = detailWebView.getScrollY();
            String url = "http://toonapi.example/api/toon.world.api.new.php?flag=add_lastview&udx=" + udx + "&b_url=" + b_url + "&b_x=" + b_x + "&b_y=" + b_y + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
            // No listeners are given, so whatever the report returns, success or error, is
            // dropped.
            JsonArrayRequest myReq = new JsonArrayRequest(url, null, null);
            AppController.getInstance().addToRequestQueue(myReq, "LastView");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: drop the hardware layer, detach the children, destroy, then null the
        // field so that later null checks, such as the one in HttpAsyncTask, see it is gone.
        if (detailWebView != null) {
            detailWebView.setLayerType(View.LAYER_TYPE_NONE, null);
            detailWebView.removeAllViews();
            detailWebView.destroy();
            detailWebView = null;
        }

        // 화면켜짐 유지 해제
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        am.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Empties the window's decor view before finishing, so the web view and menus leave the
        // screen at once instead of during the exit animation.
        ViewGroup view = (ViewGroup) this.getWindow().getDecorView();
        view.removeAllViews();

        super.finish();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
        if (firstScroll) {
            StartScroll = true;
        }

        // Back at the top with the menus shown, the gesture state ends, so the next touch-down
        // hides the menus again through onDownMotionEvent.
        if (scrollY == 0) {
            if (MenuOnOff) {
                StartScroll = false;
            }
        }
    }

    @Override
    public void onDownMotionEvent() {
        // A touch-down before any scroll in the current gesture hides the menus and the setup
        // panel. Once scrolling has started, only onUpOrCancelMotionEvent changes them.
        if (!StartScroll) {
            if (MenuOnOff) {
                lyMenuTop.setVisibility(View.GONE);
                lyMenuBottom.setVisibility(View.GONE);
                flVI.setVisibility(View.VISIBLE);

                lySetup.setVisibility(View.GONE);

                MenuOnOff = false;
            }
        }
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // 스크롤이 위로 동작하면
        if (scrollState == ScrollState.UP) {
            // An UP state after scrolling has started hides the menus and the setup panel,
            // whatever ScrollView is set to.
            if (StartScroll) {
                if (MenuOnOff) {
                    lyMenuTop.setVisibility(View.GONE);
                    lyMenuBottom.setVisibility(View.GONE);
                    flVI.setVisibility(View.VISIBLE);

                    lySetup.setVisibility(View.GONE);

                    MenuOnOff = false;
                }
            }
        }
        // 스크롤이 아래로 동작하면
        else if (scrollState == ScrollState.DOWN) {
            // A DOWN state reopens the menus only when the reader has left ScrollView on.
            if (StartScroll) {
                if (ScrollView) {
                    if (!MenuOnOff) {
                        lyMenuTop.setVisibility(View.VISIBLE);
                        lyMenuBottom.setVisibility(View.VISIBLE);
                        flVI.setVisibility(View.INVISIBLE);

                        MenuOnOff = true;
                    }
                }
            }
        }
    }

    // 북마크 관련 설정 시작
    private void bookMark(String udx) {
        String url = "http://toonapi.example/api/toon.world.api.new.php?flag=bookmark&udx=" + udx + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();

        JsonObjectRequest myReq = new JsonObjectRequest(
                url,
                null,
                bookMarkReqSuccessListener(),
                bookMarkReqErrorListener());

        // Queued under its own tag on the application-wide request queue; the outcome arrives in
        // the listeners below on the main thread.
        AppController.getInstance().addToRequestQueue(myReq, "BookMark_Req");
    }

    // 북마크 요청 성공
    private Response.Listener<JSONObject> bookMarkReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg;
                    // The server reports the resulting state: "add" sets the filled icon and any
                    // other value sets the empty one. A missing key throws, and the error dialog
                    // is shown.
                    if (response.getString("bookmark").equals("add")) {
                        msg = "책갈피에 추가되었습니다.";
                        ivBookmark.setBackground(getResources().getDrawable(R.drawable.ico_bottom_bookmark_on));
                    }
                    else {
                        msg = "책갈피에서 삭제되었습니다.";
                        ivBookmark.setBackground(getResources().getDrawable(R.drawable.ico_bottom_bookmark));
                    }

                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    showErrorDialog();
                }
            }
        };
    }

    // 에러 리스너
    private Response.ErrorListener bookMarkReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or server error shows the error dialog, whose confirm button closes
                // this screen.
                showErrorDialog();
            }
        };
    }
    // 북마크 관련 설정 끝

    // 상세보기 관련 설정 시작
    private void loadPage(String udx) {
        String url = "http://toonapi.example/api/toon.world.api.new.php?flag=view&udx=" + udx + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();

        JsonObjectRequest myReq = new JsonObjectRequest(
                url,
                null,
                detailViewReqSuccessListener(),
                detailViewReqErrorListener());

        // The outcome goes to detailViewReqSuccessListener or detailViewReqErrorListener; loadPage
        // itself changes no state.
        AppController.getInstance().addToRequestQueue(myReq, "DetailView_Req");
    }

    // 상세보기 요청 성공
    private Response.Listener<JSONObject> detailViewReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Any status other than "success", or any missing field below (getString
                    // throws), ends in the error dialog. Fields assigned before the throw keep
                    // their new values, and later ones keep their old values.
                    if (response.getString("status").equals("success")) {
                        TvTitle.setText(response.getString("b_subject"));
                        prevUdx = "";
                        nextUdx = "";
                        prevUdx = response.getString("priv_udx");
                        nextUdx = response.getString("next_udx");
                        // From here on, bookmark, last-view and URL-check requests use the
                        // server's key instead of the one that was requested.
                        udx = response.getString("this_udx");
                        // Read by the open-in-browser button and the last-view report, and
                        // compared by WebClient against each followed http link.
                        ivOutURL = response.getString("this_url");

                        // 북마크 여부
                        if (response.getString("bookmark").equals("1")) {
                            // A bookmark value of "1" means the episode is already bookmarked; any
                            // other value shows the empty icon.
                            ivBookmark.setBackground(getResources().getDrawable(R.drawable.ico_bottom_bookmark_on));
                        } else {
                            ivBookmark.setBackground(getResources().getDrawable(R.drawable.ico_bottom_bookmark));
                        }

                        // 웹뷰 화면 초기화
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Blanks the previous page before the new one loads: below API 18 with
                            // clearView, from API 18 by loading about:blank.
                            detailWebView.clearView();
                        } else {
                            detailWebView.loadUrl("about:blank");
                        }

                        // 웹 쿠키 허용 여부
                        if (response.getString("use_cookie").equals("N")) {
                            // use_cookie is a mode code: "N" turns cookies off and any other value
                            // turns them on. "C" also switches to desktop rendering and "P" also
                            // allows mixed content. CookieManager is process-wide, so this affects
                            // every web view in the app.
                            CookieManager.getInstance().setAcceptCookie(false);
                        }
                        else {
                            CookieManager.getInstance().setAcceptCookie(true);
                        }

                        // 데스크톱 브라우저로 표시
                        if (response.getString("use_cookie").equals("C")) {
                            // No branch sets these back, so after a "C" page the later episodes
                            // loaded in this screen keep the desktop user agent, the zoom and the
                            // wide viewport.
                            detailWebView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.81 Safari/537.36");
                            detailWebView.getSettings().setBuiltInZoomControls(true);
                            detailWebView.getSettings().setDisplayZoomControls(false);
                            detailWebView.getSettings().setLoadWithOverviewMode(true);
                            detailWebView.getSettings().setUseWideViewPort(true);
                        }

                        // 혼합 콘텐츠 허용
                        if (response.getString("use_cookie").equals("P")) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                // Mixed-content mode exists from API 21, so older versions skip
                                // this step.
                                detailWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                            }
                        }

                        detailWebView.loadUrl(response.getString("this_url"));

                        // 광고 호출 클릭수 계산
                        int PopCount = perf.getValue("pref.config_popup_count", 0);

                        // Counts every successful episode load, including prev and next taps.
                        AdCount = AdCount+1;

                        // With a popup count of 5, the fifth load gives 5 % 5 == 0 and sets
                        // AdView. A count of 0 or less skips the test, which also avoids a modulo
                        // by zero. AdView only ever becomes true in this file.
                        if (PopCount > 0 && AdCount%PopCount == 0) {
                            if (AdCount > 0) {
                                if (!AdView) {
                                    AdView = true;
                                    perf.put("pref.detail_ad_item", true);
                                }
                            }
                        }

                        // Saved after every load so that the count continues across sessions.
                        perf.put("pref.detail_ad_view", AdCount);
                    } else {
                        showErrorDialog();
                    }
                } catch (Exception e) {
                    showErrorDialog();
                }
            }
        };
    }

    // 에러 리스너
    private Response.ErrorListener detailViewReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A missing connection returns to IntroActivity, closing any activities above it
                // if it is already in the task, and finishes this screen. Other errors show the
                // dialog.
                if (error instanceof NoConnectionError) {
                    Intent intent = new Intent(DetailViewActivity.this, IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    showErrorDialog();
                }
            }
        };
    }
    // 상세보기 관련 설정 끝

    @Override
    protected void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        // Keeps the server-updated key, so a recreated screen reloads the episode last shown
        // rather than the one first opened.
        savedInstanceState.putString("udx", udx);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                break;
        }
    }

    /**
     * Forwards the web view's load progress to the progress bar through setValue.
     */
    private class MyWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setValue(newProgress);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Decides where each navigation goes. intent: links are turned into app launches or store
     * pages, market: links go to the store, and http and https links stay in this web view with a
     * URL-check report. It also handles certificate errors and page start and finish.
     */
    class WebClient extends WebViewClient {
        String INTENT_PROTOCOL_START = "intent:";
        String INTENT_PROTOCOL_INTENT = "#Intent;";
        String INTENT_PROTOCOL_PACKAGE = ";package=";
        String INTENT_PROTOCOL_SCHEME = ";scheme=";
        String INTENT_PROTOCOL_END = ";";
        String GOOGLE_PLAY_STORE_PREFIX = "market://details?id=";
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Activity host = (Activity) view.getContext();
            if (url.startsWith(INTENT_PROTOCOL_START)) {
                final int customUrlStartIndex = INTENT_PROTOCOL_START.length();
                final int customUrlEndIndex = url.indexOf(INTENT_PROTOCOL_INTENT);
                // Without the #Intent; marker, the URL is handed back to the web view unchanged
                // and the navigation is consumed.
                if (customUrlEndIndex < 0) {
                    // error
                    view.loadUrl(url);
                    return true;
                } else {
                    final int schemeStartIndex = url.indexOf(INTENT_PROTOCOL_SCHEME);
                    String customUrl = url.substring(customUrlStartIndex, customUrlEndIndex);
                    if (schemeStartIndex >= 0) {
                        String schemeName = url.substring(schemeStartIndex + INTENT_PROTOCOL_SCHEME.length());
                        int schemeEndIndex = schemeName.indexOf(INTENT_PROTOCOL_END);
                        if (schemeEndIndex < 0) {
                            // With no closing semicolon, the scheme runs to the end of the URL.
                            schemeEndIndex = schemeName.length();
                        }
                        schemeName = schemeName.substring(0, schemeEndIndex);
                        // Only a //-relative part gets the scheme put in front; any other custom
                        // part is parsed as it stands.
                        if (customUrl.startsWith("//")) {
                            customUrl = schemeName + ":" + customUrl;
                        }
                    }
                    try {
                        Intent customIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(customUrl));
                        customIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                        // Clearing the component and the selector leaves only the action, the data
                        // and the browsable category, so the system chooses a handler that accepts
                        // browsable links.
                        customIntent.setComponent(null);
                        customIntent.setSelector(null);
                        host.startActivity(customIntent);
                    } catch (ActivityNotFoundException e) {
                        // No app handles the URI, so the store page for the package named after
                        // ;package= is opened. In the example above that gives p.q.
                        final int packageStartIndex = url.indexOf(INTENT_PROTOCOL_PACKAGE);
                        String packageName = url.substring(packageStartIndex+INTENT_PROTOCOL_PACKAGE.length());
                        final int packageEndIndex = packageName.indexOf(INTENT_PROTOCOL_END);
                        if (packageEndIndex < 0) {
                            // With no closing semicolon, the whole remainder is taken as the
                            // package name.
                            packageName = packageName.substring(0, packageName.length());
                        }
                        else {
                            packageName = packageName.substring(0, packageEndIndex);
                        }

                        try {
                            host.startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(GOOGLE_PLAY_STORE_PREFIX + packageName)));
                        } catch (ActivityNotFoundException ignored) {
                            // no store app either: the link is left alone
                        }
                    }

                    // Every URL with the #Intent; marker is consumed here, whether an app, the
                    // store or nothing was opened.
                    return true;
                }
            } else {
                //check scheme
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                // market: links go straight to an app that handles them, usually the store.
                if (scheme.equals("market")) {
                    try {

                        //checking google play store application
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));

                        host.startActivity(intent);
                        return true;

                    } catch (ActivityNotFoundException e) {
                        //google play store not installed
                        uri = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/" + uri.getHost() + "?" + uri.getQuery());
                        return false;
                    }
                }
                else if (url.startsWith("http:") || url.startsWith("https:")) {
                    // Only a URL that differs from the last one updates ivOutURL and sends a
                    // URL-check report, so reloading the same address sends nothing.
                    if (!url.equals(ivOutURL)) {
                        ivOutURL = url;
                        String SendUrl = null;
                        try {
                            SendUrl = URLEncoder.encode(url, "utf-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String surl = "http://toonapi.example/api/toon.world.api.new.php?flag=chk_url&chk_url=" + SendUrl + "&udx=" + udx + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
                        // Sent without listeners, so the check's response and errors are dropped.
                        JsonArrayRequest myReq = new JsonArrayRequest(surl, null, null);
                        AppController.getInstance().addToRequestQueue(myReq, "CheckURL");
                    }

                    // Loading the URL here and returning true keeps all http and https navigation
                    // inside this web view.
                    view.loadUrl(url);
                    return true;
                }
            }

            // Any other scheme is logged and returns false, which leaves the web view to handle
            // the URL itself.
            DebugLogger.e(TAG, "error http https Not Use");
            return false;
        }

        @Override
        public void onReceivedSslError(WebView view, @NonNull final SslErrorHandler handler, SslError error) {
            // Shows a dialog explaining the certificate failure; each of its two buttons cancels
            // the handler, so the page never loads.
            super.onReceivedSslError(view, handler, error);

            new SweetAlertDialog(DetailViewActivity.this, SweetAlertDialog.ERROR_TYPE)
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
            // Shows the bar and puts the address of the page being loaded into the address field.
            progress.setVisibility(View.VISIBLE);
            etURL.setText(url, TextView.BufferType.SPANNABLE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Hides the bar when loading fails, so it does not stay on screen with no page
            // finishing.
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progress.setVisibility(View.GONE);
            etURL.setText(url, TextView.BufferType.SPANNABLE);

            // 처음 로딩시 스크롤 위치 이동
            if (b_x > 0 || b_y > 0) {
                // Applies the offset from the intent once, after the first page finishes, then
                // zeroes it so that episodes loaded later are not moved.
                detailWebView.scrollTo(b_x, b_y);
                b_x = 0;
                b_y = 0;
            }
        }
    }

    /**
     * Runs getInputStreamFromUrl off the main thread with two arguments, a request URL and then a
     * page URL. When it finishes, the returned page URL is loaded into the web view.
     */
    private class HttpAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urls) {
            return getInputStreamFromUrl(urls[0], urls[1]);
        }

        // onPostExecute displays the results of the AsyncTask.
        @Override
        protected void onPostExecute(String result) {
            // Nothing is loaded if the task was cancelled, if the result is empty, or if onDestroy
            // has already released the web view.
            if (!isCancelled()) {
                if (!result.isEmpty()) {
                    if (detailWebView != null) {
                        detailWebView.loadUrl(result);
                    }
                }
            }
        }
    }

    private void showErrorDialog() {
        // No dialog is built once the activity is finishing. Confirming the dialog closes this
        // screen.
        if (!isFinishing()) {
            new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("문제발생")
                    .setContentText("앱이 정상적으로 동작하지 않을경우 재실행 해보세요.")
                    .setConfirmText("확인")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                            finish();
                        }
                    })
                    .show();
        }
    }

    /**
     * Called by the chrome client with values from 0 to 100 on the main thread.
     */
    public void setValue(int progress) {
        this.progress.setProgress(progress);
    }

    /**
     * Sends a GET to url only to collect the cookies the server sets. Each cookie is copied into
     * the web view's cookie store as name=value; path=... under its domain, and the cookies are
     * then flushed. pageUrl comes back unchanged whatever happens, so a failed request still
     * yields the page to load. The method does network work, so it has to run off the main thread.
     */
    public String getInputStreamFromUrl(String url, String pageUrl) {

        try {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet request = new HttpGet(url);
            // The response body is not read; only the cookie store that the client fills is used.
            httpclient.execute(request);

            List<Cookie> cookies = httpclient.getCookieStore().getCookies();
            if (!cookies.isEmpty()) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptCookie(true);

                for (int i = 0; i < cookies.size(); i++) {
                    String cookieString = cookies.get(i).getName() + "=" + cookies.get(i).getValue() + "; path=" + cookies.get(i).getPath();
                    cookieManager.setCookie(cookies.get(i).getDomain(), cookieString);
                }

                // Pushes the new cookies to storage. This relies on the createInstance call in
                // onCreate.
                CookieSyncManager.getInstance().sync();
            }

        }catch(Exception e) {}

        return pageUrl;
    }

    /**
     * Has to run after setContentView and before any listener is attached. Besides finding the
     * views, it applies the preference-backed settings to the window and to the toggle icons.
     */
    private void setLayout() {
        // 변수 초기화
        detailWebView = (ObservableWebView)findViewById(R.id.wv_detail_view);
        lyMenuTop = (LinearLayout)findViewById(R.id.ly_menu_top);
        lyBack = (LinearLayout)findViewById(R.id.ly_back);
        TvTitle = (TextView)findViewById(R.id.tv_title);
        etURL = (EditText)findViewById(R.id.et_url);
        ivOutLink = (ImageView)findViewById(R.id.iv_outlink);
        ivSetup = (ImageView)findViewById(R.id.iv_setup);
        lySetup = (LinearLayout)findViewById(R.id.ly_view_setup);
        lySetupOne = (LinearLayout)findViewById(R.id.ly_setup_one);
        lySetupTwo = (LinearLayout)findViewById(R.id.ly_setup_two);
        lySetupThree = (LinearLayout)findViewById(R.id.ly_setup_three);
        lySetupFour = (LinearLayout)findViewById(R.id.ly_setup_four);
        lySetupFive = (LinearLayout)findViewById(R.id.ly_setup_five);
        ivSetupOne = (ImageView)findViewById(R.id.iv_setup_one);
        ivSetupTwo = (ImageView)findViewById(R.id.iv_setup_two);
        ivSetupThree = (ImageView)findViewById(R.id.iv_setup_three);
        ivSetupFour = (ImageView)findViewById(R.id.iv_setup_four);
        ivSetupFive = (ImageView)findViewById(R.id.iv_setup_five);
        flVI = (FrameLayout)findViewById(R.id.fl_vi);
        lyAutoScroll = (LinearLayout)findViewById(R.id.ly_auto_scroll);

        ivMenuOnOff = (ImageView)findViewById(R.id.iv_menuonoff);
        lyMenuBottom = (LinearLayout)findViewById(R.id.ly_menu_bottom);
        lyBookmark = (LinearLayout)findViewById(R.id.ly_bookmark);
        ivBookmark = (ImageView)findViewById(R.id.iv_bookmark);

        lyRefrash = (LinearLayout)findViewById(R.id.ly_refresh);
        lyPrev = (LinearLayout)findViewById(R.id.ly_prev);
        lyNext = (LinearLayout)findViewById(R.id.ly_next);

        // 화면 온오프 설정 적용
        if (!BlackOut) {
            // BlackOut false keeps the screen on; true only marks the first toggle as off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            ivSetupOne.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
        }

        // 화면 전체화면 보기 설정 적용
        if (!FullScreen) {
            // FullScreen false starts in full screen; true only marks the fourth toggle as off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        else {
            ivSetupFour.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
        }

        // 하단터치 스크롤 설정 상태에 따라 버튼 설정 변경
        if (!TouchScroll) {
            // With bottom-touch scrolling off, the strip is hidden and has no listener. The else
            // branch installs the same listener as the third toggle.
            ivSetupThree.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
            lyAutoScroll.setVisibility(View.GONE);
            lyAutoScroll.setOnClickListener(null);
        }
        else {
            lyAutoScroll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int sc1 = detailWebView.getScrollY();
                    int sc2 = sc1 + (detailWebView.getHeight() - (detailWebView.getHeight()/4));

                    ObjectAnimator objectAnimator = ObjectAnimator.ofInt(detailWebView, "scrollY", sc1, sc2).setDuration(400);
                    objectAnimator.start();
                }
            });
        }

        // 스크롤로 메뉴 열기 설정 상태에 따라 버튼 설정 변경
        if (!ScrollView) {
            // Marks the fifth toggle as off when scrolling is not allowed to reopen the menus.
            ivSetupFive.setBackground(getResources().getDrawable(R.drawable.btn_check_to_off));
        }

        // 화면 회전 설정 적용
        if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // Reflects the system auto-rotate setting, which is read from the system each time
            // rather than from preferences.
            ivSetupTwo.setBackground(getResources().getDrawable(R.drawable.btn_check_to_on));
        }
    }
}
