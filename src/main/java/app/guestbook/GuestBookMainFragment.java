/*
 * Shows one friend's guest books, identified by the number and name given to newInstance, in a
 * three-column staggered grid. onCreateView reads number and name, builds the toolbar and footer,
 * then loadData either requests the list from GuestBookManager or redraws the items already held.
 * drawData feeds both outcomes of the request into the adapters and shows an invite footer when
 * the friend has no books. Tapping a book loads its detail, stores it as the manager's current
 * book and asks the host MainListener to refresh.
 */
package app.guestbook;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.base.EmptyStateFragment;
import app.chat.room.GuestBookManager;
import app.chat.room.InviteManager;
import app.guestbook2.GuestBookAdapter;
import app.util3.LogHelper;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha.ui.recyclerview.headerfooter.StrangerGridLayoutManager;
import com.jalrolix.mocha35.R;

import adapter.HeaderFooterAdapter;

import java.util.ArrayList;

import model.memory.Memory;

import recycler.RecyclerUtils;

public class GuestBookMainFragment
		extends EmptyStateFragment
		implements View.OnClickListener, EmptyStateFragment.EmptyRetryListener {

	private static final String TAG = "GuestBookMainFragment";

	private StrangerGridLayoutManager layoutManager;

	private ApplicationController app;
	private GuestBookActivity activity;
	private Resources resources;

	private GuestBookAdapter bookAdapter;
	private HeaderFooterAdapter headerFooterAdapter;

	private EllipsisTextView titleView;
	private TextView inviteLabel;

	private Button inviteButton;
	private View footerView;

	private RecyclerView recyclerView;
	/**
	 * Null until the first load finishes. After that it holds the list, possibly empty, so a
	 * recreated view redraws it without a new request.
	 */
	private ArrayList<Object> items = null;

	private String fragmentNumber;
	private String fragmentName;
	private GuestBookManager bookManager;
	private MainListener listener;
	/**
	 * Set with every draw, and read by updateHeader to decide whether the invite footer shows.
	 */
	private boolean isEmpty;

	/**
	 * Both outcomes go through drawData. An error is drawn like an empty list, so the invite
	 * footer appears.
	 */
	private final GuestBookManager.BookListCallback callback = new GuestBookManager.BookListCallback() {
		@Override
		public void onError(int code) {
			drawData(null);
		}

		@Override
		public void onSuccess(ArrayList<Memory> memories) {
			drawData(memories);
		}
	};

	/**
	 * A null or empty result gives isEmpty true and an empty item list. Otherwise every book is
	 * copied into a new list. The adapters are then set up, and afterwards the footer is updated.
	 */
	private void drawData(ArrayList<Memory> result) {
		LogHelper.logDebug(TAG, "drawDataAfterRequest");
		ArrayList<Object> data = new ArrayList<>();
		if (result != null && !result.isEmpty()) {
			isEmpty = false;
			data.addAll(result);
		} else {
			isEmpty = true;
		}
		hideEmptyView();
		this.items = data;
		setupAdapter();
		updateHeader();
	}

	/**
	 * Inflates the footer without attaching it, since updateHeader adds or removes it. It also
	 * finds recyclerView and attaches the empty view, so it must run before loadData.
	 */
	private void setupFooter(View view, ViewGroup container, LayoutInflater inflater) {
		footerView = inflater.inflate(R.layout.footer_guest_book_main, container, false);
		inviteLabel = footerView.findViewById(R.id.footer_guest_book_invite_label);
		inviteButton = footerView.findViewById(R.id.footer_guest_book_invite_button);
		recyclerView = view.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
		attachEmptyView(inflater, recyclerView, this);
		inviteButton.setOnClickListener(this);
		hideEmptyView();
	}

	/**
	 * On success the loaded detail becomes the manager's current book before the host is asked to
	 * refresh, so the detail screen can read it. On error only a toast is shown.
	 */
	private void requestBook(final Memory book) {
		activity.showProgress(null, R.string.waiting);
		bookManager.loadBookDetail(book.getIdMemory(), new GuestBookManager.BookDetailCallback() {
			@Override
			public void onError(int errorCode) {
				activity.dismissProgress();
				activity.showToastOnUi(R.string.request_send_error);
			}

			@Override
			public void onSuccess(Memory result) {
				bookManager.setCurrentBook(result);
				if (listener != null) {
					listener.onRequestRefresh();
				}
				activity.dismissProgress();
			}
		});
	}

	/**
	 * Saved state wins over the arguments. It also sets bookManager, which loadData and
	 * onDestroyView use, so it must run first.
	 */
	private void readArguments(Bundle savedInstanceState) {
		bookManager = GuestBookManager.getInstance(app);
		if (savedInstanceState != null) {
			fragmentNumber = savedInstanceState.getString("main_fragment_number");
			fragmentName = savedInstanceState.getString("main_fragment_name");
		} else if (getArguments() != null) {
			fragmentNumber = getArguments().getString("main_fragment_number");
			fragmentName = getArguments().getString("main_fragment_name");
		}
	}

	/**
	 * Requests books only while items is null; otherwise it redraws the held items, with isEmpty
	 * taken from them.
	 */
	private void loadData() {
		activity.updateBanner(3);
		LogHelper.logDebug(TAG, "getDataAndDrawDetail");
		if (items == null) {
			showLoading();
			bookManager.loadBooks(fragmentNumber, false, callback);
		} else {
			hideEmptyView();
			isEmpty = items.isEmpty();
			setupAdapter();
			updateHeader();
		}
	}

	/**
	 * Sends an invite link to this friend's number only. Error code -2 shows the no-internet
	 * message and any other code the generic error. On success the screen closes.
	 */
	private void sendInvite() {
		ArrayList<String> numbers = new ArrayList<>();
		numbers.add(fragmentNumber);
		InviteManager.getInstance().requestDeepLinkCampaign(app, activity, numbers, "12", new InviteManager.DeepLinkListener() {
			@Override
			public void onFailure(int errorCode) {
				final String message;
				if (errorCode == -2) {
					message = resources.getString(R.string.request_internet_disconnect);
				} else {
					message = resources.getString(R.string.request_send_error);
				}
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess() {
				activity.showToastOnUi(R.string.request_send_success);
				activity.onBackPressed();
			}
		});
	}

	@Override
	public void onRetry() {
	}

	/**
	 * Number and name go into the arguments, which readArguments reads when there is no saved
	 * state.
	 */
	public static GuestBookMainFragment newInstance(String number, String name) {
		GuestBookMainFragment fragment = new GuestBookMainFragment();
		Bundle args = new Bundle();
		args.putString("main_fragment_number", number);
		args.putString("main_fragment_name", name);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The host must be a GuestBookActivity and a MainListener; otherwise a ClassCastException is
	 * thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		LogHelper.logDebug(TAG, "onAttach");
		super.onAttach(activity);
		this.activity = (GuestBookActivity) activity;
		app = (ApplicationController) this.activity.getApplicationContext();
		resources = app.getResources();

		try {
			listener = (MainListener) activity;
		} catch (ClassCastException e) {
			LogHelper.logInfo(TAG, "ClassCastException", e);
			throw new ClassCastException(activity.toString()
			                             + " must implement OnFragmentInteractionListener");
		}
	}

	private void setupAdapter() {
		// Reuses the adapters only while both exist and the RecyclerView still has an adapter;
		// otherwise it builds a new grid, wraps GuestBookAdapter in HeaderFooterAdapter, and
		// attaches listeners.
		if (bookAdapter != null && headerFooterAdapter != null && recyclerView.getAdapter() != null) {
			bookAdapter.setItems(items);
			headerFooterAdapter.notifyDataSetChanged();
		} else {
			layoutManager = new StrangerGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
			layoutManager.setAutoMeasureEnabled(false);
			bookAdapter = new GuestBookAdapter(app, items);
			headerFooterAdapter = new HeaderFooterAdapter(bookAdapter);

			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(headerFooterAdapter);
			setupListeners();
		}
	}

	private void setupListeners() {
		bookAdapter.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object entry) {
				// Only Memory entries load a book; taps on other entries are ignored.
				if (entry instanceof Memory) {
					requestBook((Memory) entry);
				}
			}

			@Override
			public void onItemLongClick(View view, int position, Object entry) {
			}
		});
		recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
	}

	/**
	 * The title uses fragmentName, so readArguments must have run. The add button stays hidden.
	 */
	private void setupToolbar(LayoutInflater inflater) {
		View actionBarView = inflater.inflate(R.layout.ab_guestbook_main, null);
		activity.setCustomViewToolBar(actionBarView);

		View toolbar = activity.getToolBar();
		titleView = toolbar.findViewById(R.id.ab_title);

		ImageView addButton = toolbar.findViewById(R.id.ab_add_action);
		View backButton = toolbar.findViewById(R.id.ab_back_btn);
		addButton.setVisibility(View.GONE);

		backButton.setOnClickListener(this);
		titleView.setText(String.format(resources.getString(R.string.guest_book_friend_title), fragmentName));
	}

	/**
	 * Needs headerFooterAdapter, so it runs only after setupAdapter. Example: a friend with no
	 * books gets the invite label with their name and the remind button.
	 */
	private void updateHeader() {
		LogHelper.logDebug(TAG, "showOrHideHeaderFooter: " + isEmpty);
		if (isEmpty) {
			inviteLabel.setText(String.format(resources.getString(R.string.guest_book_header_main_friend), fragmentName));
			inviteButton.setText(resources.getString(R.string.guest_book_remind));
			RecyclerUtils.showFooter(recyclerView, footerView);
		} else {
			RecyclerUtils.hideFooter(recyclerView);
		}
		headerFooterAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ab_back_btn:
				activity.onBackPressed();
				break;
			case R.id.footer_guest_book_invite_button:
				sendInvite();
				break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogHelper.logDebug(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);
		readArguments(savedInstanceState);
		setupToolbar(inflater);
		setupFooter(rootView, container, inflater);
		loadData();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		LogHelper.logDebug(TAG, "onDestroyView");
		// Cancels the book-list request by its tag when the view is torn down.
		bookManager.cancelRequest("getBooks");
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		LogHelper.logDebug(TAG, "onDetach");
		super.onDetach();
		listener = null;
	}

	@Override
	public void onResume() {
		LogHelper.logDebug(TAG, "onResume");
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Both values are stored so readArguments can restore them before the arguments are
		// consulted.
		outState.putString("main_fragment_number", fragmentNumber);
		outState.putString("main_fragment_name", fragmentName);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Implemented by the host activity; called once a selected book has been loaded as current.
	 */
	public interface MainListener {
		void onRequestRefresh();
	}
}
