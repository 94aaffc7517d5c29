/*
 * Shows a list of entries for one publisher, fetched as a JSON array from the server, above a row
 * of thirteen publisher tabs that each reload it, and mixes native ads into that list. Each
 * successful load replaces the list and resets the ad state. It then asks for a first ad from
 * either the server's ad feed or the Cauly SDK, chosen by a stored preference. Later Cauly ads are
 * requested while scrolling, one per block of 35 rows. Both ad paths share the same insertion rule
 * and the nativeAdCnt and loading fields. A server ad in market mode is tracked, so that when the
 * user returns after tapping it with the package now installed, the install is reported and the ad
 * row is removed.
 */
package com.telribex.together.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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
import com.telribex.common.AppController;
import com.telribex.common.BaseOnClickListner;
import com.telribex.together.AdWebviewActivity;
import com.telribex.together.IntroActivity;
import com.telribex.together.R;
import com.telribex.together.model.DailyEntry;
import com.telribex.together.model.NativeAdEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab3Fragment extends SherlockFragment {
    /**
     * Argument key under which newInstance stores the tab position passed to it.
     */
    private static final String ARG_POSITION = "position";
    private ListView mLvEnd;
    /**
     * Static, so the selected publisher key is shared by every instance and kept when the fragment
     * is recreated; tab clicks overwrite it before reloading, and setCateBorder reads it to pick
     * the highlighted tab.
     */
    private static String END_PUB = "naver";

    private View view;
    private LinearLayout lyNaver, lyLezhin, lyNate, lyTstore, lyPeanutoon, lyZzamtoon, lyToptoon;
    private LinearLayout lyBomtoon, lyMoneytoday, lyBattlecomics, lyAlpacacomics, lyKcomic, lyAnytoon;
    private TextView tvNaver, tvLezhin, tvNate, tvTstore, tvPeanutoon, tvZzamtoon, tvToptoon;
    private TextView tvBomtoon, tvMoneytoday, tvBattlecomics, tvAlpacacomics, tvKcomic, tvAnytoon;
    private LinearLayout lyBlankListView;
    private Adapter mAdapter;
    private SharedPreferencesHelper perf = new SharedPreferencesHelper();
    /**
     * Read once when the fragment object is built, so a later change to this preference only
     * affects a new instance; "L" selects the icon-list ad layouts and a first-ad position of 0,
     * any other value selects the wide layouts and a first-ad position of 3.
     */
    private String aType = perf.getValue("pref.config_native_ad3", "");


    /**
     * Sent as the od query parameter on every load; the tab clicks change only the publisher.
     */
    private String END_SORT = "1";
    /**
     * Set when a server ad in mode "M" is inserted, together with the package to look for and the
     * exact entry object, which is compared by reference on click and removed by reference in
     * onResume.
     */
    private boolean mAdMarket = false;
    private Object mAdMarketEntry;
    private String mAdMarketPackage;
    /**
     * Set by a tap on the tracked market ad and cleared in the next onResume, so the install check
     * runs once per return from the store.
     */
    private boolean mAdMarketView = false;
    /**
     * The adapter keeps this same list object, so every change here must be followed by
     * notifyDataSetChanged; it holds DailyEntry rows, NativeAdEntry rows and null placeholders
     * where Cauly ad views sit.
     */
    private ArrayList<Object> mEntries = new ArrayList<>();
    /**
     * Ads placed since the last successful load; from the second ad on, the insert index is
     * nativeAdCnt*35, and the scroll listener uses the same product as its trigger; it is
     * incremented even when the list is too short and nothing is inserted.
     */
    private int nativeAdCnt = 0;

    public static Tab3Fragment newInstance(int position){
        Tab3Fragment f = new Tab3Fragment();
        Bundle b = new Bundle();
        b.putInt(ARG_POSITION, position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout params are not resolved against the
        // container.
        view = inflater.inflate(R.layout.fragment_tab3, null);
        // Looks up the tab and blank views now, because onActivityCreated attaches listeners to
        // them and setCateBorder restyles them without null checks.
        setLayout(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The response listeners use mLvEnd and mAdapter, which are only assigned below; this
        // relies on the response being handled asynchronously, after this method returns.
        loadPage(END_PUB, END_SORT);

        mLvEnd = (ListView) view.findViewById(R.id.lv_end);
        mAdapter = new Adapter(getActivity(), mEntries);
        mLvEnd.setAdapter(mAdapter);
        // Drives the later Cauly ad requests as the user scrolls; see EndlessScrollListener.
        mLvEnd.setOnScrollListener(new EndlessScrollListener());

        // Each tab stores its publisher key and reloads with the current sort; the success handler
        // clears the list and ad counters and restyles the tabs, so nothing is reset here.
        lyNaver.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "naver";
            loadPage(END_PUB, END_SORT);
        } });
        lyLezhin.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "lezhin";
            loadPage(END_PUB, END_SORT);
        } });
        lyNate.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "nate";
            loadPage(END_PUB, END_SORT);
        } });
        lyTstore.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "tstore";
            loadPage(END_PUB, END_SORT);
        } });
        lyToptoon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "toptoon";
            loadPage(END_PUB, END_SORT);
        } });
        lyZzamtoon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "zzamtoon";
            loadPage(END_PUB, END_SORT);
        } });
        lyPeanutoon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "peanutoon";
            loadPage(END_PUB, END_SORT);
        } });
        lyBomtoon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "bomtoon";
            loadPage(END_PUB, END_SORT);
        } });
        lyMoneytoday.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "moneytoday";
            loadPage(END_PUB, END_SORT);
        } });
        lyBattlecomics.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "battlecomics";
            loadPage(END_PUB, END_SORT);
        } });
        lyAlpacacomics.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "alpacacomics";
            loadPage(END_PUB, END_SORT);
        } });
        lyKcomic.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "kcomic";
            loadPage(END_PUB, END_SORT);
        } });
        lyAnytoon.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            END_PUB = "anytoon";
            loadPage(END_PUB, END_SORT);
        } });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when a market-mode server ad is tracked and was tapped before this resume; a
        // non-null launch intent means the package is now installed on the device.
        if(mAdMarket && mAdMarketView && !mAdMarketPackage.isEmpty()){
            Intent exit_app = getActivity().getPackageManager().getLaunchIntentForPackage(mAdMarketPackage);
            if(exit_app != null) {
                // Reports the install with the package, login id and device id; the request has no
                // response or error listener, so its result is ignored.
                String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=android_ad_market_success"+
                        "&package="+mAdMarketPackage+
                        "&loginid="+perf.getValue("pref.id", "")+
                        "&deviceid="+ApplicationManageUtil.getDeviceId();
                JsonArrayRequest myReq = new JsonArrayRequest(url, null, null);
                AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");
                // Drops the ad row so the installed app is no longer shown; mAdMarket and
                // mAdMarketPackage stay set.
                mEntries.remove(mAdMarketEntry);
                mAdapter.notifyDataSetChanged();
            }
            // Cleared whether or not the package was found, so returning without installing needs
            // another tap on the ad to trigger a new check.
            mAdMarketView = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Generate and add a ad to this endless adapter.
     */
    CaulyNativeAdViewListener nativeListner = new CaulyNativeAdViewListener() {
        // Places a received Cauly ad. With aType "L" the first ad goes to index 0; otherwise it
        // goes to 3, or to 0 when the list has 3 or fewer rows. Later ads go to nativeAdCnt*35.
        // Example: for the second ad nativeAdCnt is 1, so it goes to 35, and only if the list has
        // more than 35 rows. On an empty list nothing is placed. loading is cleared first, so
        // scrolling can ask for the next ad even when this one is dropped.
        @Override
        public void onReceiveNativeAd(CaulyNativeAdView adView, boolean bIsChargableAd) {
            loading = false;
            int loc = 0;
            if (!aType.equals("L"))
                loc = 3;
            if (mEntries.size() <= loc)
                loc = 0;
            if (nativeAdCnt != 0)
                loc = nativeAdCnt * 35;
            nativeAdCnt++;
            if (mEntries.size() > loc) {
                // The null placeholder keeps mEntries indices in step with list positions; the
                // helper records the ad view at the same index, so getItemViewType reports a Cauly
                // row before the null is ever read.
                mEntries.add(loc, null);
                CaulyNativeAdHelper.getInstance().add(getActivity(), mLvEnd, loc, adView);
                mAdapter.notifyDataSetChanged();
            }
        }

        // A Cauly failure falls back to the server's ad feed, which uses the same insertion rule.
        @Override
        public void onFailedToReceiveNativeAd(CaulyNativeAdView caulyNativeAdView, int errorCode, String errorMsg) {
            requestLiveAD();
        }
    };

    /**
     * Chooses the source of the first ad after a load: a stored value of "yes" asks the server
     * feed, anything else asks Cauly; nothing is requested when AccessNativeAD returns false.
     */
    private void requestNativeAd(String nvFrs){
        if (ApplicationManageUtil.AccessNativeAD()){
            if (nvFrs.equals("yes"))
                requestLiveAD();
            else
                requestNative();
        }
    }
    /**
     * Asks the server for an ad for this tab, with the login id and device id; no error listener
     * is given, so a failed request inserts nothing and leaves loading unchanged.
     */
    private void requestLiveAD(){
        String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=new_and_native&location=tab3"+
                "&loginid="+perf.getValue("pref.id", "")+
                "&deviceid="+ApplicationManageUtil.getDeviceId();

        JsonObjectRequest myReq = new JsonObjectRequest(url, null, adMarketReqSuccessListener(), null);
        AppController.getInstance().addToRequestQueue(myReq,"AdMarket_Req");
    }
    /**
     * Uses the same position rule as onReceiveNativeAd. All seven ad fields are read before the
     * entry is inserted, so a missing key throws before the list changes. By then only loading and
     * nativeAdCnt have been updated, and the exception is swallowed.
     */
    private Response.Listener<JSONObject> adMarketReqSuccessListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Activity activity = getActivity();
                // Together these checks drop a response that arrives after the fragment has left
                // its activity.
                if (activity != null) {
                    if (isAdded()) {
                        try{
                            loading = false;
                            int loc = 0;
                            if (!aType.equals("L"))
                                loc = 3;
                            if (mEntries.size() <= loc)
                                loc = 0;
                            if (nativeAdCnt != 0)
                                loc = nativeAdCnt * 35;
                            nativeAdCnt++;
                            if (mEntries.size() > loc) {
                                mEntries.add(loc, new NativeAdEntry(response.getString("subject"),response.getString("subtitle"),
                                        response.getString("description"),response.getString("icon"),response.getString("images"),
                                        response.getString("mode"),response.getString("url")));
                                mAdapter.notifyDataSetChanged();
                                // Mode "M" ads are tracked so onResume can detect the install; the
                                // package comes from the "pack" key, and the stored entry is the
                                // object just inserted at loc.
                                if (response.getString("mode").equals("M")){
                                    mAdMarket=true;
                                    mAdMarketPackage=response.getString("pack");
                                    mAdMarketEntry = mEntries.get(loc);
                                }
                            }

                        } catch (JSONException e){

                        }
                    }
                }
            }
        };
    }

    /**
     * Builds a Cauly request whose layout and ratio follow aType: "L" uses the icon-list layout at
     * 720x480, otherwise the wide layout at 1080x480; both map the same title, description, icon
     * and sponsor ids, and the result reaches nativeListner.
     */
    private void requestNative(){
        if (ApplicationManageUtil.AccessNativeAD()){
            CaulyAdInfo adInfo;
            if (aType.equals("L"))
                adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").layoutID(R.layout.activity_native_iconlist).mainImageID(R.id.icon).titleID(R.id.title).textID(R.id.description).adRatio("720x480").sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).build();
            else
                adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").layoutID(R.layout.lv_native_ad2).mainImageID(R.id.icon).titleID(R.id.title).textID(R.id.description).adRatio("1080x480").sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).build();
            CaulyNativeAdView nativeAd = new CaulyNativeAdView(getActivity());
            nativeAd.setAdInfo(adInfo);
            nativeAd.setAdViewListener(nativeListner);
            nativeAd.request();
        }
    }

    /**
     * Requests the list for a publisher key and sort value, adding the stored login id and the
     * device id; results go to endReqSuccessListener and failures to endReqErrorListener.
     */
    private void loadPage(String pub, String endSort) {
        String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=end"+
                "&pub="+pub+
                "&od="+endSort+
                "&loginid="+perf.getValue("pref.id", "")+
                "&deviceid="+ApplicationManageUtil.getDeviceId();

        JsonArrayRequest myReq = new JsonArrayRequest(url, endReqSuccessListener(), endReqErrorListener());
        AppController.getInstance().addToRequestQueue(myReq,"Tab3_Req");
    }
    private Response.Listener<JSONArray> endReqSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (isAdded()) {
                        try {
                            // A non-empty array whose first object has no "error" key, or a null
                            // one, counts as data; an empty array or an error object shows the
                            // blank view and leaves the old entries in place.
                            if (response.length() > 0 && response.getJSONObject(0).isNull("error")){
                                lyBlankListView.setVisibility(View.GONE);
                                // Rows, Cauly ad views and the ad counter are cleared together so
                                // ad positions restart from the first-ad rule; a JSONException
                                // inside the loop below leaves the rows parsed so far in the list.
                                mEntries.clear();
                                CaulyNativeAdHelper.getInstance().removeAll(mLvEnd);
                                nativeAdCnt = 0;
                                for (int i = 0;i < response.length();i++){
                                    mEntries.add(new DailyEntry(
                                            response.getJSONObject(i).getString("udx"),
                                            response.getJSONObject(i).getString("t_subject"),
                                            response.getJSONObject(i).getString("t_thumbs"),
                                            response.getJSONObject(i).getString("t_author"),
                                            response.getJSONObject(i).getString("t_publisher"),
                                            response.getJSONObject(i).getString("t_ad"),
                                            response.getJSONObject(i).getString("t_ad_val"),
                                            response.getJSONObject(i).getString("t_subs"),
                                            response.getJSONObject(i).getString("t_last"),
                                            response.getJSONObject(i).getString("t_ico")
                                    ));
                                }
                                mAdapter.notifyDataSetChanged();
                                // The first ad is requested only once the new rows are in, because
                                // its insert position depends on mEntries.size().
                                requestNativeAd(perf.getValue("pref.config_native_first", ""));
                                // 리스트뷰 맨위로 이동
                                mLvEnd.setSelectionFromTop(0, 0);
                            } else {
                                lyBlankListView.setVisibility(View.VISIBLE);
                            }
                            // Restyles the tabs in both branches, so the highlight follows END_PUB
                            // even when the publisher returns no data.
                            setCateBorder();
                        } catch (JSONException e) {
                            // A parse failure still refreshes the list and tabs, then shows the
                            // generic error dialog, because a ParseError is not a
                            // NoConnectionError.
                            mAdapter.notifyDataSetChanged();
                            setCateBorder();
                            endReqErrorListener().onErrorResponse(new ParseError(e));
                        }
                    }
                }
            }
        };
    }
    private Response.ErrorListener endReqErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Activity activity = getActivity();
                // A NoConnectionError gets a dialog whose confirm button closes this activity and
                // starts IntroActivity; every other error gets an error dialog with a fixed
                // message; both are skipped when the fragment is detached.
                if (error instanceof NoConnectionError) {
                    if (activity != null && isAdded()) {
                        SweetAlertDialog mAlertTwo = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        mAlertTwo.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check));
                        mAlertTwo.setConfirmText("재접속");
                        mAlertTwo.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.cancel();
                                getActivity().finish();
                                Intent intent = new Intent(getActivity(), IntroActivity.class);
                                // CLEAR_TOP with SINGLE_TOP reuses an IntroActivity already in the
                                // task and finishes the activities above it, instead of stacking a
                                // new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                        mAlertTwo.show();
                    }
                } else {
                    if (activity != null && isAdded()) {
                        SweetAlertDialog mAlertTwo = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE);
                        mAlertTwo.setTitleText("Error");
                        mAlertTwo.setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.");
                        mAlertTwo.show();
                    }
                }
            }
        };
    }

    /**
     * Resets all thirteen tabs to the white border with black text, then gives the END_PUB tab the
     * selected border and white text; an unknown key highlights the first tab.
     */
    private void setCateBorder(){
        lyNaver.setBackgroundResource(R.drawable.cate_border_white);
        lyLezhin.setBackgroundResource(R.drawable.cate_border_white);
        lyNate.setBackgroundResource(R.drawable.cate_border_white);
        lyTstore.setBackgroundResource(R.drawable.cate_border_white);
        lyToptoon.setBackgroundResource(R.drawable.cate_border_white);
        lyZzamtoon.setBackgroundResource(R.drawable.cate_border_white);
        lyPeanutoon.setBackgroundResource(R.drawable.cate_border_white);
        lyBomtoon.setBackgroundResource(R.drawable.cate_border_white);
        lyMoneytoday.setBackgroundResource(R.drawable.cate_border_white);
        lyBattlecomics.setBackgroundResource(R.drawable.cate_border_white);
        lyAlpacacomics.setBackgroundResource(R.drawable.cate_border_white);
        lyKcomic.setBackgroundResource(R.drawable.cate_border_white);
        lyAnytoon.setBackgroundResource(R.drawable.cate_border_white);
        tvNaver.setTextColor(Color.parseColor("#000000"));
        tvLezhin.setTextColor(Color.parseColor("#000000"));
        tvNate.setTextColor(Color.parseColor("#000000"));
        tvTstore.setTextColor(Color.parseColor("#000000"));
        tvToptoon.setTextColor(Color.parseColor("#000000"));
        tvZzamtoon.setTextColor(Color.parseColor("#000000"));
        tvPeanutoon.setTextColor(Color.parseColor("#000000"));
        tvBomtoon.setTextColor(Color.parseColor("#000000"));
        tvMoneytoday.setTextColor(Color.parseColor("#000000"));
        tvBattlecomics.setTextColor(Color.parseColor("#000000"));
        tvAlpacacomics.setTextColor(Color.parseColor("#000000"));
        tvKcomic.setTextColor(Color.parseColor("#000000"));
        tvAnytoon.setTextColor(Color.parseColor("#000000"));
        switch (END_PUB){
            case "naver":
                lyNaver.setBackgroundResource(R.drawable.cate_border_select);
                tvNaver.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "lezhin":
                lyLezhin.setBackgroundResource(R.drawable.cate_border_select);
                tvLezhin.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "nate":
                lyNate.setBackgroundResource(R.drawable.cate_border_select);
                tvNate.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "tstore":
                lyTstore.setBackgroundResource(R.drawable.cate_border_select);
                tvTstore.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "toptoon":
                lyToptoon.setBackgroundResource(R.drawable.cate_border_select);
                tvToptoon.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "zzamtoon":
                lyZzamtoon.setBackgroundResource(R.drawable.cate_border_select);
                tvZzamtoon.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "peanutoon":
                lyPeanutoon.setBackgroundResource(R.drawable.cate_border_select);
                tvPeanutoon.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "bomtoon":
                lyBomtoon.setBackgroundResource(R.drawable.cate_border_select);
                tvBomtoon.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "moneytoday":
                lyMoneytoday.setBackgroundResource(R.drawable.cate_border_select);
                tvMoneytoday.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "battlecomics":
                lyBattlecomics.setBackgroundResource(R.drawable.cate_border_select);
                tvBattlecomics.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "alpacacomics":
                lyAlpacacomics.setBackgroundResource(R.drawable.cate_border_select);
                tvAlpacacomics.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "kcomic":
                lyKcomic.setBackgroundResource(R.drawable.cate_border_select);
                tvKcomic.setTextColor(Color.parseColor("#ffffff"));
                break;
            case "anytoon":
                lyAnytoon.setBackgroundResource(R.drawable.cate_border_select);
                tvAnytoon.setTextColor(Color.parseColor("#ffffff"));
                break;
            default:
                lyNaver.setBackgroundResource(R.drawable.cate_border_select);
                tvNaver.setTextColor(Color.parseColor("#ffffff"));
                break;
        }
    }

    /**
     * Called from onCreateView with the inflated layout; it must run before onActivityCreated,
     * which attaches listeners to these views.
     */
    public void setLayout(View view) {
        tvNaver = (TextView) view.findViewById(R.id.tv_end_naver);
        tvLezhin = (TextView) view.findViewById(R.id.tv_end_lezhin);
        tvNate = (TextView) view.findViewById(R.id.tv_end_nate);
        tvTstore = (TextView) view.findViewById(R.id.tv_end_tstore);
        tvToptoon = (TextView) view.findViewById(R.id.tv_end_toptoon);
        tvZzamtoon = (TextView) view.findViewById(R.id.tv_end_zzamtoon);
        tvPeanutoon = (TextView) view.findViewById(R.id.tv_end_peanutoon);
        tvBomtoon = (TextView) view.findViewById(R.id.tv_end_bomtoon);
        tvMoneytoday = (TextView) view.findViewById(R.id.tv_end_moneytoday);
        tvBattlecomics = (TextView) view.findViewById(R.id.tv_end_battlecomics);
        tvAlpacacomics = (TextView) view.findViewById(R.id.tv_end_alpacacomics);
        tvKcomic = (TextView) view.findViewById(R.id.tv_end_kcomic);
        tvAnytoon = (TextView) view.findViewById(R.id.tv_end_anytoon);

        lyNaver = (LinearLayout) view.findViewById(R.id.ly_end_naver);
        lyLezhin = (LinearLayout) view.findViewById(R.id.ly_end_lezhin);
        lyNate = (LinearLayout) view.findViewById(R.id.ly_end_nate);
        lyTstore = (LinearLayout) view.findViewById(R.id.ly_end_tstore);
        lyToptoon = (LinearLayout) view.findViewById(R.id.ly_end_toptoon);
        lyZzamtoon = (LinearLayout) view.findViewById(R.id.ly_end_zzamtoon);
        lyPeanutoon = (LinearLayout) view.findViewById(R.id.ly_end_peanutoon);
        lyBomtoon = (LinearLayout) view.findViewById(R.id.ly_end_bomtoon);
        lyMoneytoday = (LinearLayout) view.findViewById(R.id.ly_end_moneytoday);
        lyBattlecomics = (LinearLayout) view.findViewById(R.id.ly_end_battlecomics);
        lyAlpacacomics = (LinearLayout) view.findViewById(R.id.ly_end_alpacacomics);
        lyKcomic = (LinearLayout) view.findViewById(R.id.ly_end_kcomic);
        lyAnytoon = (LinearLayout) view.findViewById(R.id.ly_end_anytoon);
        lyBlankListView = (LinearLayout) view.findViewById(R.id.ly_blank_listview);
    }

    /**
     * Renders the fragment's mEntries list as three row types: Cauly ad views, server ads held as
     * NativeAdEntry, and ordinary entries held as DailyEntry.
     */
    public class Adapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<Object> mList = new ArrayList<>();

        private final int VIEW_TYPE = 0;
        private final int VIEW_TYPE_AD = 1;
        private final int VIEW_TYPE_ADS = 2;

        public Adapter(Context context, ArrayList<Object> objects) {
            mList = objects;
            mContext = context;
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getItemViewType(int position) {
            // The Cauly helper is checked first because its positions hold null placeholders in
            // mList, which would otherwise fall through to type 0.
            return CaulyNativeAdHelper.getInstance().isAdPosition(mLvEnd, position) ? VIEW_TYPE_AD : (mList.get(position) instanceof NativeAdEntry ? VIEW_TYPE_ADS : VIEW_TYPE);
        }

        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports 1 type, so this returns 3, matching the ids 0 to 2 declared
            // above.
            return super.getViewTypeCount() + 2;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            int ad_type = getItemViewType(position);

            if(ad_type == VIEW_TYPE_AD) {
                // Cauly rows are built entirely by the helper from the ad view it stored for this
                // position.
                return CaulyNativeAdHelper.getInstance().getView(mLvEnd, position, convertView);
            } else if(ad_type == VIEW_TYPE_ADS){
                ViewHolder.Ads AdsHolder;
                if (convertView == null) {
                    // The layout follows aType, which is fixed for this fragment's lifetime, so a
                    // recycled view of this type always carries the matching holder.
                    if (aType.equals("L"))
                        convertView = mInflater.inflate(R.layout.lv_ads_row, parent, false);
                    else
                        convertView = mInflater.inflate(R.layout.lv_native_ad2, parent, false);
                    AdsHolder = new ViewHolder().new Ads(convertView);
                    convertView.setTag(AdsHolder);
                } else {
                    AdsHolder = (ViewHolder.Ads)convertView.getTag();
                }

                // Skips binding for a null row or a recycled view without a holder tag.
                if (mList.get(position) == null || AdsHolder == null)
                    return convertView;

                final NativeAdEntry entry = (NativeAdEntry) mList.get(position);
                AdsHolder.title.setText(entry.getAdSubject());
                AdsHolder.subtitle.setText(entry.getAdSubtitle());
                AdsHolder.description.setText(entry.getAdDescription());
                // An empty image URL shows the no_image drawable; clearing Glide first cancels a
                // load still pending for a recycled view, so an old image cannot replace the new
                // one.
                if (entry.getAdImages().isEmpty())
                    AdsHolder.icon.setImageResource(R.drawable.no_image);
                else {
                    Glide.clear(AdsHolder.icon);
                    Glide.with(mContext).load(entry.getAdImages()).centerCrop().into(AdsHolder.icon);
                }

                AdsHolder.adsRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the tracked market ad as tapped so onResume checks for the install
                        // when the user returns.
                        if (entry == mAdMarketEntry)
                            mAdMarketView = true;
                        // "M" opens the store details page with the ad URL used as the package id,
                        // "B" opens the URL in an external viewer, "R" opens it in
                        // AdWebviewActivity with the subject as title; any other mode does
                        // nothing.
                        switch (entry.getAdMode()) {
                            case "M":
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("market://details?id="+entry.getAdUrl()));
                                mContext.startActivity(intent);
                                break;
                            case "B":
                                Uri uri = Uri.parse(entry.getAdUrl());
                                Intent it = new Intent(Intent.ACTION_VIEW,uri);
                                startActivity(it);
                                break;
                            case "R":
                                Intent it2 = new Intent(getActivity(), AdWebviewActivity.class);
                                it2.putExtra("targetUrl", entry.getAdUrl());
                                it2.putExtra("title", entry.getAdSubject());
                                it2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                mContext.startActivity(it2);
                                break;
                        }
                    }
                });
            } else if (ad_type == VIEW_TYPE) {
                ViewHolder.Def holder;
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.lv_daily_row, parent, false);
                    holder = new ViewHolder().new Def(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder.Def) convertView.getTag();
                }
                if (getItem(position) == null || holder == null)
                    return convertView;

                final DailyEntry entry = (DailyEntry) getItem(position);

                // Same clear-then-load as the server ad rows; an empty thumbnail URL shows
                // no_image.
                if (!entry.getThumbnailUrl().isEmpty()) {
                    Glide.clear(holder.image);
                    Glide.with(mContext)
                            .load(entry.getThumbnailUrl())
                            .centerCrop()
                            .into(holder.image);
                } else {
                    holder.image.setImageResource(R.drawable.no_image);
                }

                // A value of "0" hides the view and any other value shows it; both branches are
                // needed because recycled rows keep the visibility of their previous entry.
                if (entry.getSubs().equals("0"))
                    holder.lyDailySubs.setVisibility(View.GONE);
                else
                    holder.lyDailySubs.setVisibility(View.VISIBLE);

                if (entry.getIco().equals("0"))
                    holder.icoupdate.setVisibility(View.GONE);
                else
                    holder.icoupdate.setVisibility(View.VISIBLE);

                holder.title.setText(entry.getTitle());
                holder.author.setText(entry.getAuthor());
                holder.lastdate.setText(entry.getLast());

                int mResId = 0;
                // Looks up a drawable named "pub_" plus the publisher key; getIdentifier returns 0
                // when none exists, and setBackgroundResource(0) then removes the background.
                mResId = mContext.getResources().getIdentifier("pub_"+entry.getPublisher(), "drawable", mContext.getPackageName());
                holder.publisher.setBackgroundResource(mResId);

                // A new listener is set on every bind, so a recycled row opens the entry it
                // currently shows.
                holder.lyDailyRow.setOnClickListener(new BaseOnClickListner(mContext, convertView, entry.getType(), entry.getTitle(), entry.getUdx(), entry.getTargetUrl()));
            }

            return convertView;
        }

        /**
         * Holders cache the view lookups for each row type; getView stores one as the row's tag
         * and reads it back when the row is recycled.
         */
        private class ViewHolder {

            public class Ads {
                LinearLayout adsRow;
                TextView title, subtitle, description;
                ImageView icon;
                public Ads(View v) {
                    adsRow = (LinearLayout) v.findViewById(R.id.ads_row);
                    title = (TextView) v.findViewById(R.id.title);
                    subtitle = (TextView) v.findViewById(R.id.subtitle);
                    description = (TextView) v.findViewById(R.id.description);
                    icon = (ImageView) v.findViewById(R.id.icon);
                }
            }
            public class Def {
                LinearLayout lyDailyRow, lyDailySubs;
                ImageView image, publisher, icoupdate;
                TextView title, author, lastdate;
                public Def(View v) {
                    lyDailyRow = (LinearLayout) v.findViewById(R.id.ly_daily_row);

                    image = (ImageView) v.findViewById(R.id.iv_daily_thumb);
                    title = (TextView) v.findViewById(R.id.tv_daily_title);
                    author = (TextView) v.findViewById(R.id.tv_daily_author);
                    lastdate = (TextView) v.findViewById(R.id.tv_daily_last);
                    publisher = (ImageView) v.findViewById(R.id.iv_daily_publisher);
                    icoupdate = (ImageView) v.findViewById(R.id.iv_update_ico);
                    lyDailySubs = (LinearLayout) v.findViewById(R.id.ly_daily_subs);

                    v.setTag(this);
                }
            }
        }
    }

    /**
     * Starts true, so no scroll-driven request can happen before the first ad arrives; receiving
     * an ad clears it, and the scroll listener sets it again before each request.
     */
    private boolean loading = true;
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * How many rows before the next ad slot a new ad is requested.
         */
        private int visibleThreshold = 10;

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        /**
         * Fires once the first visible row passes nativeAdCnt*35 minus 10. Example: after one ad,
         * nativeAdCnt is 1, so scrolling past row 25 requests a Cauly ad if the list has more than
         * 35 rows. When the list is shorter, loading is still set, which stops further checks
         * until another ad is received.
         */
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (!loading && ((nativeAdCnt * 35) - visibleThreshold) < firstVisibleItem) {
                if (mEntries.size() > (nativeAdCnt * 35)) {
                    loading = true;
                    requestNative();
                } else {
                    loading = true;
                }
            }
        }
    }
}
