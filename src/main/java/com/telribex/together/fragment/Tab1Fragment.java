/*
 * Shows a list of daily entries for a chosen weekday, fetched as a JSON array from a web API, and
 * mixes native ads into that list. Day tabs set the shared WEEK_DAY value and call loadPage. A
 * separate selection panel loads by publisher with day "9". Each successful load replaces
 * mEntries, which the Adapter reads directly, and then requests one ad. The ad comes from the
 * Cauly SDK or from the server, with the server used as a fallback. Later ads are placed every 35
 * rows as the user scrolls. onResume reports a market ad as installed once the advertised package
 * can be launched.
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
import com.telribex.together.model.CaulyEntry;
import com.telribex.together.model.DailyEntry;
import com.telribex.together.model.NativeAdEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab1Fragment extends SherlockFragment {

	private LinearLayout lyTab1;
	private LinearLayout lyDay1, lyDay2, lyDay3, lyDay4, lyDay5, lyDay6, lyDay7, lyDay8, lyDay9;
	private TextView tvDay1, tvDay2, tvDay3, tvDay4, tvDay5, tvDay6, tvDay7, tvDay8, tvDay9;

	private LinearLayout lySel1, lySel2, lySel3, lySel4, lySel5, lySel6, lySel7, lySel8, lySel9, lySel10;
	private LinearLayout lySel11, lySel12, lySel13, lySel14, lySel15, lySel16, lySel17, lySel18, lySel19, lySel20;
	private LinearLayout lySel21, lySel22, lySel23, lySel24, lySel25;

	private LinearLayout lyBlankListView;

	private View view = null;

	/**
	 * Static, so every instance of this fragment shares the selected day, and the value persists
	 * until onCreate or a click resets it. "1" to "7" are weekdays counted from Monday, "8" is an
	 * extra tab, and "9" is the publisher-selection mode.
	 */
	private static String WEEK_DAY = "1";
	/**
	 * Sort order sent as the "od" query parameter; nothing in this class changes it from "1".
	 */
	private String DAY_SORT = "1";

	private LinearLayout lySelect;

	// 네이티브 광고
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	/**
	 * Read once when the fragment is constructed. "L" selects the icon-list ad layouts and lets
	 * the first ad go at row 0; any other value uses the wide layouts and row 3.
	 */
	private String aType = perf.getValue("pref.config_native_ad1", "");
	/**
	 * Install tracking for a server ad in market mode: the package to check, whether such an ad
	 * was inserted, the inserted entry object, and whether the user tapped it since the last
	 * onResume.
	 */
	private String mAdMarketPackage;
	private boolean mAdMarket = false;
	private Object mAdMarketEntry;
	private boolean mAdMarketView = false;

	private ListView mLvDaily;

	/**
	 * The single backing list for the ListView. It holds DailyEntry rows plus CaulyEntry and
	 * NativeAdEntry placeholders, and the Adapter keeps this same reference.
	 */
	private ArrayList<Object> mEntries = new ArrayList<Object>();
	private Adapter mAdapter;
	/**
	 * Number of ads placed or attempted since the last list load. Each one after the first goes at
	 * nativeAdCnt * 35.
	 */
	private int nativeAdCnt = 0;
	/**
	 * Blocks scroll-triggered ad requests while true. It starts true and only an ad response sets
	 * it false, so no scroll request can happen before the first ad arrives.
	 */
	private boolean loading = true;
	private static final String ARG_POSITION = "position";

	/**
	 * Standard fragment factory: stores the position under ARG_POSITION in the arguments bundle so
	 * that it survives recreation.
	 */
	public static Tab1Fragment newInstance(int position) {
		Tab1Fragment f = new Tab1Fragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Converts Calendar's Sunday=1 numbering to a Monday=1 numbering. For example, Wednesday
		// is DAY_OF_WEEK 4, which becomes "3", and Sunday becomes "7".
		Calendar cal = Calendar.getInstance();
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			WEEK_DAY = "7";
		} else {
			WEEK_DAY = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_tab1, null);

		setLayout(view);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is asynchronous and Volley delivers results on the main thread, so the
		// callback can only run after this method finishes assigning mLvDaily and mAdapter below.
		loadPage(WEEK_DAY, DAY_SORT, "NONE");

		mLvDaily = (ListView) view.findViewById(R.id.lv_daily);
		mAdapter = new Adapter(getActivity(), mEntries);
		mLvDaily.setAdapter(mAdapter);
		// Requests further Cauly ads as the user scrolls toward the next 35-row ad slot.
		mLvDaily.setOnScrollListener(new EndlessScrollListener());

		// Each day tab records its day in WEEK_DAY before loading, because setDayBorder reads
		// WEEK_DAY to highlight the tab once the response arrives.
		tvDay1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "1";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "2";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "3";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "4";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "5";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "6";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "7";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		tvDay8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "8";
				loadPage(WEEK_DAY, DAY_SORT, "NONE");
			}
		});

		// This tab does not load anything itself. It opens the publisher panel, and the load
		// happens only when a publisher is picked.
		tvDay9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAllList();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		// 네이티브 광고 마켓 설치 성공 카운팅
		if (mAdMarket && mAdMarketView && !mAdMarketPackage.isEmpty()) {
			// 설치된 앱의 실행 인텐트가 있을 때만 전송
			Intent exit_app = getActivity().getPackageManager().getLaunchIntentForPackage(mAdMarketPackage);
			// A launch intent exists only once the advertised package is installed. If it is not
			// installed yet, the flag below is still cleared, so the next resume only reports
			// after another tap.
			if (exit_app != null) {

				String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=android_ad_market_success&package=" + mAdMarketPackage + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();

				// Fire-and-forget report: the request has no response or error listener.
				JsonArrayRequest myReq = new JsonArrayRequest(url, null, null);

				AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");

				// After the install is reported, the market ad is taken out of the list.
				mEntries.remove(mAdMarketEntry);
				mAdapter.notifyDataSetChanged();
			}

			mAdMarketView = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Only runs when ApplicationManageUtil allows native ads. The "yes" config value puts the
	 * server ad first; otherwise Cauly is tried first, and its failure listener falls back to the
	 * server ad.
	 */
	private void requestNativeAd(String nvFrs) {
		if (ApplicationManageUtil.AccessNativeAD()) {
			if (nvFrs.equals("yes")) {
				requestLiveAD();
			} else {
				requestNative();
			}
		}
	}

	/**
	 * Asks the server for one ad for this tab. Only a success listener is attached, so a failed
	 * request leaves loading unchanged.
	 */
	private void requestLiveAD() {
		String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=new_and_native&location=tab1&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
		JsonObjectRequest myReq = new JsonObjectRequest(url, null, adMarketReqSuccessListener(), null);
		AppController.getInstance().addToRequestQueue(myReq, "AdMarket_Req");
	}

	private Response.Listener<JSONObject> adMarketReqSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// Steps are skipped when the fragment is detached, because there is then no live
				// list to insert into.
				boolean added = isAdded();

				try {
					if (added) {
						int location = 0;
						loading = false;
						// Picks the insert row. For the first ad it is 3, or 0 for type "L",
						// dropping to 0 if the list is not longer than that. Later ads go at
						// nativeAdCnt * 35. For example, the second ad goes at 35 and the third at
						// 70.
						location = !aType.equals("L") ? 3 : 0;
						location = mEntries.size() > location ? location : 0;
						// 이후 광고는 35개 항목 간격으로 삽입
						location = nativeAdCnt != 0 ? nativeAdCnt * 35 : location;
						// The count grows even when the insert below is skipped, so the next ad
						// targets the following 35-row slot.
						nativeAdCnt++;

						// An ad is never appended at the end or past it. It is only inserted when
						// a real row already sits at that index.
						if (mEntries.size() > location) {
							mEntries.add(location, new NativeAdEntry(response.getString("subject"), response.getString("subtitle"), response.getString("description"), response.getString("icon"), response.getString("images"), response.getString("mode"), response.getString("url")));
							mAdapter.notifyDataSetChanged();
							// Mode "M" ads remember their package and entry so that onResume can
							// detect the install. A later "M" ad replaces both values.
							if (response.getString("mode").equals("M")) {
								mAdMarket = true;
								mAdMarketPackage = response.getString("pack");
								mAdMarketEntry = mEntries.get(location);
							}
						}
					}
				} catch (JSONException e) {
				}
			}
		};
	}

	private void requestNative() {
		// Checked again here because the scroll listener calls this method directly, not through
		// requestNativeAd.
		if (ApplicationManageUtil.AccessNativeAD()) {
			CaulyAdInfo adInfo;

			// Ad layout and image ratio follow aType: the icon-list layout at 720x480, or the wide
			// layout at 1080x480.
			if (aType.equals("L")) {
			 adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").layoutID(R.layout.activity_native_iconlist)
						.mainImageID(R.id.icon).titleID(R.id.title).textID(R.id.description).adRatio("720x480")
						.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).build();
			} else {
			 adInfo = new CaulyNativeAdInfoBuilder("YOUR_CAULY_APP_CODE").layoutID(R.layout.lv_native_ad2)
						.mainImageID(R.id.icon).titleID(R.id.title).textID(R.id.description).adRatio("1080x480")
						.sponsorPosition(R.id.sponsor, CaulyAdInfo.Direction.CENTER).build();
			}

			CaulyNativeAdView nativeAd = new CaulyNativeAdView(getActivity());
			nativeAd.setAdInfo(adInfo);
			nativeAd.setAdViewListener(nativeListner);

			// Asynchronous. The result arrives in nativeListner, which inserts the view or falls
			// back to the server ad.
			nativeAd.request();

		}
	}

	/**
	 * Uses the same slot rule as adMarketReqSuccessListener, but it inserts a CaulyEntry
	 * placeholder and registers the SDK view at the same index.
	 */
	CaulyNativeAdViewListener nativeListner = new CaulyNativeAdViewListener() {

		@Override
		public void onReceiveNativeAd(CaulyNativeAdView adView, boolean isChargeableAd) {
			loading = false;
			int location = !aType.equals("L") ? 3 : 0;
			location = mEntries.size() > location ? location : 0;
			location = nativeAdCnt != 0 ? nativeAdCnt * 35 : location;
			nativeAdCnt++;

			if (mEntries.size() > location) {
				mEntries.add(location, new CaulyEntry());
				// CaulyNativeAdHelper is keyed by list position, so its index must match the
				// placeholder's index in mEntries. The adapter later asks it for the view at that
				// position.
				CaulyNativeAdHelper.getInstance().add(getActivity(), mLvDaily, location, adView);
				mAdapter.notifyDataSetChanged();
			}
		}

		@Override
		public void onFailedToReceiveNativeAd(CaulyNativeAdView caulyNativeAdView, int errorCode, String errorMsg) {
			// When the SDK has no ad, the server ad is requested instead.
			requestLiveAD();
		}
	};

	/**
	 * Adapter over mEntries with three row kinds: Cauly ad views, server ad rows, and DailyEntry
	 * rows. The kind is chosen by the runtime class of each element.
	 */
	public class Adapter extends BaseAdapter {

		private ArrayList<Object> mList = new ArrayList<>();
		private Context mContext;
		private final int VIEW_TYPE = 0;
		private final int VIEW_TYPE_AD = 1;
		private final int VIEW_TYPE_ADS = 2;
		private LayoutInflater mInflater;

		public Adapter(Context context, ArrayList<Object> entry) {
			// Keeps the caller's list itself, not a copy, so changes to mEntries appear after
			// notifyDataSetChanged.
			this.mList = entry;
			this.mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getItemViewType(int position) {
			// CaulyEntry maps to 1, NativeAdEntry to 2, and everything else to 0, which then gets
			// cast to DailyEntry in getView.
			return mList.get(position).getClass() == CaulyEntry.class ? VIEW_TYPE_AD : mList.get(position).getClass() == NativeAdEntry.class ? VIEW_TYPE_ADS : VIEW_TYPE;
		}

		@Override
		public int getViewTypeCount() {
			// BaseAdapter reports 1 type by default, so this gives 3, matching view types 0 to 2
			// and letting ListView recycle each kind separately.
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
			final int ad_type = getItemViewType(position);
			if (ad_type == VIEW_TYPE_AD) {
				// Cauly rows are built entirely by the SDK helper from the view it registered at
				// this position.
				convertView = CaulyNativeAdHelper.getInstance().getView(parent, position, convertView);
			} else if (ad_type == VIEW_TYPE_ADS) {
				ViewHolder.Ads AdsHolder;

				if (convertView == null) {
					// The row layout follows aType, like the ad layout in requestNative, so both
					// ad sources look alike.
					convertView = aType.equals("L") ? mInflater.inflate(R.layout.lv_ads_row, parent, false) : mInflater.inflate(R.layout.lv_native_ad2, parent, false);
					// Ads is an inner class of ViewHolder, so a ViewHolder instance is needed to
					// create it.
					AdsHolder = new ViewHolder().new Ads(convertView);
					convertView.setTag(AdsHolder);
				} else {
					AdsHolder = (ViewHolder.Ads) convertView.getTag();
				}

				if (mList.get(position) != null && AdsHolder != null) {
					final NativeAdEntry entry = (NativeAdEntry) mList.get(position);

					AdsHolder.title.setText(entry.getAdSubject());
					AdsHolder.subtitle.setText(entry.getAdSubtitle());
					AdsHolder.description.setText(entry.getAdDescription());
					// An empty image URL shows the placeholder drawable. Otherwise any pending
					// Glide load on the recycled ImageView is cleared first, so an old image
					// cannot land in this row.
					if (entry.getAdImages().isEmpty()) {
						AdsHolder.icon.setImageResource(R.drawable.no_image);
					} else {
						Glide.clear(AdsHolder.icon);
						Glide.with(mContext).load(entry.getAdImages()).centerCrop().into(AdsHolder.icon);
					}

					AdsHolder.adsRow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Compared by identity. Only a tap on the tracked market ad arms the
							// install check in onResume.
							if (entry == mAdMarketEntry) {
								mAdMarketView = true;
							}
							// "M" opens the store page for the package in the ad URL, "R" opens
							// the URL in AdWebviewActivity, and "B" hands it to an external
							// viewer. Any other mode does nothing.
							switch (entry.getAdMode()) {
							case "M":
								// 마켓 축소광고
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse("market://details?id=" + entry.getAdUrl()));
								mContext.startActivity(i);
								break;

							case "R":
								// 내부웹뷰 축소광고
								Intent intent = new Intent(getActivity(), AdWebviewActivity.class);
								intent.putExtra("targetUrl", entry.getAdUrl());
								intent.putExtra("title", entry.getAdSubject());
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								mContext.startActivity(intent);
								break;

							case "B":
								// 외부디바이스 축소광고
								Uri uri = Uri.parse(entry.getAdUrl());
								Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
								mContext.startActivity(it1);
								break;
							}
						}
					});
				}
			} else if (ad_type == VIEW_TYPE) {
				ViewHolder.Def holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.lv_daily_row, parent, false);
					holder = new ViewHolder().new Def(convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder.Def) convertView.getTag();
				}

				if (getItem(position) != null && holder != null) {
					final DailyEntry entry = (DailyEntry) getItem(position);
					// The same Glide clear-then-load as the ad rows. An empty thumbnail URL shows
					// the no_image drawable.
					if (!entry.getThumbnailUrl().isEmpty()) {
						Glide.clear(holder.image);
						Glide.with(mContext).load(entry.getThumbnailUrl()).centerCrop().into(holder.image);
					} else {
						holder.image.setImageResource(R.drawable.no_image);
					}

					// A value of "0" hides the subscription area or the update icon; any other
					// value shows it.
					holder.lyDailySubs.setVisibility(entry.getSubs().equals("0") ? View.GONE : View.VISIBLE);
					holder.icoupdate.setVisibility(entry.getIco().equals("0") ? View.GONE : View.VISIBLE);
					holder.title.setText(entry.getTitle());
					holder.author.setText(entry.getAuthor());
					holder.lastdate.setText(entry.getLast());
					// The publisher badge is looked up by name as "pub_" plus the publisher. An
					// unknown name returns 0, and setBackgroundResource(0) then removes the
					// background.
					int mResId = mContext.getResources().getIdentifier("pub_" + entry.getPublisher(), "drawable", mContext.getPackageName());
					holder.publisher.setBackgroundResource(mResId);
					// Opening the entry is left to BaseOnClickListner, using the row's type,
					// title, id and target URL.
					holder.lyDailyRow.setOnClickListener(new BaseOnClickListner(mContext, convertView, entry.getType(), entry.getTitle(), entry.getUdx(), entry.getTargetUrl()));
				}
			}
			return convertView;
		}

		private class ViewHolder {
			/**
			 * Caches the daily row's child views. The constructor also stores itself as the view's
			 * tag.
			 */
			public class Def {
				LinearLayout lyDailyRow;
				ImageView image;
				TextView title;
				TextView author;
				TextView lastdate;
				ImageView publisher, icoupdate;
				LinearLayout lyDailySubs;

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

			/**
			 * Caches the child views of a server ad row. Both ad layouts chosen in getView must
			 * contain these ids.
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
		}
	}

	/**
	 * Requests the entries for one day, sort order and publisher. The response replaces the whole
	 * list in weekPageReqSuccessListener.
	 */
	private void loadPage(String weekDay, String daySort, String pub) {
		String DAY_PUB;
		// "NONE" means the publisher saved in preferences is used. An explicit publisher comes
		// from the selection panel, so the panel is hidden and the list is shown again.
		if (pub.equals("NONE")) {
			DAY_PUB = perf.getValue("pref.dayPub", "");
		} else {
			DAY_PUB = pub;
			lySelect.setVisibility(View.GONE);
			lyTab1.setVisibility(View.VISIBLE);
		}

		String url = "http://webtoon-api.example/api/toon.world.api.new.php?flag=week&day=" + weekDay + "&od=" + daySort + "&pub=" + DAY_PUB + "&loginid=" + perf.getValue("pref.id", "") + "&deviceid=" + ApplicationManageUtil.getDeviceId();
		// Tagged "Tab1_Req" in the shared Volley queue, with the same two listeners for every
		// load.
		JsonArrayRequest myReq = new JsonArrayRequest(url, weekPageReqSuccessListener(), weekPageReqErrorListener());
		AppController.getInstance().addToRequestQueue(myReq, "Tab1_Req");
	}

	private Response.Listener<JSONArray> weekPageReqSuccessListener() {
		return new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				boolean added = isAdded();

				try {
					if (added) {
						// isNull is true when the first object has no "error" key or it is JSON
						// null, so only an error-free, non-empty array replaces the list.
						if (response.length() > 0 && response.getJSONObject(0).isNull("error")) {
							lyBlankListView.setVisibility(View.GONE);
							// Ad state is reset together with the rows. Otherwise old Cauly views
							// and the 35-row count would point at positions in the previous list.
							mEntries.clear();
							CaulyNativeAdHelper.getInstance().removeAll(mLvDaily);
							nativeAdCnt = 0;

							for (int i = 0; i < response.length(); i++) {
								mEntries.add(new DailyEntry(response.getJSONObject(i).getString("udx"), response.getJSONObject(i).getString("t_subject"), response.getJSONObject(i).getString("t_thumbs"), response.getJSONObject(i).getString("t_author"), response.getJSONObject(i).getString("t_publisher"), response.getJSONObject(i).getString("t_ad"), response.getJSONObject(i).getString("t_ad_val"), response.getJSONObject(i).getString("t_subs"),
										response.getJSONObject(i).getString("t_last"), response.getJSONObject(i).getString("t_ico")));
							}

							mAdapter.notifyDataSetChanged();
							// One ad is requested per load, after the rows exist, because the slot
							// rule needs rows to insert among.
							requestNativeAd(perf.getValue("pref.config_native_first", ""));
							// A new day or publisher starts at the top rather than at the previous
							// scroll offset.
							mLvDaily.setSelectionFromTop(0, 0);
						} else {
							// An empty or error response keeps the previous rows and shows the
							// blank view over them.
							lyBlankListView.setVisibility(View.VISIBLE);
						}

						// Runs for both outcomes, so the highlighted tab follows WEEK_DAY even
						// when the list did not change.
						setDayBorder();
					}
				} catch (JSONException e) {
					// A missing key can stop the loop partway after the list was cleared, so the
					// adapter is refreshed with whatever was added before the error is shown.
					mAdapter.notifyDataSetChanged();
					setDayBorder();
					weekPageReqErrorListener().onErrorResponse(new ParseError(e));
				}
			}
		};
	}

	/**
	 * NoConnectionError gets a reconnect dialog. Every other error, including the ParseError
	 * passed in above, gets a generic error dialog. Both are skipped once the fragment is
	 * detached.
	 */
	private Response.ErrorListener weekPageReqErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Activity activity = getActivity();
				if (error instanceof NoConnectionError) {
					if (activity == null || !isAdded()) {
						return;
					}
					new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText(getResources().getString(R.string.dialog_msg_network_state_check)).setConfirmText("재접속").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							// Reconnecting finishes the host activity and starts IntroActivity.
							sDialog.cancel();
							getActivity().finish();
							Intent intent = new Intent(getActivity(), IntroActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						}
					}).show();
				} else {
					if (activity == null || !isAdded()) {
						return;
					}
					new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE).setTitleText("Error").setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.").show();
				}
			}
		};
	}

	/**
	 * Swaps the list for the publisher panel and binds each of the 25 entries. Calling it again
	 * just replaces the same listeners.
	 */
	public void getAllList() {
		lySelect.setVisibility(View.VISIBLE);
		lyTab1.setVisibility(View.GONE);

		// Every publisher entry sets day "9" and passes its publisher string, so loadPage hides
		// this panel again.
		lySel1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_1_str));
			}
		});

		lySel2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_2_str));
			}
		});

		lySel3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_3_str));
			}
		});

		lySel4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_4_str));
			}
		});

		lySel5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_5_str));
			}
		});

		lySel6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_6_str));
			}
		});

		lySel7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_7_str));
			}
		});

		lySel8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_8_str));
			}
		});

		lySel9.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_9_str));
			}
		});

		lySel10.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_10_str));
			}
		});

		lySel11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_11_str));
			}
		});

		lySel12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_12_str));
			}
		});

		lySel13.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_13_str));
			}
		});

		lySel14.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_14_str));
			}
		});

		lySel15.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_15_str));
			}
		});

		lySel16.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_16_str));
			}
		});

		lySel17.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_17_str));
			}
		});

		lySel18.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_18_str));
			}
		});

		lySel19.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_19_str));
			}
		});

		lySel20.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_20_str));
			}
		});

		lySel21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_21_str));
			}
		});

		lySel22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_22_str));
			}
		});

		lySel23.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_23_str));
			}
		});

		lySel24.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_24_str));
			}
		});

		lySel25.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WEEK_DAY = "9";
				loadPage(WEEK_DAY, DAY_SORT, getString(R.string.pub_25_str));
			}
		});

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Resets all nine tabs to white with black text, then highlights the tab for WEEK_DAY with the
	 * select drawable and white text.
	 */
	private void setDayBorder() {
		lyDay1.setBackgroundResource(R.drawable.week_border_white);
		lyDay2.setBackgroundResource(R.drawable.week_border_white);
		lyDay3.setBackgroundResource(R.drawable.week_border_white);
		lyDay4.setBackgroundResource(R.drawable.week_border_white);
		lyDay5.setBackgroundResource(R.drawable.week_border_white);
		lyDay6.setBackgroundResource(R.drawable.week_border_white);
		lyDay7.setBackgroundResource(R.drawable.week_border_white);
		lyDay8.setBackgroundResource(R.drawable.week_border_white);
		lyDay9.setBackgroundResource(R.drawable.week_border_white);
		tvDay1.setTextColor(Color.parseColor("#000000"));
		tvDay2.setTextColor(Color.parseColor("#000000"));
		tvDay3.setTextColor(Color.parseColor("#000000"));
		tvDay4.setTextColor(Color.parseColor("#000000"));
		tvDay5.setTextColor(Color.parseColor("#000000"));
		tvDay6.setTextColor(Color.parseColor("#000000"));
		tvDay7.setTextColor(Color.parseColor("#000000"));
		tvDay8.setTextColor(Color.parseColor("#000000"));
		tvDay9.setTextColor(Color.parseColor("#000000"));

		// WEEK_DAY must parse as an integer. Every value assigned in this class is a digit string
		// from "1" to "9".
		switch (Integer.valueOf(WEEK_DAY)) {
		case 1:
			lyDay1.setBackgroundResource(R.drawable.week_border_select);
			tvDay1.setTextColor(Color.parseColor("#ffffff"));
			break;

		case 2:
			lyDay2.setBackgroundResource(R.drawable.week_border_select);
			tvDay2.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 3:
			lyDay3.setBackgroundResource(R.drawable.week_border_select);
			tvDay3.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 4:
			lyDay4.setBackgroundResource(R.drawable.week_border_select);
			tvDay4.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 5:
			lyDay5.setBackgroundResource(R.drawable.week_border_select);
			tvDay5.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 6:
			lyDay6.setBackgroundResource(R.drawable.week_border_select);
			tvDay6.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 7:
			lyDay7.setBackgroundResource(R.drawable.week_border_select);
			tvDay7.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 8:
			lyDay8.setBackgroundResource(R.drawable.week_border_select);
			tvDay8.setTextColor(Color.parseColor("#ffffff"));
			break;
		case 9:
			lyDay9.setBackgroundResource(R.drawable.week_border_select);
			tvDay9.setTextColor(Color.parseColor("#ffffff"));
			break;

		// Any day outside 1 to 9 highlights the first tab.
		default:
			lyDay1.setBackgroundResource(R.drawable.week_border_select);
			tvDay1.setTextColor(Color.parseColor("#ffffff"));
			break;
		}
	}

	/**
	 * Binds every view field from the inflated layout. It must run before loadPage, setDayBorder
	 * or any listener touches these fields, which onCreateView ensures.
	 */
	public void setLayout(View view) {
		lyTab1 = (LinearLayout) view.findViewById(R.id.ly_tab1);
		lyDay1 = (LinearLayout) view.findViewById(R.id.ly_day_1);
		lyDay2 = (LinearLayout) view.findViewById(R.id.ly_day_2);
		lyDay3 = (LinearLayout) view.findViewById(R.id.ly_day_3);
		lyDay4 = (LinearLayout) view.findViewById(R.id.ly_day_4);
		lyDay5 = (LinearLayout) view.findViewById(R.id.ly_day_5);
		lyDay6 = (LinearLayout) view.findViewById(R.id.ly_day_6);
		lyDay7 = (LinearLayout) view.findViewById(R.id.ly_day_7);
		lyDay8 = (LinearLayout) view.findViewById(R.id.ly_day_8);
		lyDay9 = (LinearLayout) view.findViewById(R.id.ly_day_9);

		tvDay1 = (TextView) view.findViewById(R.id.tv_day_1);
		tvDay2 = (TextView) view.findViewById(R.id.tv_day_2);
		tvDay3 = (TextView) view.findViewById(R.id.tv_day_3);
		tvDay4 = (TextView) view.findViewById(R.id.tv_day_4);
		tvDay5 = (TextView) view.findViewById(R.id.tv_day_5);
		tvDay6 = (TextView) view.findViewById(R.id.tv_day_6);
		tvDay7 = (TextView) view.findViewById(R.id.tv_day_7);
		tvDay8 = (TextView) view.findViewById(R.id.tv_day_8);
		tvDay9 = (TextView) view.findViewById(R.id.tv_day_9);

		lySelect = (LinearLayout) view.findViewById(R.id.ly_select);
		lySel1 = (LinearLayout) view.findViewById(R.id.ly_select_1);
		lySel2 = (LinearLayout) view.findViewById(R.id.ly_select_2);
		lySel3 = (LinearLayout) view.findViewById(R.id.ly_select_3);
		lySel4 = (LinearLayout) view.findViewById(R.id.ly_select_4);
		lySel5 = (LinearLayout) view.findViewById(R.id.ly_select_5);
		lySel6 = (LinearLayout) view.findViewById(R.id.ly_select_6);
		lySel7 = (LinearLayout) view.findViewById(R.id.ly_select_7);
		lySel8 = (LinearLayout) view.findViewById(R.id.ly_select_8);
		lySel9 = (LinearLayout) view.findViewById(R.id.ly_select_9);
		lySel10 = (LinearLayout) view.findViewById(R.id.ly_select_10);
		lySel11 = (LinearLayout) view.findViewById(R.id.ly_select_11);
		lySel12 = (LinearLayout) view.findViewById(R.id.ly_select_12);
		lySel13 = (LinearLayout) view.findViewById(R.id.ly_select_13);
		lySel14 = (LinearLayout) view.findViewById(R.id.ly_select_14);
		lySel15 = (LinearLayout) view.findViewById(R.id.ly_select_15);
		lySel16 = (LinearLayout) view.findViewById(R.id.ly_select_16);
		lySel17 = (LinearLayout) view.findViewById(R.id.ly_select_17);
		lySel18 = (LinearLayout) view.findViewById(R.id.ly_select_18);
		lySel19 = (LinearLayout) view.findViewById(R.id.ly_select_19);
		lySel20 = (LinearLayout) view.findViewById(R.id.ly_select_20);
		lySel21 = (LinearLayout) view.findViewById(R.id.ly_select_21);
		lySel22 = (LinearLayout) view.findViewById(R.id.ly_select_22);
		lySel23 = (LinearLayout) view.findViewById(R.id.ly_select_23);
		lySel24 = (LinearLayout) view.findViewById(R.id.ly_select_24);
		lySel25 = (LinearLayout) view.findViewById(R.id.ly_select_25);

		lyBlankListView = (LinearLayout) view.findViewById(R.id.ly_blank_listview);
	}

	/**
	 * Triggers Cauly ad requests by scroll position, using the shared loading flag and
	 * nativeAdCnt.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		/**
		 * Number of rows before the next ad slot at which a request starts.
		 */
		private int visibleThreshold = 10;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// 다음 광고 위치(35개 간격)에 가까워지면 네이티브 광고 요청
			if ((!loading) && (nativeAdCnt * 35) - visibleThreshold < firstVisibleItem) {
				// This runs once the first visible row passes the slot minus the threshold. For
				// example, with nativeAdCnt 1, a first visible row of 26 passes 35 - 10. A request
				// is made only if the list is longer than the slot.
				if (mEntries.size() > nativeAdCnt * 35) {
					loading = true;
					requestNative();
				} else {
					// With too few rows for the next slot, loading stays true, which stops this
					// check until an ad response clears it again.
					loading = true;
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

}
