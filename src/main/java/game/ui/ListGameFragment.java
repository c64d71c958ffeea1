/*
 * Shows a vertical list of games fetched from a server, with loading, retry and empty-message
 * states handled by the base fragment. onCreateView sets up the toolbar and the RecyclerView, then
 * calls loadGameList. loadGameList checks the network, builds a signed GET query and queues a text
 * request. parseGameList turns a successful response into GameItem objects for the adapter, while
 * a request error or parse exception shows the retry view, whose onRetry callback calls
 * loadGameList again. onAttach must run first, because every later step reads the activity and
 * application it stores.
 */
package game.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.ListGamesActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.GameItem;
import com.jalrolix.mocha.restful.QueryStringBuilder;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import adapter.GameTitleAdapter;

import app.base.EmptyStateFragment;
import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.RequestQueueManager;
import app.chat.room.SecurityUtils;
import app.util3.LogHelper;

/**
 * The host activity must be a ListGamesActivity, because onAttach casts to it without a check.
 */
public class ListGameFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyRetryListener {
    private static final String TAG = "ListGameFragment";
    private ApplicationController application;
    private ListGamesActivity activity;
    /**
     * Both the view and its adapter are created in setupRecyclerView, and parseGameList later
     * fills the adapter.
     */
    private RecyclerView recyclerView;
    private GameTitleAdapter adapter;

    /**
     * With no network it shows the retry view and sends nothing; otherwise it shows loading, which
     * only the response or error callback below replaces.
     */
    private void loadGameList() {
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showRetry();
            return;
        }

        showLoading();

        String baseUrl = DomainConfig.getInstance(application).getFileUrl(AppConstants.UrlKey.GET_LIST_GAME);
        // This one timestamp string is both sent as a parameter and folded into the security
        // value, so the two always agree for a given request.
        String timeStamp = String.valueOf(System.currentTimeMillis());
        String msisdn = application.getAccountManager().getMsisdn();
        String password = application.getAccountManager().getToken();

        QueryStringBuilder queryBuilder = new QueryStringBuilder(baseUrl);
        queryBuilder.addParam("msisdn", application.getAccountManager().getMsisdn());
        queryBuilder.addParam("timestamp", timeStamp);
        // The security value encrypts the concatenation msisdn + token + timestamp, with the
        // account token also passed as the key.
        queryBuilder.addParam("security", SecurityUtils.encrypt(application, msisdn + password + timeStamp,application.getAccountManager().getToken()));
        queryBuilder.addParam("clientType", "Android");
        queryBuilder.addParam("revision", AppConstants.REVISION);
        queryBuilder.addParam("countryCode", application.getAccountManager().getRegionCode());

        TextRequest textRequest = new TextRequest(Request.Method.GET, queryBuilder.toString(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        LogHelper.logVerbose(TAG, "onResponse: " + s);
                        // The empty view is hidden before parsing, so parseGameList can still
                        // bring back an empty message or the retry view on bad content.
                        hideEmptyView();
                        parseGameList(s);
                    }
                }
                , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogHelper.logInfo(TAG, "onErrorResponse", volleyError);
                showRetry();
            }
        });

        RequestQueueManager.getInstance(application).addRequest(textRequest, TAG, false);
    }

    /**
     * Installs the inflated layout into the toolbar, then looks up the title and back views on the
     * toolbar itself. Back simply forwards to the activity's back handling.
     */
    private void setupActionBar(LayoutInflater inflater) {
        View toolbar = activity.getToolBar();
        View actionBarView = inflater.inflate(R.layout.ab_detail_no_action, null);
        activity.setCustomViewToolBar(actionBarView);
        EllipsisTextView tvTitle = toolbar.findViewById(R.id.ab_title);
        ImageView ivBack = toolbar.findViewById(R.id.ab_back_btn);
        tvTitle.setText(activity.getResources().getString(R.string.list_game));

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
    }

    private void setupRecyclerView(View rootView, LayoutInflater inflater) {
        recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        // Registers this fragment as the retry listener. It must run before loadGameList, which
        // immediately calls showLoading or showRetry.
        attachEmptyView(inflater, recyclerView, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new GameTitleAdapter(activity);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Only code 200 with a lstGame array counts as success. A missing code reads as 0 and shows
     * the generic error message. An empty array, for example {"code":200,"lstGame":[]}, clears the
     * list without any message. Missing fields in a game become 0 or an empty string through
     * optInt and optString.
     */
    private void parseGameList(String result) {
        ArrayList<GameItem> gameList = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.optInt("code");
            if (code == 200 && jsonObject.has("lstGame")) {
                JSONArray lstGame = jsonObject.getJSONArray("lstGame");
                int len = lstGame.length();
                for (int i = 0; i < len; i++) {
                    JSONObject game = lstGame.getJSONObject(i);
                    int mId = game.optInt("id");
                    String mTitle = game.optString("title");
                    String mDesc = game.optString("desc");
                    String mLink = game.optString("link");
                    String mThumb = game.optString("thumb");
                    GameItem guideItem = new GameItem(mId, mTitle, mDesc, mLink, mThumb);
                    gameList.add(guideItem);
                }
                // The new list replaces all previous items, and a full data-set refresh redraws
                // every row.
                adapter.setItems(gameList);
                adapter.notifyDataSetChanged();
            } else {
                showEmptyMessage(application.getResources().getString(R.string.e601_error_but_undefined));
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "JSONException", e);
            showRetry();
        }
    }

    private void initEmptyState() {
    }

    /**
     * Invoked from the empty view's retry action, it repeats the full network check and request.
     */
    @Override
    public void onRetry() {
        loadGameList();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (ListGamesActivity) activity;
        this.application = (ApplicationController) this.activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Each time the view is created, the toolbar is reset and a fresh request is sent. Setup order
     * matters: the empty view must be attached before loadGameList uses it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        setupActionBar(inflater);
        setupRecyclerView(view, inflater);
        initEmptyState();
        loadGameList();
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Only logs; the list is not reloaded on resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logDebug(TAG, "onResume");
    }
}
