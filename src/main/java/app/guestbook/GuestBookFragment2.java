/*
 * Shows a guest book screen as a RecyclerView of books and pages held by a GuestBookManager, with
 * a toolbar, a header tile for adding a page and a footer invite view. onAttach wires the host
 * activity and arms pendingLoad; onCreateView then builds the toolbar, header and footer and draws
 * whatever lists the manager already holds before requestBooks starts a fresh load. Load callbacks
 * and onResume redraw through updateListAfterRequest, which rebuilds dataList and either creates
 * or refreshes the adapters. Clicks and long clicks route to the host's PageActionListener, to
 * book detail loads, or to a confirm-then-delete flow.
 */
package app.guestbook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.guestbook2.GuestBookAdapter;
import app.base.EmptyStateFragment;
import app.chat.room.GuestBookManager;
import app.callbacks.ViewItemListener;
import adapter.HeaderFooterAdapter;
import listener.ItemClickListener;
import app.util3.LogHelper;
import app.helper.PopupManager;
import recycler.RecyclerUtils;

import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.StrangerGridLayoutManager;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import model.memory.Memory;
import model.memory.Page;

public class GuestBookFragment2 extends EmptyStateFragment implements View.OnClickListener, EmptyStateFragment.EmptyRetryListener, ViewItemListener {
    private static final String TAG = "GuestBookFragment2";
    private Resources resources;
    private ApplicationController appController;
    private GuestBookManager guestBookManager;
    private GuestBookActivity activity;
    /**
     * Host activity cast in onAttach and set to null in onDetach; receives add-page, book-update
     * and page-change events.
     */
    private PageActionListener pageListener;
    private RecyclerView recyclerView;
    private ImageView addButton;
    private EllipsisTextView titleView;
    private StrangerGridLayoutManager layoutManager;
    private View headerView;
    private View footerView;
    private LinearLayout addPageView;
    private HeaderFooterAdapter wrapperAdapter;
    private GuestBookAdapter adapter;

    /**
     * Phone number from the account manager, read in onAttach and passed to every loadBooks call.
     */
    private String userPhone;

    /**
     * True from onAttach until removeRefreshListener first runs after a book load finishes, so the
     * assigned-pages request is issued once per attach.
     */
    private boolean listenerRegistered;
    /**
     * Set on attach and on view teardown, so the next requestBooks call loads even when the
     * manager is not busy.
     */
    private boolean pendingLoad;
    /**
     * Read by updateHeaderFooter; set true only in the branches where the manager holds no books,
     * so the add-page header tile stands in for them.
     */
    private boolean showHeader;
    private boolean showFooter;
    /**
     * Mixed item list given to the inner adapter: Memory books, an empty Memory after them, the
     * divider String, then Page items; null until the first draw.
     */
    private ArrayList<Object> dataList = null;

    /**
     * Both outcomes ignore the callback arguments and redraw from the manager's cached lists, then
     * issue the assigned-pages request if it is still pending.
     */
    private final GuestBookManager.BookListCallback loadListener = new GuestBookManager.BookListCallback() {
        @Override
        public void onSuccess(ArrayList<Memory> books) {
            updateListAfterRequest();
            removeRefreshListener();
        }

        @Override
        public void onError(int errorCode) {
            updateListAfterRequest();
            removeRefreshListener();
        }
    };

    /**
     * Hands the rebuilt dataList to the existing inner adapter but notifies the wrapper, since the
     * wrapper is the adapter attached to the RecyclerView.
     */
    private void refreshAdapter() {
        adapter.setItems(dataList);
        wrapperAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the list from the manager's current books and pages. Example: 2 books and 3 pages
     * give [book, book, empty Memory, divider, page, page, page] with no header; 0 books and 3
     * pages give [divider, page, page, page] with the header shown; no books and no pages give an
     * empty list with only the header.
     */
    private void updateListAfterRequest() {
        LogHelper.logDebug(TAG, "drawDataAfterRequest");
        ArrayList<Object> list = new ArrayList<>();
        ArrayList<Memory> books = guestBookManager.getBooks();
        ArrayList<Page> pages = guestBookManager.getPages();

        // A finished request, success or error, re-enables the toolbar add button that
        // setupToolbar leaves disabled.
        addButton.setEnabled(true);
        if ((books == null || books.isEmpty()) && (pages == null || pages.isEmpty())) {
            showHeader = true;
            showFooter = false;
        } else if (books == null || books.isEmpty()) {
            showHeader = true;
            showFooter = false;
            list.add(resources.getString(R.string.guest_book_main_divider));
            list.addAll(pages);
        } else if (pages == null || pages.isEmpty()) {
            showHeader = false;
            showFooter = false;
            list.addAll(books);
            list.add(new Memory());
        } else {
            showHeader = false;
            showFooter = false;
            list.addAll(books);
            list.add(new Memory());
            list.add(resources.getString(R.string.guest_book_main_divider));
            list.addAll(pages);
        }
        hideEmptyView();
        dataList = list;
        // Adapters are created on first use or when the RecyclerView has no adapter; otherwise the
        // existing ones are reused and refreshed.
        if (adapter == null || wrapperAdapter == null || recyclerView.getAdapter() == null) {
            setupAdapter();
        } else {
            refreshAdapter();
        }
        // Must run after setupAdapter or refreshAdapter because it notifies wrapperAdapter.
        updateHeaderFooter();
    }

    /**
     * Makes the add-page tile a square whose side is a third of the screen's short side minus one
     * item spacing. Example: a short side of 1080 px and a spacing of 12 px give a 348 by 348 px
     * tile.
     */
    private void adjustAddPageHeight() {
        int screenWidth = appController.getScreenShortSide();
        int padding = resources.getDimensionPixelSize(R.dimen.space_height_item_source);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) addPageView.getLayoutParams();
        params.width = screenWidth / 3 - padding;
        params.height = (int) (params.width * 1.0f);
    }

    /**
     * Inflates header and footer without attaching them so they can be handed to the RecyclerView
     * helpers later; also finds the RecyclerView that later steps need and attaches the
     * empty-state view with this fragment as retry listener.
     */
    private void initHeaderAndFooter(View view, ViewGroup parent, LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.header_guest_book_main, parent, false);
        footerView = inflater.inflate(R.layout.footer_guest_book_main, parent, false);
        addPageView = (LinearLayout) headerView.findViewById(R.id.header_guest_book_main_add_page);
        Button inviteButton = (Button) footerView.findViewById(R.id.footer_guest_book_invite_button);
        TextView inviteLabel = (TextView) footerView.findViewById(R.id.footer_guest_book_invite_label);
        recyclerView = (RecyclerView) view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        inviteButton.setOnClickListener(this);
        addPageView.setOnClickListener(this);
        inviteLabel.setText(resources.getString(R.string.guest_book_footer_main));
        hideEmptyView();
        adjustAddPageHeight();
    }

    /**
     * Fetches full details for a tapped book behind a loading dialog; on success the result goes
     * to the host as an existing book (isNewBook false), on error a toast is shown. The null check
     * covers a reply arriving after onDetach.
     */
    private void sendBookRequest(final Memory bookInfo) {
        activity.showLoadingDialog(null, R.string.waiting);
        guestBookManager.loadBookDetail(bookInfo.getIdMemory(), new GuestBookManager.BookDetailCallback() {
            @Override
            public void onSuccess(Memory updatedBook) {
                activity.hideLoadingDialog();
                if (pageListener != null) {
                    pageListener.onBookUpdated(updatedBook, false);
                }
            }

            @Override
            public void onError(int errorCode) {
                activity.hideLoadingDialog();
                activity.showToast(R.string.request_send_error);
            }
        });
    }

    private void initGuestBookManager(Bundle savedInstanceState) {
        guestBookManager = GuestBookManager.getInstance(appController);
    }

    /**
     * First draws from whatever the manager already holds, then asks for a fresh load.
     */
    private void loadAndDrawDetail() {
        activity.updateBanner(1);
        LogHelper.logDebug(TAG, "getDataAndDrawDetail");
        dataList = new ArrayList<>();
        ArrayList<Memory> books = guestBookManager.getBooks();
        ArrayList<Page> pages = guestBookManager.getPages();
        if ((books == null || books.isEmpty()) && (pages == null || pages.isEmpty())) {
            showHeader = true;
            showFooter = false;
        } else if (books == null || books.isEmpty()) {
            showHeader = true;
            showFooter = false;
            dataList.add(resources.getString(R.string.guest_book_main_divider));
            dataList.addAll(pages);
        } else if (pages == null || pages.isEmpty()) {
            showHeader = false;
            showFooter = false;
            dataList.addAll(books);
            dataList.add(new Memory());
        } else {
            showHeader = false;
            showFooter = false;
            dataList.addAll(books);
            dataList.add(new Memory());
            dataList.add(resources.getString(R.string.guest_book_main_divider));
            dataList.addAll(pages);
        }
        // While the manager reports busy, the header stays hidden even when there are no books.
        if (guestBookManager.isBusy()) {
            showHeader = false;
        }
        // Both lists null means nothing has been loaded yet, so a loading view replaces the list
        // and the add button stays disabled; empty but non-null lists still draw.
        if (books == null && pages == null) {
            showLoading();
            addButton.setEnabled(false);
        } else if (adapter == null || recyclerView.getAdapter() == null) {
            addButton.setEnabled(true);
            hideEmptyView();
            setupAdapter();
            updateHeaderFooter();
        } else {
            addButton.setEnabled(true);
            hideEmptyView();
            refreshAdapter();
            updateHeaderFooter();
        }
        // Only loads when the manager is busy or pendingLoad is set.
        requestBooks();
    }

    private void inviteByContact() {
        Intent intent = new Intent(activity, ChooseContactActivity.class);
        intent.putExtra("action_type", 36);
        intent.putExtra("deeplink_campaign", "12");
        activity.launchActivity(intent, true);
    }

    /**
     * Asks the manager to process the book with fixed codes; on success the returned message is
     * toasted, the book is removed from the manager's cached list by equals, and the list is
     * redrawn without a new load. On error only the message is shown.
     */
    private void deleteGuestBook(final Memory book) {
        activity.showLoadingDialog(null, R.string.waiting);
        guestBookManager.processBook(book.getIdMemory(), 0, 3, 0, new GuestBookManager.MessageCallback() {
            @Override
            public void onSuccess(String res) {
                activity.hideLoadingDialog();
                activity.showToastMessage(res, 1);
                if (guestBookManager.getBooks() != null) {
                    guestBookManager.getBooks().remove(book);
                }
                updateListAfterRequest();
            }

            @Override
            public void onError(String error) {
                activity.hideLoadingDialog();
                activity.showToastMessage(error, 1);
            }
        });
    }

    /**
     * Implemented by the host activity; onAttach throws ClassCastException otherwise.
     */
    public interface PageActionListener {
        void onAddPageRequested();

        void onBookUpdated(Memory updatedBook, boolean isNewBook);

        void onChildItemChanged(Page page);
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static GuestBookFragment2 newInstance() {
        GuestBookFragment2 fragment = new GuestBookFragment2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Starts a load only if the manager is busy or pendingLoad is armed, so a redraw that finds an
     * idle manager does not reload. Both flags are cleared before loadBooks is called with the
     * account phone and loadListener.
     */
    private void requestBooks() {
        if (guestBookManager.isBusy() || pendingLoad) {
            pendingLoad = false;
            guestBookManager.setBusy(false);
            guestBookManager.loadBooks(userPhone, true, loadListener);
        }
    }

    /**
     * Sends the assigned-pages request with refreshListener at most once per attach;
     * listenerRegistered is set in onAttach and cleared here.
     */
    private void removeRefreshListener() {
        if (listenerRegistered) {
            guestBookManager.loadPagesAssigned(refreshListener);
            listenerRegistered = false;
        }
    }

    /**
     * Builds a new layout manager, an inner adapter over dataList and a wrapping
     * HeaderFooterAdapter each time it runs, then attaches the wrapper and registers click and
     * scroll listeners. Auto-measure is turned off on the layout manager.
     */
    private void setupAdapter() {
        layoutManager = new StrangerGridLayoutManager(3, 1);
        layoutManager.setAutoMeasureEnabled(false);
        adapter = new GuestBookAdapter(appController, dataList);
        wrapperAdapter = new HeaderFooterAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrapperAdapter);
        setupItemListeners();
    }

    /**
     * Books: an unowned Memory opens the add-page flow, any other loads its details. Pages: set to
     * index -2 and passed to the host. Long-pressing an owned book opens its delete menu; pages
     * and unowned books ignore long presses.
     */
    private void setupItemListeners() {
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Object object) {
                if (object instanceof Memory) {
                    Memory book = (Memory) object;
                    if (book.isUnowned()) {
                        pageListener.onAddPageRequested();
                    } else {
                        sendBookRequest(book);
                    }
                } else if (object instanceof Page) {
                    Page page = (Page) object;
                    page.setIndex(-2);
                    pageListener.onChildItemChanged(page);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, Object object) {
                LogHelper.logDebug(TAG, "onLongClick: " + position);
                if (object instanceof Memory) {
                    Memory book = (Memory) object;
                    if (!book.isUnowned()) {
                        showItemMenu(book);
                    }
                }
            }
        });
        recyclerView.addOnScrollListener(appController.createRecyclerScroll(null));
    }

    /**
     * Replaces the activity toolbar content with a custom layout and wires the back and add
     * buttons; add starts disabled until a list is drawn.
     */
    private void setupToolbar(LayoutInflater inflater) {
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_guestbook_main, null));
        View customView = activity.getToolBarView();
        titleView = (EllipsisTextView) customView.findViewById(R.id.ab_title);
        addButton = (ImageView) customView.findViewById(R.id.ab_add_action);
        titleView.setText(resources.getString(R.string.guest_book_title));
        ImageView backButton = (ImageView) customView.findViewById(R.id.ab_back_btn);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.ic_add_vote);
        addButton.setEnabled(false);
        backButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
    }

    /**
     * Offers a single delete entry tagged with id 100 and the book, with this fragment as listener
     * so the choice comes back through onViewClick.
     */
    private void showItemMenu(Memory book) {
        ArrayList<TextPayload> list = new ArrayList<>();
        list.add(new TextPayload(resources.getString(R.string.guest_book_menu_delete), -1, book, 100));
        if (!list.isEmpty()) {
            PopupManager.getInstance().showItemsDialog(activity, null, list, this);
        }
    }

    private void updateHeaderFooter() {
        LogHelper.logDebug(TAG, "showOrHideHeaderFooter: " + showHeader + "----" + showFooter);
        if (showFooter) {
            RecyclerUtils.setFooterView(recyclerView, footerView);
        } else {
            RecyclerUtils.removeFooterView(recyclerView);
        }
        if (showHeader) {
            RecyclerUtils.setHeaderView(recyclerView, headerView);
        } else {
            RecyclerUtils.removeHeaderView(recyclerView);
        }
        wrapperAdapter.notifyDataSetChanged();
    }

    @Override
    public void onRetry() {
    }

    /**
     * Two-step delete: id 100 from the item menu opens a confirmation dialog tagged 137 with the
     * same book, and id 137 from that dialog deletes it. Other ids are ignored.
     */
    @Override
    public void onViewClick(View view, final Object item, int id) {
        if (id == 100) {
            String title = resources.getString(R.string.guest_book_title_delete);
            String positive = resources.getString(R.string.ok);
            String negative = resources.getString(R.string.cancel);
            String message = resources.getString(R.string.guest_book_confirm_delete_book);
            PopupManager.getInstance().showAlertDialog(activity, title, message, positive, negative, this, item, 137);
        } else if (id == 137) {
            deleteGuestBook((Memory) item);
        }
    }

    /**
     * Runs before onCreateView and sets up what later steps use: host activity, resources, account
     * phone, and both pendingLoad and listenerRegistered, so the first view load fetches books and
     * then assigned pages. A host not implementing PageActionListener fails here.
     */
    @Override
    public void onAttach(Activity context) {
        LogHelper.logDebug(TAG, "onAttach");
        super.onAttach(context);
        activity = (GuestBookActivity) context;
        appController = (ApplicationController) activity.getApplicationContext();
        resources = appController.getResources();
        userPhone = appController.getAccountManager().getPhoneNumber();
        pendingLoad = true;
        listenerRegistered = true;
        try {
            pageListener = (PageActionListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * The toolbar add icon and the header add tile share one action.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ab_back_btn:
                activity.onBackPressed();
                break;
            case R.id.ab_add_action:
            case R.id.header_guest_book_main_add_page:
                pageListener.onAddPageRequested();
                break;
            case R.id.footer_guest_book_invite_button:
                inviteByContact();
                break;
        }
    }

    /**
     * Order matters: setupToolbar provides addButton and initHeaderAndFooter provides
     * recyclerView, both of which loadAndDrawDetail uses.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        initGuestBookManager(savedInstanceState);
        setupToolbar(inflater);
        initHeaderAndFooter(rootView, container, inflater);
        loadAndDrawDetail();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        LogHelper.logDebug(TAG, "onDestroyView");
        // Cancels the pending book and assigned-page requests by tag when the view is torn down,
        // and arms a book request for the next view.
        guestBookManager.cancelRequest("getBooks");
        guestBookManager.cancelRequest("getPagesAssign");
        pendingLoad = true;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogHelper.logDebug(TAG, "onDetach");
        super.onDetach();
        pageListener = null;
    }

    /**
     * When the manager's enabled flag is set, it is cleared and the list is redrawn from the
     * manager's cached data, with no new request.
     */
    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "onResume");
        if (guestBookManager.isEnabled()) {
            guestBookManager.setEnabled(false);
            updateListAfterRequest();
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Redraws on both outcomes of the assigned-pages request.
     */
    private final GuestBookManager.ListCallback refreshListener = new GuestBookManager.ListCallback() {
        @Override
        public void onSuccess() {
            updateListAfterRequest();
        }

        @Override
        public void onError(int errorCode) {
            updateListAfterRequest();
        }
    };
}
