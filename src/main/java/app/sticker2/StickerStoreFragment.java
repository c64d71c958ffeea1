/*
 * Lists sticker collections in one of two modes taken from the fragment_type argument: 1 shows the
 * user's downloaded collections, any other value the store's updatable ones. onCreateView loads
 * that list from StickerManager and builds a StickerCollectionAdapter at once, or for an empty
 * store asks the server and builds it in showLoadedCollections. Tapping a row opens that
 * collection's detail screen. Downloads run through StickerDownloadTask and deletes through a
 * confirmation answered in onViewClick with code 150, and both successful paths reload collections
 * and hand them to the adapter. The handler field is non-null only between onResume and onPause
 * and gates the download callbacks' UI work.
 */
package app.sticker2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import adapter.StickerCollectionAdapter;

import app.callbacks.ViewItemListener;
import app.helper.PopupManager;
import app.message.StickerManager;
import app.util3.LogHelper;

import com.jalrolix.mocha.activity.StickerActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.StickerCollection;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

import sticker.download.StickerDownloadTask;

public class StickerStoreFragment extends Fragment implements ViewItemListener, StickerDownloadTask.StickerDownloadListener {

    private static final String TAG = "StickerStoreFragment";

    /**
     * reference
     */
    private ApplicationController application;
    private StickerManager stickerManager;

    /**
     * ui
     */
    private LinearLayout retryLayout;
    private TextView messageText;
    private Button retryButton;
    private Toolbar toolbar;
    /**
     * At most one task is kept; downloadCollection cancels the old one before starting another,
     * and cancelling or dismissing the dialog cancels it too.
     */
    private StickerDownloadTask downloadTask;
    private ProgressDialog progressDialog;
    private boolean cancelled = false;
    private ListView listView;
    private ImageView moreButton;
    /**
     * Kept in step with the adapter's list so a row position indexes both; refreshes replace it
     * from StickerManager and then call setCollections.
     */
    private List<StickerCollection> collections;
    /**
     * Ids of collections StickerManager reports as new, handed to the adapter alongside the list.
     */
    private ArrayList<Integer> collectionIds;
    private ProgressLoading loadingView;
    private StickerCollectionAdapter adapter;
    private StickerActivity activity;
    private TextView titleText;
    // 1: user's stickers, 0: sticker store
    private int fragmentType = -1;
    private Handler handler;
    /**
     * Set to this in onResume and given to the delete dialog, so it is null until the first
     * resume.
     */
    private ViewItemListener listener;
    private Boolean pendingResult;
    /**
     * Kept with pendingResult because onDownloadFinished acts on the collection passed in, not on
     * a field, so the replay needs both.
     */
    private StickerCollection pendingCollection;

    /**
     * Runs from onCreateView after onAttach and onCreate, so activity and fragmentType are set;
     * any type other than 1 gets the store title. The empty list made here is replaced in
     * onCreateView.
     */
    private void initViews(View view) {
        loadingView = (ProgressLoading) view.findViewById(R.id.sticker_loading_progressbar);
        loadingView.setVisibility(View.GONE);
        listView = (ListView) view.findViewById(R.id.all_sticker_store);
        listView.setVisibility(View.GONE);
        collections = new ArrayList<>();
        retryLayout = (LinearLayout) view.findViewById(R.id.layout_retry);
        messageText = (TextView) view.findViewById(R.id.text_message);
        messageText.setVisibility(View.GONE);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setVisibility(View.GONE);
        toolbar = activity.getToolBar();
        moreButton = (ImageView) toolbar.findViewById(R.id.ab_more_btn);
        titleText = (TextView) toolbar.findViewById(R.id.ab_title);
        titleText.setText((fragmentType == 1) ? activity.getResources().getString(R.string.title_user_sticker) : activity.getResources().getString(R.string.sticker_store));
    }

    public static StickerStoreFragment newInstance(int type) {
        StickerStoreFragment fragment = new StickerStoreFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fragment_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reloads collections for the current mode and shows the empty message when there are none;
     * callers must then pass collections to the adapter themselves.
     */
    private void updateEmptyView() {
        if (fragmentType == 1) {
            collections = stickerManager.getDownloadedCollections();
        } else {
            collections = stickerManager.getUpdatableCollections();
        }
        if (collections.isEmpty()) {
            messageText.setText(activity.getResources().getString(R.string.list_empty));
            messageText.setVisibility(View.VISIBLE);
        } else messageText.setVisibility(View.GONE);
    }

    private void setupListeners() {
        // The row's server id is looked up again in StickerManager, written back through
        // addCollection, and passed to the activity to open its detail screen.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LogHelper.logVerbose(TAG, " mList.setOnItemClickListener");
                view.setSelected(true);
                StickerCollection modelCollection = stickerManager.findCollectionByServerId((collections.get(position).getServerId()));
                stickerManager.addCollection(modelCollection);
                activity.showStickerDetail((collections.get(position).getServerId()), false, true);
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * Cancels any running task first so only one download reports here; the new task reports back
     * through this fragment's listener methods.
     */
    public void downloadCollection(StickerCollection collection, boolean isUpdate) {
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        downloadTask = new StickerDownloadTask(application, collection, isUpdate, this);
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Progress runs 0 to 100; back closes the dialog but an outside touch does not. Both the
     * cancel button and any dismissal, including the dismiss calls in onDownloadFinished, cancel
     * the task and set cancelled.
     */
    public void showProgressDialog(String collectionName) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle(activity.getString(R.string.loading));
        progressDialog.setMessage(collectionName);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        Drawable progressDrawable = ContextCompat.getDrawable(activity, R.drawable.bg_voice_send_progress_bar);
        progressDialog.setProgressDrawable(progressDrawable);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // dismiss also leads to the dismiss listener below, so both listeners' cancel
                // steps run and leave the task null.
                progressDialog.dismiss();
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                cancelled = true;
            }
        });
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (downloadTask != null) {
                    downloadTask.cancel(true);
                    downloadTask = null;
                }
                cancelled = true;
            }
        });
        cancelled = false;
        progressDialog.show();
    }

    /**
     * Passes listener, which onResume sets to this fragment, and the collection as the item that
     * onViewClick receives back.
     */
    public void confirmDelete(StickerCollection collection) {
        String message = String.format(activity.getString(R.string.confirm_delete_sticker_collection), collection.getCollectionName());
        // 150 identifies the delete-collection confirmation in onViewClick
        PopupManager.getInstance().showAlertDialog(activity, "",
                message,
                activity.getString(R.string.ok),
                activity.getString(R.string.cancel),
                listener, collection, 150);
    }

    /**
     * The dialog title uses the collection the task reports.
     */
    @Override
    public void onDownloadStarted(StickerCollection collection) {
        showProgressDialog(collection.getCollectionName());
    }

    /**
     * result is unboxed by the if below, so it must not be null. On success the list is reloaded
     * and rebound, which needs adapter to exist; a failure only marks the collection not
     * downloaded and shows a message.
     */
    @Override
    public void onDownloadFinished(Boolean result, StickerCollection collection) {
        // handler is null while paused, so results arriving then are kept and applied on resume.
        if (handler != null) {
            if (result) {
                progressDialog.dismiss();
                collection.setDownloaded(true);
                activity.showToastOnUiThread(activity.getString(R.string.sticker_download_done), Toast.LENGTH_LONG);
                updateEmptyView();
                adapter.setCollections(collections);
                adapter.notifyDataSetChanged();
            } else {
                progressDialog.dismiss();
                collection.setDownloaded(false);
                // With external storage not mounted, the storage message replaces the generic
                // failure one.
                if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                    activity.showToastOnUiThread(activity.getString(R.string.prepare_photo_fail), Toast.LENGTH_LONG);
                } else {
                    activity.showToastOnUiThread(activity.getString(R.string.sticker_download_fail), Toast.LENGTH_LONG);
                }
            }

        } else {
            pendingResult = result;
            pendingCollection = collection;
        }
    }

    /**
     * A negative value makes the bar indeterminate; values are ignored while paused, and the
     * dialog must already exist from onDownloadStarted.
     */
    @Override
    public void onDownloadProgress(int progress) {
        LogHelper.logDebug(TAG, "onPregressUpdate: " + progress);
        if (handler != null) {
            if (progress < 0) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setIndeterminate(false);
                progressDialog.setProgress(progress);
            }
        }
    }

    /**
     * Only code 150, the delete confirmation, is handled: the item is the collection given to
     * confirmDelete, which is reset before the new ids and the list are reloaded and pushed to the
     * adapter.
     */
    @Override
    public void onViewClick(View viewClicked, Object item, int position) {
        if (position == 150) {
            StickerCollection stickerCollection = (StickerCollection) item;
            stickerManager.resetCollection(stickerCollection);
            collectionIds = stickerManager.getNewCollectionIds();
            updateEmptyView();
            adapter.setCollections(collections);
            adapter.setServerIds(collectionIds);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * References are set before super so onCreateView can use stickerManager and activity.
     */
    @Override
    public void onAttach(Activity activity) {
        this.activity = (StickerActivity) activity;
        application = (ApplicationController) this.activity.getApplication();
        stickerManager = application.getLocalStore();
        super.onAttach(activity);
    }

    /**
     * A missing fragment_type key gives 0, the store, while no arguments at all leave the -1
     * default, which the code treats as store except in the empty-list and resume checks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fragmentType = getArguments().getInt("fragment_type", 0);
            LogHelper.logVerbose(TAG, "onCreate" + fragmentType);
        }
    }

    /**
     * Views and listeners are set up before data is loaded, and the more button shows whenever the
     * type is not 1.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogHelper.logVerbose(TAG, "oncreateView" + fragmentType);
        View layoutView = inflater.inflate(R.layout.fragment_sticker_store, container, false);
        initViews(layoutView);
        setupListeners();
        collectionIds = stickerManager.getNewCollectionIds();
        collections = null;
        if (fragmentType == 1) {
            collections = stickerManager.getDownloadedCollections();
            moreButton.setVisibility(View.GONE);
        } else {
            collections = stickerManager.getUpdatableCollections();
            moreButton.setVisibility(View.VISIBLE);
        }
        // An empty store triggers a server fetch while the list stays hidden, and shows the list
        // when the answer comes; an empty user list shows the empty message and creates no adapter.
        if (collections == null || collections.isEmpty()) {
            // Only type 0 fetches, and the fetch answer calls showLoadedCollections.
            if (fragmentType == 0) {
                stickerManager.fetchStickersFromServer(true, this::showLoadedCollections);
            } else {
                final String message = activity.getResources().getString(R.string.list_empty);
                messageText.setText(message);
                messageText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE keeps the spinner's space in the layout, unlike GONE.
            loadingView.setVisibility(View.INVISIBLE);
            adapter = new StickerCollectionAdapter(activity, collections, this, collectionIds);
            listView.setAdapter(adapter);
            listView.setVisibility(View.VISIBLE);
        }
        return layoutView;
    }

    /** The store's list from the server's answer, which the empty store asked for. */
    private void showLoadedCollections() {
        // isAdded guards against an answer arriving after the fragment has left its activity.
        // updateEmptyView reloads the store list, so if it is still empty the adapter gets an
        // empty list and the empty message shows.
        if (!isAdded()) return;
        collectionIds = stickerManager.getNewCollectionIds();
        updateEmptyView();
        adapter = new StickerCollectionAdapter(activity, collections, this, collectionIds);
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * handler is cleared after super, so callbacks arriving from here on are held.
     */
    @Override
    public void onPause() {
        super.onPause();
        handler = null;
    }


    /**
     * handler is set before the replay because onDownloadFinished only applies results when it is
     * non-null; both pending fields are cleared first so the result is applied once. The more
     * button shows only for type 0 here, while onCreateView shows it for any type but 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler = new Handler();
        listener = this;
        if (pendingResult != null) {
            Boolean result = pendingResult;
            StickerCollection collection = pendingCollection;
            pendingResult = null;
            pendingCollection = null;
            onDownloadFinished(result, collection);
        }
        if (fragmentType == 0) {
            moreButton.setVisibility(View.VISIBLE);
        } else moreButton.setVisibility(View.GONE);
    }


    /**
     * Saves nothing of its own; fragmentType comes back from the arguments that the recreated
     * fragment keeps.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
