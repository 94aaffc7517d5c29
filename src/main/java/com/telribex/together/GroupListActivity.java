/*
 * Shows a list of groups fetched page by page as JSON through the shared Volley queue, appending
 * each page to mEntries, the list the adapter displays. onCreate asks for page 1, and an inner
 * scroll listener asks for the next page as the user nears the end. isLoadingLoadMore keeps at
 * most one page request in flight, currentPageNum advances on each successful response, and
 * isLastPage stops further loads once a page comes back empty. The last request is kept in myReq
 * so onDestroy can cancel it.
 */
package com.telribex.together;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telribex.common.AppController;
import com.telribex.together.adapter.GroupListAdapter;
import com.telribex.together.model.GroupItem;
import com.telribex.util.ActivityManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupListActivity extends SherlockActivity {
	private ActivityManager am = ActivityManager.getInstance();
	private Tracker mTracker;
	
	/**
	 * Shared with the adapter, so pages are appended here and then announced with
	 * notifyDataSetChanged.
	 */
	private ArrayList<GroupItem> mEntries = new ArrayList<GroupItem>();
	private String LISTGET_ADDRESS = "http://groups-api.example/open/groups/list/hot";
	
	private ListView MoaList;
	private GroupListAdapter adapter;
	
	/**
	 * Next page to request; it starts at 1 and is raised only when a response arrives, so a failed
	 * request leaves it unchanged for a retry.
	 */
	private int currentPageNum = 1;
	private boolean isLoadingLoadMore = false;
	private boolean isLastPage = false;
	private JsonObjectRequest myReq;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_group_list);
		
		am.addActivity(this);

		// The load starts before the adapter exists; Volley delivers its response on the main
		// thread after onCreate returns, by which time adapter is set.
		loadPage(false);
		
		LinearLayout mBack = (LinearLayout) findViewById(R.id.ly_back);
		mBack.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		MoaList = (ListView) findViewById(R.id.scroll);
		adapter = new GroupListAdapter(this, 0, mEntries );
		MoaList.setAdapter(adapter);
        MoaList.setOnScrollListener(new EndlessScrollListener());
        
        mTracker = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName("모임 리스트");
        mTracker.send(new HitBuilders.AppViewBuilder().build());
	}
	
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume(){
        super.onResume();
    }
    
	@Override
	protected void onDestroy() {
		am.removeActivity(this);
		// Cancelling the outstanding page request keeps its listeners from touching the list and
		// adapter after destruction; myReq is set because onCreate calls loadPage.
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
	
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
	    private int visibleThreshold = 20;
        
	    @Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
	        // Loads when no more than visibleThreshold items lie below the visible window: with 30
	        // items, 8 visible and the first visible at 2, 30 - 8 = 22 is not above 20 + 2 = 22,
	        // so the next page is fetched; with the first visible at 0 it is not.
	        if(!isLoadingLoadMore && !isLastPage && (totalItemCount - visibleItemCount)<=(visibleThreshold + firstVisibleItem)) {
	        	loadPage(true);
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	}
	
	private void loadPage(boolean loadMore) {
		// Set before the request so further scroll events do not queue duplicate page requests
		// until a listener clears it.
		isLoadingLoadMore = true;
		
		if(!loadMore)
			currentPageNum = 1;
		
		String url = LISTGET_ADDRESS + "?now_page=" + currentPageNum + "&device_platform=device_id";
		
		myReq = new JsonObjectRequest(url, null, listGroupDataSuccess(), listGroupDataFailed());
		AppController.getInstance().addToRequestQueue(myReq, "setRead");
	}
	
	private Response.Listener<JSONObject> listGroupDataSuccess() {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				isLoadingLoadMore = false;
				try {
					// The counter advances before parsing, so a malformed page is not requested
					// again; rows added before a parse error stay in the list.
					currentPageNum++;
					
					JSONArray jaResponse = response.getJSONArray("group_list");
					// An empty group_list marks the end and stops the scroll listener from loading
					// more.
					isLastPage = jaResponse.length() == 0;
					
					for(int i=0; i<jaResponse.length(); ++i) {
						mEntries.add(new GroupItem(jaResponse.getJSONObject(i).getInt("gid")
								, jaResponse.getJSONObject(i).getString("category")
								, jaResponse.getJSONObject(i).getString("group_name")
								, jaResponse.getJSONObject(i).getString("intro")
								, jaResponse.getJSONObject(i).getString("description")
								, jaResponse.getJSONObject(i).getString("create_date")
								, jaResponse.getJSONObject(i).getInt("quota_cnt")
								, jaResponse.getJSONObject(i).getString("join_member_cnt")
								, jaResponse.getJSONObject(i).getString("area")
								, jaResponse.getJSONObject(i).getString("area_name")
								, jaResponse.getJSONObject(i).getBoolean("is_saved")
								, jaResponse.getJSONObject(i).getString("pic_icon")
								, jaResponse.getJSONObject(i).getString("pic_main")
								, jaResponse.getJSONObject(i).getInt("badge_cnt")
								, jaResponse.getJSONObject(i).getBoolean("is_group_join")));
					}
					
					adapter.notifyDataSetChanged();
				} catch(JSONException e) {
					adapter.notifyDataSetChanged();
				}
			}
		};
	}
	
	private Response.ErrorListener listGroupDataFailed() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Only the flag is cleared, so the next scroll event retries the same page.
				isLoadingLoadMore = false;
			}
		};
	}
}
