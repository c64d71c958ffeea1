/*
 * Lists the documents of one group so the user can pick one to send. onCreateView reads the group
 * id, sets up the toolbar and list, then loadDocuments either starts a signed GET through
 * requestDocuments or reuses a list kept from an earlier view. The response is parsed into
 * NameDescription items and handed to documentCallback, which stores them in documents and renders
 * them with showDocuments. Tapping a document's action opens a confirmation dialog whose result
 * comes back through onViewClick, which forwards the chosen item to the host's
 * DocumentSelectListener.
 */
package app.chat2;

import app.message.UserSession;

import app.base.EmptyStateFragment;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import app.util3.LogHelper;

import app.adapter.DocumentAdapter;

import app.callbacks.ViewItemListener;

import app.chat.threads.DocumentHolder;

import app.chat.room.SecurityUtils;

import app.helper.AppConstants;
import app.helper.DomainConfig;
import app.helper.NetworkUtils;
import app.helper.PopupManager;
import app.helper.RequestQueueManager;
import app.helper.TimeUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrolix.mocha.activity.ChooseDocumentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha.restful.TextRequest;
import com.jalrolix.mocha.ui.EllipsisTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import listener.ItemClickListener;

public class ChooseDocumentFragment extends EmptyStateFragment implements EmptyStateFragment.EmptyRetryListener, View.OnClickListener, DocumentHolder.DocumentActionListener, ViewItemListener {

    private static final String TAG = "ChooseDocumentFragment";

    private ApplicationController app;
    private Resources resources;
    private ChooseDocumentActivity activity;
    private RecyclerView recyclerView;
    private EllipsisTextView titleView;
    private String groupId;
    private DocumentAdapter adapter;
    /**
     * Null means no successful load has happened in this fragment instance yet; an empty list
     * means the server answered with no items, and loadDocuments tells these two cases apart.
     */
    private ArrayList<NameDescription> documents = null;
    private DocumentSelectListener selectListener;

    public ChooseDocumentFragment() {
    }

    private void initRecyclerView(View parent, ViewGroup container, LayoutInflater inflater) {
        recyclerView = parent.findViewById(com.jalrolix.mocha35.R.id.recycler_view);
        attachEmptyView(inflater, recyclerView, this);
        hideEmptyView();
    }

    /**
     * Saved state wins over the arguments, so a recreated fragment keeps the id it wrote in
     * onSaveInstanceState; if neither is present, groupId stays null.
     */
    private void readGroupId(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            groupId = savedInstanceState.getString("group_id");
        } else if (getArguments() != null) {
            groupId = getArguments().getString("group_id");
        }
    }

    /**
     * The list lives as long as the fragment instance, so when only the view is rebuilt the cached
     * documents are shown again without a new request.
     */
    private void loadDocuments() {
        if (documents == null) {
            showLoading();
            requestDocuments(groupId, documentCallback);
        } else {
            if (documents.isEmpty()) {
                hideEmptyView();
                showEmptyMessage(resources.getString(R.string.document_emtpy));
            } else {
                hideEmptyView();
                showDocuments();
            }
        }
    }

    /**
     * The "group_id" key must match the one read in readGroupId and written in
     * onSaveInstanceState.
     */
    public static ChooseDocumentFragment newInstance(String groupId) {
        ChooseDocumentFragment fragment = new ChooseDocumentFragment();
        Bundle args = new Bundle();
        args.putString("group_id", groupId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Every outcome goes through callback: onError(-2) at once when no network is available,
     * onError(-1) on a transport failure or a parse exception, onError with the server's code when
     * it is not 200, and onDocumentsLoaded otherwise.
     */
    private void requestDocuments(String groupId, DocumentCallback callback) {
        UserSession account = app.getAccountManager();
        if (!NetworkUtils.isNetworkAvailable(app)) {
            callback.onError(-2);
            return;
        }

        String encryptedGroupId = SecurityUtils.encode(account.getUserId());

        long timeStamp = TimeUtils.getCurrentTime();

        String enId = account.getUserId();
        String secret = account.getToken();

        // The signed text joins user id, group id, token and timestamp in this order; for user
        // "u1", group "g7", token "t" and time 1000 it is "u1g7t1000".
        String raw2Sign = enId + groupId + secret + timeStamp;
        String signature = SecurityUtils.sign(app, raw2Sign, account.getToken());

        // The domain's format string receives four values in fixed order: the encoded user id, the
        // encoded group id, the raw timestamp and the encoded signature.
        final String url = String.format(DomainConfig.getInstance(app).getDomainUrl(AppConstants.UrlKey.GET_GROUP_DOCUMENT), encryptedGroupId, SecurityUtils.encode(groupId), timeStamp, SecurityUtils.encode(signature));
        TextRequest textRequest = new TextRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "requestData response: " + response);
                try {
                    JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                    // A body without "code" is treated as code -1 and so reported as an error.
                    int code = jsonObject.has("code") ? jsonObject.get("code").getAsInt() : -1;
                    if (code == 200) {
                        ArrayList<NameDescription> nameDescriptions = new ArrayList<>();
                        // A 200 reply without "objects_info" still counts as success, with an
                        // empty list.
                        if (jsonObject.has("objects_info")) {
                            JsonArray array = jsonObject.getAsJsonArray("objects_info");
                            if (array != null) {
                                int size = array.size();
                                Gson gson = new Gson();
                                for (int i = 0; i < size; i++) {
                                    nameDescriptions.add(gson.fromJson(array.get(i), NameDescription.class));
                                }
                            }

                        }
                        callback.onDocumentsLoaded(nameDescriptions);
                    } else {
                        callback.onError(code);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(TAG, "Exception:", e);
                    callback.onError(-1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logInfo(TAG, "onErrorResponse" + error.toString());
                callback.onError(-1);
            }
        });

        // The tag is what lets onDestroyView cancel this request.
        RequestQueueManager.getInstance(app).addRequest(textRequest, "TAG_GET_DOCUMENT", false);
    }

    private void showDocuments() {
        // A rebuilt view has a fresh RecyclerView with no adapter, so a new adapter and layout
        // manager are attached; otherwise the existing adapter just takes the new list and
        // redraws.
        if (adapter == null || recyclerView.getAdapter() == null) {
            adapter = new DocumentAdapter(app, documents, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(app));
            recyclerView.setAdapter(adapter);
            setupAdapterListeners();
        } else {
            adapter.setItems(documents);
            adapter.notifyDataSetChanged();
        }
    }

    private void setupAdapterListeners() {
        adapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, Object item) {

            }

            @Override
            public void onItemLongClick(View v, int pos, Object item) {
                LogHelper.logDebug(TAG, "onLongClick: " + pos);
            }
        });
        recyclerView.addOnScrollListener(app.createRecyclerScroll(null));
    }

    private void setupToolbar(LayoutInflater inflater) {
        // The custom toolbar view is installed before getToolBar is queried, and the title and
        // back button are then looked up inside it.
        activity.setCustomViewToolBar(inflater.inflate(R.layout.ab_detail_no_action, null));
        View toolBar = activity.getToolBar();
        titleView = ((EllipsisTextView) toolBar.findViewById(R.id.ab_title));
        titleView.setText(resources.getString(R.string.title_document_group));
        ((ImageView) toolBar.findViewById(R.id.ab_back_btn)).setOnClickListener(this);
    }

    private void confirmSend(NameDescription name) {
        String yesString = resources.getString(R.string.ok);
        String noString = resources.getString(R.string.cancel);
        String message = String.format(resources.getString(R.string.document_confirm_send), name.getName());
        // The 141 passed here comes back as the action in onViewClick, and name comes back as the
        // entry, so both ends must use the same value.
        PopupManager.getInstance().showAlertDialog(activity, null, message, yesString, noString, this, name, 141);
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onDocumentAction(NameDescription name) {
        confirmSend(name);
    }

    /**
     * Only the confirmation dialog's 141 action is handled; any other action is ignored.
     */
    @Override
    public void onViewClick(View view, Object entry, int action) {
        switch (action) {
            case 141:
                selectListener.onDocumentSelected((NameDescription) entry);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        LogHelper.logDebug(TAG, "onAttach");
        super.onAttach(activity);
        this.activity = (ChooseDocumentActivity) activity;
        app = (ApplicationController) activity.getApplicationContext();
        resources = app.getResources();

        try {
            selectListener = (DocumentSelectListener) activity;
        } catch (ClassCastException e) {
            LogHelper.logInfo(TAG, "ClassCastException", e);
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ab_back_btn) {
            activity.onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogHelper.logDebug(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_recycle_view, container, false);
        readGroupId(savedInstanceState);
        setupToolbar(inflater);
        initRecyclerView(view, container, inflater);

        loadDocuments();
        return view;
    }

    @Override
    public void onDestroyView() {
        LogHelper.logDebug(TAG, "onDestroyView");
        // Uses the same tag as requestDocuments, so a request still in flight is cancelled when
        // the view goes away.
        RequestQueueManager.getInstance(app).cancelRequest("TAG_GET_DOCUMENT");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        LogHelper.logDebug(TAG, "onDetach");
        super.onDetach();
        selectListener = null;
    }

    @Override
    public void onResume() {
        LogHelper.logDebug(TAG, "onResume");
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("group_id", groupId);
        super.onSaveInstanceState(savedInstanceState);
    }

    public interface DocumentSelectListener {
        void onDocumentSelected(NameDescription document);
    }

    /**
     * Created with the fragment instance, so it already exists when onCreateView first calls
     * loadDocuments.
     */
    private final ChooseDocumentFragment.DocumentCallback documentCallback = new ChooseDocumentFragment.DocumentCallback() {
        @Override
        public void onError(int errorCode) {
            // Every error code, including -2 for no network, ends in the same toast; documents
            // stays null, so the next view creation requests again.
            hideEmptyView();
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }

        @Override
        public void onDocumentsLoaded(ArrayList<NameDescription> documents) {
            hideEmptyView();
            // Storing the list first means showDocuments and later view rebuilds see it; an empty
            // list is passed to showDocuments here as well.
            ChooseDocumentFragment.this.documents = documents;
            showDocuments();
        }
    };

    /**
     * requestDocuments reports its outcome through one of these two methods; in this class only
     * documentCallback implements them.
     */
    public interface DocumentCallback {
        void onError(int errorCode);

        void onDocumentsLoaded(ArrayList<NameDescription> documents);
    }
}
