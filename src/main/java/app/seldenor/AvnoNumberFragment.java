/*
 * Lists suggested numbers page by page in a RecyclerView and lets the user switch the title bar
 * into a search box whose results replace the list. A scroll listener asks for the next page when
 * the last row comes into view. It picks suggestion or search paging by whether the search view is
 * visible, and both paths share the loading and endOfResults flags. A tap on a row goes to
 * NumberClickListener, and the classes it chains to reach back through package fields here for the
 * activity, resources, the open OTP dialog and the token. The host activity must be an
 * AVNOActivity, since onAttach casts to it.
 */
package app.seldenor;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.EmptyStateFragment;
import app.dialog.BaseDialog;
import app.dialog.DialogConfirm;
import app.feed.model.AvnoNumberItem;
import app.helper.AvnoManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.AVNOActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.ReengSearchView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import listing.AvnoNumberAdapter;

import adapter.HeaderFooterAdapter;

public class AvnoNumberFragment extends EmptyStateFragment {
    static final String TAG = "AvnoNumberFragment";
    /**
     * Package-visible so the click, OTP and register callbacks in this package can reach them
     * through their listener.fragment chain.
     */
    AVNOActivity activity;
    ApplicationController application;
    /**
     * The OTP dialog built by OtpRequestCallback; null until the first OTP request succeeds, and
     * no shown code clears it after a dismiss.
     */
    BaseDialog dialog;
    private RecyclerView recyclerView;
    private AvnoNumberAdapter resultAdapter;
    private HeaderFooterAdapter adapter;
    private LayoutInflater layoutInflater;
    private int callBack;
    private LinearLayout loadMoreLayout;
    /**
     * Scratch values refreshed on each downward scroll to test whether the last row is on screen.
     */
    int visibleCount, firstVisiblePosition, totalCount;
    private boolean loading = false;  // Flag for page loading, prevent multiple requests on each page load.
    private boolean endOfResults = false;  // Flag to stop loading more searchResults.
    /**
     * searchPage goes back to 1 for every new search; listPage only grows, except that a failed
     * load steps it back.
     */
    private int searchPage = 1,listPage = 1;  // Number of first page load.
    private TextView suggestTextView, searchButton;
    private ImageView searchIcon;
    private EllipsisTextView titleView;
    private ReengSearchView searchView;
    Resources resources;
    /**
     * Written by RegisterDialog on submit and by TokenCallback after a resend; RegisterDialog
     * resets tokenFetched each time one is built.
     */
    String token;
    boolean tokenFetched = false;
    @Override
    public void onAttach(Activity activities) {
        super.onAttach(activities);
        // Unchecked cast, so attaching to any other activity throws ClassCastException here.
        activity = (AVNOActivity) activities;
        application = (ApplicationController) activity.getApplicationContext();
        resources = application.getResources();
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            callBack = getArguments().getInt("call_back");
        }
        View rootView = inflater.inflate(R.layout.fragment_list_number_avno, container, false);
        layoutInflater = inflater;
        // Order matters: initViews finds searchView, setupRecyclerView creates resultAdapter and
        // loadMoreLayout, setupListeners needs both, and loadAvnoList touches loadMoreLayout in
        // its callbacks.
        initViews(rootView);
        setupRecyclerView(rootView,inflater,container);
        setupListeners();
        loadAvnoList();

        LogHelper.logVerbose(TAG,"onCreateView");
        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logVerbose(TAG,"onResume");
    }
    public void initViews(View rootView){
        searchIcon = rootView.findViewById(R.id.img_search);
        searchButton = rootView.findViewById(R.id.btnSearch);
        searchView = rootView.findViewById(R.id.ab_search_view);
        // Hidden at start; its visibility later decides whether scrolling pages suggestions or
        // search results.
        searchView.setVisibility(View.GONE);
        View backButton = rootView.findViewById(R.id.ab_back_btn);
        titleView = rootView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.avno_title_select));
        titleView.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Swaps the title for the search box and search button, then opens the soft keyboard.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleView.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                searchView.requestFocus();
                searchButton.setVisibility(View.VISIBLE);
                searchIcon.setVisibility(View.GONE);
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so it opens the keyboard only if it
                // was hidden.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The button colour only hints whether there is text; a tap on a blank box still
                // reaches searchNumbers, which returns early.
                if (TextUtils.isEmpty(charSequence)) {
                    searchButton.setTextColor(ContextCompat.getColor(activity,R.color.color_un_sub));
                } else {
                    searchButton.setTextColor(ContextCompat.getColor(activity, R.color.bg_mocha));
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Page 1 makes searchNumbers replace the list instead of appending to it.
                searchPage = 1;
                searchNumbers();
                activity.hideKeyboardDelayed();
            }
        });

    }
    public void setupRecyclerView(View rootView,LayoutInflater inflater,ViewGroup container) {
        recyclerView = rootView.findViewById(R.id.recycler_view_list_number_avno);
        attachEmptyView(inflater, recyclerView,null);
        suggestTextView = rootView.findViewById(R.id.tvw_mocha_suggest);
        recyclerView.setLayoutManager(new LinearLayoutManager(application));
        // Footer row for the next-page spinner, inflated without attaching; it stays hidden until
        // a load-more request starts.
        View loadMoreView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = loadMoreView.findViewById(R.id.load_more_layout);
        loadMoreLayout.setVisibility(View.GONE);

        // Adapter and HeaderFooterAdapter
        resultAdapter = new AvnoNumberAdapter(application, new ArrayList<>());
        // Wraps the number adapter so the spinner footer sits after the number rows.
        adapter = new HeaderFooterAdapter(resultAdapter);
        adapter.addFooterView(loadMoreView);

        recyclerView.setAdapter(adapter);

        suggestTextView.setVisibility(View.GONE);
        // The loading state stays until a load or search callback calls hideEmptyView.
        showLoading();
    }
    private void setupListeners() {
        resultAdapter.setItemClickListener(new NumberClickListener(this));
        recyclerView.addOnScrollListener(application.createRecyclerScroll(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // No paging while the list is empty, so nothing is requested before the first page
                // arrives.
                if (resultAdapter.getItems() != null && !resultAdapter.getItems().isEmpty()) {
                    if (dy > 0) {
                        LinearLayoutManager lm = (LinearLayoutManager) AvnoNumberFragment.this.recyclerView.getLayoutManager();
                        if (lm == null) {
                            return;
                        }
                        visibleCount = lm.getChildCount();
                        totalCount = lm.getItemCount();
                        firstVisiblePosition = lm.findFirstVisibleItemPosition();
                        // With 10 rows visible from position 35 and 45 items in all, 10 + 35 >= 45
                        // triggers a load. loading blocks a second request while one is in flight,
                        // and endOfResults stops paging after an empty page.
                        if (visibleCount + firstVisiblePosition >= totalCount && !loading && !endOfResults) {
                            if (searchView.getVisibility() != View.VISIBLE) {
                                loadMoreList();
                            } else {
                                LogHelper.logVerbose(TAG,"onLoadMoreSearch");
                                loadMoreSearch();
                            }
                        }
                    }
                }
            }
        }));
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Enter or the Done action starts a fresh search at page 1; returning false leaves
                // the editor's default handling in place.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || i == EditorInfo.IME_ACTION_DONE) {
                    searchPage = 1;
                    searchNumbers();
                }
                return false;
            }
        });
    }
    /**
     * Requests page listPage of suggestions. On success the page is appended to whatever the
     * adapter holds. An empty page sets endOfResults instead.
     */
    private void loadAvnoList() {
        AvnoManager.getInstance(application).getSuggestNumbers(new AvnoManager.SearchCallback() {
            @Override
            public void succeed(ArrayList<AvnoNumberItem> result) {
                LogHelper.logVerbose(TAG, "onSuccess: " + result.size());
                loadMoreLayout.setVisibility(View.GONE);
                loading = false;
                hideEmptyView();
                suggestTextView.setVisibility(View.VISIBLE);
                if (result.isEmpty()) {
                    endOfResults = true;  // Stop loading more searchResults
                } else {
                    resultAdapter.addItems(result);
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int code, String mess) {
                hideEmptyView();
                loadMoreLayout.setVisibility(View.GONE);
                loading = false;
                // Rolls the page back so the next scroll retries it: a failed page 3 leaves
                // listPage at 2, and loadMoreList raises it to 3 again.
                if (listPage > 1) listPage--;
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        }, listPage);
    }

    /**
     * Sets loading before the request so further scroll events do not start another. The footer
     * shows until either callback hides it.
     */
    private void loadMoreList() {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loading = true;
        listPage++;
        loadAvnoList();

    }
    /**
     * Searches for the trimmed keyword at searchPage; a blank keyword returns before any flag or
     * request.
     */
    private void searchNumbers() {
        String keyword = searchView.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            return;
        }
        // Only the first page uses the full loading state; later pages rely on the footer shown by
        // loadMoreSearch.
        if(searchPage ==  1) showLoading();
        loading = true;
        // Cleared so a new keyword can page again after the previous one ran out.
        endOfResults = false;
        AvnoManager.getInstance(application).searchAvnoNumbers(keyword, new AvnoManager.SearchCallback() {
            @Override
            public void succeed(ArrayList<AvnoNumberItem> result) {
                LogHelper.logVerbose(TAG, "onSuccess: " + result.size());
                loading = false;
                loadMoreLayout.setVisibility(View.GONE);
                hideEmptyView();
                if (result.isEmpty()) {
                    // An empty first page sets the no-result text and empties the list. An empty
                    // later page only stops paging and keeps the rows already shown.
                    if(searchPage == 1) {
                        suggestTextView.setText(String.format(resources.getString(R.string.avno_search_no_result), keyword));
                        resultAdapter.setItems(result);
                        resultAdapter.notifyDataSetChanged();
                    }
                    endOfResults = true;  // Stop loading more searchResults
                } else {
                    // Page 1 replaces the list and its heading text; later pages append to it.
                    if (searchPage == 1) {
                        suggestTextView.setText(String.format(resources.getString(R.string.avno_search_result), keyword));
                        resultAdapter.setItems(result);
                    } else {
                        resultAdapter.addItems(result);
                    }
                    resultAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int code, String mess) {
                hideEmptyView();
                loadMoreLayout.setVisibility(View.GONE);
                // Clearing loading lets a later scroll request a page again.
                loading = false;
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        }, searchPage);
    }

    /**
     * Raises the page before searching, so searchNumbers appends instead of replacing.
     */
    private void loadMoreSearch()
    {
        loadMoreLayout.setVisibility(View.VISIBLE);
        loading = true;
        searchPage++;
        searchNumbers();
    }
    /**
     * Does nothing before onAttach has set activity. Callbacks use it to show a server message in
     * a one-button dialog.
     */
    final void showMessage(String message) {
        if (activity == null) return;
        DialogConfirm dialogConfirm = new DialogConfirm(activity, false);
        dialogConfirm.setMessageText(message);
        dialogConfirm.setPositiveText(activity.getResources().getString(R.string.close));
        dialogConfirm.show();
    }
    /**
     * Stores callBack under "call_back", where onCreateView reads it back.
     */
    public static AvnoNumberFragment newInstance(int callBack) {
        AvnoNumberFragment fragment = new AvnoNumberFragment();
        Bundle args = new Bundle();
        args.putInt("call_back", callBack);
        fragment.setArguments(args);
        return fragment;
    }
}
