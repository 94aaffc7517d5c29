/*
 * Shows the user's own comic list in four modes (subscriptions, saved reads, recently viewed and
 * bookmarks), with a weekday filter for the subscription mode, and mixes in native ads. Each tab
 * or day click sets MODE and DAY and calls loadPage, whose Volley listener rebuilds the shared
 * mEntries list that the inner Adapter renders. After a list loads, requestNativeAd inserts either
 * an SDK ad view or a server-described NativeAdEntry near the top. For store-install ads, onResume
 * checks whether the advertised package is now installed and, if so, reports it and removes the ad
 * row. Scroll gestures slide the weekday menu in and out, but only in subscription mode.
 */
package com.telribex.together.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.fsn.cauly.CaulyAdInfo;
import com.fsn.cauly.CaulyNativeAdHelper;
import com.fsn.cauly.CaulyNativeAdInfoBuilder;
import com.fsn.cauly.CaulyNativeAdView;
import com.fsn.cauly.CaulyNativeAdViewListener;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.telribex.common.AppController;
import com.telribex.common.BaseOnClickListner;
import com.telribex.together.AdWebviewActivity;
import com.telribex.together.DetailViewActivity;
import com.telribex.together.GroupListActivity;
import com.telribex.together.IntroActivity;
import com.telribex.together.R;
import com.telribex.together.model.GroupBanner;
import com.telribex.together.model.MyEtcEntry;
import com.telribex.together.model.MyWebToonEntry;
import com.telribex.together.model.NativeAdEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment behind one tab of the pager; it observes the list's scroll gestures to hide or reveal
 * the weekday menu.
 */
public class Tab4Fragment extends SherlockFragment implements ObservableScrollViewCallbacks {
    /**
     * Bundle key under which newInstance stores the tab position.
     */
    private static final String ARG_POSITION = "position";

    /**
     * Root view inflated in onCreateView; onActivityCreated looks up the list inside it, so it
     * must be set before that callback runs.
     */
    private View view;

    /**
     * Empty-state container and its message, shown in place of the list when the server returns no
     * rows.
     */
    private LinearLayout lvMyWebtoonNo;
    private TextView tvMyWebtoonNo;

    /**
     * Mode tab rows and their labels; setSortBorder recolors the labels to mark the active MODE.
     */
    private LinearLayout lyWebToonList;
    private LinearLayout lyWebToonViewlist;
    private LinearLayout lyWebToonBookmark;
    private LinearLayout lyWebToonSave;
    private TextView tvWebToonList;
    private TextView tvWebToonViewlist;
    private TextView tvWebToonBookmark;
    private TextView tvWebTooonSave;

    /**
     * LyMyDay is the weekday menu that slides in and out; the LyMw* rows are its buttons, one per
     * day plus "etc".
     */
    private LinearLayout LyMyDay;
    private LinearLayout LyMwMon;
    private LinearLayout LyMwTue;
    private LinearLayout LyMwWed;
    private LinearLayout LyMwThu;
    private LinearLayout LyMwFri;
    private LinearLayout LyMwSat;
    private LinearLayout LyMwSun;
    private LinearLayout LyMwEtc;

    /**
     * Callback from the ad SDK; a received ad goes into the list and a failed request falls back
     * to the server-driven ad.
     */
    CaulyNativeAdViewListener nativeListner = new CaulyNativeAdViewListener() {

        // Inserts a null placeholder into mEntries at the ad slot and registers the ad view with
        // the helper at the same index, so getItemViewType reports that index as an SDK ad and
        // never reads the null entry.
        @Override
        public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargable) {
            //네이티브 광고수신
            int icon_pos = (aType.equals("L")) ? 0 : 3;
            // With aType "L" the ad aims for index 0, otherwise index 3; if the list is too short
            // it drops to 0. Example: 2 entries and aType "W" gives icon_pos 3, 2 is not above 3,
            // so ad_pos is 0.
            int ad_pos = (mEntries.size() > icon_pos) ? icon_pos : 0;
            // On an empty list ad_pos is 0 and 0 > 0 fails, so no ad is added when there is
            // nothing to show.
            if (mEntries.size() > ad_pos) {
                mEntries.add(ad_pos, null);
                CaulyNativeAdHelper.getInstance().add(getActivity(), mLvMyWebToon, ad_pos, adView);
                mAdapter.notifyDataSetChanged();
            }
        }

        // If no SDK ad arrives, the server's own ad endpoint is tried instead.
        @Override
        public void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errCode, String errMsg) {
            requestLiveAD();
        }
    };

    /**
     * Preferences wrapper; aType below is read from it once, when the fragment object is
     * constructed.
     */
    private SharedPreferencesHelper perf = new SharedPreferencesHelper();
    /**
     * Ad layout choice: "L" selects the icon-list layouts and slot 0, and any other value selects
     * the wide layouts and slot 3.
     */
    private String aType = perf.getValue("pref.config_native_ad4", "");

    /**
     * onResume reloads the list only while both flags are false.
     */
    private boolean mHasData = false;
    private boolean mInError = false;

    /**
     * The adapter holds the same ArrayList instance as mEntries, so any change the fragment makes
     * here is visible to it after notifyDataSetChanged.
     */
    private Adapter mAdapter;
    /**
     * Mixed row list: GroupBanner, MyWebToonEntry, MyEtcEntry, NativeAdEntry, and null
     * placeholders for SDK ads; getItemViewType picks the row layout from the element class.
     */
    private ArrayList<Object> mEntries = new ArrayList<Object>();
    private ObservableListView mLvMyWebToon;
    /**
     * Active list mode, sent to the server as the flag parameter: "sub_list", "sbk_list",
     * "recent_list" or "bk_list".
     */
    private String MODE = "sub_list";
    /**
     * Weekday filter for sub_list; an empty string loads without a day filter, and onResume uses
     * it to choose between loadPage and onClickMwDay.
     */
    private String DAY = "";
    /**
     * First visible position and its top offset, saved by getListScrollInfo and restored after a
     * load; tab and day clicks reset both to 0 so a new list opens at the top.
     */
    public int mScrollY;
    public int mPosition;
    /**
     * Whether the weekday menu is currently slid in; scrollShowMwLayer updates it only when it
     * really animates.
     */
    private boolean isMwShow = true;

    /**
     * State for a store-install ad: set when the server ad has mode "M", and mAdMarketView is set
     * when that row is clicked. onResume uses the pair to check for the install once.
     */
    private boolean mAdMarket = false;
    /**
     * Entry is compared by reference, both in the click handler and in mEntries.remove.
     */
    private Object mAdMarketEntry;
    private boolean mAdMarketView = false;
    /**
     * Package id from the ad's "pack" field; onResume asks the package manager for a launch intent
     * for it.
     */
    private String mAdMarketPackage;

    /**
     * Factory that stores the tab position in the arguments bundle before the pager adds the
     * fragment.
     */
    public static Tab4Fragment newInstance(int position) {
        Tab4Fragment f = new Tab4Fragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    /**
     * No extra setup; the view work happens in onCreateView and onActivityCreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the tab layout and binds its widgets through setLayout, so the fields are ready
     * when onActivityCreated attaches listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view.
        view = inflater.inflate(R.layout.fragment_tab4, null);
        setLayout(view);
        return view;
    }

    /**
     * Binds the list to the adapter and wires the four mode tabs and eight day buttons; each
     * handler changes MODE and DAY before loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // List init
        mLvMyWebToon = (ObservableListView) view.findViewById(R.id.lv_my_webtoon);
        // The adapter gets mEntries itself, not a copy, which keeps the fragment's edits and the
        // rendered rows in step.
        mAdapter = new Adapter(getActivity(), mEntries);
        mLvMyWebToon.setAdapter(mAdapter);
        // Registers this fragment for the up and down gesture callbacks that drive the weekday
        // menu.
        mLvMyWebToon.setScrollViewCallbacks(this);

        // 웹툰리스트
        lyWebToonList.setOnClickListener(new View.OnClickListener() {
            // Subscription tab: clears the day filter and highlights, reloads, and makes sure the
            // weekday menu is visible and slid in.
            @Override
            public void onClick(View v) {
                MODE = "sub_list";
                DAY = "";
                // Scroll state is zeroed before loadPage so the success listener restores the top
                // of the new list, not the old offset.
                mScrollY = 0;
                mPosition = 0;
                loadPage(MODE, DAY);
                setMwBackground();
                // The other tabs hide the weekday menu, so it is brought back here.
                if (LyMyDay.getVisibility() == View.GONE) LyMyDay.setVisibility(View.VISIBLE);
                // Runs after the menu is made visible, because scrollShowMwLayer does nothing
                // while the menu is gone or MODE is not sub_list.
                scrollShowMwLayer(true);
            }
        });

        // 회독
        lyWebToonSave.setOnClickListener(new View.OnClickListener() {
            // Saved-read, recent and bookmark tabs follow the same pattern: set MODE, clear DAY
            // and the scroll state, load, and hide the weekday menu, which only applies to
            // subscriptions.
            @Override
            public void onClick(View v) {
                MODE = "sbk_list";
                DAY = "";
                mScrollY = 0;
                mPosition = 0;
                loadPage(MODE, DAY);
                // Hiding the menu also stops scrollShowMwLayer from animating it, since that
                // method checks for VISIBLE.
                if (LyMyDay.getVisibility() == View.VISIBLE) LyMyDay.setVisibility(View.GONE);
            }
        });

        // 최근본
        lyWebToonViewlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE = "recent_list";
                DAY = "";
                mScrollY = 0;
                mPosition = 0;
                loadPage(MODE, DAY);
                if (LyMyDay.getVisibility() == View.VISIBLE) LyMyDay.setVisibility(View.GONE);
            }
        });

        // 북마크
        lyWebToonBookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MODE = "bk_list";
                DAY = "";
                mScrollY = 0;
                mPosition = 0;
                loadPage(MODE, DAY);
                if (LyMyDay.getVisibility() == View.VISIBLE) LyMyDay.setVisibility(View.GONE);
            }
        });

        // 요일별
        LyMwEtc.setOnClickListener(new View.OnClickListener() {
            // Each day button hands a fixed key to onClickMwDay, which switches to sub_list, loads
            // that day and highlights the button.
            @Override
            public void onClick(View v) {
                onClickMwDay("etc");
            }
        });
        LyMwMon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("mon");
            }
        });
        LyMwTue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("tue");
            }
        });
        LyMwWed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("wed");
            }
        });
        LyMwThu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("thu");
            }
        });
        LyMwFri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("fri");
            }
        });
        LyMwSat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("sat");
            }
        });
        LyMwSun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickMwDay("sun");
            }
        });
    }

    /**
     * On return from another screen it first settles a pending store-install ad, then reloads the
     * current list, keeping the scroll place the user left.
     */
    @Override
    public void onResume() {
        super.onResume();

        // 어뎁터마켓에서 광고받기 성공/실패 여부
        if (mAdMarket && mAdMarketView && !mAdMarketPackage.isEmpty()) {
            // A launch intent that is not null means the advertised package is now installed; only
            // then is success reported and the ad row removed.
            Intent exit_app = getActivity().getPackageManager().getLaunchIntentForPackage(mAdMarketPackage);
            if (exit_app != null) {
                String url = "http://toonapi.example/api/toon.world.api.new.php?flag=android_ad_market_success&package=" + mAdMarketPackage + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
                JsonArrayRequest myReq = new JsonArrayRequest(url, null, null);
                AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");
                // Removes the row by reference, so it works even if earlier inserts have moved the
                // ad from its original index.
                mEntries.remove(mAdMarketEntry);
                mAdapter.notifyDataSetChanged();
            }
            // Cleared whether or not the app was found, so the check runs once per click on the
            // ad.
            mAdMarketView = false;
        }

        // When both flags are false, every resume refetches the list.
        if (!mHasData && !mInError) {
            // Captures the current position and offset first; the success listener passes them to
            // setSelectionFromTop, so the reload keeps the user's place.
            getListScrollInfo();
            // With a day filter set, onClickMwDay reloads and also restores the day highlight and
            // menu visibility.
            if (DAY.isEmpty()) {
                loadPage(MODE, DAY);
            } else {
                onClickMwDay(DAY);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

    }

    @Override
    public void onDownMotionEvent() {

    }

    /**
     * UP means the content moved up, so the weekday menu slides away; DOWN brings it back. Each
     * call is skipped when the menu is already in the wanted state.
     */
    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        if (scrollState == ScrollState.UP) {
            if (isMwShow) {
                scrollShowMwLayer(false);
            }
        } else if (scrollState == ScrollState.DOWN) {
            if (!isMwShow) {
                scrollShowMwLayer(true);
            }
        }
    }

    /**
     * 네이티브 광고 요청
     */
    private void requestNativeAd(String nvFrs) {
        // Ads are requested only when the utility allows native ads; the
        // "pref.config_native_first" value chooses which source is tried first.
        if (ApplicationManageUtil.AccessNativeAD()) {
            // "yes" goes straight to the server ad; any other value tries the SDK, whose failure
            // callback then falls back to the server ad.
            if (nvFrs.equals("yes")) {
                requestLiveAD();
            } else {
                requestNative();
            }
        }
    }

    /**
     * 어뎁터마켓, 라이브업데이트 광고
     */
    private void requestLiveAD() {
        // Server-driven ad for this tab, identified by location=tab4 plus the user and device ids;
        // no error listener is given, so a failed request adds nothing.
        String url = "http://toonapi.example/api/toon.world.api.new.php?flag=new_and_native&location=tab4&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
        JsonObjectRequest myReq = new JsonObjectRequest(url, null, adMarketReqSuccessListener(), null);
        AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");
    }

    /**
     * Turns the server's ad JSON into a NativeAdEntry at the same slot the SDK ad would use, and
     * records store-install ads for the onResume check.
     */
    private Response.Listener<JSONObject> adMarketReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Activity activity = getActivity();
                // Skips the work when the fragment is detached, because the adapter and list
                // belong to a view that may be gone.
                if (activity != null && isAdded()) {
                    // 디자인(아이콘 여부에 따라)
                    try {
                        // Same slot rule as the SDK callback. Example: aType "L" with 6 entries
                        // gives icon_pos 0 and ad_pos 0; aType "W" with 6 entries gives ad_pos 3.
                        int icon_pos = (aType.equals("L")) ? 0 : 3;
                        int ad_pos = (mEntries.size() > icon_pos) ? icon_pos : 0; // 0, 3
                        // A missing key makes getString throw JSONException, which the empty catch
                        // swallows, so a malformed ad is skipped, possibly after it was inserted
                        // if only "pack" was missing.
                        if (mEntries.size() > ad_pos) {
                            mEntries.add(ad_pos, new NativeAdEntry(
                                    response.getString("subject"),
                                    response.getString("subtitle"),
                                    response.getString("description"),
                                    response.getString("icon"),
                                    response.getString("images"),
                                    response.getString("mode"),
                                    response.getString("url")));

                            mAdapter.notifyDataSetChanged();
                            // Mode "M" is the store-install ad; its entry and package are kept so
                            // a later click and resume can detect the install.
                            if (response.getString("mode").equals("M")) {
                                mAdMarket = true;
                                mAdMarketPackage = response.getString("pack");
                                mAdMarketEntry = mEntries.get(ad_pos);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
        };
    }


    /**
     * 네이티브 광고
     */
    private void requestNative() {
        // Builds the SDK ad descriptor; with aType "L" it uses the icon-list layout at 720x480,
        // otherwise the wide layout at 1080x480, both mapping the same icon, title, description
        // and sponsor view ids.
        if (ApplicationManageUtil.AccessNativeAD()) {
            CaulyAdInfo adInfo = (aType.equals("L")) ?
                    new CaulyNativeAdInfoBuilder("CAULY_APP_CODE").
                            layoutID(R.layout.activity_native_iconlist).
                            mainImageID(R.id.icon).
                            titleID(R.id.title).
                            textID(R.id.description).
                            adRatio("720x480").
                            sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).
                            build() :
                    new CaulyNativeAdInfoBuilder("CAULY_APP_CODE").
                            layoutID(R.layout.lv_native_ad2).
                            mainImageID(R.id.icon).
                            titleID(R.id.title).
                            textID(R.id.description).
                            adRatio("1080x480").
                            sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).
                            build();

            // The ad view is created per request and reports through nativeListner, which inserts
            // it or falls back to the server ad.
            CaulyNativeAdView nativeAd = new CaulyNativeAdView(getActivity());
            nativeAd.setAdInfo(adInfo);
            nativeAd.setAdViewListener(nativeListner);
            nativeAd.request();
        }
    }

    /**
     * 웹툰 리스트 읽어오기
     */
    private void loadPage(String mode, String day) {
        // The list request carries the mode, day filter, stored sort order "pref.subOrder"
        // (default 0), login id and device id.
        String url = "http://toonapi.example/api/toon.world.api.new.php?flag=" + mode + "&day=" + day + "&od=" + perf.getValue("pref.subOrder", 0) + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
        // Listeners are new objects per request; both check attachment before touching views, so
        // late responses after the fragment leaves are ignored.
        JsonArrayRequest myReq = new JsonArrayRequest(url, myWebtoonReqSuccessListener(), myWebtoonReqErrorListener());
        AppController.getInstance().addToRequestQueue(myReq, "Tab4_Req");
    }

    /**
     * Success path: shows the empty message or rebuilds mEntries for the current MODE, then
     * requests an ad, restores scroll and recolors the mode tabs.
     */
    private Response.Listener<JSONArray> myWebtoonReqSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @SuppressLint("NewApi")
            @Override
            public void onResponse(JSONArray response) {
                Activity activity = getActivity();
                // Responses that arrive after detachment are dropped, since getActivity() is null
                // then.
                if (activity != null && isAdded()) {
                    // 리스트가 없으면 없다고 메세지 뿌려야 한다.
                    try {
                        // Treats an empty array, or an array whose first object has no keys, as
                        // "no rows".
                        if (response.length() == 0 || response.getJSONObject(0).length() == 0) {
                            // Picks the empty-state message for the current mode; for any other
                            // MODE value the text is left as it was.
                            switch (MODE) {
                                case "sub_list":
                                    tvMyWebtoonNo.setText("구독중인 웹툰이 없습니다.\n\n오른쪽으로 슬라이딩 하셔서 원하시는 웹툰을 구독하세요.");
                                    break;
                                case "sbk_list":
                                    tvMyWebtoonNo.setText("북마크한 웹툰이 없습니다.");
                                    break;
                                case "recent_list":
                                    tvMyWebtoonNo.setText("최근 본 웹툰이 없습니다.");
                                    break;
                                case "bk_list":
                                    tvMyWebtoonNo.setText("책갈피한 웹툰이 없습니다.");
                                    break;
                            }
                            // The list view is hidden in favor of the message view, so the entries
                            // left in mEntries are not shown.
                            lvMyWebtoonNo.setVisibility(View.VISIBLE);
                            mLvMyWebToon.setVisibility(View.GONE);
                        } else {
                            lvMyWebtoonNo.setVisibility(View.GONE);
                            mLvMyWebToon.setVisibility(View.VISIBLE);

                            // Clears both the entry list and the SDK helper's ad registrations, so
                            // ad positions from the last list cannot be matched against new rows.
                            mEntries.clear();
                            CaulyNativeAdHelper.getInstance().removeAll(mLvMyWebToon);

                            // Subscription mode puts the GroupBanner row first, so each comic row
                            // sits one index after its JSON index.
                            if(MODE.equals("sub_list")) {
                                mEntries.add(new GroupBanner());
                                for(int i=0; i<response.length(); i++) {
                                    mEntries.add(new MyWebToonEntry(
                                            response.getJSONObject(i).getString("udx"),
                                            response.getJSONObject(i).getString("t_subject"),
                                            response.getJSONObject(i).getString("t_thumbs"),
                                            response.getJSONObject(i).getString("t_publisher"),
                                            response.getJSONObject(i).getString("last_date"),
                                            response.getJSONObject(i).getString("total_cnt"),
                                            response.getJSONObject(i).getString("last_read"),
                                            response.getJSONObject(i).getString("t_ad"),
                                            response.getJSONObject(i).getString("t_ad_val")
                                    ));
                                }

                            } else if (MODE.equals("sbk_list")) {
                                // Saved-read rows use the eight-string MyEtcEntry constructor,
                                // which also carries the last-read title, URL and date that
                                // getView shows under the row.
                                for (int i = 0; i < response.length(); i++) {
                                    mEntries.add(new MyEtcEntry(
                                            response.getJSONObject(i).getString("udx"),
                                            response.getJSONObject(i).getString("t_subject"),
                                            response.getJSONObject(i).getString("b_subject"),
                                            response.getJSONObject(i).getString("last_subject"),
                                            response.getJSONObject(i).getString("b_url"),
                                            response.getJSONObject(i).getString("last_url"),
                                            response.getJSONObject(i).getString("read_date"),
                                            response.getJSONObject(i).getString("last_date")
                                    ));
                                }
                            } else {
                                // Recent and bookmark rows use the other constructor, with two
                                // integer fields from "b_x" and "b_y"; optInt yields 0 when a key
                                // is missing, while a missing string key throws and ends in the
                                // catch below.
                                for (int i = 0; i < response.length(); i++) {
                                    mEntries.add(new MyEtcEntry(
                                            response.getJSONObject(i).getString("udx"),
                                            response.getJSONObject(i).getString("b_url"),
                                            response.getJSONObject(i).getString("t_subject"),
                                            response.getJSONObject(i).getString("b_subject"),
                                            response.getJSONObject(i).getString("read_date"),
                                            response.getJSONObject(i).optInt("b_x"),
                                            response.getJSONObject(i).optInt("b_y")
                                    ));
                                }
                            }

                            // Notifies before requesting an ad, so the ad slot rule sees the full
                            // new list size.
                            mAdapter.notifyDataSetChanged();
                            // The ad request happens only for non-empty lists; the empty branch
                            // skips it.
                            requestNativeAd(perf.getValue("pref.config_native_first", ""));
                            // Restores the saved first row and pixel offset. Example: mPosition 5
                            // and mScrollY -40 shows row 5 with its top 40 pixels above the list
                            // edge.
                            mLvMyWebToon.setSelectionFromTop(mPosition, mScrollY);
                        }
                        // Runs for both the empty and the filled case, so the active tab is
                        // highlighted either way.
                        setSortBorder();
                    } catch (JSONException e) {
                        // On a parse error the adapter is refreshed with whatever entries were
                        // added before the bad row, then the error is routed through the normal
                        // error listener as a ParseError.
                        mAdapter.notifyDataSetChanged();
                        setSortBorder();
                        // ParseError is not a NoConnectionError, so this shows the generic error
                        // dialog.
                        myWebtoonReqErrorListener().onErrorResponse(new ParseError(e));
                    }
                }
            }
        };
    }

    /**
     * Reports request failures: a connection failure offers a restart through the intro screen,
     * and any other error shows a plain error dialog.
     */
    private Response.ErrorListener myWebtoonReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Activity activity = getActivity();
                // A connection failure gets the retry dialog; every other VolleyError, including
                // the ParseError forwarded from the success listener, gets the generic one.
                if (error instanceof NoConnectionError) {
                    if (activity != null && isAdded()) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
                                .setConfirmText("재접속")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        // Retry closes the dialog, finishes the host activity and
                                        // starts IntroActivity with CLEAR_TOP and SINGLE_TOP, so
                                        // the app goes back through its start screen.
                                        sDialog.cancel();
                                        getActivity().finish();
                                        Intent i = new Intent(getActivity(), IntroActivity.class);
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(i);
                                    }
                                })
                                .show();
                    }
                } else {
                    // Dialogs are shown only while attached, since getActivity() is needed as
                    // their context.
                    if (activity != null && isAdded()) {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                                .setTitleText("Error")
                                .setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.")
                                .show();
                    }
                }
            }
        };
    }

    /* 내웹블어댑터 */
    public class Adapter extends BaseAdapter {
        /**
         * mList is replaced in the constructor by the fragment's mEntries, so the initial empty
         * list is never used.
         */
        private ArrayList<Object> mList = new ArrayList<Object>();
        private Context mContext;
        private LayoutInflater mInflater;

        /**
         * Keeps the caller's list by reference and caches the inflater for getView.
         */
        public Adapter(Context context, ArrayList<Object> arr) {
            super();
            mList = arr;
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Row kinds: 0 comic subscription, 1 SDK ad, 2 saved, recent or bookmark row, 3 server ad,
         * 4 group banner.
         */
        private final int VIEW_TYPE = 0;
        private final int VIEW_TYPE_AD = 1;
        private final int VIEW_TYPE_ETC = 2;
        private final int VIEW_TYPE_ADS = 3;
        private final int VIEW_TYPE_BANNER = 4;

        /**
         * The SDK helper is asked first, because its positions hold null placeholders and calling
         * getClass on them would throw NullPointerException.
         */
        @Override
        public int getItemViewType(int position) {
            // Exact class comparison is used; any class not listed, such as MyWebToonEntry, falls
            // through to VIEW_TYPE 0.
            return CaulyNativeAdHelper.getInstance().isAdPosition(mLvMyWebToon, position) ? VIEW_TYPE_AD :
                    (mList.get(position).getClass() == MyEtcEntry.class
                            ? VIEW_TYPE_ETC
                            : (mList.get(position).getClass() == NativeAdEntry.class
                            ? VIEW_TYPE_ADS
                            : (mList.get(position).getClass() == GroupBanner.class
                            ? VIEW_TYPE_BANNER
                            : VIEW_TYPE))
                    );
        }

        /**
         * BaseAdapter's default count is 1, so this returns 5, one for each type id from 0 to 4;
         * ListView requires every type id to be below this count.
         */
        @Override
        public int getViewTypeCount() {
            // Adding another row type means raising this constant and adding a branch in getView.
            return super.getViewTypeCount() + 4;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int location) {
            return mList.get(location);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Builds or reuses a row for the entry's type; ListView only passes back a view of the
         * same type, which keeps each tag cast below matching its holder class.
         */
        @Override
        public View getView(int position, View item, ViewGroup parent) {

            // The type decides both the layout and how the entry is cast; SDK ad rows are built
            // entirely by the helper.
            int ad_type = getItemViewType(position);
            if (ad_type == VIEW_TYPE_AD) {
                item = CaulyNativeAdHelper.getInstance().getView(mLvMyWebToon, position, item);
            } else if (ad_type == VIEW_TYPE_BANNER) {
                // Banner row: the same layout as the icon ad, filled with fixed promotional text
                // and image, opening the group list on click.
                final ViewHolder.Banner BannerHolder;
                if (item == null) {
                    // New views get a holder stored in their tag; recycled views reuse it, which
                    // avoids repeated findViewById calls.
                    item = mInflater.inflate(R.layout.lv_ads_row, parent, false);
                    BannerHolder = new ViewHolder().new Banner(item);
                    item.setTag(BannerHolder);
                } else {
                    BannerHolder = (ViewHolder.Banner) item.getTag();
                }
                if ((mList.get(position) != null) && BannerHolder != null) {
                    BannerHolder.title.setText("동호회 모아");
                    BannerHolder.subtitle.setText("모임 좋아하시나요?");
                    BannerHolder.description.setText("등산, 영화보기, 독서, 볼링, 만남 등 다양한 모임에 가입해보세요");

                    String BannerUrl = "http://toonapi.example/images/banner/moa_shot.png";
                    // Clearing any pending Glide load first stops an image meant for a previous
                    // row from landing in this recycled view.
                    Glide.clear(BannerHolder.icon);
                    Glide.with(mContext).load(BannerUrl).centerCrop().into(BannerHolder.icon);

                    // The listener is set on every bind, replacing whatever a recycled view had.
                    BannerHolder.adsRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, GroupListActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else if (ad_type == VIEW_TYPE_ADS) {
                // Server ad row: the layout follows aType, the entry's text and image are filled
                // in, and the click opens the ad according to its mode.
                final ViewHolder.Ads AdsHolder;
                if (item == null) {
                    // Both layouts must contain ads_row, title, subtitle, description and icon,
                    // since the Ads holder looks up those ids.
                    item = (aType.equals("L")) ? mInflater.inflate(R.layout.lv_ads_row, parent, false) : mInflater.inflate(R.layout.lv_native_ad2, parent, false);
                    AdsHolder = new ViewHolder().new Ads(item);
                    item.setTag(AdsHolder);
                } else {
                    AdsHolder = (ViewHolder.Ads) item.getTag();
                }
                if ((mList.get(position) != null) && AdsHolder != null) {

                    final NativeAdEntry entry = (NativeAdEntry) mList.get(position);
                    AdsHolder.title.setText(entry.getAdSubject());
                    AdsHolder.subtitle.setText(entry.getAdSubtitle());
                    AdsHolder.description.setText(entry.getAdDescription());

                    // An empty image string shows the no_image placeholder instead of starting a
                    // load.
                    if (entry.getAdImages().isEmpty()) {
                        AdsHolder.icon.setImageResource(R.drawable.no_image);
                    } else {
                        Glide.clear(AdsHolder.icon);
                        Glide.with(mContext).load(entry.getAdImages()).centerCrop().into(AdsHolder.icon);
                    }

                    AdsHolder.adsRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Marks that the tracked store-install ad was opened, so the next
                            // onResume checks for its package.
                            if (entry == mAdMarketEntry) mAdMarketView = true;

                            // "B" opens the URL with an external viewer, "M" opens the store page
                            // with the URL field used as the package id, and "R" opens it inside
                            // AdWebviewActivity; other modes do nothing.
                            switch (entry.getAdMode()) {
                                case "B":
                                    Uri uri = Uri.parse(entry.getAdUrl());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    break;
                                case "M":
                                    Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                    marketIntent.setData(Uri.parse("market://details?id=" + entry.getAdUrl()));
                                    mContext.startActivity(marketIntent);
                                    break;
                                case "R":
                                    Intent dt_intent = new Intent(getActivity(), AdWebviewActivity.class);
                                    dt_intent.putExtra("targetUrl", entry.getAdUrl());
                                    dt_intent.putExtra("title", entry.getAdSubject());
                                    dt_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dt_intent);

                                    break;
                            }
                        }
                    });
                }
            } else if (ad_type == VIEW_TYPE_ETC) {
                // Saved, recent and bookmark row: title, subtitle with read date, an optional
                // last-read link, a row click to open it, and a delete button.
                final ViewHolder.Etc EtcHolder;

                if (item == null) {
                    item = mInflater.inflate(R.layout.lv_my_etc_row, parent, false);
                    EtcHolder = new ViewHolder().new Etc(item);
                    item.setTag(EtcHolder);
                } else {
                    EtcHolder = (ViewHolder.Etc) item.getTag();
                }

                // The description joins subtitle and read date with " | ", for example "Episode 12
                // | 2021-01-01".
                if ((mList.get(position) != null) && EtcHolder != null) {
                    final MyEtcEntry entry = (MyEtcEntry) mList.get(position);

                    /* TITLE */
                    EtcHolder.title.setText(entry.getMainTitle());
                    /* DESCRIPTION */
                    EtcHolder.desc.setText(String.format("%s | %s", entry.getSubTitle(), entry.getReadDate()));
                    /* last_subs */
                    EtcHolder.lyLastSubs.setVisibility(View.GONE);
                    // The last-read line is hidden first, because a recycled view may still show
                    // it from another row; it is shown again only in saved-read mode when both
                    // last URL and last title are set.
                    if (MODE.equals("sbk_list") && !entry.getLastUrl().isEmpty() && !entry.getLastTitle().isEmpty()) {
                        EtcHolder.lyLastSubs.setVisibility(View.VISIBLE);
                        EtcHolder.tvLastSubs.setText(entry.getLastDate() + " > " + entry.getLastTitle());
                        EtcHolder.lyLastSubs.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The udx string is parsed when clicked; a non-numeric value makes
                                // Integer.parseInt throw NumberFormatException.
                                int udx = Integer.parseInt(entry.getUdx());
                                Intent intent = new Intent(mContext, AdWebviewActivity.class);
                                intent.putExtra("targetUrl", entry.getLastUrl());
                                intent.putExtra("title", entry.getLastTitle());
                                intent.putExtra("udx", udx);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(intent);
                            }
                        });
                    }

                    // Row click depends on MODE at click time: saved-read rows open their URL in
                    // the web view, all other modes open DetailViewActivity with udx as a string
                    // plus the two position values.
                    EtcHolder.lyMyRow.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int udx = Integer.parseInt(entry.getUdx());
                            switch (MODE) {
                                case "sbk_list":
                                    Intent intent = new Intent(mContext, AdWebviewActivity.class);
                                    intent.putExtra("targetUrl", entry.getUrl());
                                    intent.putExtra("title", entry.getMainTitle());
                                    intent.putExtra("udx", udx);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(intent);
                                    break;
                                default:
                                    Intent dtIntent = new Intent(mContext, DetailViewActivity.class);
                                    dtIntent.putExtra("udx", entry.getUdx());
                                    dtIntent.putExtra("title", entry.getMainTitle());
                                    dtIntent.putExtra("b_x", entry.getX());
                                    dtIntent.putExtra("b_y", entry.getY());
                                    dtIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    mContext.startActivity(dtIntent);
                                    break;
                            }
                        }
                    });

                    // Delete button: maps MODE to a server delete flag, sends it, and removes the
                    // row locally without waiting for the reply.
                    EtcHolder.lyRecycle.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String tMode;
                            // Mapping: bk_list to bookmark_del, recent_list to recent_del, and any
                            // other mode, saved-read included, to sbk_del.
                            switch (MODE) {
                                case "bk_list":
                                    tMode = "bookmark_del";
                                    break;
                                case "recent_list":
                                    tMode = "recent_del";
                                    break;
                                default:
                                    tMode = "sbk_del";
                                    break;
                            }
                            bkDelete(entry.getUdx(), tMode);
                            // Removes by the position captured when the row was bound; the
                            // server's answer only shows a toast, so a failed delete still leaves
                            // the row gone from the screen.
                            mList.remove(position);
                            notifyDataSetChanged();
                        }
                    });
                }
            } else {
                // Default row, a subscribed comic: thumbnail, title, publisher icon, last update
                // and progress, with a darker background once it is fully read.
                final ViewHolder.Subs SubsHolder;
                if (item == null) {
                    item = mInflater.inflate(R.layout.lv_my_webtoon_row, parent, false);
                    SubsHolder = new ViewHolder().new Subs(item);
                    item.setTag(SubsHolder);
                } else {
                    SubsHolder = (ViewHolder.Subs) item.getTag();
                }

                // Entries reaching this branch are cast to MyWebToonEntry, so only that class may
                // fall through to VIEW_TYPE.
                if ((mList.get(position) != null) && SubsHolder != null) {

                    final MyWebToonEntry entry = (MyWebToonEntry) mList.get(position);

                    /* TITLE */
                    SubsHolder.title.setText(entry.getMainTitle());
                    /* IMAGE */
                    if (entry.getThumbnailUrl().isEmpty()) {
                        SubsHolder.image.setImageResource(R.drawable.no_image);
                    } else {
                        // Clearing the earlier request keeps a recycled thumbnail from flashing
                        // the previous comic's image.
                        Glide.clear(SubsHolder.image);
                        Glide.with(mContext).load(entry.getThumbnailUrl()).centerCrop().into(SubsHolder.image);
                    }
                    /* ICON */
                    int mResId = getResources().getIdentifier("pub_" + entry.getPublisher(), "drawable", mContext.getPackageName());
                    // The icon is looked up by the resource name "pub_" plus the publisher code;
                    // getIdentifier returns 0 for a missing name, and setBackgroundResource(0)
                    // removes the background.
                    SubsHolder.info1.setBackgroundResource(mResId);
                    /* INFO */
                    SubsHolder.info2.setText(entry.getLastDate());
                    // Progress shows as read count over total, for example "(12/30)".
                    SubsHolder.info3.setText("(" + entry.getLastRead() + "/" + entry.getTotalCnt() + ")");

                    /* 읽은 row 처리 */
                    if (entry.getLastRead().equals(entry.getTotalCnt())) {
                        // The comparison is between strings, so "30" and "30" match and darken the
                        // row, but "030" against "30" would not.
                        SubsHolder.lyMyRow.setBackgroundResource(R.color.trans_dark);
                    } else {
                        SubsHolder.lyMyRow.setBackgroundResource(R.color.transparent);
                    }

                    // Click handling for comic rows is handed to BaseOnClickListner with the row
                    // view and the entry's type, title, udx and target URL.
                    SubsHolder.lyMyRow.setOnClickListener(new BaseOnClickListner(mContext, item,
                            entry.getType(), entry.getMainTitle(), entry.getUdx(), entry.getTargetUrl()));
                }
            }
            return item;
        }

        /**
         * Sends a delete request for one udx using the given flag; success and failure only show a
         * toast, and the caller has already removed the row.
         */
        public void bkDelete(String udx, String mode) {
            String url = "http://toonapi.example/api/toon.world.api.new.php?flag=" + mode + "&udx=" + udx + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
            JsonObjectRequest myReq = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Toast.makeText(mContext, "삭제되었습니다.", Toast.LENGTH_SHORT).show();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Toast.makeText(mContext, "삭제에 실패하였습니다. 지속되면 문의해주시기 바랍니다.", Toast.LENGTH_SHORT).show();
                }
            });
            AppController.getInstance().addToRequestQueue(myReq, "bkDelete_Req");
        }

        /**
         * Holders cache each row layout's child views; being inner classes, they are built through
         * a ViewHolder instance.
         */
        private class ViewHolder {
            public class Subs {
                View lyMyRow;
                ImageView image;
                TextView title;
                ImageView info1;
                TextView info2;
                TextView info3;

                /**
                 * Binds the subscription row views and stores itself as the tag; getView sets the
                 * same tag again.
                 */
                public Subs(View v) {
                    lyMyRow = v.findViewById(R.id.my_webtoon_row);
                    image = (ImageView) v.findViewById(R.id.iv_my_webtoon_thumb);
                    title = (TextView) v.findViewById(R.id.tv_my_webtoon_title);
                    info1 = (ImageView) v.findViewById(R.id.iv_my_webtoon_info_1);
                    info2 = (TextView) v.findViewById(R.id.tv_my_webtoon_info_2);
                    info3 = (TextView) v.findViewById(R.id.tv_my_webtoon_info_3);
                    v.setTag(this);
                }
            }

            /**
             * Holder for the saved, recent and bookmark row, including the delete button and the
             * last-read line.
             */
            public class Etc {
                LinearLayout lyMyRow;
                TextView title;
                TextView desc;
                LinearLayout lyRecycle;
                LinearLayout lyLastSubs;
                TextView tvLastSubs;

                public Etc(View v) {
                    lyMyRow = (LinearLayout) v.findViewById(R.id.my_etc_row);
                    title = (TextView) v.findViewById(R.id.tv_my_etc_title);
                    desc = (TextView) v.findViewById(R.id.tv_my_etc_desc);
                    lyRecycle = (LinearLayout) v.findViewById(R.id.ly_recycle_bin);
                    lyLastSubs = (LinearLayout) v.findViewById(R.id.ly_last_subs);
                    tvLastSubs = (TextView) v.findViewById(R.id.tv_last_subs);
                }
            }

            /**
             * Holder for server ad rows; it expects the ads_row, title, subtitle, description and
             * icon ids in both possible ad layouts.
             */
            public class Ads {
                LinearLayout adsRow;
                TextView title;
                TextView subtitle;
                TextView description;
                ImageView icon;

                public Ads(View v) {
                    adsRow = (LinearLayout) v.findViewById(R.id.ads_row);
                    title = (TextView) v.findViewById(R.id.title);
                    subtitle = (TextView) v.findViewById(R.id.subtitle);
                    description = (TextView) v.findViewById(R.id.description);
                    icon = (ImageView) v.findViewById(R.id.icon);
                }
            }

            /**
             * Holder for the banner row, with the same ids as the ad holder but its own class, so
             * the two view types never share a cast.
             */
            public class Banner {
                LinearLayout adsRow;
                TextView title;
                TextView subtitle;
                TextView description;
                ImageView icon;

                public Banner(View v) {
                    adsRow = (LinearLayout) v.findViewById(R.id.ads_row);
                    title = (TextView) v.findViewById(R.id.title);
                    subtitle = (TextView) v.findViewById(R.id.subtitle);
                    description = (TextView) v.findViewById(R.id.description);
                    icon = (ImageView) v.findViewById(R.id.icon);
                }
            }
        }
    }

    /**
     * Saves the list's place for onResume: the adapter index of the first visible row and that
     * row's top offset in pixels.
     */
    public void getListScrollInfo() {
        mPosition = mLvMyWebToon.getFirstVisiblePosition();
        // Child 0 is the first visible row; its top is 0 or negative when partly scrolled off. An
        // empty list has no child, so the offset falls back to 0.
        View v = mLvMyWebToon.getChildAt(0);
        if (v != null) {
            mScrollY = v.getTop();
        } else {
            mScrollY = 0;
        }
    }

    /* 좌/우측 레이어 스크롤에 따른 표시/미표시 */
    private void scrollShowMwLayer(boolean isShow) {
        // Acts only when the wanted state differs from isMwShow, so repeated gestures in one
        // direction do not restart the animation.
        if (isShow != isMwShow) { // 정책 변경 필요 여부 (true: 정책변경)
            // Only the subscription list with a visible menu is animated; in other cases isMwShow
            // is left unchanged.
            if (MODE.equals("sub_list") && LyMyDay.getVisibility() == View.VISIBLE) { // 요전 리스트일 경우만
                isMwShow = isShow;
                // The slide distance is the menu height plus its bottom margin, so it moves fully
                // out of view.
                int mDayLayerHeight = LyMyDay.getHeight();
                int marginBottom = 0;
                ViewGroup.LayoutParams lp = LyMyDay.getLayoutParams();
                if (lp instanceof ViewGroup.MarginLayoutParams) {
                    marginBottom = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
                }
                // Shown means translation 0; hidden moves it down by height plus margin. Example:
                // 120 px height and 16 px margin give 136.
                int finalY = isShow ? 0 : (mDayLayerHeight + marginBottom);
                // Any running animation is canceled first, so a quick reversal starts from the
                // current offset and still ends at finalY.
                LyMyDay.animate().cancel();
                LyMyDay.animate().setDuration(200).translationY(finalY);
            }
        }
    }

    /* 요일별 클릭 */
    public void onClickMwDay(String nDay) {
        // Resets scroll so the day's list opens at the top.
        mScrollY = 0;
        mPosition = 0;
        // A day always implies the subscription list, whatever tab was active.
        MODE = "sub_list";
        DAY = nDay;
        setMwBackground();
        // Each known key loads the list and highlights its button after setMwBackground cleared
        // all of them; an unknown key stores DAY but neither loads nor highlights.
        switch (nDay) {
            case "mon":
                loadPage(MODE, DAY);
                LyMwMon.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "tue":
                loadPage(MODE, DAY);
                LyMwTue.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "wed":
                loadPage(MODE, DAY);
                LyMwWed.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "thu":
                loadPage(MODE, DAY);
                LyMwThu.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "fri":
                loadPage(MODE, DAY);
                LyMwFri.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "sat":
                loadPage(MODE, DAY);
                LyMwSat.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "sun":
                loadPage(MODE, DAY);
                LyMwSun.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
            case "etc":
                loadPage(MODE, DAY);
                LyMwEtc.setBackgroundColor(getResources().getColor(R.color.mw_primary_sel));
                break;
        }

        // Shows the weekday menu again if another tab had hidden it.
        if (LyMyDay.getVisibility() == View.GONE) {
            LyMyDay.setVisibility(View.VISIBLE);
        }
    }

    /* 요일별 백그라운드 색 원래대로 */
    private void setMwBackground() {
        // Resets all eight day buttons to the normal color before one is highlighted.
        LyMwMon.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwTue.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwWed.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwThu.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwFri.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwSat.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwSun.setBackgroundColor(getResources().getColor(R.color.mw_primary));
        LyMwEtc.setBackgroundColor(getResources().getColor(R.color.mw_primary));
    }

    /* 정렬 탭 메뉴 글씨 색 원래대로 */
    private void setSortBorder() {
        // Resets all four mode labels to the dark color, then highlights the label for the current
        // MODE.
        tvWebToonList.setTextColor(getResources().getColor(R.color.cf_darkblack));
        tvWebTooonSave.setTextColor(getResources().getColor(R.color.cf_darkblack));
        tvWebToonViewlist.setTextColor(getResources().getColor(R.color.cf_darkblack));
        tvWebToonBookmark.setTextColor(getResources().getColor(R.color.cf_darkblack));

        switch (MODE) {
            case "sub_list":
                tvWebToonList.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            case "sbk_list":
                tvWebTooonSave.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            case "recent_list":
                tvWebToonViewlist.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            case "bk_list":
                tvWebToonBookmark.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            // An unknown MODE leaves every label dark.
            default:
                tvWebToonList.setTextColor(getResources().getColor(R.color.cf_darkblack));
                break;
        }
    }

    /**
     * Looks up every widget field from the inflated view; it runs from onCreateView, before
     * onActivityCreated attaches listeners to these fields.
     */
    public void setLayout(View view) {
        // 예외처리
        lvMyWebtoonNo = (LinearLayout) view.findViewById(R.id.lv_my_webtoon_no);
        tvMyWebtoonNo = (TextView) view.findViewById(R.id.tv_my_webtoon_no);

        // 탭
        lyWebToonList = (LinearLayout) view.findViewById(R.id.ly_tab3_list);
        lyWebToonViewlist = (LinearLayout) view.findViewById(R.id.ly_tab3_viewlist);
        lyWebToonBookmark = (LinearLayout) view.findViewById(R.id.ly_tab3_bookmark);
        lyWebToonSave = (LinearLayout) view.findViewById(R.id.ly_tab3_savelist);
        tvWebToonList = (TextView) view.findViewById(R.id.tv_tab3_list);
        tvWebToonViewlist = (TextView) view.findViewById(R.id.tv_tab3_viewlist);
        tvWebToonBookmark = (TextView) view.findViewById(R.id.tv_tab3_bookmark);
        tvWebTooonSave = (TextView) view.findViewById(R.id.tv_tab3_savelist);

        // 우측 요일메뉴
        LyMyDay = (LinearLayout) view.findViewById(R.id.ly_mw_day);
        // Day buttons are children of the weekday menu; onClickMwDay and setMwBackground use all
        // eight of them.
        LyMwMon = (LinearLayout) view.findViewById(R.id.ly_mw_mon);
        LyMwTue = (LinearLayout) view.findViewById(R.id.ly_mw_tue);
        LyMwWed = (LinearLayout) view.findViewById(R.id.ly_mw_wed);
        LyMwThu = (LinearLayout) view.findViewById(R.id.ly_mw_thu);
        LyMwFri = (LinearLayout) view.findViewById(R.id.ly_mw_fri);
        LyMwSat = (LinearLayout) view.findViewById(R.id.ly_mw_sat);
        LyMwSun = (LinearLayout) view.findViewById(R.id.ly_mw_sun);
        LyMwEtc = (LinearLayout) view.findViewById(R.id.ly_mw_etc);
    }
}
