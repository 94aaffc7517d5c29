/*
 * Displays one group's details, fetched as JSON by the group id passed in the "GroupID" extra.
 * onCreate binds views, sets analytics and calls loadPage, whose Volley success listener fills the
 * title, image, texts and a row of circular member photos; the error listener shows a dialog
 * chosen by network state. onScrollChanged drives a parallax header by translating and fading the
 * header views as the ObservableScrollView scrolls. The join button opens a dialog whose confirm
 * button sends the user to a store listing, and each dialog choice is logged as an analytics
 * event.
 */
package com.telribex.together;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.view.ViewHelper;
import com.telribex.common.AppController;
import com.telribex.util.ActivityManager;
import com.telribex.util.NetworkHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailActivity extends SherlockActivity implements ObservableScrollViewCallbacks {

	View view;
	/**
	 * True until the first response with member images has arrived; then onScrollChanged is called
	 * once to place the header views and it is cleared.
	 */
	private boolean bFirstDataLoad;
	private int groupId;
	private Context context;
	private static final boolean TOOLBAR_IS_STICKY = false;
	private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

	LinearLayout joinMemberListLayout;
	private TextView mTitle;
	ImageView defaultIconImageView;
	ImageView mainImageView;
	TextView groupLocationTextView;
	TextView introTitleTextView;
	TextView introTextTextView;
	Button joinGroupButton;
	TextView groupMemberCountTextView;

	private FrameLayout mImageView;
	private View mOverlayView;
	private View mListBackgroundView;
	private View mFab;
	private int mActionBarSize;
	private int mFlexibleSpaceShowFabOffset;
	private int mFlexibleSpaceImageHeight;
	private boolean mFabIsShown;
	private int mFabMargin;
	ObservableScrollView scrollview;
	private int mToolbarColor;
	private LinearLayout mBack;
	private Tracker mTracker;
	private JsonObjectRequest myReq;

	private SweetAlertDialog.OnSweetClickListener joinToGroupDialog = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("모아 그룹").setAction("버튼 클릭")
					.setLabel("모아 마켓호출").build());

			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
			marketLaunch.setData(Uri.parse("market://details?id=com.leanus.android.moa&referrer=WebToon&utm_source=WebToon&utm_medium=hotlist&utm_campaign=MOA"));
			startActivity(marketLaunch);

			sDialog.dismissWithAnimation();
		}
	};

	private SweetAlertDialog.OnSweetClickListener closeCustomDialog = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			mTracker.send(new HitBuilders.EventBuilder()
					.setCategory("모아 그룹").setAction("버튼 클릭")
					.setLabel("취소").build());
			sDialog.cancel();
		}
	};

	private ActivityManager am = ActivityManager.getInstance();

	//이미지들 s3버킷, 앤드포인트 url
	private String S3_BUCKET = "images.example";
	private String AWS_END_POINT_URL = "s3-ap-northeast-1.amazonaws.com";
	/**
	 * Base URL for every image; relative paths from the response are appended to it.
	 */
	private String IMAGE_PATH = "https://" + AWS_END_POINT_URL + "/" + S3_BUCKET + "/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group_detail);

		setLayout();

		am.addActivity(this);

		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, which is then used as-is in the request URL.
		groupId = intent.getIntExtra("GroupID",0);

		context = this;
		bFirstDataLoad = true;
		// 300 dp in pixels, e.g. 600 px at density 2.0; it is the header height that scrolling
		// collapses.
		mFlexibleSpaceImageHeight = dpToPixel(300);
		mFlexibleSpaceShowFabOffset = 10;
		// With no action bar, the whole header height counts as the range over which the overlay
		// fades.
		mActionBarSize = 0;

		mImageView = (FrameLayout) findViewById(R.id.image);
		mOverlayView = findViewById(R.id.overlay);
		mListBackgroundView = findViewById(R.id.list_background);

		// Obtain the shared Tracker instance.
		AppController application = (AppController) getApplication();
		mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);
		mTracker.setScreenName("모임 상세");
		mTracker.send(new HitBuilders.AppViewBuilder().build());

		loadPage();

		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		joinGroupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				joinGroup();

				mTracker.send(new HitBuilders.EventBuilder()
						.setCategory("모아 그룹").setAction("경고창")
						.setLabel("모임가입창 호출").build());
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		am.removeActivity(this);
		// Cancelling the request means Volley will not deliver a response to listeners that write
		// into this activity's views after it is gone.
		myReq.cancel();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}


	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
		// With mActionBarSize 0 this equals the header height; at 600 px a scroll of 300 gives
		// overlay alpha 300/600 = 0.5, fully opaque from 600 on.
		final float flexibleRange = mFlexibleSpaceImageHeight - mActionBarSize;
		// Negative overlay height, the lowest the overlay may move, so it stops once fully
		// scrolled out of view.
		int minOverlayTransitionY = mActionBarSize - mOverlayView.getHeight();

		// Translate overlay and image
		ViewHelper.setTranslationY(mOverlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
		// The image moves at half the scroll speed for a parallax effect; integer division rounds
		// toward zero, e.g. scrollY 5 gives -2.
		ViewHelper.setTranslationY(mImageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));

		// Translate list background
		ViewHelper.setTranslationY(mListBackgroundView, Math.max(0, -scrollY + mFlexibleSpaceImageHeight));

		// Change alpha of overlay
		ViewHelper.setAlpha(mOverlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
	}

	@Override
	public void onDownMotionEvent() {
	}

	@Override
	public void onUpOrCancelMotionEvent(ScrollState scrollState) {

	}

	private void loadPage() {

		String url = "http://groups.example/open/groups/detail/" + groupId;
		// The request is kept in myReq so onDestroy can cancel it.
		myReq = new JsonObjectRequest(url, null, GroupDetailReqSuccessListener(), GroupDetailReqErrorListener());
		AppController.getInstance().addToRequestQueue(myReq, "GroupDetail_Req");
	}

	private Response.Listener<JSONObject> GroupDetailReqSuccessListener() {

		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				JSONObject jaResponse = null;
				try {
					jaResponse = response.getJSONObject("group_info");
					mTitle.setText(jaResponse.getString("group_name"));

					// Both image views are hidden first; the icon wins when its path is non-empty,
					// the main image is shown only when the icon path is empty, and neither is
					// shown when both are empty.
					defaultIconImageView.setVisibility(View.GONE);
					mainImageView.setVisibility(View.GONE);

					String IconPath = jaResponse.getString("pic_icon");
					String MainImagePath = jaResponse.getString("pic_main");

					String ImageSrc;

					if (!TextUtils.isEmpty(IconPath)) {

						defaultIconImageView.setVisibility(View.VISIBLE);

						ImageSrc = IMAGE_PATH + IconPath;

						Glide.with(getApplicationContext()).load(ImageSrc).into(defaultIconImageView);

					} else if (!TextUtils.isEmpty(MainImagePath)){
						mainImageView.setVisibility(View.VISIBLE);

						ImageSrc = IMAGE_PATH + MainImagePath;

						Glide.with(getApplicationContext()).load(ImageSrc).fitCenter().into(mainImageView);
					}

					introTitleTextView.setText(jaResponse.getString("intro"));
					introTextTextView.setText(jaResponse.getString("description"));
					// The member count is appended with a suffix, so a value "12" shows as "12명".
					groupMemberCountTextView.setText(String.format("%s명", jaResponse.getString("join_member_cnt")));
					groupLocationTextView.setText(jaResponse.getString("area_name"));

					JSONArray meResponse = response.getJSONArray("group_member_images");
					// Cleared before adding so a repeated response does not duplicate the photo
					// row.
					joinMemberListLayout.removeAllViews();
					if(meResponse != null && meResponse.length() > 0) {

						// The row width read here decides how many photos fit; the loop adds one
						// photo before checking, so a non-empty array always shows at least one.
						int layoutWidth = joinMemberListLayout.getWidth();
						int imageSize = (int) getResources().getDimension(R.dimen.event_join_user_image_size);
						int gabSize = (int) getResources().getDimension(R.dimen.event_join_user_image_gab);
						boolean isFirst = true;
						int currentLayoutWidth = 0;
						for (int i = 0; i < meResponse.length(); i++) {

							ImageView imageView = new ImageView(GroupDetailActivity.this);
							LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);

							if(isFirst) {
								isFirst = false;
							} else {
								// Every photo except the first gets a left gap, and that gap is
								// added to the running width.
								params.setMargins(gabSize, 0, 0, 0);
								currentLayoutWidth += gabSize;
							}

							imageView.setLayoutParams(params);

							imageView.setBackgroundResource(R.drawable.photo_none_pink);

							joinMemberListLayout.addView(imageView);

							String userImageUrl = IMAGE_PATH + meResponse.get(i).toString();
							// The grey placeholder background stays visible until Glide delivers
							// the circle-cropped photo.
							Glide.with(context).load(userImageUrl).transform(new CircleTransform(context)).into(imageView);

							currentLayoutWidth += imageSize;

							// Stop once the next image would no longer fit in the row
							if(currentLayoutWidth + imageSize + gabSize > layoutWidth) {
								break;
							}

						}
						// Runs only inside the non-empty branch, so a group with no member photos
						// never triggers this initial placement.
						if(bFirstDataLoad) {
							onScrollChanged(0, true, true);
							bFirstDataLoad = false;
						}
					}

				} catch (JSONException e) {

				}

			}
		};
	}

	private Response.ErrorListener GroupDetailReqErrorListener() {

		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showErrorDialog();
			}
		};


	}

	private boolean showErrorDialog() {

		// The network helper is initialised with this activity before its connectivity state is
		// read.
		NetworkHelper.InitNetworkStater(this);
		if (!NetworkHelper.getInstance().isNetworkConnected()) {
			// The isFinishing checks keep a dialog from being attached to an activity that is
			// already closing.
			if(!isFinishing()) {
				new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
						.setConfirmText("재접속")
						.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
							@Override
							public void onClick(SweetAlertDialog sDialog) {
								sDialog.cancel();
								Intent intent = new Intent(GroupDetailActivity.this,
										IntroActivity.class);
								// CLEAR_TOP with SINGLE_TOP returns to an existing IntroActivity
								// in the task, removing activities above it, instead of stacking a
								// new copy.
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								finish();
							}
						})
						.show();
			}
		} else {
			if(!isFinishing()) {
				new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText("서버 점검중입니다.")
					.setContentText("현재는 서버 점검중입니다. 더 안정적인 서비스를 위해서 잠시후 다시 접속해주시기 바랍니다.")
					.setConfirmText("확인")
					.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sDialog) {
							sDialog.cancel();
							// Closes every activity registered with the shared manager, not just
							// this one.
							am.finishAllActivity();
						}
					})
					.show();
			}
		}
		// Every path returns false; the value is not read by the listener that calls this method.
		return false;
	}

	public int dpToPixel(int dp) {
		// Converts using the device density, e.g. 300 dp becomes 600 px at density 2.0; the cast
		// truncates fractions.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}

	private void joinGroup() {

		// Confirm goes through joinToGroupDialog, which opens the store listing, and cancel
		// through closeCustomDialog; both log an analytics event first.
		new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("동호회 모아 가입!")
				.setContentText("모임에 참석하기 위해서는 <동호회 모아>를 다운 받으셔야 합니다.")
				.setConfirmText("모임참석").setConfirmClickListener(joinToGroupDialog)
				.setCancelText("취소")
				.showCancelButton(true)
				.setCancelClickListener(closeCustomDialog)
				.show();
	}

	private void setLayout() {
		mTitle = (TextView) findViewById(R.id.layout_title);
		mBack = (LinearLayout) findViewById(R.id.ly_back);

		defaultIconImageView = (ImageView) findViewById(R.id.imageview_default_icon);
		mainImageView = (ImageView) findViewById(R.id.imageview_group_image);
		groupLocationTextView = (TextView) findViewById(R.id.textview_group_location);
		introTitleTextView = (TextView) findViewById(R.id.textview_intro_title);
		introTextTextView = (TextView) findViewById(R.id.textview_intro_text);
		joinGroupButton = (Button) findViewById(R.id.button_join_group);
		groupMemberCountTextView = (TextView) findViewById(R.id.textview_join_member_count);
		joinMemberListLayout = (LinearLayout) findViewById(R.id.layout_join_member_list);
		scrollview = (ObservableScrollView)findViewById(R.id.scrollview);
		// This activity receives the scroll callbacks, which is how onScrollChanged drives the
		// header.
		scrollview.setScrollViewCallbacks(this);
	}


	/**
	 * Glide transformation that turns each loaded photo into a circle cut from its centred square.
	 */
	public static class CircleTransform extends BitmapTransformation {
		public CircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return circleCrop(pool, toTransform);
		}

		private static Bitmap circleCrop(BitmapPool pool, Bitmap source) {
			if (source == null) return null;

			// Crops the centred square, e.g. a 200 x 100 source gives size 100 with x = 50 and y =
			// 0.
			int size = Math.min(source.getWidth(), source.getHeight());
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

			// Reuses a pooled bitmap of the right size when Glide has one, otherwise allocates a
			// new one.
			Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			// The shader paints the square's pixels only inside the circle of radius size/2,
			// leaving the corners of the result transparent.
			canvas.drawCircle(r, r, r, paint);
			return result;
		}

		@Override
		public String getId() {
			// Glide uses this id as part of its cache key, so every instance of this class shares
			// one cached result per image.
			return getClass().getName();
		}
	}
}
