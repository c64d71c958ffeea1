/*
 * Shows a three-column grid of guest book templates with a text header, and turns a tapped
 * template into a newly saved book. The list comes from the shared GuestBookManager: cached
 * templates are shown at once, and a network load is started on the first view creation after each
 * attach, or whenever no templates are cached. When that load finishes, onSuccess or onError
 * redraws the list or shows an empty-state message. A tapped item goes through two chained
 * requests, template detail and then save, before the host activity is told through
 * OnBookUpdateListener.
 */
package app.guestbook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.StrangerGridLayoutManager;
import com.jalrolix.mocha35.R;

import app.guestbook2.BackgroundAdapter;
import app.base.EmptyStateFragment;
import app.chat.room.GuestBookManager;
import adapter.HeaderFooterAdapter;
import listener.ItemClickListener;
import model.memory.Memory;
import model.memory.Template;
import model.memory.TemplateResponse;
import recycler.RecyclerUtils;
import app.util3.LogHelper;

public class GuestBookFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyRetryListener, GuestBookManager.ListCallback, View.OnClickListener {
    private static final String TAG = GuestBookFragment.class.getSimpleName();
    private ApplicationController app;
    private GuestBookActivity activity;
    private Resources resources;
    private BackgroundAdapter adapter;
    private StrangerGridLayoutManager gridLayoutManager;
    private HeaderFooterAdapter wrapperAdapter;
    private GuestBookManager dataManager;
    private Memory book;
    private View headerView;
    private TextView headerLabel;
    /**
     * Set to true in onAttach, so the first loadData after each attach refreshes the templates
     * even when a cached list exists.
     */
    private boolean firstLoad;
    private OnBookUpdateListener bookUpdateListener;
    private RecyclerView recyclerView;
    private EllipsisTextView titleView;

    /**
     * Cached templates are drawn at once, and a network refresh still runs when firstLoad is set;
     * its result comes back through onSuccess or onError.
     */
    private void loadData() {
        activity.updateBanner(0);
        if (dataManager.getTemplates() == null) {
            showLoading();
        } else {
            hideEmptyView();
            headerLabel.setText(resources.getString(R.string.guest_book_header_listtemp));
            setupAdapter();
        }
        // A null template list always triggers a load, so the loading state shown above is always
        // followed by a callback.
        if (firstLoad || dataManager.getTemplates() == null) {
            firstLoad = false;
            dataManager.loadTemplates(this);
        }
    }

    private void initViews(View rootView, ViewGroup container, LayoutInflater inflater) {
        // Inflating against the container without attaching it gives the header layout params
        // matching the list's parent; the header is added to the list later, in setupAdapter.
        headerView = inflater.inflate(R.layout.header_guest_book_label, container, false);
        headerLabel = headerView.findViewById(R.id.guest_book_header_label);
        recyclerView = rootView.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        // Registers this fragment as the retry listener for the empty view.
        attachEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    private void initDataManager(Bundle savedInstanceState) {
        dataManager = GuestBookManager.getInstance(app);
    }

    /**
     * The blocking progress dialog stays up until one of the three callbacks below dismisses it.
     */
    private void submitItem(Template item) {
        activity.showProgress(null, R.string.waiting);
        dataManager.loadTemplateDetail(item.getId(), new GuestBookManager.TemplateCallback() {
            @Override
            public void onError(int errorCode) {
                activity.dismissProgress();
                hideEmptyView();
                activity.showToastOnUi(R.string.request_send_error);
            }

            @Override
            public void onSuccess(TemplateResponse dataResponse) {
                // The book is kept in a field so the nested save callback can pass that same
                // object to the listener.
                book = dataManager.createBookFromTemplate(dataResponse);
                dataManager.saveNewBook(book, new GuestBookManager.MessageCallback() {
                    @Override
                    public void onError(String message) {
                        activity.dismissProgress();
                        activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onSuccess(String message) {
                        activity.dismissProgress();
                        // The manager is marked busy before the activity is notified, so the
                        // activity sees the flag already set.
                        dataManager.setBusy(true);
                        if (bookUpdateListener != null) {
                            bookUpdateListener.onBookUpdated(book, true);
                        }
                    }
                });
            }
        });
    }

    public static GuestBookFragment newInstance() {
        GuestBookFragment fragment = new GuestBookFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The adapter chain is built only once per view; later calls just swap in the new template
     * list and refresh, so click and scroll listeners are not added again.
     */
    private void setupAdapter() {
        if ((adapter == null)
                || (wrapperAdapter == null)
                || (recyclerView.getAdapter() == null)) {
            // Three columns, vertical scrolling; auto-measure is turned off for this layout
            // manager.
            gridLayoutManager = new StrangerGridLayoutManager(3, GridLayoutManager.VERTICAL);
            gridLayoutManager.setAutoMeasureEnabled(false);
            recyclerView.setLayoutManager(gridLayoutManager);
            GuestBookManager manager = GuestBookManager.getInstance(app);
            adapter = new BackgroundAdapter(app);
            adapter.setBackgroundItems(manager.getTemplates());
            // The template adapter is wrapped so the header view can sit above the grid items.
            wrapperAdapter = new HeaderFooterAdapter(adapter);
            recyclerView.setAdapter(wrapperAdapter);
            RecyclerUtils.addHeaderView(recyclerView, headerView);
            setupListeners();
        } else {
            adapter.setBackgroundItems(dataManager.getTemplates());
            adapter.notifyDataSetChanged();
        }
    }

    private void setupListeners() {
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos, Object item) {
                // Items from this adapter are Template objects, so the cast holds for every click.
                submitItem((Template) item);
            }

            @Override
            public void onItemLongClick(View view, int pos, Object item) {

            }
        });
        recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    private void setupToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View customView = activity.getToolBar();
        titleView = customView.findViewById(R.id.ab_title);
        titleView.setText(resources.getString(R.string.guest_book_title));
        ImageView backButton = customView.findViewById(R.id.ab_back_btn);
        backButton.setOnClickListener(this);
    }

    private void initEmptyState() {
    }

    /**
     * ListCallback failure for the template load; the grid is replaced by an error message.
     */
    @Override
    public void onError(int errorCode) {
        showEmptyMessage(resources.getString(R.string.request_send_error));
    }

    @Override
    public void onRetry() {

    }


    /**
     * The host must be a GuestBookActivity that also implements OnBookUpdateListener; otherwise
     * the casts below throw and attaching fails.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = (GuestBookActivity) activity;
        this.app = (ApplicationController) activity.getApplicationContext();
        resources = app.getResources();
        firstLoad = true;
        try {
            bookUpdateListener = (OnBookUpdateListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logException(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ab_back_btn) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initDataManager(savedInstanceState);
        setupToolbar(inflater);
        initViews(rootView, container, inflater);
        loadData();
        initEmptyState();
        return rootView;
    }

    @Override
    public void onDetach() {
        // Cancels the outstanding template request by its tag, so a late response does not reach
        // this fragment after it is gone.
        dataManager.cancelRequest("getTemplates");
        super.onDetach();
        bookUpdateListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity; shouldRefresh is true when a new book has just been saved.
     */
    public interface OnBookUpdateListener {
        void onBookUpdated(Memory item, boolean shouldRefresh);
    }

    /**
     * ListCallback success: the templates are now in the manager, so the header is set and
     * setupAdapter either builds or refreshes the grid.
     */
    @Override
    public void onSuccess() {
        hideEmptyView();
        headerLabel.setText(resources.getString(R.string.guest_book_header_listtemp));
        setupAdapter();
    }
}
