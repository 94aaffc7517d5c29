/*
 * Shows a paged list of groups, fetching one page at a time from a fixed server address and
 * requesting further pages as the user scrolls. onActivityCreated starts the first load and binds
 * the list to an adapter over mEntries with an EndlessScrollListener. loadPage(false) restarts at
 * page 1, and loadPage(true) requests currentPageNum. The success listener parses "group_list"
 * into GroupItems, advances the page counter and marks the end of the list when a page is empty.
 * isLoadingLoadMore keeps scroll events from queuing overlapping requests, and both listeners
 * clear it.
 */
package com.telribex.together.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telribex.common.AppController;
import com.telribex.together.R;
import com.telribex.together.adapter.GroupListAdapter;
import com.telribex.together.model.GroupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tab7Fragment extends SherlockFragment {

	private static final String ARG_POSITION = "position";
	
	private View view;
	private ListView MoaList;
	private ArrayList<GroupItem> mEntries = new ArrayList<GroupItem>();
	private GroupListAdapter adapter;
	
	private String LISTGET_ADDRESS = "http://groups-server.example/open/groups/list/hot";
	private int currentPageNum = 1;
	/**
	 * Set while a request is pending; onScroll starts no load while it is true.
	 */
	private boolean isLoadingLoadMore = false;
	/**
	 * True once a page came back empty: the list has ended, and onScroll asks for no further page.
	 */
	private boolean isLastPage = false;
	
	public static Tab7Fragment newInstance(int position) {
        Tab7Fragment f = new Tab7Fragment();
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
		view = inflater.inflate(R.layout.fragment_tab7, null);
		setLayout(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// The first load starts before the adapter exists. Volley delivers responses on the main
		// thread after this method returns, so the adapter is set by then.
		loadPage(false);
		
		MoaList = (ListView) view.findViewById(R.id.scroll);
		adapter = new GroupListAdapter(getActivity(), 0, mEntries);
		MoaList.setAdapter(adapter);
		MoaList.setOnScrollListener(new EndlessScrollListener());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
        /**
         * Number of items still below the visible ones at or under which the next page is
         * requested.
         */
        private int visibleThreshold = 20;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A load fires when 20 or fewer items remain below the visible ones, until the list
            // has ended. Example: total 40, visible 10, first 10 gives 30 <= 30. With an empty list
            // the condition always holds.
            if (!isLoadingLoadMore && !isLastPage && (totalItemCount - visibleItemCount) <= (visibleThreshold + firstVisibleItem )) {
                loadPage(true);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // do not have to receive event of scroll state
        }

    }
	
	private void loadPage(boolean loadMore) {
        // Set before the request so that scroll events arriving while it is pending don't queue
        // the same page again.
        isLoadingLoadMore = true;
        if (!loadMore) {
            // The list starts again from page 1, so the entries of an earlier load are dropped.
            currentPageNum = 1;
            // The adapter is only notified when the response arrives, so the old rows remain on
            // screen until then.
            mEntries.clear();
            isLastPage = false;
        }
        // currentPageNum is the next page to fetch: 1 for a fresh load, 2 after the first page has
        // arrived, and so on.
        String url = LISTGET_ADDRESS + "?now_page=" + currentPageNum + "&device_platform=device_id";

        JsonObjectRequest myReq = new JsonObjectRequest(
                url,
                null,
                listGroupDataSuccess(),
                listGroupDataFailed());
        AppController.getInstance().addToRequestQueue(myReq, "setRead");
    }
	
	private Response.Listener<JSONObject> listGroupDataSuccess() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Activity activity = Tab7Fragment.this.getActivity();

                if (activity != null && isAdded()) {
                    // Cleared before parsing so that a malformed page still lets the next scroll
                    // event request another page.
                    isLoadingLoadMore = false;

                    try {
                        // The page counter advances before parsing. A malformed "group_list" still
                        // moves on to the next page, and items added before the error are shown.
                        currentPageNum++;

                        JSONArray jaResponse = response.getJSONArray("group_list");
                        // An empty page stops further loads until loadPage(false) resets this
                        // flag.
                        isLastPage = jaResponse.length() == 0;

                        for (int i = 0 ; i < jaResponse.length() ; i++) {
                            mEntries.add(new GroupItem(
                                    jaResponse.getJSONObject(i).getInt("gid"),
                                    jaResponse.getJSONObject(i).getString("category"),
                                    jaResponse.getJSONObject(i).getString("group_name"),
                                    jaResponse.getJSONObject(i).getString("intro"),
                                    jaResponse.getJSONObject(i).getString("description"),
                                    jaResponse.getJSONObject(i).getString("create_date"),
                                    jaResponse.getJSONObject(i).getInt("quota_cnt"),
                                    jaResponse.getJSONObject(i).getString("join_member_cnt"),
                                    jaResponse.getJSONObject(i).getString("area"),
                                    jaResponse.getJSONObject(i).getString("area_name"),
                                    jaResponse.getJSONObject(i).getBoolean("is_saved"),
                                    jaResponse.getJSONObject(i).getString("pic_icon"),
                                    jaResponse.getJSONObject(i).getString("pic_main"),
                                    jaResponse.getJSONObject(i).getInt("badge_cnt"),
                                    jaResponse.getJSONObject(i).getBoolean("is_group_join")
                            ));
                        }

                        // The new rows are appended below the existing ones, so the list grows
                        // without losing its scroll position.
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        };
    }

    private Response.ErrorListener listGroupDataFailed() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // currentPageNum is not advanced on failure, so the next qualifying scroll event
                // retries the same page.
                isLoadingLoadMore = false;
            }
        };
    }
	
	private void setLayout(View view) {
		
		
	}
}
