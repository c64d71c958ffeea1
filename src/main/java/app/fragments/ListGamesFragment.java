/*
 * Lists the other apps offered to the user, shown in a RecyclerView with an empty-state and retry
 * view from the base fragment. For type 1, a response cached in shared preferences is drawn at
 * once while a fresh request runs. With no cache, the list waits for the network response. Each
 * successful response is stored raw for the next visit. Any other type leaves the list empty. The
 * type comes from saved state, then arguments, then a default of 1.
 */
package app.fragments;

import app.base.EmptyStateFragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import adapter.AppViewAdapter;

import app.chat.threads.NumberInfo;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.network.AppInfoRequest;
import app.util3.LogHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListGamesFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyRetryListener {

    private static final String TAG = "ListGamesFragment";
    /**
     * The host activity, cast in onAttach. Hosting this fragment in any other activity makes that
     * cast throw.
     */
    private ListGamesActivity activity;
    private SharedPreferences sharedPrefs;
    private ArrayList<NumberInfo> appList;
    private AppViewAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Selects what to load. Only 1 loads apps. onSaveInstanceState stores it so a rebuilt fragment
     * keeps it.
     */
    private int type;
    private Resources resources;
    private ApplicationController appController;

    /**
     * Saved state takes priority over the creation arguments. With neither, the type defaults to
     * 1. A bundle without the key yields 0.
     */
    private void readType(Bundle bundle) {
        if (bundle != null) {
            type = bundle.getInt("type");
        } else {
            if (getArguments() != null) {
                type = getArguments().getInt("type");
            } else {
                type = 1;
            }
        }
    }

    /**
     * With no cached response, it fetches and lets the response fill the list. With a cache, it
     * starts a background fetch and parses the cached JSON straight away. That fetch only
     * refreshes the cache and clears the empty view.
     */
    private void loadApps() {
        String previousResponse = sharedPrefs.getString("PREF_RESPONSE_MOREAPPS", "");
        if(TextUtils.isEmpty(previousResponse)){
            fetchApps(true);
        } else{
            try {
                fetchApps(false);
                JSONObject jsonObject = new JSONObject(previousResponse);
                parseApps(jsonObject);
            } catch (Exception e){
                LogHelper.logInfo(TAG, "Exception", e);
            }
        }
    }

    /**
     * Used for any type other than 1, which leaves the empty-state view as attached.
     */
    private void loadEmpty(){
        //do nothing
    }

    /**
     * Inflates a custom toolbar into the host activity with the list title. It hides the more
     * button and routes the back button to the activity's back handling.
     */
    private void setupToolbar(LayoutInflater inflater) {
        View toolBarView = inflater.inflate(R.layout.ab_detail, null);
        activity.setCustomViewToolBar(toolBarView);
        View toolbar = activity.getToolBar();
        EllipsisTextView title = toolbar.findViewById(R.id.ab_title);
        ImageView imgBack = toolbar.findViewById(R.id.ab_back_btn);
        ImageView imgMore = toolbar.findViewById(R.id.ab_more_btn);
        title.setText(resources.getString(R.string.list_game));
        imgMore.setVisibility(View.GONE);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void setupRecyclerView(View view, LayoutInflater inflater){
        recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        // Registers this fragment as the retry listener, so the empty view's retry calls onRetry.
        attachEmptyView(inflater, recyclerView, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Passes the type through arguments, which readType falls back to when there is no saved
     * state.
     */
    public static ListGamesFragment newInstance(int type) {
        ListGamesFragment fragment = new ListGamesFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Turns the "data" array into the adapter's items. A missing or empty array shows the empty
     * message. Otherwise the empty view is hidden and the list is replaced.
     */
    private void parseApps(JSONObject jsonObject){
        ArrayList<NumberInfo> apps = new ArrayList<>();
        String packageName = appController.getPackageName();
        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() >= 1) {
            hideEmptyView();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject appJson = jsonArray.optJSONObject(i);
                NumberInfo appInfo = new NumberInfo();
                // JSON fields are mapped onto NumberInfo setters as they stand: name to price,
                // sapo to number, icon to label, link to subtitle, package to note and bundle_id
                // to extra. AppViewAdapter reads them back through the same fields.
                appInfo.setPrice(appJson.optString("name"));
                appInfo.setNumber(appJson.optString("sapo"));
                appInfo.setLabel(appJson.optString("icon"));
                appInfo.setSubtitle(appJson.optString("link"));
                appInfo.setNote(appJson.optString("package"));
                appInfo.setExtra(appJson.optString("bundle_id"));
                // Skips the entry whose package equals this app's own package name. For example,
                // three entries with one matching leaves two rows.
                if (!appInfo.getNote().equals(packageName)) {
                    apps.add(appInfo);
                }
            }
            showApps(apps);
        } else{
            showEmptyListMessage();
        }
    }

    private void fetchApps(boolean isShowLoading) {
        // The service domain comes from a preference with a built-in default, and the fixed
        // endpoint path is appended.
        String url = sharedPrefs.getString("pref_domain_apps", "http://apps.service.example:8080") + "/AppWSRestful/ws/common/getAppInfo";
        if(NetworkUtils.isConnected(activity)){
            AppInfoRequest appInfoRequest = new AppInfoRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogHelper.logDebug(TAG, "onResponse: "+ response.toString());
                            // True only when there was no cache, so this response is the one that
                            // fills the list. Otherwise the cached list is already shown.
                            if(isShowLoading){
                                parseApps(response);
                            } else{
                                hideEmptyView();
                            }
                            // The raw response is cached in both branches, so the next loadApps
                            // shows this data first.
                            sharedPrefs.edit().putString("PREF_RESPONSE_MOREAPPS", response.toString()).apply();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A failed request hides the progress view and offers retry. An
                            // already drawn cached list stays in the adapter.
                            progressView.setVisibility(View.GONE);
                            showRetry();
                        }
                    });
            RequestQueueManager requestQueueManager = RequestQueueManager.getInstance(appController);
            requestQueueManager.addToRequestQueue(appInfoRequest, TAG, true);
        } else{
            // Offline, the progress view is hidden only for a first load. Retry is shown either
            // way.
            if(isShowLoading){
                progressView.setVisibility(View.GONE);
            }
            showRetry();
        }
    }

    /**
     * A null list becomes empty. The first call creates the adapter and attaches it. Later calls
     * swap the adapter's items and redraw the whole list.
     */
    private void showApps(ArrayList<NumberInfo> apps){
        if(apps == null){
            apps = new ArrayList<>();
        }
        appList = apps;
        if(adapter == null){
            adapter = new AppViewAdapter(appList, activity);
            recyclerView.setAdapter(adapter);
        } else{
            adapter.setItems(apps);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Repeats the same type-based load that onCreateView does.
     */
    @Override
    public void onRetry() {
        if(type == 1){
            loadApps();
        } else{
            loadEmpty();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The activity, application controller, preferences and resources are all taken here,
        // before onCreateView, which uses them.
        this.activity = (ListGamesActivity) activity;
        appController = (ApplicationController) this.activity.getApplicationContext();
        sharedPrefs = this.activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        resources = this.activity.getResources();
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        // The type must be read before the load choice below.
        readType(savedInstanceState);
        setupToolbar(inflater);
        setupRecyclerView(rootView, inflater);
        if(type == 1){
            loadApps();
        } else{
            loadEmpty();
        }
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Keeps the type, which readType prefers over the arguments when the view is rebuilt.
        outState.putInt("type", type);
        super.onSaveInstanceState(outState);
    }
}
