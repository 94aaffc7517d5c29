/*
 * Shows a grid of service entries fetched from a server and lets the user switch between three
 * services by tapping one of three tab layouts. onCreateView inflates the view and binds the tabs
 * through setLayout. onActivityCreated then binds the grid to an adapter over mEntries and wires
 * each tab to clear the grid, set MODE and call loadPage. onResume loads the current MODE. Each
 * load cancels the pending request under the shared tag before queuing a new one. Success appends
 * entries and highlights the active tab label, and failure shows an error dialog.
 */
package com.telribex.together.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.actionbarsherlock.app.SherlockFragment;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.telribex.common.AppController;
import com.telribex.together.IntroActivity;
import com.telribex.together.R;
import com.telribex.together.adapter.ServiceArrayAdapter;
import com.telribex.together.model.ServiceEntry;
import com.telribex.util.ApplicationManageUtil;
import com.telribex.util.SharedPreferencesHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class Tab6Fragment extends SherlockFragment {
	private static final String ARG_POSITION = "position";
    private View view;
    private SharedPreferencesHelper perf = new SharedPreferencesHelper();
    /**
     * Both flags gate the load in onResume. They start false and no shown code sets them, so every
     * resume clears the grid and reloads the current MODE.
     */
    private boolean mHasData = false;
    private boolean mInError = false;
    private GridView mService;
    /**
     * Backing list handed to the adapter; the success listener appends to it and then notifies the
     * adapter.
     */
    private ArrayList<ServiceEntry> mEntries = new ArrayList<ServiceEntry>();
    private ServiceArrayAdapter mAdapter;
    private LinearLayout lyServiceWebtoon;
    private LinearLayout lyServiceCommunity;
    private LinearLayout lyServiceMovie;
    private TextView tvServiceWebtoon;
    private TextView tvServiceCommunity;
    private TextView tvServiceMovie;
    /**
     * Service flag sent to the server and read by setSortBorder to pick the highlighted label; it
     * starts at service1, so the first load shows that service.
     */
    private String MODE = "service1";
    
    /**
     * The position is kept in the arguments Bundle, which the framework restores when it recreates
     * the fragment.
     */
    public static Tab6Fragment newInstance(int position) {
    	Tab6Fragment f = new Tab6Fragment();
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
		// setLayout must run here, because onActivityCreated attaches click listeners to the
		// layouts it finds and would throw a NullPointerException on null fields.
		view = inflater.inflate(R.layout.fragment_tab6, null);
        // find view

        setLayout(view);

        return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// findview 
		mService = (GridView) view.findViewById(R.id.lv_service);
		
		// add service adapter 
		 mAdapter = new ServiceArrayAdapter(getActivity(), 0, mEntries);
		 // The adapter is created here, before onResume first calls mAdapter.clear().
		 mService.setAdapter(mAdapter);
		        
		// webtoon
		lyServiceWebtoon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The grid is emptied before the new request so the previous service's items don't
				// remain while the new one loads.
				mAdapter.clear();
				MODE = "service1";
				loadPage(MODE);
			}
		});
		
		//community
		lyServiceCommunity.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.clear();
				MODE = "service2";
				loadPage(MODE);
			}
		});
		
		lyServiceMovie.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAdapter.clear();
				MODE = "service3";
				loadPage(MODE);
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		 // Only load the data from the network if we don't already have it
        if (!mHasData && !mInError) {
        	mAdapter.clear();
            loadPage(MODE);
        }
	}
    
	private void loadPage(String mode) {
		// The query carries the service flag, the stored login id (an empty string when none is
		// saved) and the device id.
		String URL = "https://api-server.example/api/toon.world.api.new.php?flag="+mode+"&svn=new&loginid="+perf.getValue("pref.id", "")+"&deviceid="+ApplicationManageUtil.getDeviceId();
		
		JsonArrayRequest myReq = new JsonArrayRequest(URL, ServiceReqSuccessListener(), ServiceReqErrorListener());
		// An earlier mode's answer still on its way would add its items to this mode's grid.
		AppController.getInstance().getRequestQueue().cancelAll("Tab6_Req");
		AppController.getInstance().addToRequestQueue(myReq, "Tab6_Req");
	}
	
    /**
     * Each array element needs "subject", "thumbs" and "turl" strings. A JSONException stops the
     * loop: elements parsed before it stay in mEntries and are shown, with the error message.
     */
    private Response.Listener<JSONArray> ServiceReqSuccessListener() {
	 return new Response.Listener<JSONArray>() {
	     @Override
	     public void onResponse(JSONArray response) {
	    	 Activity activity = Tab6Fragment.this.getActivity();
	    	 // Volley may deliver after the fragment is detached, and getResources in
	    	 // setSortBorder needs an attached fragment.
	    	 if (activity != null && isAdded()) {
	    		 
	    		try {
		    		// Items are appended in array order; for example, a 3-element array adds three
		    		// entries after whatever mEntries already holds.
		    		for (int i = 0; i < response.length(); i++ ) {
		    			mEntries.add(new ServiceEntry(
		    						response.getJSONObject(i).getString("subject"),
		    						response.getJSONObject(i).getString("thumbs"),
		    						response.getJSONObject(i).getString("turl")
		    						));
		    		};
		    		// querynotifydatachanged
		    		mAdapter.notifyDataSetChanged();
		    		
		    		//tap selected
		    		setSortBorder();
	    		} catch (JSONException e) {
		    		mAdapter.notifyDataSetChanged();
		    		setSortBorder();
		    		// A ParseError is not a NoConnectionError, so this shows the generic error
		    		// dialog rather than the reconnect dialog.
		    		ServiceReqErrorListener().onErrorResponse(new ParseError(e));
	    		};
	    	 }
	     };
    };
	}
    private Response.ErrorListener ServiceReqErrorListener() {
    	return new Response.ErrorListener() {
    		@Override
            public void onErrorResponse(VolleyError error) {
				Activity activity = Tab6Fragment.this.getActivity();
    			
				// A lost connection gets a dialog that restarts from IntroActivity, and any other
				// error only shows a message.
				if (error instanceof NoConnectionError) {
			
					// show Dialog 
    				if (activity != null && isAdded()) {
					new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
							.setTitleText(getResources().getString(R.string.dialog_msg_network_state_check))
							.setConfirmText("재접속")
							.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
								@Override
								public void onClick(SweetAlertDialog sDialog) {
									sDialog.cancel();
									// Confirming finishes the hosting activity and starts
									// IntroActivity; CLEAR_TOP with SINGLE_TOP reuses an existing
									// IntroActivity in the task instead of stacking a new one.
									getActivity().finish();
									Intent intent = new Intent(getActivity(), IntroActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
									startActivity(intent);
								}
							})
							.show();
					}
    			} else if(activity != null && isAdded()){
    				new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
					.setTitleText("Error")
					.setContentText("데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.")
					.show();
    			}
    		}
    	};
    }
    
    /**
     * Resets all three tab labels to the dark color, then recolors the one matching MODE. For
     * example, with MODE "service2" only the community label gets background_basic.
     */
    private void setSortBorder() {
    	tvServiceWebtoon.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	tvServiceCommunity.setTextColor(getResources().getColor(R.color.cf_darkblack));
    	tvServiceMovie.setTextColor(getResources().getColor(R.color.cf_darkblack));
        
        switch (MODE) {
            case "service1":
                tvServiceWebtoon.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            case "service2":
                tvServiceCommunity.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            case "service3":
                tvServiceMovie.setTextColor(getResources().getColor(R.color.background_basic));
                break;
            // An unknown MODE leaves every label dark, so no tab appears selected.
            default:
                tvServiceWebtoon.setTextColor(getResources().getColor(R.color.cf_darkblack));
                break;
        }
    }
	
    /**
     * set layout 
     * @param view
     */
    public void setLayout(View view) {
    	// Looks up the three tab layouts and their labels; onActivityCreated and setSortBorder
    	// both rely on these fields being set.
    	lyServiceWebtoon = (LinearLayout) view.findViewById(R.id.ly_tab6_webtoon);
    	lyServiceCommunity = (LinearLayout) view.findViewById(R.id.ly_tab6_community);
    	lyServiceMovie = (LinearLayout) view.findViewById(R.id.ly_tab6_movie);
    	tvServiceWebtoon = (TextView) view.findViewById(R.id.tv_tab6_webtoon);
    	tvServiceCommunity = (TextView) view.findViewById(R.id.tv_tab6_community);
    	tvServiceMovie = (TextView) view.findViewById(R.id.tv_tab6_movie);
    }
}
