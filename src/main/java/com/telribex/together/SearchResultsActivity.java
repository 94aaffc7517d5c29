/*
 * Shows search results for a query taken from the launching intent's "searchQuery" extra, and lets
 * the user run new searches from the action-bar search item. loadPage URL-encodes the query and
 * sends a Volley JSON-array request. On success, the listener either refills mEntries, the same
 * list the inner Adapter reads, or shows the no-results panel with a button that opens a web
 * search in AdWebviewActivity. The activity registers with the ActivityManager singleton in
 * onCreate and unregisters in onDestroy. setLayout must run before any response arrives, because
 * both listeners use the views it binds.
 */
package com.telribex.together;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.telribex.common.AppController;
import com.telribex.common.BaseOnClickListner;
import com.telribex.util.ActivityManager;
import com.telribex.util.ApplicationManageUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class SearchResultsActivity extends Activity {

    private ListView mLvSearchDetail;

    // Holds the last query passed to loadPage. The web-search button reads it at click time, so it
    // always searches the most recent query, not the one in the header.
    private String searchQuery = "";
    private ActivityManager am = ActivityManager.getInstance();

    private Adapter mAdapter;
    // This exact list instance is handed to the Adapter, so clearing or adding here changes what
    // the list shows once notifyDataSetChanged runs.
    private ArrayList<Object> mEntries = new ArrayList<>();

    private boolean mHasData = false;
    private boolean mInError = false;
    private TextView tvQuery;

    private LinearLayout lyCancel;
    private LinearLayout lySearchNone;
    private Button btnGoGoogle;
    private EditText editsearch;

    private View mCustomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_results);
        // Binds the no-results panel and its button straight after setContentView, since
        // findViewById only finds views once the layout is inflated.
        setLayout();
        am.addActivity(this);

        LayoutInflater mInflater = LayoutInflater.from(this);
        // Callers must supply this extra: a missing extra leaves searchQuery null, and the isEmpty
        // check below then throws.
        searchQuery = getIntent().getStringExtra("searchQuery");
        // Inflated without a parent because the action bar hosts it through setCustomView.
        mCustomView = mInflater.inflate(R.layout.search_results_actionbar, null);
        tvQuery = (TextView) mCustomView.findViewById(R.id.tvQuery);
        tvQuery.setText("\"" + searchQuery + "\" 검색 결과");
        lyCancel = (LinearLayout) mCustomView.findViewById(R.id.ly_search_results_cancel);

        ActionBar mActionBar = getActionBar();
        // getActionBar returns null when the theme has no action bar. In that case the header and
        // cancel button are never shown, though lyCancel still gets its listener.
        if (mActionBar != null) {
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(false);mActionBar.setCustomView(mCustomView);
            mActionBar.setDisplayShowCustomEnabled(true);
        }
        mLvSearchDetail = (ListView) findViewById(R.id.lv_search_detail);
        mAdapter = new Adapter(this, mEntries);
        mLvSearchDetail.setAdapter(mAdapter);
        // An empty initial query sends no request, so the list stays empty and the no-results
        // panel keeps its layout default.
        if(!searchQuery.isEmpty()) {
            loadPage(searchQuery);
        }

        lyCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item's action view is cast straight to EditText, so the menu layout must give
        // that item an EditText. editsearch stays null until the menu is created.
        editsearch = (EditText) menu.findItem(R.id.menu_search).getActionView();
        MenuItem menuSearch = menu.findItem(R.id.menu_search);

        menuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing clears the text and focus so the next expansion starts from an empty
                // field.
                editsearch.setText("");
                editsearch.clearFocus();
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                editsearch.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Toggles the soft keyboard as the field takes focus. Because this is a toggle and
                // not an explicit show, a keyboard that is already visible would close.
                imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                return true;
            }
        });

        @SuppressWarnings("deprecation")
        EditText.OnEditorActionListener keyboardSearchListener = new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. When
                // ApplicationManageUtil.isTextInputted rejects the text, a toast asks for a search
                // term and no request is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(!ApplicationManageUtil.isTextInputted(editsearch.getText().toString())) {
                        Toast.makeText(getApplicationContext(), "검색어를 입력해 주세요!", Toast.LENGTH_SHORT).show();
                    } else {
                        // The header changes before the request is sent, so it shows the new query
                        // even if that request later fails.
                        tvQuery.setText("\"" + editsearch.getText().toString() + "\" 검색 결과");
                        loadPage(editsearch.getText().toString());
                    }
                }
                // Returning false leaves the action unconsumed, so the framework may still apply
                // its default handling.
                return false;
            }
        };

        editsearch.setOnEditorActionListener(keyboardSearchListener);

        return true;
    }

    @Override
    protected void onDestroy() {
        // Undoes the addActivity call from onCreate before the framework tears down the activity.
        am.removeActivity(this);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mHasData && !mInError) {
        }
    }

    private void loadPage(String query) {
        // Stores the raw, unencoded query; the web-search button encodes it again on its own.
        searchQuery = query;

        try {
            // Encodes spaces and non-ASCII characters for the query string, so "a b" becomes
            // "a+b". Java always supports UTF-8, so in practice the catch is not reached; if it
            // were, the raw query would go into the URL.
            query = URLEncoder.encode(query, "UTF-8");
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String url = "https://api.example/api/toon.world.api.new.php?flag=search&q=" + query;

        JsonArrayRequest myReq = new JsonArrayRequest(url, searchReqSuccessListener(), searchReqErrorListener());
        AppController.getInstance().addToRequestQueue(myReq, "SearchResults_Req");

    }

    private Response.Listener<JSONArray> searchReqSuccessListener() {
        return new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                try {
                    // The server reports "no results" through an "error" field on the first
                    // element, or with an empty array.
                    if(response.length() > 0 && response.getJSONObject(0).isNull("error")) {
                        // Entries are replaced only in this branch. Each JSONObject is stored
                        // as-is, and the adapter later re-parses it from its string form.
                        mEntries.clear();
                        lySearchNone.setVisibility(View.GONE);
                        mLvSearchDetail.setVisibility(View.VISIBLE);
                        for (int i = 0; i < response.length(); i++) {
                            mEntries.add(response.getJSONObject(i));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Scrolls back to the first row so a new result set is not shown at the
                        // old scroll position.
                        mLvSearchDetail.setSelectionFromTop(0, 0);
                    } else {
                        // The old entries stay in mEntries here; the list is only hidden.
                        lySearchNone.setVisibility(View.VISIBLE);
                        mLvSearchDetail.setVisibility(View.GONE);

                        // The listener is set again on each no-results response. It reads
                        // searchQuery only when clicked.
                        btnGoGoogle.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String query = "";
                                try {
                                    query = URLEncoder.encode(searchQuery, "utf-8");
                                }  catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String targetUrl = "https://www.google.co.kr/search?q=" + query;
                                String title = searchQuery + " 검색";
                                Intent intent = new Intent(SearchResultsActivity.this, AdWebviewActivity.class);
                                intent.putExtra("targetUrl", targetUrl);
                                intent.putExtra("title", title);
                                // CLEAR_TOP with SINGLE_TOP reuses an existing AdWebviewActivity
                                // in the task, clearing the activities above it, instead of
                                // stacking a new copy.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                startActivity(intent);
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        };
    }

    private Response.ErrorListener searchReqErrorListener() {

        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A lost connection returns to IntroActivity and closes this screen. Other errors
                // leave the current results as they are, with a message.
                if (error instanceof NoConnectionError) {
                    Intent intent = new Intent(SearchResultsActivity.this, IntroActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                    // Finishes so this screen does not stay in the back stack under the intro
                    // screen.
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), "데이터가 존재하지 않습니다. 지속될경우 관리자에게 문의하세요.", Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    private void setLayout() {
        lySearchNone = (LinearLayout) findViewById(R.id.ly_search_none);
        btnGoGoogle = (Button) findViewById(R.id.btn_go_google);
    }

    public class Adapter extends BaseAdapter {
        private ArrayList<Object> mList = new ArrayList<>();
        private Context mContext;

        public Adapter(Context context, ArrayList<Object> objects) {
            // Keeps the caller's list reference, replacing the empty list from the field
            // initializer, so the activity's changes to mEntries show up here.
            mList = objects;
            mContext = context;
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
            // Row ids are simply positions, so they change whenever the list is refilled.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.lv_search_row, null);
            }

            // The holder is kept under the R.id.id_holder key. ViewHolder's constructor also sets
            // it as the view's plain tag.
            ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
            if (holder == null) {
                holder = new ViewHolder(v);
                v.setTag(R.id.id_holder, holder);
            }

            try {
                // Each item is a JSONObject; its toString gives JSON text, which is parsed into a
                // fresh object for this row.
                JSONObject entry = new JSONObject(getItem(position).toString());

                // A missing or empty thumbnail shows the placeholder. getString throws on any other
                // missing key: it ends binding for this row in the catch, and a recycled view then
                // keeps the earlier row's values for the remaining fields.
                if (!entry.optString("t_thumbs").isEmpty()) {
                    Glide.with(mContext)
                            .load(entry.getString("t_thumbs"))
                            .centerCrop()
                            .into(holder.image);
                } else {
                    holder.image.setImageResource(R.drawable.no_image);
                }

                // A "t_subs" value of exactly "0" hides the Subs layout, and any other value shows
                // it. Both branches set visibility so that a recycled row does not carry over the
                // earlier state.
                if (entry.getString("t_subs").equals("0")){
                    holder.Subs.setVisibility(View.GONE);
                } else {
                    holder.Subs.setVisibility(View.VISIBLE);
                }

                holder.title.setText(entry.getString("t_subject"));
                holder.author.setText(entry.getString("t_author"));

                String pub;

                // Publisher logo is a drawable named after the publisher code
                int mResId;
                pub = "pub_" + entry.getString("t_publisher");
                // A publisher code "abc" looks up drawable "pub_abc". getIdentifier returns 0 when
                // no such drawable exists, and setBackgroundResource(0) then clears the
                // background.
                mResId = mContext.getResources().getIdentifier(pub, "drawable", mContext.getPackageName());
                holder.publisher.setBackgroundResource(mResId);

                final String udx = entry.getString("udx");
                final String title = entry.getString("t_subject");
                final String type = entry.getString("t_ad");
                final String targetUrl = entry.getString("t_ad_val");
                // The click handler gets this row's ad type, title, id and ad value, all read from
                // the same entry.
                holder.lySearchRow.setOnClickListener(new BaseOnClickListner(mContext, holder.lySearchRow, type, title, udx, targetUrl));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            return v;
        }

        private class ViewHolder {
            LinearLayout lySearchRow;
            ImageView image;
            TextView title;
            TextView author;
            ImageView publisher;
            LinearLayout Subs;

            public ViewHolder(View v) {
                lySearchRow = (LinearLayout) v.findViewById(R.id.ly_search_row);
                image = (ImageView) v.findViewById(R.id.iv_search_thumb);
                title = (TextView) v.findViewById(R.id.tv_search_title);
                author = (TextView) v.findViewById(R.id.tv_search_author);
                publisher = (ImageView) v.findViewById(R.id.iv_search_publisher);
                Subs = (LinearLayout) v.findViewById(R.id.ly_search_subs);
                v.setTag(this);
            }
        }
    }
}
