/*
 * Shows the pages of the guest book that GuestBookManager holds as current, as an editable list,
 * and carries out page and book actions on it. onAttach binds the host GuestBookActivity and its
 * DetailListener. onCreateView builds the toolbar, attaches the RecyclerView with its empty view,
 * then reads the current book and builds the PageEditAdapter. Toolbar, row and dialog events reach
 * onViewClick or the PageEditListener methods, which call bookManager; on success they change
 * book's page list in place and refresh the adapter. onResume puts back a page the editor has
 * saved, and SavePhotosTask downloads page previews off the main thread.
 */
package app.guestbook;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.base.EmptyStateFragment;
import app.callbacks.ViewItemListener;
import app.chat.room.GuestBookManager;
import app.guestbook2.PageEditAdapter;
import app.helper.ActivityNavigator;
import app.helper.DomainConfig;
import app.helper.PopupManager;
import app.image.ImageCache;
import app.image.ImageLoader;
import app.message.UserSession;
import app.util3.LogHelper;

import decoration.DividerItemDecoration2;
import listener.ItemClickListener;

import com.jalrolix.mocha35.R;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.ContactDetailActivity;
import com.jalrolix.mocha.activity.GuestBookActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha.ui.EllipsisTextView;

import guestbook.PageEditViewHolder;

import java.util.ArrayList;

import model.memory.BackgroundInfo;
import model.memory.CommonInfo;
import model.memory.Memory;
import model.memory.Page;

public class GuestBookDetailFragment
		extends EmptyStateFragment
		implements EmptyStateFragment.EmptyRetryListener, PageEditViewHolder.PageEditListener, ViewItemListener, View.OnClickListener {

	private static final String TAG = GuestBookDetailFragment.class.getSimpleName();
	private RecyclerView recyclerView;

	private GuestBookActivity activity;
	private ApplicationController app;
	private Resources resources;

	private PageEditAdapter pageAdapter;

	private EllipsisTextView titleView;
	private ImageView moreButton;

	/**
	 * At most one export is tracked: savePhotos cancels a running task before starting a new one,
	 * and onDestroyView cancels it when the view goes away.
	 */
	private SavePhotosTask savePhotosTask;

	/**
	 * Taken from bookManager.getCurrentBook() in readBookFromArgs. When it is null the adapter is
	 * never built, so pageAdapter stays null as well.
	 */
	private Memory book;
	/**
	 * Restored from saved state, but overwritten by the current book's id whenever a book is
	 * present; onSaveInstanceState writes it back.
	 */
	private String bookId;

	private GuestBookManager bookManager;
	private DetailListener listener;

	/**
	 * Page whose contact picker was opened by onAssignClick; onActivityResult writes the chosen
	 * number into it.
	 */
	private Page pendingPage;

	/**
	 * Pushes the current page list into the existing adapter, so setupAdapter must have run first.
	 * It also calls setupListeners again, which replaces the item click listener and adds one more
	 * scroll listener on each call.
	 */
	private void refreshList() {
		pageAdapter.setItems(book.getPages());
		pageAdapter.notifyDataSetChanged();
		setupListeners();
	}

	/**
	 * Builds a fresh adapter for book; it runs only from readBookFromArgs, once a book is known.
	 */
	private void reloadBooks() {
		hideEmptyView();
		setupAdapter();
	}

	private void setupRecyclerView(View view, ViewGroup container, LayoutInflater inflater) {
		recyclerView = view.findViewById(R.id.recycler_view);
		attachEmptyView(inflater, recyclerView, this);
		hideEmptyView();
	}

	@Override
	public void onRetry() {
	}

	/**
	 * Writes into titleView, so setupToolbar must have run first. If no book is current, the empty
	 * view shows the error message and no list is built.
	 */
	private void readBookFromArgs(Bundle savedInstanceState) {
		activity.updateBanner(0);
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("book_id");
		}

		bookManager = GuestBookManager.getInstance(app);
		book = bookManager.getCurrentBook();
		if (book != null) {
			titleView.setText(book.getName());
			bookId = book.getIdMemory();
			reloadBooks();
		} else {
			showEmptyMessage(resources.getString(com.jalrolix.mocha35.R.string.request_send_error));
		}
	}

	/**
	 * Creates the next page by copying the last one, sends it to the server, and adds it locally
	 * only after the server reports success. A null or empty page list is refused, because there
	 * is no last page to copy.
	 */
	private void addPage() {
		ArrayList<Page> pages = book.getPages();
		if (pages == null || pages.isEmpty()) {
			activity.showToastOnUi(com.jalrolix.mocha35.R.string.request_send_error);
		} else if (pages.size() >= 50) {//max page
			String message = String.format(resources.getString(com.jalrolix.mocha35.R.string.guest_book_alert_max_pages), 50);
			activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
		} else {
			// Example: with 3 pages whose last page number is 3, the new page gets number 4 and
			// index 3, which is its position once it is appended.
			final Page lastPage = pages.get(pages.size() - 1);
			final Page newPage = new Page();

			String preview = null;
			if (lastPage.getBackgroundInfo() != null) {
				preview = lastPage.getBackgroundInfo().getPath();
			}

			newPage.setName(lastPage.getName());
			newPage.setPreview(preview);
			newPage.setIdMemory(lastPage.getIdMemory());
			newPage.setPageNumber(lastPage.getPageNumber() + 1);
			newPage.setIndex(pages.size());
			// New CommonInfo and BackgroundInfo objects are built from the last page's values
			// rather than sharing that page's objects. The preview set just above is the last
			// page's background path, or null if it has none.
			newPage.setCommonInfo(new CommonInfo(lastPage.getCommonInfo()));
			newPage.setBackgroundInfo(new BackgroundInfo(lastPage.getBackgroundInfo()));

			activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
			// On error the list is left untouched. On success the page is appended, the list is
			// refreshed, and the host is told to open the new page.
			bookManager.savePage(newPage, new GuestBookManager.MessageCallback() {
				@Override
				public void onError(String message) {
					activity.dismissProgress();
					activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
				}

				@Override
				public void onSuccess(String message) {
					activity.dismissProgress();
					book.getPages().add(newPage);
					refreshList();

					if (listener != null) {
						listener.onPageSelected(newPage);
					}
				}
			});
		}
	}

	/**
	 * Asks the server to remove the whole book. On success it drops the entry with the same id
	 * from bookManager's book list and leaves this screen through onBackPressed.
	 */
	private void deleteBook(final Memory book) {
		activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
		bookManager.processBook(book.getIdMemory(), 0, 3, 0, new GuestBookManager.MessageCallback() {
			@Override
			public void onError(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String message) {
				if (bookManager.getBooks() != null) {
					// The loop breaks right after remove, so the list is not iterated again after
					// it has changed; only the first entry with a matching id is removed.
					for (Memory aBook : bookManager.getBooks()) {
						if (aBook.getIdMemory() != null && aBook.getIdMemory().equals(book.getIdMemory())) {
							boolean result = bookManager.getBooks().remove(aBook);
							LogHelper.logDebug(TAG, "handleDeleteBook: " + result);
							break;
						}
					}
				}
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
				activity.onBackPressed();
			}
		});
	}

	/**
	 * Removes one page on the server, then locally. Remaining pages get indexes renumbered from 0,
	 * so each index equals its list position, which onResume relies on when it calls
	 * set(saved.getIndex()). Example: deleting index 1 of indexes 0,1,2 leaves 0,1. Page numbers
	 * are not renumbered.
	 */
	private void deletePage(final Page page) {
		activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
		bookManager.processBook(page.getIdMemory(), page.getPageNumber(), 3, 1, new GuestBookManager.MessageCallback() {
			@Override
			public void onError(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);

				if (book != null && book.getPages() != null) {
					book.getPages().remove(page);
					int index = 0;
					for (Page aPage : book.getPages()) {
						aPage.setIndex(index);
						index++;
					}
					refreshList();
				}
			}
		});
	}

	/**
	 * Refused when there is no book or page list; otherwise it starts a new SavePhotosTask after
	 * cancelling any earlier one.
	 */
	private void savePhotos() {
		if (book == null || book.getPages() == null) {
			activity.showToastOnUi(com.jalrolix.mocha35.R.string.request_send_error);
		} else {
			if (savePhotosTask != null) {
				savePhotosTask.cancel(true);
				savePhotosTask = null;
			}
			savePhotosTask = new SavePhotosTask();
			savePhotosTask.execute();
		}
	}

	/**
	 * On success the local lock flag becomes 1 only when lockState is 1; any other state stores 0.
	 * Example: 5, sent by menu action 613, stores 0.
	 */
	private void updateSetting(final int lockState) {
		activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
		bookManager.processBook(book.getIdMemory(), 0, lockState, 0, new GuestBookManager.MessageCallback() {
			@Override
			public void onError(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
				if (lockState == 1) {
					book.setIsLock(1);
				} else {
					book.setIsLock(0);
				}
			}
		});
	}

	/**
	 * Sends a request and only reports its message; nothing local changes.
	 */
	private void syncBook() {
		activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
		bookManager.processBook(book.getIdMemory(), 0, 4, 0, new GuestBookManager.MessageCallback() {
			@Override
			public void onError(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}

			@Override
			public void onSuccess(String message) {
				activity.dismissProgress();
				activity.showToastOnUiThread(message, Toast.LENGTH_LONG);
			}
		});
	}

	/**
	 * Arguments stay empty, because the book is taken from GuestBookManager rather than from the
	 * bundle.
	 */
	public static GuestBookDetailFragment newInstance() {
		GuestBookDetailFragment fragment = new GuestBookDetailFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The host must be a GuestBookActivity, which a plain cast checks, and a DetailListener;
	 * otherwise a ClassCastException is thrown.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (GuestBookActivity) activity;
		app = (ApplicationController) this.activity.getApplicationContext();
		resources = app.getResources();

		try {
			listener = (DetailListener) activity;
		} catch (ClassCastException e) {
			LogHelper.logInfo(TAG, "ClassCastException", e);
			throw new ClassCastException(activity.toString()
			                             + " must implement OnFragmentInteractionListener");
		}
	}

	/**
	 * Each call adds another divider decoration and a new PageEditAdapter over book's page list,
	 * with this fragment as the row edit listener.
	 */
	private void setupAdapter() {
		LinearLayoutManager lm = new LinearLayoutManager(app);
		recyclerView.setLayoutManager(lm);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.addItemDecoration(new DividerItemDecoration2(app, 1));
		pageAdapter = new PageEditAdapter(app, book.getPages(), this);
		recyclerView.setAdapter(pageAdapter);
		setupListeners();
	}

	/**
	 * Row taps go to the host as onPageSelected; long taps do nothing.
	 */
	private void setupListeners() {
		pageAdapter.setItemClickListener(new ItemClickListener() {
			@Override
			public void onItemClick(View view, int position, Object entry) {
				listener.onPageSelected((Page) entry);
			}

			@Override
			public void onItemLongClick(View view, int position, Object entry) {
			}
		});
		recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
	}

	private void setupOptions() {
	}

	/**
	 * Inflates the detail action bar into the activity toolbar, shows only the more button, and
	 * routes the back and more buttons to onClick.
	 */
	private void setupToolbar(LayoutInflater inflater) {
		View actionBarView = inflater.inflate(com.jalrolix.mocha35.R.layout.ab_detail, null);
		activity.setCustomViewToolBar(actionBarView);

		View toolbar = activity.getToolBar();
		titleView = toolbar.findViewById(com.jalrolix.mocha35.R.id.ab_title);
		View backButton = toolbar.findViewById(com.jalrolix.mocha35.R.id.ab_back_btn);
		ImageView searchButton = toolbar.findViewById(com.jalrolix.mocha35.R.id.ab_search_btn);
		TextView agreeText = toolbar.findViewById(com.jalrolix.mocha35.R.id.ab_agree_text);
		moreButton = toolbar.findViewById(com.jalrolix.mocha35.R.id.ab_more_btn);

		searchButton.setVisibility(View.GONE);
		agreeText.setVisibility(View.GONE);
		moreButton.setVisibility(View.VISIBLE);

		moreButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Confirmation dialog. OK returns book and action 137 to onViewClick, which calls deleteBook.
	 */
	private void confirmDeleteBook(Memory book) {
		String title = resources.getString(com.jalrolix.mocha35.R.string.guest_book_title_delete);
		String labelOk = resources.getString(com.jalrolix.mocha35.R.string.ok);
		String labelCancel = resources.getString(com.jalrolix.mocha35.R.string.cancel);
		String description = resources.getString(com.jalrolix.mocha35.R.string.guest_book_confirm_delete_book);
		PopupManager.getInstance().showAlertDialog(
				activity, title, description, labelOk, labelCancel, this, book, 137);
	}

	/**
	 * A page is deletable only while the book has more than one page; deleting the last page is
	 * refused with a toast. OK returns the page with action 136.
	 */
	private void confirmDeletePage(Page page) {
		if (book.getPages() != null && book.getPages().size() > 1) {
			String title = resources.getString(com.jalrolix.mocha35.R.string.guest_book_title_delete);
			String labelOk = resources.getString(com.jalrolix.mocha35.R.string.ok);
			String labelCancel = resources.getString(com.jalrolix.mocha35.R.string.cancel);
			String description = resources.getString(com.jalrolix.mocha35.R.string.guest_book_confirm_delete_page);
			PopupManager.getInstance().showAlertDialog(
					activity, title, description, labelOk, labelCancel, this, page, 136);
		} else {
			activity.showToastOnUi(com.jalrolix.mocha35.R.string.guest_book_alert_delete_last_page);
		}
	}

	/**
	 * The popup menu items come from buildMenuItems, and a chosen item comes back to onViewClick.
	 */
	private void showMenu() {
		PopupManager.getInstance().showListPopup(moreButton, this, buildMenuItems());
	}

	/**
	 * Edit viewholder's listeners *
	 */

	@Override
	public void onDeleteClick(Page page) {
		confirmDeletePage(page);
	}

	@Override
	public void onEditClick(Page page) {
		listener.onPageSelected(page);
	}

	/**
	 * Request code 37 is matched in onActivityResult; pendingPage remembers which page gets the
	 * picked number.
	 */
	@Override
	public void onAssignClick(Page page) {
		String idGuestBook = page.getIdMemory();
		int idPage = page.getPageNumber();
		this.pendingPage = page;
		Intent intent = new Intent(activity, ChooseContactActivity.class);
		intent.putExtra("action_type", 37);
		intent.putExtra("guest_book_id", idGuestBook);
		intent.putExtra("guest_book_page_id", idPage);
		startActivityForResult(intent, 37);
	}

	@Override
	public void onShareClick(Page page) {
	}

	/**
	 * Picks a screen for the assigned number: the user's own profile when it is their username, a
	 * saved contact's detail, stranger details when push data knows the number, or else a detail
	 * screen keyed by the bare number.
	 */
	@Override
	public void onChangeAssignedClick(Page page) {
		String numberAssigned = page.getAssigned();
		UserSession userSession = app.getAccountManager();
		if (numberAssigned != null && numberAssigned.equals(userSession.getUsername())) {
			ActivityNavigator.openProfile(activity);
		} else {
			Intent intent = new Intent(activity, ContactDetailActivity.class);
			Bundle bundle = new Bundle();
			Contact contact = app.getContactManager().getContactByNumber(numberAssigned);
			if (contact != null && contact.getNumberId() != null) {
				bundle.putInt("CONTACT_DETAIL_TYPE", 1);
				bundle.putString("number_id", contact.getNumberId());
			} else {
				StrangerChatInfo info = app.getPushManager().getStranger(numberAssigned);
				if (info != null) {
					bundle.putInt("CONTACT_DETAIL_TYPE", 3);
					bundle.putString("name", info.getPhone());
					bundle.putString("STRANGER_PHONE_NUMBER", info.getAvatar());
					bundle.putString("lc_avatar", info.getToken());
				} else {
					bundle.putInt("CONTACT_DETAIL_TYPE", 1);
					bundle.putString("number", numberAssigned);
				}
			}
			intent.putExtras(bundle);
			activity.startIntent(intent, true);
		}
	}

	/**
	 * Opens the help page through DomainConfig's default link handling.
	 */
	@Override
	public void onGuideClick() {
		DomainConfig.getInstance(app);
		DomainConfig.openLinkDefault(app, activity, "http://app-help.example/hdlb.html");
	}

	/**
	 * Dialog listeners *
	 */

	@Override
	public void onViewClick(View view, Object model, int action) {
		// action ids of the confirm dialogs and the menu items
		switch (action) {
			// Dialog actions carry the book or page that was given to showAlertDialog as model;
			// the menu actions ignore model.
			case 137:
				deleteBook((Memory) model);
				break;
			case 136:
				deletePage((Page) model);
				break;
			case 608:
				addPage();
				break;
			case 6011:
				listener.onRequestRefresh();
				break;
			case 609:
				listener.onInfo();
				break;
			case 6010:
				savePhotos();
				break;
			// 612 and 613 both go to updateSetting, with 1 and 5, and only 1 sets the lock.
			case 612:
				updateSetting(1);
				break;
			case 613:
				updateSetting(5);
				break;
			case 614:
				syncBook();
				break;
			case 615:
				confirmDeleteBook(book);
				break;
		}
	}

	/**
	 * Each item's last argument is the action id that onViewClick switches on. Info is added last
	 * even though it is built before delete.
	 */
	public ArrayList<TextPayload> buildMenuItems() {
		ArrayList<TextPayload> items = new ArrayList<>();
		TextPayload itemCreate = new TextPayload(
				resources.getString(com.jalrolix.mocha35.R.string.guest_book_menu_create), -1, null, 608);
		TextPayload itemPreview = new TextPayload(
				resources.getString(com.jalrolix.mocha35.R.string.guest_book_menu_preview), -1, null, 6011);
		TextPayload itemExport = new TextPayload(
				resources.getString(com.jalrolix.mocha35.R.string.guest_book_menu_export), -1, null, 6010);
		TextPayload itemInfo = new TextPayload(
				resources.getString(com.jalrolix.mocha35.R.string.guest_book_menu_info), -1, null, 609);
		TextPayload itemDelete = new TextPayload(
				resources.getString(com.jalrolix.mocha35.R.string.guest_book_menu_delete), -1, null, 615);
		items.add(itemCreate);
		items.add(itemPreview);
		items.add(itemExport);
		items.add(itemDelete);
		items.add(itemInfo);

		return items;
	}

	/**
	 * The activity's result flags are cleared for every request code before the switch.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		activity.setActivityForResult(false);
		activity.setKeepActivityForResult(false);
		LogHelper.logDebug(TAG, "onActivityResult: " + requestCode + " -- " + resultCode);
		switch (requestCode) {
			case 37:
				// A picker closed without a result gives null data and leaves the page unchanged.
				// Assignment here only changes the local page and redraws the rows.
				if (data != null) {
					String number = data.getStringExtra("contact_number");
					if (pendingPage != null) {
						pendingPage.setAssigned(number);
						if (pageAdapter != null) {
							pageAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
		}
	}

	/**
	 * Order matters: setupToolbar supplies titleView and setupRecyclerView supplies recyclerView,
	 * and readBookFromArgs uses both.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(com.jalrolix.mocha35.R.layout.fragment_recycle_view, container, false);
		setupToolbar(inflater);
		setupRecyclerView(rootView, container, inflater);
		readBookFromArgs(savedInstanceState);
		setupOptions();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		if (savePhotosTask != null) {
			savePhotosTask.cancel(true);
			savePhotosTask = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared so no callback reaches a detached host; addPage checks for null before using it.
		listener = null;
	}

	@Override
	public void onResume() {
		// The manager's enabled flag works as a one-shot signal that the editor saved a page. It
		// is cleared first so the saved page is applied only once.
		if (bookManager.isEnabled()) {
			bookManager.setEnabled(false);
			// the page the editor saved (a copy) takes the place of the page it was made from
			Page saved = bookManager.getCurrentGuestBook();
			// The saved page replaces the entry at its own index only when it belongs to this
			// book. Example: a saved page with index 2 goes into slot 2.
			if (TextUtils.equals(saved.getIdMemory(), book.getIdMemory())) {
				book.getPages().set(saved.getIndex(), saved);
			}
			refreshList();
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Only the id is saved; the book itself is read from GuestBookManager again in
		// onCreateView.
		outState.putString("book_id", bookId);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.jalrolix.mocha35.R.id.ab_back_btn:
				activity.onBackPressed();
				break;
			case com.jalrolix.mocha35.R.id.ab_more_btn:
				showMenu();
				break;
		}
	}

	@Override
	public void onStop() {
		// Closes any open more-menu popup when the screen stops.
		PopupManager.getInstance().dismissListPopup();
		super.onStop();
	}

	/**
	 * Implemented by the host activity: refresh, info and opening a page editor.
	 */
	public interface DetailListener {
		void onRequestRefresh();

		void onInfo();

		void onPageSelected(Page page);
	}

	/**
	 * onPreExecute shows progress on the main thread. doInBackground downloads, in list order,
	 * each page's preview that is not empty and saves it as a JPEG. onPostExecute dismisses the
	 * progress.
	 */
	private class SavePhotosTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			for (Page page : book.getPages()) {
				if (!TextUtils.isEmpty(page.getPreview())) {
					// The preview holds a path, which DomainConfig turns into a full file URL
					// before the blocking load.
					String url = DomainConfig.getInstance(app).getFileUrlWithPath(page.getPreview());
					Bitmap bitmap = ImageLoader.getInstance(app).loadBitmapSync(url);
					if (bitmap != null) {
						// The file name is built from the current time in milliseconds. The bitmap
						// is recycled after saving, so it must not be used again.
						String filePath = "memory_" + System.currentTimeMillis()  + ".jpg";
						ImageCache.saveSticker(activity, filePath, bitmap, app);
						bitmap.recycle();
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			activity.dismissProgress();
		}

		@Override
		protected void onPreExecute() {
			activity.showProgress(null, com.jalrolix.mocha35.R.string.waiting);
			super.onPreExecute();
		}
	}
}
