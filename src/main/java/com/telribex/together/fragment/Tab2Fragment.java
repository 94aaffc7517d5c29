/*
 * Shows a category list of entries fetched as a JSON array from a server, with nine category
 * buttons that store the choice in static fields and reload the list. onActivityCreated starts the
 * first load and wires the adapter and scroll listener. The success listener rebuilds mEntries,
 * clears Cauly-placed ads, resets the ad counter and then asks for a native ad. Ads come either
 * from the Cauly SDK, placed through CaulyNativeAdHelper behind a null placeholder, or from a
 * server live ad stored as a NativeAdEntry, and a Cauly failure falls back to the live request.
 * nativeAdCnt and loading are shared by the ad callbacks and EndlessScrollListener, and onResume
 * reports a market-mode ad once its package is installed.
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
import com.telribex.together.model.CategoryEntry;
import com.telribex.together.model.NativeAdEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab2Fragment extends SherlockFragment {

	/**
	 * Category buttons bound in setLayout; lyCateN pairs with tvCateN, and setCateBorder
	 * highlights the pair whose name matches CATE_CNAME.
	 */
	private LinearLayout lyCate1,lyCate2,lyCate3,lyCate4,lyCate5,lyCate6,lyCate7,lyCate8,lyCate9;
	private LinearLayout lyBlankListView;
	private TextView tvCate1,tvCate2,tvCate3,tvCate4,tvCate5,tvCate6,tvCate7,tvCate8,tvCate9;
	private Adapter mAdapter;
	private ListView mLvCate;
	
	/**
	 * These fields are static, so the selected category and its sort are shared by every instance
	 * and survive recreation of the fragment. The default is the category with sort "0".
	 */
	private static String CATE_CNAME = "아마추어";
	/**
	 * Package name of the last market-mode live ad; it stays null until one arrives, so onResume
	 * tests mAdMarket first and the short-circuit keeps isEmpty from running on null.
	 */
	private String mAdMarketPackage;
	/**
	 * The Adapter receives this same list reference, so changing it and calling
	 * notifyDataSetChanged updates the ListView; it holds CategoryEntry rows, NativeAdEntry rows
	 * and null placeholders at Cauly ad positions.
	 */
	private ArrayList<Object> mEntries = new ArrayList<Object>();
	private static String CATE_SORT = "0";
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	/**
	 * Read once when the fragment is constructed; "L" selects the icon-list layouts and a first-ad
	 * index of 0, while any other value selects the lv_native_ad2 layout and index 3.
	 */
	private  String aType = perf.getValue("pref.config_native_ad2", "");
	private boolean mAdMarket = false;
	/**
	 * The exact NativeAdEntry object inserted for a market-mode ad; the row click compares against
	 * it by reference, and onResume removes it with remove(Object).
	 */
	private Object mAdMarketEntry;
	private boolean mAdMarketView = false;
	private static final String ARG_POSITION = "position";
	/**
	 * Count of ad callbacks handled since the last list reload; ad n (counting from 0) goes to
	 * index 35*n after the first, and the scroll listener derives its trigger point from it.
	 */
	private int nativeAdCnt = 0;
	/**
	 * Starts true so the scroll listener requests nothing until the first ad callback clears it;
	 * it is set true again before each scroll-triggered request.
	 */
	private boolean loading = true;
	private View view;
	
	public static Tab2Fragment newInstance (int position){
		
		Tab2Fragment f = new Tab2Fragment();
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
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState){
    	// Inflated without a parent; setLayout must bind the category views here because
    	// onActivityCreated attaches their click listeners.
    	view = inflater.inflate(R.layout.fragment_tab2, null);

    	setLayout(view);
    	
		return view;
    	
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The adapter is created after this call, which works because the Volley response is
		// delivered later on the main thread, after this method has returned and mAdapter and
		// mLvCate exist.
		loadPage(CATE_CNAME,CATE_SORT);
		
		mLvCate = (ListView)view.findViewById(R.id.lv_cate);		
		mAdapter = new Adapter(getActivity(), mEntries);
		mLvCate.setAdapter(mAdapter);
		
		mLvCate.setOnScrollListener(new EndlessScrollListener());
		
		// Each button writes the static name and sort and reloads; the highlight changes only when
		// the response is handled, since setCateBorder runs in the success listener. The first
		// eight use sort "1"; the ninth uses "0", the same as the defaults.
		lyCate1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CATE_CNAME = "일상개그";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);								
			}
		});
		
		lyCate2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CATE_CNAME = "판타지";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate3.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "액션";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate4.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "드라마";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate5.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "순정";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate6.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "스릴러";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate7.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "스포츠";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);					
			}
		});
		
		lyCate8.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "시대극";
				CATE_SORT = "1";
				loadPage(CATE_CNAME,CATE_SORT);							
			}
		});
		
		lyCate9.setOnClickListener(new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				CATE_CNAME = "아마추어";
				CATE_SORT = "0";
				loadPage(CATE_CNAME,CATE_SORT);				
			}
		});
		
	}
	
    @Override
	public void onResume() {
		super.onResume();
		
		// mAdMarketView is set only by tapping the market-mode ad row that was received. The
		// success report below is sent only if that package now has a launch intent, which means
		// it is installed.
		if(mAdMarket && mAdMarketView && !mAdMarketPackage.isEmpty()){
			Intent exit_app = getActivity().getPackageManager().getLaunchIntentForPackage(mAdMarketPackage);
			if (exit_app != null){
				String url = "http://api.example/api/toon.world.api.new.php?flag=android_ad_market_success" + "&package=" + mAdMarketPackage
						+"&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
				
				// Sent with null listeners, so the server reply is ignored; removing the ad row
				// and refreshing happen locally right away.
				JsonArrayRequest myReq = new JsonArrayRequest(url,null,null );
				AppController.getInstance().addToRequestQueue(myReq,"AdMarket_Req");
				mEntries.remove(mAdMarketEntry);
				mAdapter.notifyDataSetChanged();
			}	
			
			// Cleared whether or not the package was found, so if the user returns without
			// installing, the check runs again only after another tap on the ad.
			mAdMarketView = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * "yes" starts with the server live ad; any other value starts with Cauly, whose failure
	 * listener then falls back to the live ad. Both paths need AccessNativeAD to pass.
	 */
	private void requestNativeAd(String nvFrs){
		
		if(ApplicationManageUtil.AccessNativeAD()){
			if(nvFrs.equals("yes")){
				requestLiveAD();
			}else{
				requestNative();
			}			
		}		
	}
	
	private void requestLiveAD(){
		
		String url = "http://api.example/api/toon.world.api.new.php?flag=new_and_native"+"&location=tab2"+"&loginid=" + perf.getValue("pref.id", "")
				+"&deviceid=" + ApplicationManageUtil.getDeviceId();
		
		JsonObjectRequest myReq = new JsonObjectRequest(url,null,adMarketReqSuccessListener(),null);
		
		AppController.getInstance().addToRequestQueue(myReq,"AdMarket_Req");
		
	}
	
	/**
	 * Inserts the server ad as a NativeAdEntry using the same position rule as the Cauly listener,
	 * so both ad sources follow one counter.
	 */
	private Response.Listener<JSONObject> adMarketReqSuccessListener(){

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				Activity activity = getActivity();
			    if (activity  == null)
			        return;
			    
			    if (!isAdded())
			        return;
				
				try {
					
					loading = false;
					// Example: aType not "L" with 20 entries gives loc 3; with only 2 entries loc
					// falls back to 0. Once nativeAdCnt is 1, the next ad targets index 35 and is
					// inserted only if the list holds more than 35 items.
					int loc = aType.equals("L") ? 0:3;	
					if(mEntries.size() <= loc) loc = 0;
					
					if(nativeAdCnt != 0)
						loc = nativeAdCnt*35;
					
					nativeAdCnt ++;
						
					if(mEntries.size() > loc){						
							
						// Any missing key makes getString throw, which skips the insertion; the
						// exception is swallowed by the catch below.
						mEntries.add(loc, new NativeAdEntry(response.getString("subject"),
									response.getString("subtitle"), response.getString("description"),
									response.getString("icon"), response.getString("images"), 
									response.getString("mode"), response.getString("url")
									));
						
						mAdapter.notifyDataSetChanged();
						
						// Mode "M" stores the "pack" value and the inserted object so onResume can
						// later check installation and remove this exact row.
						if(response.getString("mode").equals("M")){
							mAdMarket = true;
							mAdMarketPackage = response.getString("pack");
							mAdMarketEntry = mEntries.get(loc);
						}
					
					}
	
				} catch (JSONException e) {	}
	
			}
		};
		
	}	
	
	/**
	 * The layout, view ids and ad ratio depend on aType; request() is asynchronous, and the result
	 * arrives at nativeListner.
	 */
	private void requestNative(){
		
		if(ApplicationManageUtil.AccessNativeAD()){
		
			CaulyAdInfo adInfo = null;
			
			if(aType.equals("L")){ //L형식			
			
				adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE")
								.layoutID(R.layout.activity_native_iconlist)
								.mainImageID(R.id.icon)
								.titleID(R.id.title)
								.textID(R.id.description)
								.adRatio("720x480")					
								.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER)
								.build();	
			
			}else{
				
				adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE")
								.layoutID(R.layout.lv_native_ad2)
								.mainImageID(R.id.icon)
								.titleID(R.id.title)
								.textID(R.id.description)
								.adRatio("1080x480")					
								.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER)
								.build();			
			}
			
			CaulyNativeAdView nativeAd = new CaulyNativeAdView(getActivity());
					
			nativeAd.setAdInfo(adInfo);
			nativeAd.setAdViewListener(nativeListner);
	
			nativeAd.request();
		
		}
	}
	
	CaulyNativeAdViewListener nativeListner = new CaulyNativeAdViewListener() {

		@Override
		public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd) {
			
			loading = false;
			int loc = aType.equals("L") ? 0:3;
			
			if(mEntries.size() <= loc) loc = 0;
			
			if(nativeAdCnt != 0)
				loc = nativeAdCnt*35;
			
			nativeAdCnt ++;
					
			if(mEntries.size() > loc){				
				// The null placeholder keeps mEntries indexes aligned with the list positions the
				// helper treats as ads; getItemViewType checks the helper first, so this null is
				// never cast to an entry.
				mEntries.add(loc,null);
				CaulyNativeAdHelper.getInstance().add(getActivity(), mLvCate, loc, adView);
				mAdapter.notifyDataSetChanged();
			}else{
				return;
			}		
		}

		@Override
		public void onFailedToReceiveNativeAd(CaulyNativeAdView caulyNativeAdView, int errorCode, String errorMsg) {			
			
			//Live AD ReQ
			requestLiveAD();	
		}
	};
	
	private void loadPage(String cateName ,String cateSort){
		
		String cname = null;
		try {
			// UTF-8 is a charset every Java platform must support, so this catch does not run in
			// practice and cname is the encoded category name.
			cname = URLEncoder.encode(cateName,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		// Category, sort order, the stored day-publish preference, login id and device id travel
		// as query parameters.
		String url = "http://api.example/api/toon.world.api.new.php?flag=cate&cname="+cname+"&od="+cateSort+"&pub="+perf.getValue("pref.dayPub", "")
				+"&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
		
		JsonArrayRequest myReq = new JsonArrayRequest(url, createMyReqSuccessListener(), createMyReqErrorListener());			
		AppController.getInstance().addToRequestQueue(myReq,"Tab2_Req");

	}
	
	private Response.Listener<JSONArray> createMyReqSuccessListener(){

		return new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {

				Activity activity = getActivity();
			    if (activity  == null)
			        return;
			    
			    if (!isAdded())
			        return;
				
				try {
					
					// The server signals "no data" through an "error" key on the first element, or
					// with an empty array.
					if(response.length() > 0 && response.getJSONObject(0).isNull("error")){
						
						lyBlankListView.setVisibility(View.GONE);
						
						// The list, the Cauly ad positions and the ad counter are reset together
						// because ad positions are computed from nativeAdCnt against the fresh
						// list.
						mEntries.clear();
						CaulyNativeAdHelper.getInstance().removeAll(mLvCate);
						nativeAdCnt = 0;
						
						for (int i = 0; i < response.length(); i++) { 	
							
							mEntries.add(new CategoryEntry(response.getJSONObject(i).getString("udx"),
												response.getJSONObject(i).getString("t_subject"),
												response.getJSONObject(i).getString("t_thumbs"),
												response.getJSONObject(i).getString("t_author"),
												response.getJSONObject(i).getString("t_publisher"),
												response.getJSONObject(i).getString("t_ad"),
												response.getJSONObject(i).getString("t_ad_val"),
												response.getJSONObject(i).getString("t_subs")
												));										
						}							
						
						mAdapter.notifyDataSetChanged();
						
						// Requested only after the list is filled, because an ad is inserted only
						// when mEntries.size() is larger than the target index.
						requestNativeAd(perf.getValue("pref.config_native_first", ""));
						
						// A new category always starts at the top of the list.
						mLvCate.setSelectionFromTop(0, 0);

					}else{						
						lyBlankListView.setVisibility(View.VISIBLE);
					}

					// Runs on both the filled and the empty branch, so the highlight follows
					// CATE_CNAME either way.
					setCateBorder();

				} catch (JSONException e) {
					// On a parse failure the list shows whatever rows were added before the bad
					// element; the error then goes through the error listener, which shows the
					// generic error dialog because a ParseError is not a NoConnectionError.
					mAdapter.notifyDataSetChanged();
					setCateBorder();
					createMyReqErrorListener().onErrorResponse(new ParseError(e));
				}
			}
		};
	}
	
	/**
	 * Both branches return without a dialog when the fragment has no activity or is detached,
	 * because a dialog needs a live activity context.
	 */
	private Response.ErrorListener createMyReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				
				Activity activity = getActivity();
				
				if (error instanceof NoConnectionError){
									    	
					if(activity  == null)
						return;
					
					if(!isAdded())
						return;
					
					final SweetAlertDialog sweetDialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
					.setConfirmText("재접속")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							getActivity().finish();									
							Intent intent = new Intent(getActivity(), IntroActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					});
					sweetDialog.show();
				}else{
					
					if(activity  == null)
						return;
					
					if(!isAdded())
						return;
					
					new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
					.setTitleText("Error")
					.setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.")
					.show();
				}
			}
		};
	}
	
	/**
	 * Serves three row kinds from the shared list: Cauly ad views, server ads (NativeAdEntry) and
	 * category rows (CategoryEntry).
	 */
	public class Adapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater mInflater;
		private ArrayList<Object> mList = new ArrayList<Object>();
		
		private final int VIEW_TYPE = 0;
	    private final int VIEW_TYPE_AD = 1;
	    private final int VIEW_TYPE_ADS = 2;

		public Adapter(Context context, ArrayList<Object> objects) {
			mList = objects;
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
	    
	 // NativeAd 이용시 타입 추가
	    
		@Override
	    public int getItemViewType(int position) {
	        // Helper positions are checked before the instanceof test, so null placeholders map to
	        // VIEW_TYPE_AD; any other non-NativeAdEntry item is treated as a category row.
	        return CaulyNativeAdHelper.getInstance().isAdPosition(mLvCate, position) ? VIEW_TYPE_AD : mList.get(position) instanceof NativeAdEntry? VIEW_TYPE_ADS : VIEW_TYPE;
	    }

	    @Override
	    public int getViewTypeCount() {
	        // BaseAdapter returns 1 here, so the total is 3, which covers types 0 to 2 as ListView
	        // requires each type to be below the count.
	        int count = super.getViewTypeCount();        
	        return count +2;       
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
		 * Viewholder Declare
		 */
		private class ViewHolder {
			
			public class Def{
				
				LinearLayout lyCateRow;
				ImageView image;
				TextView title;
				TextView author;
				ImageView publisher ;
				LinearLayout subs;
				
				/**
				 * The constructor stores itself as the row's tag so getView can fetch the holder
				 * from a recycled view.
				 */
				public Def(View v){					

					lyCateRow = (LinearLayout)v.findViewById(R.id.ly_cate_row);
					image = (ImageView) v.findViewById(R.id.iv_cate_thumb);
					title = (TextView) v.findViewById(R.id.tv_cate_title);
					author = (TextView) v.findViewById(R.id.tv_cate_author);
					publisher = (ImageView) v.findViewById(R.id.iv_cate_publisher);
					subs = (LinearLayout) v.findViewById(R.id.ly_cate_subs);
					
					v.setTag(this);
				}
			}
			
			public class Ads{
				
				LinearLayout adsRow;
				TextView title;
				TextView subtitle;
				TextView description;
				ImageView icon;
				
				public Ads(View v){
					
					adsRow = (LinearLayout) v.findViewById(R.id.ads_row);
					title = (TextView) v.findViewById(R.id.title);
					subtitle = (TextView) v.findViewById(R.id.subtitle);
					description = (TextView) v.findViewById(R.id.description);
					icon = (ImageView) v.findViewById(R.id.icon);
				}
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View view = convertView;		
			
			 final int ad_type  = getItemViewType(position);
			 
			 if(ad_type == VIEW_TYPE_AD){
				 // The helper supplies and recycles the Cauly ad view for this position.
				 view = CaulyNativeAdHelper.getInstance().getView(mLvCate, position, view);
				 
			 }else if(ad_type == VIEW_TYPE_ADS){		
				 
				 // ListView recycles views only within the same view type, so a non-null
				 // convertView here already carries an Ads holder as its tag.
				 if(view == null){					 
					 if(aType.equals("L")){
						 view = mInflater.inflate(R.layout.lv_ads_row, parent, false);
						 ViewHolder.Ads vHolder = new ViewHolder().new Ads(view);
						 view.setTag(vHolder);
					 }else{		
						view = mInflater.inflate(R.layout.lv_native_ad2, parent, false);
						ViewHolder.Ads vHolder = new ViewHolder().new Ads(view);
						view.setTag(vHolder);
					 }
				 }
				 final ViewHolder.Ads vh  = (ViewHolder.Ads) view.getTag();
				 
	        	if(mList.get(position) != null && vh != null){
	        		
					final NativeAdEntry entry = (NativeAdEntry) mList.get(position);
					
					vh.title.setText(entry.getAdSubject());
					vh.subtitle.setText(entry.getAdSubtitle());
					vh.description.setText(entry.getAdDescription());
					
					// An empty image URL shows the no_image drawable; Glide.clear cancels any load
					// still pending on a recycled view so an older image cannot land on this row.
					if(entry.getAdImages().isEmpty()){
						vh.icon.setImageResource(R.drawable.no_image);						
					}else{
						Glide.clear(vh.icon);
						Glide.with(mContext).load(entry.getAdImages())
								.centerCrop().into(vh.icon);						
					}
					
					vh.adsRow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							// Compared by reference, so only the tracked market-mode row arms the
							// install check in onResume.
							if(entry == mAdMarketEntry)
								mAdMarketView = true;
							
							switch (entry.getAdMode()) {

							case "B":
								
								Uri uri = Uri.parse(entry.getAdUrl());
								Intent intent = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(intent);
								
								break;
								
							case "M":
								
								intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("market://details?id="+entry.getAdUrl()));
								mContext.startActivity(intent);		
								
								break;
								
							case "R":
								
								intent = new Intent(getActivity(), AdWebviewActivity.class);
								intent.putExtra("targetUrl", entry.getAdUrl());
								intent.putExtra("title", entry.getAdSubject());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mContext.startActivity(intent);
								
								break;

							default:
								break;
							}
						}
					});	
	        	}
			 }else if(ad_type == VIEW_TYPE){
				 
				 if (view == null) {
						view = mInflater.inflate(R.layout.lv_cate_row, parent,false);
						ViewHolder.Def holder = new ViewHolder().new Def(view);
						view.setTag(holder);
				 }
						
				 ViewHolder.Def holder = (ViewHolder.Def) view.getTag();
				 
				 if(getItem(position) != null && holder != null){
					 
					 final CategoryEntry entry = (CategoryEntry) getItem(position);
							
					 if (!entry.getThumbnailUrl().isEmpty() ) {
						Glide.clear(holder.image);
						Glide.with(mContext).load(entry.getThumbnailUrl())
								.centerCrop().into(holder.image);
					}else{
						holder.image.setImageResource(R.drawable.no_image);
					}
					
					// A subs value of "0" hides the subs layout; any other string shows it.
					holder.subs.setVisibility(entry.getSubs().equals("0") ? View.GONE : View.VISIBLE);
					holder.title.setText(entry.getTitle());
					holder.author.setText(entry.getAuthor());
	
					// The publisher icon is the drawable named "pub_" plus the publisher;
					// getIdentifier returns 0 when no such drawable exists, and
					// setBackgroundResource(0) then removes the background.
					int mResId = mContext.getResources().getIdentifier(
							"pub_" + entry.getPublisher(), "drawable", mContext.getPackageName());		
					holder.publisher.setBackgroundResource(mResId);
					
					// Opening the entry is handled by BaseOnClickListner with the entry's type,
					// title, udx and target URL.
					holder.lyCateRow.setOnClickListener(new BaseOnClickListner(mContext,view,entry.getType(),entry.getTitle(), entry.getUdx(), entry.getTargetUrl()));
					
				 }			 
			 }
			return view;
		}
	}
	
	/**
	 * Loads the next Cauly ad as the user nears the next 35-row slot.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener{

        private int visibleThreshold = 10;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {	}

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            // Example: with nativeAdCnt 1 the trigger point is 35 - 10 = 25, so the check fires
            // once the first visible row is past index 25 and no ad request is pending.
            if((nativeAdCnt*35 - visibleThreshold < firstVisibleItem) && !loading ){
            	if(mEntries.size() > nativeAdCnt*35){
            		// The list is long enough for another ad, so a Cauly request goes out; its
            		// callback sets loading back to false.
            		loading = true;
            		requestNative();
            	}else{
            		// The list is too short for the next slot, so loading is set and further
            		// checks stop until an ad callback clears it.
            		loading = true;
            	}

            	
            }           
        }
    }
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
	}


	/**
	 * Every button is first reset to a white border and black text, then only the one matching
	 * CATE_CNAME gets the selected border and white text.
	 */
	private void setCateBorder(){
		
		lyCate1.setBackgroundResource(R.drawable.cate_border_white);
		lyCate2.setBackgroundResource(R.drawable.cate_border_white);	
		lyCate3.setBackgroundResource(R.drawable.cate_border_white);
		lyCate4.setBackgroundResource(R.drawable.cate_border_white);
		lyCate5.setBackgroundResource(R.drawable.cate_border_white);
		lyCate6.setBackgroundResource(R.drawable.cate_border_white);
		lyCate7.setBackgroundResource(R.drawable.cate_border_white);
		lyCate8.setBackgroundResource(R.drawable.cate_border_white);
		lyCate9.setBackgroundResource(R.drawable.cate_border_white);
		
		tvCate1.setTextColor(Color.parseColor("#000000"));
		tvCate2.setTextColor(Color.parseColor("#000000"));
		tvCate3.setTextColor(Color.parseColor("#000000"));
		tvCate4.setTextColor(Color.parseColor("#000000"));
		tvCate5.setTextColor(Color.parseColor("#000000"));
		tvCate6.setTextColor(Color.parseColor("#000000"));
		tvCate7.setTextColor(Color.parseColor("#000000"));
		tvCate8.setTextColor(Color.parseColor("#000000"));
		tvCate9.setTextColor(Color.parseColor("#000000"));
		
		switch (CATE_CNAME) {
		
			case "일상개그":
				lyCate1.setBackgroundResource(R.drawable.cate_border_select);
				tvCate1.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
			case "판타지":
				lyCate2.setBackgroundResource(R.drawable.cate_border_select);	
				tvCate2.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
			case "액션":
				lyCate3.setBackgroundResource(R.drawable.cate_border_select);
				tvCate3.setTextColor(Color.parseColor("#ffffff"));
				
				break;
	
			case "드라마":
				lyCate4.setBackgroundResource(R.drawable.cate_border_select);
				tvCate4.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
			case "순정":
				lyCate5.setBackgroundResource(R.drawable.cate_border_select);
				tvCate5.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
				case "스릴러":
				lyCate6.setBackgroundResource(R.drawable.cate_border_select);
				tvCate6.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
			case "스포츠":
				lyCate7.setBackgroundResource(R.drawable.cate_border_select);
				tvCate7.setTextColor(Color.parseColor("#ffffff"));
				
				break;
				
			case "시대극":
				lyCate8.setBackgroundResource(R.drawable.cate_border_select);
				tvCate8.setTextColor(Color.parseColor("#ffffff"));
				
				break;	
			
			case "아마추어":
				lyCate9.setBackgroundResource(R.drawable.cate_border_select);
				tvCate9.setTextColor(Color.parseColor("#ffffff"));
				
				break;	
	
			default:
				// An unrecognised name highlights the first button.
				lyCate1.setBackgroundResource(R.drawable.cate_border_select);
				tvCate1.setTextColor(Color.parseColor("#ffffff"));				
	
				break;
		}
	}

	/**
	 * Must run before onActivityCreated, which attaches listeners to these views, and before
	 * setCateBorder, which recolors them.
	 */
	public void setLayout(View view){
		
		lyCate1 = (LinearLayout)view.findViewById(R.id.ly_cate_1);
		lyCate2 = (LinearLayout)view.findViewById(R.id.ly_cate_2);
		lyCate3 = (LinearLayout)view.findViewById(R.id.ly_cate_3);
		lyCate4 = (LinearLayout)view.findViewById(R.id.ly_cate_4);
		lyCate5 = (LinearLayout)view.findViewById(R.id.ly_cate_5);
		lyCate6 = (LinearLayout)view.findViewById(R.id.ly_cate_6);
		lyCate7 = (LinearLayout)view.findViewById(R.id.ly_cate_7);
		lyCate8 = (LinearLayout)view.findViewById(R.id.ly_cate_8);
		lyCate9 = (LinearLayout)view.findViewById(R.id.ly_cate_9);
		
		tvCate1 = (TextView)view.findViewById(R.id.tv_cate_1);
		tvCate2 = (TextView)view.findViewById(R.id.tv_cate_2);
		tvCate3 = (TextView)view.findViewById(R.id.tv_cate_3);
		tvCate4 = (TextView)view.findViewById(R.id.tv_cate_4);
		tvCate5 = (TextView)view.findViewById(R.id.tv_cate_5);
		tvCate6 = (TextView)view.findViewById(R.id.tv_cate_6);
		tvCate7 = (TextView)view.findViewById(R.id.tv_cate_7);
		tvCate8 = (TextView)view.findViewById(R.id.tv_cate_8);
		tvCate9 = (TextView)view.findViewById(R.id.tv_cate_9);
		
		lyBlankListView = (LinearLayout)view.findViewById(R.id.ly_blank_listview);
	}
	
}
