/*
 * Shows a ranked list of entries fetched as JSON for one of four sort modes, and inserts one
 * native ad into that list after each successful load. onCreateView inflates the layout and binds
 * the header views through setLayout. onActivityCreated then attaches an adapter over the shared
 * mEntries list, loads the default mode and wires the four mode tabs to reload. A load replaces
 * the entries and then asks for an ad either from the server (requestLiveAD) or from the Cauly SDK
 * (requestNative); both place it at a slot chosen from aType. A server ad in market mode is
 * tracked so that onResume can report an install and drop that ad row.
 */
package com.telribex.together.fragment;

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

public class Tab5Fragment extends SherlockFragment {
    private static final String ARG_POSITION = "position";

	private String mAdMarketPackage;
	private ListView mLvRanking;
	private LinearLayout lvRankingNo;
	private View view;
	private LinearLayout lyRankingRnd;
	private LinearLayout lyRankingNew;
	private LinearLayout lyRankingPub;
	private LinearLayout lyRankingAma;
	private TextView tvRankingRnd;
	private TextView tvRankingNew;
	private TextView tvRankingPub;
	private TextView tvRankingAma;
	/**
	 * Handles ads from the Cauly SDK. The slot is 0 when aType is "L" and 3 otherwise, falling
	 * back to 0 when the list has no more than that many rows. For example, with aType "X" and 2
	 * rows, slot 3 becomes 0 and the ad goes first. An empty list gets no ad. A null placeholder
	 * is inserted so the adapter count includes the ad row, and the helper records the same index.
	 */
	CaulyNativeAdViewListener nativeListner = new CaulyNativeAdViewListener() { 
        @Override
        public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeable) {
        	int adPos;
        	if(aType.equals("L")) {
        		adPos = 0;
        	} else {
        		adPos = 3;
        	}
        	if(mEntries.size() <= adPos) {
        		adPos = 0;
        	}
        	if(mEntries.size() > adPos) {
				mEntries.add(adPos,null);
				CaulyNativeAdHelper.getInstance().add(getActivity(), mLvRanking, adPos, adView);
	            mAdapter.notifyDataSetChanged();
        	}
        }

        @Override
        public void onFailedToReceiveNativeAd(CaulyNativeAdView adView, int errorCode, String errorMsg) {
        	requestLiveAD();
        }

    };

    
	/**
	 * Declared before aType because field initializers run in order, and aType reads through this
	 * helper.
	 */
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	private Adapter mAdapter;	
	/**
	 * Read once when the fragment is constructed, so a later change to the preference is not seen
	 * by this instance.
	 */
	private String aType = perf.getValue("pref.config_native_ad5","");
	/**
	 * Shared by reference with the adapter. It holds DailyEntry rows, NativeAdEntry rows and null
	 * placeholders for SDK ads.
	 */
	private ArrayList<Object> mEntries = new ArrayList<Object>();
	/**
	 * Current API flag. It is sent by loadPage and matched in setSortBorder to highlight a tab.
	 */
	private String MODE = "subRand";
	/**
	 * The next three fields track a server ad in market mode: it was loaded, which entry it is,
	 * and whether the user opened it.
	 */
	private boolean mAdMarket = false;
	private Object mAdMarketEntry;
	private boolean mAdMarketView = false;
    /**
     * Stores the position under ARG_POSITION in the fragment arguments.
     */
    public static Tab5Fragment newInstance(int position) {
    	Tab5Fragment f = new Tab5Fragment();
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
        // setLayout must bind the header views here, because onActivityCreated attaches listeners
        // to them.
        view = inflater.inflate(R.layout.fragment_tab5, null);
        setLayout(view);
        return view;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // The adapter is attached before loadPage so the response callback has something to
	    // notify.
	    mLvRanking = (ListView)view.findViewById(R.id.lv_rank);
	    mAdapter = new Adapter(getActivity(), mEntries);
	    mLvRanking.setAdapter(mAdapter);
	    
	    loadPage(MODE);
	    
		lyRankingRnd.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	// MODE is set before loading so that setSortBorder highlights this tab once the
		    	// response arrives. The other three tabs follow the same pattern.
		    	MODE = "subRand";
		    	loadPage(MODE);
			}
		});
	    
		lyRankingNew.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	MODE = "sRank";
		    	loadPage(MODE);
			}
		});
		
		lyRankingPub.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	MODE = "nRank";
		    	loadPage(MODE);
			}
		});
		
		lyRankingAma.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
		    	MODE = "aRank";
		    	loadPage(MODE);
			}
		});
		
	}
	
	@Override
    public void onResume() {
        super.onResume();
        // Acts only after a market ad was loaded and then clicked. If the advertised package now
        // has a launch intent, it is treated as installed: success is reported with no listeners
        // and the ad row is removed. mAdMarketView is cleared in every case, so one click leads to
        // one check.
        if(mAdMarket) {
        	if(mAdMarketView) {
        		if(!mAdMarketPackage.isEmpty()) {
        			Intent exit_app = getActivity().getPackageManager().getLaunchIntentForPackage(mAdMarketPackage);
        	        if(exit_app != null) {
        	        	String url = "http://api.example/api/toon.world.api.new.php?flag=android_ad_market_success&package="+mAdMarketPackage+"&loginid="+ perf.getValue("pref.id","") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
	        			JsonArrayRequest myReq = new JsonArrayRequest(url,null,null);
	        			AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");	
	        			mEntries.remove(mAdMarketEntry);
	        			mAdapter.notifyDataSetChanged();
        	        }
        		}
	            mAdMarketView = false;
        	}
        }
    }
    
    @Override
	public void onPause(){
		super.onPause();
	}
    
    private void requestNativeAd(String nvFrs) {      
    	// Does nothing unless native ads are allowed. A "yes" preference tries the server ad
    	// first; otherwise the SDK is tried, and an SDK failure still reaches the server through
    	// nativeListner.
    	if(ApplicationManageUtil.AccessNativeAD()) {
    		if (nvFrs.equals("yes")) {
        		requestLiveAD();
        	} else {
                requestNative();
        	}
    	}
    }
    
	private void requestLiveAD() {
		// Asks the server for a native ad for location "tab5", identified by login id and device
		// id.
		String url = "http://api.example/api/toon.world.api.new.php?flag=new_and_native&location="+ "tab5" +"&loginid="+ perf.getValue("pref.id","") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
		JsonObjectRequest myReq = new JsonObjectRequest(url, null, adMarketReqSuccessListener(), null);
		AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");
	}
	
	/**
	 * Ignores the reply once the fragment is detached. It uses the same slot rule as
	 * nativeListner. The entry is built from seven string keys before it is inserted, so a missing
	 * display key throws into the empty catch and no row is added.
	 */
	private Response.Listener<JSONObject> adMarketReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
	        	Activity activity = getActivity();
	    		if (activity == null || !isAdded()) {
	    			return;
	    		}
	    		
			    try {
			    	int adPos;
		        	if(aType.equals("L")) {
		        		adPos = 0;
		        	} else {
		        		adPos = 3;
		        	}
		        	if(mEntries.size() <= adPos) {
		        		adPos = 0;
		        	}
		        	if(mEntries.size() > adPos) {
				    	mEntries.add(adPos, new NativeAdEntry(
			    				response.getString("subject"), response.getString("subtitle"), response.getString("description"), response.getString("icon"), response.getString("images"), response.getString("mode"), response.getString("url")
			    		));
			    		mAdapter.notifyDataSetChanged();
				    	// Mode "M" is a market ad. Its package name is kept for the install check
				    	// in onResume.
				    	if(response.getString("mode").equals("M")){
				    		mAdMarket = true;
				    		mAdMarketPackage = response.getString("pack");
				    		// Kept by reference. The click handler compares by identity and
				    		// onResume removes this same object.
				    		mAdMarketEntry = mEntries.get(adPos);
				    	}
		        	}
			    } catch (JSONException e) { }
			}
		};
	}	
    /**
     * Builds the ad description to match the row layout for aType: the icon list layout with a
     * 720x480 ratio for "L", otherwise lv_native_ad2 with 1080x480. Each call creates a fresh ad
     * view whose result goes to nativeListner.
     */
    private void requestNative() {
    	if(ApplicationManageUtil.AccessNativeAD()){  
			CaulyAdInfo adInfo;
	    	if(aType.equals("L")) {
	    		adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE")
					.layoutID(R.layout.activity_native_iconlist)
					.mainImageID(R.id.icon)
					.titleID(R.id.title)
					.textID(R.id.description)
					.adRatio("720x480")
					.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER)
					.build();
	    	} else {
	    		adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE")
					.layoutID(R.layout.lv_native_ad2)
					.mainImageID(R.id.icon)
					.titleID(R.id.title)
					.textID(R.id.description)
					.adRatio("1080x480")
					.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER)
					.build();
	    	}
	    	CaulyNativeAdView mNativeAd = new CaulyNativeAdView(getActivity());
	    	
	    	mNativeAd.setAdInfo(adInfo);
	    	
	    	mNativeAd.setAdViewListener(nativeListner);
	    	mNativeAd.request();
    	}
    }
    private void loadPage(String newMode) {
		// The list is chosen by the mode flag together with the stored pub preference, login id
		// and device id.
		String url = "http://api.example/api/toon.world.api.new.php?flag="+ newMode +"&pub="+perf.getValue("pref.dayPub","")+"&loginid="+ perf.getValue("pref.id","") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
	    JsonArrayRequest myReq = new JsonArrayRequest(url, RankingReqSuccessListener(), RankingReqErrorListener());
        AppController.getInstance().addToRequestQueue(myReq, "Tab5_Req");
    }
    private Response.Listener<JSONArray> RankingReqSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
            	Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                if(isAdded()) {
                    try {
                    	// Success means a non-empty array whose first object has a null or absent
                    	// "error". Otherwise the empty view is shown and the old rows stay.
                    	if(response.length() > 0 && response.getJSONObject(0).isNull("error")){
			                lvRankingNo.setVisibility(View.GONE);
			                // Entries and SDK ad positions are cleared together, so an old ad
			                // index cannot land on a new row.
			                mEntries.clear();
			                CaulyNativeAdHelper.getInstance().removeAll(mLvRanking);
			                for(int i = 0 ; i < response.length() ; i++){
			                	// Each row needs all ten keys. A missing key throws and control
			                	// jumps to the catch, possibly with the list only part filled.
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
		                    // The ad is requested only after the list is filled, so the slot rule
		                    // sees the real row count.
		                    requestNativeAd(perf.getValue("pref.config_native_first",""));
			                mLvRanking.setSelectionFromTop(0, 0);
                    	} else {
                    		lvRankingNo.setVisibility(View.VISIBLE);
                    	}
		                setSortBorder();
                    } catch (JSONException e) {
                    	// Notifies the adapter after a part-filled list, then reuses the error
                    	// listener with a ParseError to show the generic error dialog.
                    	mAdapter.notifyDataSetChanged();
                    	setSortBorder();
                    	RankingReqErrorListener().onErrorResponse(new ParseError(e));
                    }
            	}
            }
        };
    }
    /**
     * A missing connection offers a reconnect that finishes the activity and opens IntroActivity
     * with CLEAR_TOP|SINGLE_TOP. Every other error shows an informational dialog. Both paths
     * return silently when the fragment is detached.
     */
    private Response.ErrorListener RankingReqErrorListener() {
    	return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	Activity activity = getActivity();
                if (error instanceof NoConnectionError) {
            		if (activity == null || !isAdded()) {
            			return;
            		}
            		new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
                    .setConfirmText("재접속")
                    .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                        	sDialog.cancel();
                      	  	getActivity().finish();
                      	  	Intent intent = new Intent(getActivity(),IntroActivity.class);
                      	  	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);		
                      	  	startActivity(intent);
                        }
                    })
                    .show();
                } else {
                	if (activity == null || !isAdded()) {
            			return;
            		}
                	new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                    .setTitleText("Error")
                    .setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.")
                    .show();
                }
            }
        };
    }
    /**
     * Resets all four tab labels to dark, then colors the one that matches MODE.
     */
    private void setSortBorder() {
    	tvRankingRnd.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	tvRankingNew.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	tvRankingPub.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	tvRankingAma.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	switch (MODE) {
	        case "subRand": 
	        	tvRankingRnd.setTextColor(getResources().getColor(R.color.background_basic));
	            break;
	        case "sRank":
	        	tvRankingNew.setTextColor(getResources().getColor(R.color.background_basic));
	            break;
	        case "nRank": 
	        	tvRankingPub.setTextColor(getResources().getColor(R.color.background_basic));
	            break;
	        case "aRank": 
	        	tvRankingAma.setTextColor(getResources().getColor(R.color.background_basic));
	            break;
	        default:
	        	tvRankingNew.setTextColor(getResources().getColor(R.color.cf_darkblack));
	            break;
	    }
    }
    
    /**
     * Renders three row kinds from the shared list: SDK ad views, server ad rows and ranking rows.
     */
    public class Adapter extends BaseAdapter{
		private Context mContext;
		private ArrayList<Object> mList = new ArrayList<Object>();
		private LayoutInflater mInflater;
		
		private final int VIEW_TYPE = 0;
		private final int VIEW_TYPE_AD = 1;
		private final int VIEW_TYPE_ADS = 2;
		
		public Adapter(Context c, ArrayList<Object> list) {
			mList = list;
			mContext = c;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
        @Override
        public int getItemViewType(int position) {
        	// The helper is checked first because SDK ad slots hold null, which would otherwise
        	// fall through to VIEW_TYPE.
        	if (CaulyNativeAdHelper.getInstance().isAdPosition(mLvRanking, position)) {
                return VIEW_TYPE_AD;
          	} else if(mList.get(position) instanceof NativeAdEntry) {
            	return VIEW_TYPE_ADS;
            } else {
                return VIEW_TYPE;
            }
		}
        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports one type, so this returns 3, covering the values 0 to 2 used
            // here.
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
		public View getView(int position, View convertView, ViewGroup parent) {	
			int ad_type = getItemViewType(position);
			if (ad_type == VIEW_TYPE_AD) {
				// The SDK helper supplies and recycles the view for its own ad slot.
				return CaulyNativeAdHelper.getInstance().getView(mLvRanking, position, convertView);
	        } else if(ad_type == VIEW_TYPE_ADS) {
	        	ViewHolder.Ads holder = null;
	        	if(convertView == null) {
	        		// aType is fixed for the fragment's lifetime, so a recycled ad row always has
	        		// the layout chosen here.
	        		if(aType.equals("L")) {
	        			convertView = mInflater.inflate(R.layout.lv_ads_row, parent, false);
	        		} else {
	        			convertView = mInflater.inflate(R.layout.lv_native_ad2, parent, false);
	        		}
	        		holder = new ViewHolder().new Ads(convertView);
					convertView.setTag(holder);
	        	} else {
	        		holder = (ViewHolder.Ads) convertView.getTag();
	        	}
	        	if(mList.get(position) == null || holder == null) { return convertView; }
	        	
	        	final NativeAdEntry entry = (NativeAdEntry) mList.get(position);
	        	
	        	holder.title.setText(entry.getAdSubject());
	        	holder.subtitle.setText(entry.getAdSubtitle());
	        	holder.description.setText(entry.getAdDescription());
				// An empty image URL shows the placeholder. Otherwise any pending Glide load on
				// the recycled view is cleared before the new one starts.
				if(entry.getAdImages().isEmpty()) {
					holder.icon.setImageResource(R.drawable.no_image); 
				} else {
					Glide.clear(holder.icon);
					Glide.with(mContext).load(entry.getAdImages()).centerCrop().into(holder.icon);
				}
				
				holder.adsRow.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Marks the tracked market ad as opened so onResume checks whether its
						// package was installed.
						if(entry == mAdMarketEntry) {
			            	mAdMarketView = true;
			            }
						Uri uri;
						Intent marketIntent;
						Intent intent;
		            	// "M" opens the store page with the URL used as a package id, "B" opens
		            	// the URL in a viewer, and "R" opens AdWebviewActivity with the URL and
		            	// title. Any other mode does nothing.
		            	switch (entry.getAdMode()) {
			    	        case "M": 
			    	        	marketIntent = new Intent(Intent.ACTION_VIEW);
			    				marketIntent.setData(Uri.parse("market://details?id="+entry.getAdUrl()));
			    				mContext.startActivity(marketIntent);
			    	            break;
			    	        case "B": 
			    	        	uri = Uri.parse(entry.getAdUrl());
		    					intent = new Intent(Intent.ACTION_VIEW,uri);
		    					startActivity(intent);
			    	            break;
			    	        case "R":
			    	        	intent = new Intent(getActivity(), AdWebviewActivity.class);
			    	        	intent.putExtra("targetUrl", entry.getAdUrl());
			    	        	intent.putExtra("title", entry.getAdSubject());
			    	        	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			    	        	mContext.startActivity(intent);
			    	            break;
			    	        default:
			    	            break;
			    	    }
					}
				});
	        } else if(ad_type == VIEW_TYPE) {
				ViewHolder.Def holder = null;
				if(convertView == null) { 
					convertView = mInflater.inflate(R.layout.lv_rank_row, parent, false);
					holder = new ViewHolder().new Def(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.Def) convertView.getTag();
				}
				// Skips binding when the row or its holder is missing.
				if(getItem(position) == null || holder == null) { return convertView; }
				DailyEntry entry = (DailyEntry)getItem(position);
				
				if (!entry.getThumbnailUrl().isEmpty()) {
					Glide.clear(holder.image);
					Glide.with(mContext).load(entry.getThumbnailUrl()).centerCrop().into(holder.image);
				} else {
					holder.image.setImageResource(R.drawable.no_image); 
				}
				// The subs indicator is hidden when the count string is exactly "0".
				holder.Subs.setVisibility(entry.getSubs().equals("0") ? View.GONE : View.VISIBLE);
				holder.title.setText(entry.getTitle());
				holder.author.setText(entry.getAuthor());
				// The publisher badge is found by the drawable name "pub_" plus the publisher
				// value. getIdentifier returns 0 when no such drawable exists.
				int mResId = mContext.getResources().getIdentifier("pub_"+entry.getPublisher(), "drawable", mContext.getPackageName());
				holder.publisher.setBackgroundResource(mResId);
				// The click target receives the row's type, title, udx and target URL.
				holder.lyRankRow.setOnClickListener(new BaseOnClickListner(mContext, convertView, entry.getType(), entry.getTitle(), entry.getUdx(), entry.getTargetUrl()));
			}
			return convertView;
		}
		
		private class ViewHolder {
			public class Def {
				LinearLayout lyRankRow;
				ImageView image;
				TextView title;
				TextView author;
				ImageView publisher;
				LinearLayout Subs;
				
				public Def(View v) {
					lyRankRow = (LinearLayout)v.findViewById(R.id.ly_rank_row);
					image = (ImageView)v.findViewById(R.id.iv_rank_thumb);
					title = (TextView)v.findViewById(R.id.tv_rank_title);
					author = (TextView)v.findViewById(R.id.tv_rank_author);
					publisher = (ImageView)v.findViewById(R.id.iv_rank_publisher);
					Subs = (LinearLayout)v.findViewById(R.id.ly_rank_subs);
					// Sets itself as the view tag. getView sets the same holder again afterwards.
					v.setTag(this);
				}
			}
			public class Ads {
				LinearLayout adsRow;
				TextView title;
				TextView subtitle;
				TextView description;
				ImageView icon;
				
				public Ads(View v) {
					adsRow = (LinearLayout)v.findViewById(R.id.ads_row);
					title = (TextView)v.findViewById(R.id.title);
					subtitle = (TextView)v.findViewById(R.id.subtitle);
					description = (TextView)v.findViewById(R.id.description);
					icon = (ImageView)v.findViewById(R.id.icon);
				}
			}
		}
    }
    /**
     * Binds the empty view and the four tab containers and labels. This must run before
     * onActivityCreated and setSortBorder, which use these fields.
     */
    public void setLayout(View view) {
    	lvRankingNo = (LinearLayout)view.findViewById(R.id.lv_rank_no);
    	lyRankingRnd = (LinearLayout)view.findViewById(R.id.ly_tab5_rand);
    	lyRankingNew = (LinearLayout)view.findViewById(R.id.ly_tab5_new);
    	lyRankingPub = (LinearLayout)view.findViewById(R.id.ly_tab5_publish);
    	lyRankingAma = (LinearLayout)view.findViewById(R.id.ly_tab5_amature);
    	tvRankingRnd = (TextView)view.findViewById(R.id.tv_tab5_rand);
    	tvRankingNew = (TextView)view.findViewById(R.id.tv_tab5_new);
    	tvRankingPub = (TextView)view.findViewById(R.id.tv_tab5_publish);
    	tvRankingAma = (TextView)view.findViewById(R.id.tv_tab5_amature);
    }
}
