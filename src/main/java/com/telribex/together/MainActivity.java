/*
 * Runs the app's main screen: a navigation drawer, a tab fragment placed in R.id.content, and
 * action-bar search, filter and sort menus. onCreate reads the launch intent's udx and type extras
 * and records a screen view. It then sets up ads, counts visits in shared preferences and builds
 * the drawer, and finally adds the tab fragment, forwarding to a detail or Q&A screen when the
 * extras ask for it. The filter and sort dialogs save their choices to preferences and then detach
 * and reattach the tab fragment so that it rebuilds from them. Interstitial state lives in
 * _amanager, which initAds creates in onCreate, so onResume, onPause and onDestroy rely on that
 * call having run.
 */
package com.telribex.together;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mocoplex.adlib.AdlibConfig;
import com.mocoplex.adlib.AdlibManager;
import com.telribex.common.AdlibConstans;
import com.telribex.common.AppController;
import com.telribex.common.PopupActivity;
import com.telribex.together.adapter.NavDrawerListAdapter;
import com.telribex.together.fragment.PageSlidingTabStripFragment;
import com.telribex.together.model.NavDrawerItem;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.DebugLogger;
import com.telribex.util.SharedPreferencesHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SherlockFragmentActivity {

	private String TAG = "MainActivity";
	DrawerLayout mDrawerLayout;
	ListView mDrawerList;
	ActionBarDrawerToggle mDrawerToggle;
	private EditText editsearch;
	private Dialog mMainDialog;
	/**
	 * Shared-preferences wrapper used for every persisted setting in this screen; the field
	 * initializers below read through it when the activity object is constructed, before onCreate.
	 */
	private SharedPreferencesHelper perf = new SharedPreferencesHelper();
	private ActivityManager am = ActivityManager.getInstance();
	/**
	 * "0" means no detail screen to open; onCreate replaces it with the intent's "udx" extra when
	 * extras exist.
	 */
	private String udx = "0";
	/**
	 * Launch target from the intent's "type" extra; onCreate maps "my", "rank" and "week" to tabs
	 * 0, 1 and 2, and "qna" opens the Q&A screen.
	 */
	private String type = "my";
	/**
	 * Push setting, default on, read once at construction; selectItem and the push error listener
	 * flip it and write it back to "pref.pushonoff".
	 */
	private boolean PushOnOff = perf.getValue("pref.pushonoff", true);
	/**
	 * Last URL-encoded publisher filter built by the filter dialog, also saved as "pref.dayPub".
	 */
	private String DAY_PUB = "";
	/**
	 * Number of earlier launches, read before onCreate increments the stored value, so the first
	 * launch sees 0.
	 */
	private int AppVisite = perf.getValue("pref.appVisite", 0);
	/**
	 * Index into the sort dialog's two items: 0 is update order and 1 is alphabetical order.
	 */
	private int SubOrder = perf.getValue("pref.subOrder", 0);
	private static final int ALL_CHECK_BUTTON = 0;
	/**
	 * The filter dialog's 26 boxes: index 0 is the "all" box, and indexes 1 to 25 match publisher
	 * strings pub_1 to pub_25.
	 */
	private CheckBox[] mCheckBoxs;
	private ApplicationManageUtil.BackPressCloseHandler backPressCloseHandler;
	private AdlibManager _amanager;
	private static Tracker mTracker;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		context = this;

		// Extras from the launch intent override the "0" and "my" defaults before the tab and
		// forwarding decisions further down read them.
		if(getIntent().getExtras() != null){

			Intent intent = getIntent();
			udx = intent.getExtras().getString("udx");
			type = intent.getExtras().getString("type");

		}

		// Registers with the shared activity list; onDestroy removes it again.
		am.addActivity(MainActivity.this);

		//익명통계
		Tracker t = ((AppController) getApplication())
				.getTracker(AppController.TrackerName.APP_TRACKER);
		t.setScreenName("내공간");
		t.send(new HitBuilders.AppViewBuilder().build());


		ApplicationManageUtil.registerInBackground(context);

		initAds();

		// Acts only when the stored value is exactly 0, since an absent key returns -1. Confirming
		// stores now plus 86400000 ms (24 × 60 × 60 × 1000, one day), closes this screen and
		// restarts IntroActivity.
		if (perf.getValue("pref.no_ad_time", -1l) == 0){

			new SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
					.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
					.setConfirmText("확인")
					.setConfirmClickListener(
							new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									long c = System.currentTimeMillis() + 86400000;
									perf.put("pref.no_ad_time", c);
									sDialog.cancel();
									finish();
									Intent i=new Intent(MainActivity.this, IntroActivity.class);
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    startActivity(i);
								}
							}).show();

		}

		backPressCloseHandler = new ApplicationManageUtil.BackPressCloseHandler(this);

		//앱 방문회수에 따라 리뷰
		if(AppVisite == 2){

			start_review();

		}

		perf.put("pref.appVisite", AppVisite + 1);

		// 데이터 소스로 사용할 array로부터 list를 만든다.
		final String[] mPlanetTitles = getResources().getStringArray(R.array.planets_array);

		mDrawerLayout	= (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList 	= (ListView) findViewById(R.id.left_drawer);

		ArrayList<NavDrawerItem> navDrawerItems = new ArrayList<NavDrawerItem>();

		// Item order here fixes the positions that selectItem switches on: 0 login, 1 share, 2
		// Q&A, 3 push toggle (shown with its current state), 4 notice (shown with the version
		// text).
		navDrawerItems.add(new NavDrawerItem(mPlanetTitles[0]));
		navDrawerItems.add(new NavDrawerItem(mPlanetTitles[1]));
		navDrawerItems.add(new NavDrawerItem(mPlanetTitles[2]));
		navDrawerItems.add(new NavDrawerItem(mPlanetTitles[3], PushOnOff));
		navDrawerItems.add(new NavDrawerItem(mPlanetTitles[4], true, "버전정보 " + ApplicationManageUtil.getAppVersionName()));

		//Set the custom shadow that overlays the main content when the drawer opens
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

		//Set the click listener for items inside the ListView
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		NavDrawerListAdapter adapter = new NavDrawerListAdapter(getApplicationContext(), navDrawerItems);

		// Set the adapter for the list view
		mDrawerList.setAdapter(adapter);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeButtonEnabled(true);
		}

		// Opening or closing the drawer invalidates the options menu, so onCreateOptionsMenu runs
		// again and rebuilds the search view and its listeners.
		mDrawerToggle = new ActionBarDrawerToggle(
				this,                  
				mDrawerLayout,         /* DrawerLayout object */
				R.drawable.ic_drawer,  /* nav drawer image to replace 'Up' caret */
				R.string.drawer_open,  /* "open drawer" description for accessibility */
				R.string.drawer_close  /* "close drawer" description for accessibility */
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Matches the drawer indicator to the drawer's current state; onPostCreate repeats this
		// after state restore.
		mDrawerToggle.syncState();

		// Only a fresh start follows the intent's tab and opens detail or Q&A screens. A restored
		// instance keeps the tab fragment it restored, and adds one at tab 0 only when it has none.
		if (savedInstanceState == null) {
			int selectTab = 0;
			// Types outside the four cases leave selectTab at 0; "qna" also shows tab 0 behind the
			// Q&A screen opened below.
			switch (type) {
				case "my":
					selectTab = 0;
					break;
				case "rank":
					selectTab = 1;
					break;
				case "week":
					selectTab = 2;
					break;
				case "qna":
					selectTab = 0;
					break;
			}

			// The tag is how okDismiss, the sort dialog and the restore branch find this fragment
			// again.
			getSupportFragmentManager().beginTransaction()
			.add(R.id.content, PageSlidingTabStripFragment.newInstance(selectTab), PageSlidingTabStripFragment.TAG)
			.commit();

			// Any udx other than "0" opens that item's detail screen over the tabs, with an empty
			// title.
			if(!udx.equals("0")){

				final Intent intent = new Intent(this, DetailViewActivity.class);
				intent.putExtra("udx", udx);
				intent.putExtra("title", "");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}

			//문의하기에서 바로 접근할경우
			if(type.equals("qna") && udx != null){

				final Intent intent = new Intent(this, QnaActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);

			}

		}else if (getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG) == null) {

			getSupportFragmentManager().beginTransaction()
			.add(R.id.content, PageSlidingTabStripFragment.newInstance(0), PageSlidingTabStripFragment.TAG)
			.commit();

		}        

	}

	@Override
	protected void onResume() {
		// Ad manager lifecycle calls need the _amanager field set by initAds during onCreate.
		_amanager.onResume(this);

		// When no interstitial is loaded yet, each resume asks for one, so one may be ready by the
		// time onDestroy checks.
		if(!isLoadedInterstitial()){
			DebugLogger.i(TAG, "[Interstitial] onFailedToReceiveAd");
			requestInterstitial();
		}else{
			DebugLogger.i(TAG, "[Interstitial] onReceiveAd");
		}

		super.onResume();
	}

	@Override
	protected void onPause() {
		_amanager.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		am.removeActivity(MainActivity.this);

		// Passing null makes the method start at the app's cache directory, so each destroy
		// empties it.
		clearApplicationCache(null);

		// An interstitial loaded earlier is shown as this screen is torn down, before the ad
		// manager's own onDestroy runs.
		if(isLoadedInterstitial()){
			showInterstitial();
		}

		_amanager.onDestroy(this);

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
	public void onBackPressed() {
		// The drawer is closed first, and then the close handler decides what the back press does
		// to the activity.
		mDrawerLayout.closeDrawer(mDrawerList);
		backPressCloseHandler.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);

		// editsearch must be assigned before the listeners below are attached, because both the
		// expand and collapse callbacks and the editor action use it.
		editsearch = (EditText)menu.findItem(R.id.menu_search).getActionView();

		final MenuItem menuSearch = menu.findItem(R.id.menu_search);

		menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
	            // Called when the search action view is collapsed.
	            @Override
	            public boolean onMenuItemActionCollapse(MenuItem item) {
	            	
	                // Collapsing clears the query, and this also runs after a search starts,
	                // because that path collapses the view.
	                editsearch.setText("");
	                editsearch.clearFocus();
	                
	                return true; // Return true to collapse the action view.
	            }

	            // Called when the search action view is expanded.
	            @Override
	            public boolean onMenuItemActionExpand(MenuItem item) {
	            	
	                editsearch.requestFocus();
	                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                // Expanding focuses the field and forces the soft keyboard open so typing can
	                // start at once.
	                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	                
	                return true; // Return true to expand the action view.
	            }
	        });
		

		editsearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

				// Only the IME search action is handled; input that isTextInputted rejects shows a
				// toast and starts nothing. Returning false lets the default editor handling
				// continue.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					if (!ApplicationManageUtil.isTextInputted(editsearch.getText().toString())) {
						Toast.makeText(getApplicationContext(), "검색어를 입력해 주세요!",
								Toast.LENGTH_SHORT).show();
					}else{

						Intent intent = new Intent(MainActivity.this, SearchResultsActivity.class);
						intent.putExtra("searchQuery", editsearch.getText().toString());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
						// Collapsing here triggers the collapse listener, which clears the field
						// for the next search.
						menuSearch.collapseActionView();
					}

				}
				return false;

			}
		});

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Nothing extra is saved; the fragment manager restores the tab fragment, which is why
		// onCreate looks it up by tag on restore.
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle action buttons
		switch(item.getItemId()) {
		case android.R.id.home:
			// The home button toggles the drawer instead of navigating up.
			if(mDrawerLayout.isDrawerOpen(mDrawerList)){
				mDrawerLayout.closeDrawer(mDrawerList);
			}else{
				mDrawerLayout.openDrawer(mDrawerList);
			}
			break;
		case R.id.menu_filter:
			// A new dialog is built on every tap, so the boxes always start from the saved
			// preference values.
			mMainDialog = createDialog();
			mMainDialog.show();
			break;
		case R.id.menu_order:
			DialogSelectOption();
			break;        
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;

	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Runs after state restore so the drawer indicator reflects a drawer that was restored
		// open.
		mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}   

	private class DrawerItemClickListener implements ListView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectItem(position, view);
		}

	}

	// The click listener for ListView in the navigation drawer
	private void selectItem(int position, View view) {

		// Positions follow the list built in onCreate. Every case except the push toggle closes
		// the drawer.
		switch (position) {
		case 0:

			Intent i_login = new Intent(this, LoginIdActivity.class);
			i_login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i_login);
			mDrawerLayout.closeDrawer(mDrawerList);

			break;
		case 1:

			Intent sendIntent = new Intent(Intent.ACTION_SEND); 
			sendIntent.putExtra(Intent.EXTRA_TEXT, "http://goo.gl/6jp0FI"); 
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "모든 웹툰을 한자리에 모여라웹툰"); 
			sendIntent.putExtra(Intent.EXTRA_TITLE, "모여라 웹툰에서 해결하기"); 
			sendIntent.setType("text/plain"); 
			startActivity(Intent.createChooser(sendIntent, "모여라웹툰 알리기 ^_^")); 

			mDrawerLayout.closeDrawer(mDrawerList);

			break;
		case 2:

			Intent i_qna = new Intent(this, QnaActivity.class);
			i_qna.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i_qna);
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		case 3:

			// view is the clicked row, so the checkbox found inside it is the toggle's own box;
			// the box, the field and the preference are all flipped together before the server
			// call.
			CheckBox chkPush = (CheckBox) view.findViewById(R.id.push_check);

			if (PushOnOff) {
				chkPush.setChecked(false);
				PushOnOff = false;
				perf.put("pref.pushonoff", false);

			} else {
				chkPush.setChecked(true);
				PushOnOff = true;
				perf.put("pref.pushonoff", true);

			}

			setPushOnOff();

			break;
		case 4:

			Intent i_notice = new Intent(this, PopupActivity.class);
			i_notice.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i_notice);
			mDrawerLayout.closeDrawer(mDrawerList);
			break;
		}

	}

	private AlertDialog createDialog() {
		final View innerView = getLayoutInflater().inflate(R.layout.dialog_layout, null);

		AlertDialog.Builder ab = new AlertDialog.Builder(this);

		ab.setTitle("웹툰 목록");
		ab.setView(innerView);

		mCheckBoxs = new CheckBox[26];
		mCheckBoxs[0] = (CheckBox) innerView.findViewById(R.id.cb_check_all);
		mCheckBoxs[1] = (CheckBox) innerView.findViewById(R.id.cb_01);
		mCheckBoxs[2] = (CheckBox) innerView.findViewById(R.id.cb_02);
		mCheckBoxs[3] = (CheckBox) innerView.findViewById(R.id.cb_03);
		mCheckBoxs[4] = (CheckBox) innerView.findViewById(R.id.cb_04);
		mCheckBoxs[5] = (CheckBox) innerView.findViewById(R.id.cb_05);
		mCheckBoxs[6] = (CheckBox) innerView.findViewById(R.id.cb_06);
		mCheckBoxs[7] = (CheckBox) innerView.findViewById(R.id.cb_07);
		mCheckBoxs[8] = (CheckBox) innerView.findViewById(R.id.cb_08);
		mCheckBoxs[9] = (CheckBox) innerView.findViewById(R.id.cb_09);
		mCheckBoxs[10] = (CheckBox) innerView.findViewById(R.id.cb_10);
		mCheckBoxs[11] = (CheckBox) innerView.findViewById(R.id.cb_11);
		mCheckBoxs[12] = (CheckBox) innerView.findViewById(R.id.cb_12);
		mCheckBoxs[13] = (CheckBox) innerView.findViewById(R.id.cb_13);
		mCheckBoxs[14] = (CheckBox) innerView.findViewById(R.id.cb_14);
		mCheckBoxs[15] = (CheckBox) innerView.findViewById(R.id.cb_15);
		mCheckBoxs[16] = (CheckBox) innerView.findViewById(R.id.cb_16);
		mCheckBoxs[17] = (CheckBox) innerView.findViewById(R.id.cb_17);
		mCheckBoxs[18] = (CheckBox) innerView.findViewById(R.id.cb_18);
		mCheckBoxs[19] = (CheckBox) innerView.findViewById(R.id.cb_19);
		mCheckBoxs[20] = (CheckBox) innerView.findViewById(R.id.cb_20);
		mCheckBoxs[21] = (CheckBox) innerView.findViewById(R.id.cb_21);
		mCheckBoxs[22] = (CheckBox) innerView.findViewById(R.id.cb_22);
		mCheckBoxs[23] = (CheckBox) innerView.findViewById(R.id.cb_23);
		mCheckBoxs[24] = (CheckBox) innerView.findViewById(R.id.cb_24);
		mCheckBoxs[25] = (CheckBox) innerView.findViewById(R.id.cb_25);

		for(int i = 0; i < mCheckBoxs.length; i++){

			// Each box i takes "pref.dailyCheckBox_i", defaulting to true, so on first use every
			// box starts checked.
			mCheckBoxs[i].setChecked(perf.getValue("pref.dailyCheckBox_" + String.valueOf(i), true));

		}

		ab.setPositiveButton("확인",
				new DialogInterface.OnClickListener() {

					@SuppressWarnings("unused")
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// All 26 boxes are counted, including the "all" box at index 0.
						int chechBoxCount = 0;
						for(CheckBox mCheckBox : mCheckBoxs){

							if(mCheckBox.isChecked()){

								chechBoxCount++;

							}

						}

						// With no box checked, nothing is saved and the tab fragment is not
						// refreshed; the dialog still closes because it is the positive button.
						if(chechBoxCount > 0){

							StringBuilder sbPub = new StringBuilder("");
							final String[] arrPubList = {getString(R.string.pub_1_str), getString(R.string.pub_2_str), getString(R.string.pub_3_str), getString(R.string.pub_4_str), getString(R.string.pub_5_str),
									getString(R.string.pub_6_str), getString(R.string.pub_7_str), getString(R.string.pub_8_str), getString(R.string.pub_9_str), getString(R.string.pub_10_str),
									getString(R.string.pub_11_str), getString(R.string.pub_12_str), getString(R.string.pub_13_str), getString(R.string.pub_14_str), getString(R.string.pub_15_str),
									getString(R.string.pub_16_str), getString(R.string.pub_17_str), getString(R.string.pub_18_str), getString(R.string.pub_19_str), getString(R.string.pub_20_str),
									getString(R.string.pub_21_str), getString(R.string.pub_22_str), getString(R.string.pub_23_str), getString(R.string.pub_24_str), getString(R.string.pub_25_str)};
							String[] arrPub = new String[mCheckBoxs.length];

							// All 26 checked means no filter: the filter string stays empty, box 0
							// is stored as true and every box is set checked again.
							if (chechBoxCount == mCheckBoxs.length) {

								arrPub[0] = "";
								sbPub.append(arrPub[0]);
								perf.put("pref.dailyCheckBox_" + String.valueOf(0), true);
								allChecked(mCheckBoxs[0].isChecked());

							}else{

								// For a partial choice, box 0 is stored false even when it is
								// checked. The loop appends "|" plus the name for each checked box
								// p, using arrPubList[p - 1]. For example, boxes 2 and 5 give "|"
								// + pub_2 + "|" + pub_5.
								perf.put("pref.dailyCheckBox_" + String.valueOf(0), false);

								for (int p = 1; p < mCheckBoxs.length; p++) {
									if (mCheckBoxs[p].isChecked()) {

											sbPub.append("|").append(arrPubList[p -1]);
											perf.put("pref.dailyCheckBox_" + String.valueOf(p), true);

									}else{
										perf.put("pref.dailyCheckBox_" + String.valueOf(p), false);
									}
								}
							}

							try {

								// URL-encoding turns each "|" into "%7C". UTF-8 is always
								// supported, so the empty catch is not expected to run.
								DAY_PUB = URLEncoder.encode(sbPub.toString(), "UTF-8");
								perf.put("pref.dayPub", DAY_PUB);

							} catch (Exception e) {
							}

							// Closes the dialog and rebuilds the tab fragment so it reads the new
							// filter.
							okDismiss(mMainDialog);

						}

					}
				});

		ab.setNegativeButton("취소", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelDismiss(mMainDialog);
			}
		});

		// Clicking "all" sets every box to its own new state. Only when it becomes checked are all
		// 26 preferences written to true at once, before OK is pressed; unchecking only changes
		// the boxes on screen.
		mCheckBoxs[ALL_CHECK_BUTTON]
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						allChecked(mCheckBoxs[ALL_CHECK_BUTTON]
								.isChecked());
						if(mCheckBoxs[ALL_CHECK_BUTTON].isChecked()){
							for (int i = 0; i < mCheckBoxs.length;  i++){
								perf.put("pref.dailyCheckBox_" + String.valueOf(i), true);
							}

						}

					}
				});

		return ab.create();

	}

	private void okDismiss(Dialog dialog) {

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

        // Detaching and reattaching in one transaction destroys and recreates the fragment's view,
        // so the lists reload from the updated preferences without replacing the fragment object.
        Fragment frg = getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
        final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.detach(frg);  
		ft.attach(frg);
		ft.commit(); 

	}

	private void cancelDismiss(Dialog dialog) {

		if (dialog != null && dialog.isShowing())
			dialog.dismiss();

	}

	private void DialogSelectOption() {

		final String[] items = {"업데이트순", "가나다순"};

		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("정렬순서변경");
		// The saved SubOrder is preselected, and each tap stores the new index in the field; only
		// the "변경" button writes it to "pref.subOrder".
		ab.setSingleChoiceItems(items, SubOrder,
				new DialogInterface.OnClickListener() {
					// 터치한 position을 parameter로 받는다.
					public void onClick(DialogInterface dialog, int whichButton) {

						SubOrder = whichButton;

					}
				}).setPositiveButton("변경",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								perf.put("pref.subOrder", SubOrder);

								if (SubOrder == 0) {

									Toast.makeText(getApplicationContext(), "업데이트순으로 정렬합니다.", Toast.LENGTH_SHORT).show();

								} else {

									Toast.makeText(getApplicationContext(), "가나다순으로 정렬합니다.", Toast.LENGTH_SHORT).show();

								}
                                // Same detach-then-attach refresh as okDismiss, so the tabs
                                // re-sort using the new order.
                                Fragment frg = getSupportFragmentManager().findFragmentByTag(PageSlidingTabStripFragment.TAG);
                                final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
								ft.detach(frg);  
								ft.attach(frg);
								ft.commit(); 
							}
						}).setNegativeButton("취소",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								/* User clicked Cancel */
							}
						});

		ab.show();

	}

	private void allChecked(boolean isChecked) {
		// Covers all 26 boxes, including the "all" box itself.
		for (CheckBox chBoxs : mCheckBoxs) {
			chBoxs.setChecked(isChecked);
		}
	}	

	private void start_review() {

		new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
				.setTitleText("잠깐! 여기보세요")
				.setContentText("모여라웹툰을 이용해주셔서 감사합니다.\n별 다섯개짜리 예쁜리뷰로 응원해주세요.\n열심히 업데이트 하겠습니다.")
				.setConfirmText("리뷰작성")
				.setConfirmClickListener(reviewWriteDialog)
				.setCancelText("취소")
				.showCancelButton(true)
				.setCancelClickListener(closeCustomDialog)
				.show();

	}

	/**
	 * 팝업 버튼(리뷰작성) 클릭이벤트
	 */
	private SweetAlertDialog.OnSweetClickListener reviewWriteDialog = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			Intent marketLaunch = new Intent(Intent.ACTION_VIEW);

			// Builds a market-scheme link to this app's own package details page.
			marketLaunch.setData(Uri.parse("market://details?id=" + getPackageName()));

			startActivity(marketLaunch);

			sDialog.dismissWithAnimation();

		}
	};

	/**
	 * 팝업 버튼(닫기) 클릭이벤트
	 */
	private SweetAlertDialog.OnSweetClickListener closeCustomDialog = new SweetAlertDialog.OnSweetClickListener() {
		@Override
		public void onClick(SweetAlertDialog sDialog) {
			sDialog.cancel();
		}
	};

	//내공간 Push 설정
	private void setPushOnOff(){

		// Values are joined into the query string as they are: onoff is "true" or "false", loginid
		// comes from "pref.id" with "" as default, and deviceid comes from the device. The POST
		// carries no JSON body.
		String urlJsonObj =	"http://api.example/api/toon.world.api.new.php?flag=set_push&" +
				"onoff=" + PushOnOff +
				"&loginid=" + perf.getValue("pref.id", "") +
				"&deviceid=" + ApplicationManageUtil.getDeviceId();

		// Request a JSON object response from the provided URL.
		JsonObjectRequest myReq = new JsonObjectRequest(Request.Method.POST, urlJsonObj,
				null, setPushSuccessListener(), setPushErrorListener());

		// Add the request to the RequestQueue.
		AppController.getInstance().addToRequestQueue(myReq, "setPush_Req");

	}

	//내공간 Push 설정 성공시 function
	private Response.Listener<JSONObject> setPushSuccessListener() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A toast is shown only for status "success", and its text depends on whether
					// "push" is "on". A missing key raises JSONException, which is ignored, so no
					// toast appears.
					if(response.getString("status").equals("success")){

						if(response.getString("push").equals("on")){

							Toast.makeText(getApplicationContext(), "신작/뉴스를 PUSH 통해서 알려드립니다.", Toast.LENGTH_SHORT).show();

						}else{
							Toast.makeText(getApplicationContext(), "PUSH 받지 않습니다..", Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
				} 
			}
		};
	}	

	//내공간 Push 설정 실패
	private Response.ErrorListener setPushErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// On a network error the local push preference, changed before the request, is put
				// back; confirming ends this screen and restarts IntroActivity.
				PushOnOff = !PushOnOff;
				perf.put("pref.pushonoff", PushOnOff);
				new SweetAlertDialog(MainActivity.this, SweetAlertDialog.ERROR_TYPE)
						.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
						.setConfirmText("재접속")
						.setConfirmClickListener(
								new SweetAlertDialog.OnSweetClickListener() {
									@Override
									public void onClick(SweetAlertDialog sDialog) {
										sDialog.cancel();
										finish();
										Intent i=new Intent(MainActivity.this, IntroActivity.class);
										i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
										startActivity(i);
									}
								}).show();

			}
		};
	}

	/**
	 * Recursively empties a directory, starting at the cache directory when dir is null. Files are
	 * deleted but subdirectories themselves are only emptied. If listFiles returns null, the loop
	 * throws, and the catch ends the call silently.
	 */
	private void clearApplicationCache(java.io.File dir){

		if(dir==null)

			dir = getCacheDir();

		if(dir==null)

			return;

		File[] children = dir.listFiles();
		try{

			for(File child : children){

				if(child.isDirectory())

					clearApplicationCache(child);

				else

					child.delete();

			}

		}

		catch(Exception e){}

	}

	protected void initAds() {

		// The three platform names are bound to their view classes before the manager is created
		// and started below.
		AdlibConfig.getInstance().bindPlatform("CAULY", "com.telribex.ads.SubAdlibAdViewCauly");
		AdlibConfig.getInstance().bindPlatform("ADMIXER", "com.telribex.ads.SubAdlibAdViewAdmixer");
		AdlibConfig.getInstance().bindPlatform("TNK", "com.telribex.ads.SubAdlibAdViewTNK");

		_amanager = new AdlibManager(AdlibConstans.ADLIB_API_KEY);
		_amanager.onCreate(this);

		// The start popup runs only when the config flag is "yes" and AccessNativeAD allows it. An
		// empty popup URL loads and requests a full interstitial instead of opening a page.
		if(perf.getValue("pref.config_start_popup","").equals("yes")){ //팝업창 활성화 여부

			if(ApplicationManageUtil.AccessNativeAD()){

				String popup_url = perf.getValue("pref.config_start_popup_url","");

				if(popup_url.isEmpty()){

					loadFullInterstitialAd();
					requestInterstitial();

				}else{

					long now = System.currentTimeMillis();
					// Today's date as a yyyyMMdd string is compared with "pref.popupLimitTime",
					// and the URL popup is skipped when the two strings match.
					String current_time = DateFormat.format("yyyyMMdd", now).toString();

					String limit_time = perf.getValue("pref.popupLimitTime", "");

					if(!current_time.equals(limit_time)){
						Intent intent = new Intent(this, PopupActivity.class);
						intent.putExtra("url", popup_url);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}

				}

			}

		}

	}

	/**
	 * Thin wrappers over _amanager used by onResume and onDestroy; each needs initAds to have run
	 * first.
	 */
	public boolean isLoadedInterstitial() {
		return _amanager.isLoadedInterstitial();
	}

	public void requestInterstitial() {
		_amanager.requestInterstitial();
	}

	public void showInterstitial() {

		// The handler only logs the ad callbacks, choosing a message by msg.what as the inline
		// comments label them; unlisted codes and any exception are ignored.
		_amanager.showInterstitial(new Handler() {

			public void handleMessage(Message msg) {

			try {
				switch (msg.what){
				case 1: //인텁티셜 받기 성공
					DebugLogger.i(TAG, "[Interstitial] onReceiveAd " + msg.obj);
					break;
				case -1: //인텁티셜 중 오류
					DebugLogger.i(TAG, "[Interstitial] onFailedToReceiveAd " + msg.obj);
					break;
				case 8526: //인텁티셜 모두 실패
					DebugLogger.i(TAG, "[Interstitial] All Failed.");
					break;
				case 8527: //인텁티셜 닫기
					DebugLogger.i(TAG, "[Interstitial] onClosedAd " + msg.obj);
					break;

				}

			} catch (Exception e) {
			}
						}
				}

		);

	}

		public void loadFullInterstitialAd() {
			// Uses the same logging handler as showInterstitial; initAds calls this only when the
			// start popup URL is empty.
			_amanager.loadFullInterstitialAd(this, new Handler() {

						public void handleMessage(Message msg) {

				try {
				switch (msg.what){
				case 1: //인텁티셜 받기 성공
					DebugLogger.i(TAG, "[Interstitial] onReceiveAd " + msg.obj);
					break;
				case -1: //인텁티셜 중 오류
					DebugLogger.i(TAG, "[Interstitial] onFailedToReceiveAd " + msg.obj);
					break;
				case 8526: //인텁티셜 모두 실패
					DebugLogger.i(TAG, "[Interstitial] All Failed.");
					break;
				case 8527: //인텁티셜 닫기
					DebugLogger.i(TAG, "[Interstitial] onClosedAd " + msg.obj);
					break;

				}

				} catch (Exception e) {
				}
				}
		});
	}

}
