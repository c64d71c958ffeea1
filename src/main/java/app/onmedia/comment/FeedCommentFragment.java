/*
 * Shows the replies under one comment, or a list of sub-comments, in a paged list. It lets a
 * signed-in user post replies, like replies and tag contacts, then reports local changes back to
 * the hosting activity. The two factory methods pick the mode: newInstance puts the parent
 * comment, taken from the activity, at index 0 of comments, while newInstanceForSubComments leaves
 * the list empty and requests against its own URLs. onAttach wires the services, onCreate reads
 * the arguments, and onCreateView builds the views, requests the first page and installs the
 * listeners; scrolling down then pages further by the last item's row id. A sent reply appears at
 * once under a hashed local id and waits in pendingComments until the server echoes that id with a
 * real row id, and onDetach hands the result to the activity.
 */
package app.onmedia.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.FeedActionListener;
import app.feed.CommentAdapter;
import app.helper.ActivityNavigator;
import app.helper.KeyboardUtils;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;
import app.helper.OnMediaClickHandler;
import app.message.ContactBusiness;
import app.message.FeedManager;
import app.util3.LogHelper;

import adapter.TagCompletionAdapter;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.tokenautocomplete.TagEvents;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha35.R;

import listener.ItemClickListener;

import adapter.HeaderFooterAdapter;

import adapter.ExtraViewAdapter;

import app.security.PinHasher;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedCommentFragment extends Fragment
        implements TagMocha.OnClickTag, FeedActionListener, ItemClickListener {
    /**
     * Tag passed to every LogHelper call in this class.
     */
    public String logTag = FeedCommentFragment.class.getSimpleName();
    private RecyclerView commentList;
    private FeedAction feedAction;
    private CommentAdapter commentAdapter;
    /**
     * True while a page request is in flight; the scroll listener starts no second request until a
     * response or error clears it.
     */
    private boolean isLoadingComments;
    /**
     * Scratch values written and read only by the scroll listener on each downward scroll.
     */
    int visibleItemCount, totalItemCount, firstVisiblePosition;
    /**
     * Backing list shared with commentAdapter, so every change here is followed by a notify call;
     * in the main mode index 0 holds the parent comment.
     */
    private final ArrayList<FeedAction> comments = new ArrayList<>();
    private TagCompletionAdapter suggestionAdapter;
    private ApplicationController appController;
    private TagsCompletionView inputText;
    private ContactBusiness contactManager;
    /**
     * Read from the need_show_keyboard argument; stays false in sub-comment mode because that
     * factory never sets the key.
     */
    private boolean showKeyboardOnStart;
    private Resources resources;
    private Handler handler;
    private FeedModelOnMedia feedModel;
    private String rowId;
    /**
     * JSON form of the tags of the most recent sent comment, passed along with it to
     * postActionLog.
     */
    private String taggedText;
    private OnMediaActivityNew activity;
    private ImageButton sendButton;
    /**
     * Set when a page comes back empty, after which scrolling stops asking for more.
     */
    private boolean noMoreComments;
    private View footerView;
    private ProgressLoading loadingProgress;
    private TextView viewFeedText;
    private OnMediaApi feedRestClient;
    private FeedManager tagHelper;
    /**
     * Flipped by OnClickUser and set back to true in onResume.
     */
    private boolean clickTagEnabled = true;
    private OnMediaClickHandler profileNavigator;
    /**
     * Set only through newInstanceForSubComments; an empty value selects the main mode in every
     * method that branches on it.
     */
    private String urlSubComment;
    private View loadMoreLayout;
    /**
     * Set once any reply's like state is sent, so onDetach reports to the activity even when no
     * reply was added.
     */
    private boolean likeChanged = false;
    private String dataUrl;
    // locally added comments waiting for their server row id, keyed by local id
    private final HashMap<String, FeedAction> pendingComments = new HashMap<>();

    /**
     * Keyed by the reply's local id so a server response carrying the same id can find it; a
     * second reply with the same id would replace the first entry.
     */
    private void trackPendingComment(FeedAction feed) {
        pendingComments.put(feed.getIdCmtLocal(), feed);
    }

    /**
     * Adds a reply to the list before the server has confirmed it, raises the parent's comment
     * count and records the reply in addedFeed for onDetach.
     */
    private void addReplyComment(String text, ArrayList<TagMocha> tags, String id_cmt_local) {
        String myNumber = appController.getAccountManager().getMsisdn();
        // Both timestamps take the current time, read in two separate calls.
        FeedAction reply = new FeedAction(myNumber, text, System.currentTimeMillis(), System.currentTimeMillis());
        reply.setReplyCmt(true);
        reply.setIdCmtLocal(id_cmt_local);
        // Tags are attached only when at least one was found; otherwise the reply keeps whatever
        // list FeedAction starts with.
        if (!tags.isEmpty()) {
            reply.setListTag(tags);
        }
        // inserted right after the parent comment at index 0, or at the top in sub-comment mode
        comments.add(TextUtils.isEmpty(urlSubComment) ? 1 : 0, reply);
        trackPendingComment(reply);
        // The count lives on the FeedAction object supplied by the activity, and loadComments
        // skips its request when this count is zero.
        feedAction.setNumberCmt(feedAction.getNumberCmt() + 1);
        addedFeed = reply;
        commentAdapter.notifyDataSetChanged();
        // Posted so the scroll runs after the adapter change; offset 0 puts item 0 at the top,
        // which in the main mode is the parent with the new reply just below it.
        commentList.post(new Runnable() {
            @Override
            public void run() {
                ((LinearLayoutManager) commentList.getLayoutManager()).scrollToPositionWithOffset(0, 0);
            }
        });
    }

    /**
     * Finds the views, hides the ones this screen does not use, and sets up the tag input and the
     * adapter chain; it must run before loadComments and setupListeners, which use the fields it
     * sets.
     */
    private void setupViews(View rootView, LayoutInflater inflater, ViewGroup container) {
        loadingProgress = rootView.findViewById(R.id.progress_comment);
        loadingProgress.setVisibility(View.GONE);
        commentList = rootView.findViewById(R.id.list_comment_onmedia);
        commentList.setLayoutManager(new LinearLayoutManager(appController));

        sendButton = rootView.findViewById(R.id.person_chat_detail_send_reeng_text);
        sendButton.setVisibility(View.VISIBLE);
        // The like images and the overflow icon exist in the layout but stay hidden here.
        ImageView batteryBar = rootView.findViewById(R.id.img_like_content);
        ImageView likeToolbar = rootView.findViewById(R.id.img_like_content_ab);
        ImageView overflowImg = rootView.findViewById(R.id.img_over_flow);
        batteryBar.setVisibility(View.GONE);
        likeToolbar.setVisibility(View.GONE);
        overflowImg.setVisibility(View.GONE);

        TextView toolbarTitle = rootView.findViewById(R.id.ab_title);
        toolbarTitle.setText(resources.getString(R.string.title_reply_comment));
        toolbarTitle.setTextColor(ContextCompat.getColor(appController, R.color.text_ab_title));
        toolbarTitle.setTextSize(17);
        toolbarTitle.setTypeface(toolbarTitle.getTypeface(), Typeface.BOLD);
        // Removes any click handling from the title.
        toolbarTitle.setOnClickListener(null);
        ImageView closeButton = rootView.findViewById(R.id.ab_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });


        inputText = rootView.findViewById(R.id.person_chat_detail_input_text);
        inputText.setHint(R.string.onmedia_hint_enter_comment);

        // A null result is swapped for an empty list so the suggestion adapter always receives a
        // list.
        ArrayList<Contact> registeredContacts = appController.getContactManager().getRegisteredPhoneNumbers();
        if (registeredContacts == null) {
            registeredContacts = new ArrayList<>();
        }

        suggestionAdapter = new TagCompletionAdapter(appController, registeredContacts, inputText);
        inputText.setAdapter(suggestionAdapter);

        // Only when opened with need_show_keyboard true, the keyboard is shown and the input
        // focused 100 ms later through handler.
        if (showKeyboardOnStart) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(activity, inputText);
                    inputText.requestFocus();
                }
            }, 100);
        }

        inputText.setThreshold(0);

        suggestionAdapter.setOnItemCountListener(new TagEvents.OnItemCountListener() {
            @Override
            public void onItemCountChanged(int numberLog) {
                LogHelper.logVerbose(logTag, "onChangeItem: " + numberLog);
                // With 5 suggestions the drop-down is capped at max_height_drop_down_tag; with 2
                // or fewer it gets -2, the value of ViewGroup.LayoutParams.WRAP_CONTENT, so short
                // lists size to their content.
                if (numberLog > 2) {
                    int maxDrop = resources.getDimensionPixelOffset(R.dimen.max_height_drop_down_tag);
                    inputText.setDropDownHeight(maxDrop);
                } else {
                    inputText.setDropDownHeight(-2);
                }
            }
        });

        // The footer holds the load-more indicator that loadComments shows and hides; its
        // no-comment view stays hidden.
        footerView = inflater.inflate(R.layout.item_onmedia_loading_footer, container, false);
        loadMoreLayout = footerView.findViewById(R.id.load_more_layout);
        final TextView noComments = footerView.findViewById(R.id.layout_no_comment);
        noComments.setVisibility(View.GONE);
        // The fragment is passed as all three listeners, and the adapter reads the same comments
        // list this class mutates.
        commentAdapter = new CommentAdapter(appController, comments, this, this, this);
        commentAdapter.setShowFooter(true);
        // The RecyclerView gets the HeaderFooterAdapter wrapper, which appends the footer view
        // after commentAdapter's items.
        ExtraViewAdapter headerFooterAdapter = new HeaderFooterAdapter(commentAdapter);
        headerFooterAdapter.addFooterView(footerView);
        commentList.setAdapter(headerFooterAdapter);

        viewFeedText = rootView.findViewById(R.id.view_feed);
        // The string resource is parsed as HTML so its markup shows as styled text.
        viewFeedText.setText(Html.fromHtml(resources.getString(R.string.back_to_original_post)));
    }

    /**
     * Fills the input with a single tag token for the reply's author, then opens the keyboard with
     * the cursor at the end of the text.
     */
    private void mentionUser(final FeedAction feed) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UserInfo info = feed.getUserInfo();
                // A saved contact for the number is used when one exists; otherwise one is built
                // with the UserInfo name in every name field.
                Contact contact = contactManager.getPhoneNumberByNumber(info.getMsisdn());
                if (contact == null) {
                    contact = new Contact();
                    contact.setMsisdn(info.getMsisdn());
                    contact.setName(info.getName());
                    contact.setNickname(info.getName());
                    contact.setDisplayName(info.getName());
                }
                // Clearing first leaves the input holding only this mention, with earlier text and
                // tokens gone.
                inputText.clear();
                inputText.setSelectedObject(contact);
                inputText.addObject(contact);
            }
        });
        // Runs 100 ms later on handler; the cursor goes to the text length, so with 12 characters
        // after the token the selection is 12.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(activity, inputText);
                int selection = inputText.getText().toString().length();
                LogHelper.logVerbose(logTag, "selection: " + selection);
                inputText.setSelection(selection);
                inputText.requestFocus();
            }
        }, 100);
    }

    private void initState(Bundle bundle) {

    }

    /**
     * Requests one page of comments for row_id, with lastID as the paging cursor; an empty lastID
     * means the first page, and each page is appended to the end of comments.
     */
    private void loadComments(String row_id, String lastID) {
        // A parent known to have zero comments skips the request for every page, not only the
        // first, and just hides the loading views.
        if (feedAction != null && feedAction.getNumberCmt() == 0) {
            loadingProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
        } else {
            // Does nothing while no activity is attached.
            if (activity != null) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    isLoadingComments = true;
                    loadMoreLayout.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(lastID)) {
                        loadingProgress.setVisibility(View.GONE);
                    }
                    LogHelper.logVerbose(logTag, "loadComment fragment comment: " + this.toString() + " | " + Integer.toHexString(System.identityHashCode(this)));
                    // The main mode pages against the feed content's URL, the sub-comment mode
                    // against dataUrl.
                    String url = TextUtils.isEmpty(urlSubComment) ? feedModel.getFeedContent().getUrl() : dataUrl;
                    feedRestClient.getListComment(url, row_id, lastID, new Response.Listener<ArrayList<FeedAction>>() {
                        @Override
                        public void onResponse(ArrayList<FeedAction> replies) {
                            isLoadingComments = false;
                            // Only an empty page marks the end; a non-empty page leaves paging
                            // open for the next scroll.
                            noMoreComments = replies.isEmpty();
                            loadMoreLayout.setVisibility(View.GONE);
                            comments.addAll(replies);
                            commentAdapter.notifyDataSetChanged();
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // An error leaves noMoreComments as it was, so a later downward scroll
                            // asks for the same page again.
                            isLoadingComments = false;
                            loadMoreLayout.setVisibility(View.GONE);
                        }
                    });
                } else {
                    activity.showToastOnUi(R.string.no_connectivity_check_again);
                    loadingProgress.setVisibility(View.GONE);
                    loadMoreLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Keys here are read back in onCreate; the boolean goes in through putSerializable as a
     * Boolean, which getBoolean reads back.
     */
    public static FeedCommentFragment newInstance(FeedModelOnMedia model, boolean _needShowKeyboard) {
        FeedCommentFragment f = new FeedCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("feeds_data", model);
        args.putSerializable("need_show_keyboard", _needShowKeyboard);
        f.setArguments(args);
        return f;
    }

    /**
     * Leaves out feeds_data, so onCreate does not insert a parent item; the three strings are read
     * back with getString.
     */
    public static FeedCommentFragment newInstanceForSubComments(String dataUrl, String urlSubComment, String rowId) {
        FeedCommentFragment f = new FeedCommentFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", dataUrl);
        args.putSerializable("url_sub_comment", urlSubComment);
        args.putSerializable("row_id", rowId);
        f.setArguments(args);
        return f;
    }

    /**
     * Asks for the page after the last list item, keyed by the parent's row id in the main mode or
     * by urlSubComment in the sub-comment mode.
     */
    private void loadMore() {
        if (!noMoreComments) {
            LogHelper.logVerbose(logTag, "loaddata onLoadMore " + lastRowId());
            loadComments(TextUtils.isEmpty(urlSubComment) ? feedAction.getBase64RowId() : urlSubComment, lastRowId());
        } else {
            LogHelper.logVerbose(logTag, "loaddata onLoadMore nomorefeed");
            loadMoreLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Gives the last item's base64 row id, or "" for an empty list, which loadComments treats as a
     * first-page request; in the main mode with no replies loaded the last item is the parent
     * itself.
     */
    private String lastRowId() {
        if (comments != null && !comments.isEmpty()) {
            return comments.get(comments.size() - 1).getBase64RowId();
        }
        return "";
    }

    /**
     * Validates the input, builds tags and raw text, rejects on the tagHelper check, clears the
     * input, adds the local reply and then posts it; the network check comes before any state
     * changes.
     */
    private void sendComment() {
        String raw = inputText.getText().toString();
        // Empty or whitespace-only input such as "   " returns silently.
        if (raw.length() == 0 || TextUtils.isEmpty(raw.trim())) {
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }
        LogHelper.logVerbose(logTag, "send text: " + inputText.getText().toString());
        // Tags come from the tokens in the input; their JSON form is kept in taggedText for the
        // request below.
        ArrayList<TagMocha> listTag = FeedManager.buildTags(inputText.getUserInfo());
        taggedText = FeedManager.tagsToJson(listTag);
        // raw is replaced with the tag-aware text converted by MoneyFormatter.toRawText, and this
        // value, not the typed string, is stored and sent.
        raw = MoneyFormatter.toRawText(inputText.getTextTag());
        // When hasCommentFromUser returns true for this text, the current list and the user's own
        // number, comment_onmedia_fail is shown and nothing is sent, with the input left as typed.
        if (tagHelper.hasCommentFromUser(raw, comments, appController.getAccountManager().getMsisdn())) {
            activity.showToastOnUi(R.string.comment_onmedia_fail);
            return;
        }
        inputText.clear();
        LogHelper.logVerbose(logTag, "text after getRaw: " + raw);
        // The local id is the PinHasher hash of the user's number followed by the current
        // milliseconds; the same id goes into the local reply and the request so the response can
        // be matched.
        String id_cmt_local = PinHasher.hash(appController.getAccountManager().getMsisdn() + System.currentTimeMillis());
        addReplyComment(raw, listTag, id_cmt_local);
        FeedContent tmpFeedContent = null;
        // With both sub-comment values set, a fresh FeedContent carries only dataUrl; otherwise a
        // clone of the feed model's content is used, so setContentAction and setIdCmtLocal leave
        // feedModel untouched. A failed clone shows an error and sends nothing.
        if (!TextUtils.isEmpty(dataUrl) && !TextUtils.isEmpty(urlSubComment)) {
            tmpFeedContent = new FeedContent();
            tmpFeedContent.setUrl(dataUrl);
        } else {
            try {
                tmpFeedContent = feedModel.getFeedContent().clone();
            } catch (Exception e) {
                LogHelper.logInfo(logTag, "CloneNotSupportedException", e);
                tmpFeedContent = null;
            }
            if (tmpFeedContent == null) {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
                return;
            }
        }
        tmpFeedContent.setContentAction("COMMENT");
        tmpFeedContent.setIdCmtLocal(id_cmt_local);
        // The parent's row id comes from feedAction in both modes, so this call needs feedAction
        // to be set.
        feedRestClient.postActionLog(tmpFeedContent.getUrl(), feedAction.getBase64RowId(), tmpFeedContent,
                FeedModelOnMedia.ActionLogApp.COMMENT, raw, "", taggedText, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(logTag, "actionComment: onresponse: " + response);
                loadingProgress.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only a code of 200 counts as success; a missing code, any other code or an
                    // unparsable body shows comment_not_success.
                    if (jsonObject.has("code")) {
                        if (jsonObject.getInt("code") == 200) {
                            String base64_id = jsonObject.optString("base64RowID");
                            // This local id comes from the server's response, not from the
                            // enclosing method, so matching relies on the server echoing it back.
                            String id_cmt_local = jsonObject.optString("id_cmt_local");
                            boolean isResolved = resolvePendingComment(id_cmt_local, base64_id);
                            if (isResolved) {
                                LogHelper.logVerbose(logTag, "find comment success");
                                commentAdapter.notifyDataSetChanged();

                            } else {
                                // When no pending reply matches, the local reply stays in the list
                                // without a server row id.
                                LogHelper.logInfo(logTag, "cant find comment");
                            }
                        } else {
                            activity.showToastOnUi(R.string.comment_not_success);
                        }
                    } else {
                        activity.showToastOnUi(R.string.comment_not_success);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(logTag, "Exception", e);
                    activity.showToastOnUi(R.string.comment_not_success);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logVerbose(logTag, "Response error" + error.getMessage());
                loadingProgress.setVisibility(View.GONE);
                activity.showToastOnUi(R.string.comment_not_success);
            }
        });
    }

    private void setupHeader(View rootView, LayoutInflater inflater) {
    }

    /**
     * Installs scroll paging, keyboard hiding on scroll, the send button, its colour tracking and
     * the view-feed link; it runs after setupViews because it uses the views that method found.
     */
    private void setupListeners() {
        commentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls can trigger paging; a dy of zero or less is ignored.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) commentList.getLayoutManager();
                    if (layoutManager == null) {
                        LogHelper.logInfo(logTag, "null layoutManager");
                        return;
                    }
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // For example, 6 visible children from position 14 with 20 items gives 6 + 14
                    // = 20 >= 20 and loads more; from position 10 it gives 16 < 20, so nothing
                    // happens.
                    if ((visibleItemCount + firstVisiblePosition) >= totalItemCount && !isLoadingComments && !noMoreComments) {
                        LogHelper.logVerbose(logTag, "needToLoad");
                        loadMore();
                    }
                }
            }
        });
        KeyboardUtils.hideKeyboardOnScroll(commentList, activity);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A signed-out user gets the login dialog instead of sending.
                if (appController.getAccountManager().isNotLoggedIn()) {
                    activity.showLoginDialog();
                } else {
                    sendComment();
                }
            }
        });
        // Starts gray; onTextChanged switches to bg_mocha while the input is non-empty and back to
        // gray once it is emptied.
        sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
        inputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.bg_mocha));
                } else {
                    sendButton.setColorFilter(ContextCompat.getColor(activity, R.color.gray));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        viewFeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens another OnMediaActivityNew with type_fragment 9, show_preview and rowId;
                // rowId is null in the main mode because only the sub-comment factory sets it.
                Intent intent = new Intent(activity, OnMediaActivityNew.class);
                intent.putExtra("type_fragment", 9);
                intent.putExtra("show_preview", true);
                intent.putExtra("row_id", rowId);
                activity.startIntent(intent, true);
            }
        });

    }

    /**
     * The last reply added by addReplyComment; onDetach passes it to the activity, and it stays
     * null when nothing was sent.
     */
    private FeedAction addedFeed;

    /**
     * Copies the server row id into the pending reply, clears its local id and drops the map
     * entry, so each entry resolves at most once; it returns false for an id with no entry, such
     * as an empty or repeated one.
     */
    private boolean resolvePendingComment(String id_cmt_local, String base64RowId) {
        if (pendingComments.containsKey(id_cmt_local)) {
            FeedAction pending = pendingComments.get(id_cmt_local);
            pending.setBase64RowId(base64RowId);
            pending.setIdCmtLocal("");
            pendingComments.remove(id_cmt_local);
            return true;
        }
        return false;
    }

    @Override
    public void onActionSelected(FeedAction feed, int action) {
        if (appController.getAccountManager().isNotLoggedIn()) {
            activity.showLoginDialog();
            return;
        }
        final FeedModelOnMedia.ActionLogApp actionLog;
        if (feed.getIsLike() == 1) {
            actionLog = FeedModelOnMedia.ActionLogApp.LIKE;
        } else {
            actionLog = FeedModelOnMedia.ActionLogApp.UNLIKE;
        }
        // Set before the request, so onDetach reports even when the request later fails.
        likeChanged = true;
        commentAdapter.notifyItemChanged(action);
        // Chooses the content the same way sendComment does: a fresh object with dataUrl in
        // sub-comment mode, otherwise a clone of the feed content.
        FeedContent tmpFeedContent = null;
        if (!TextUtils.isEmpty(dataUrl) && !TextUtils.isEmpty(urlSubComment)) {
            tmpFeedContent = new FeedContent();
            tmpFeedContent.setUrl(dataUrl);
        } else {
            try {
                tmpFeedContent = feedModel.getFeedContent().clone();
            } catch (Exception e) {
                LogHelper.logInfo(logTag, "CloneNotSupportedException", e);
                tmpFeedContent = null;
            }
            if (tmpFeedContent == null) {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
                return;
            }
        }
        tmpFeedContent.setContentAction("COMMENT");
        // Sends an empty comment text with the reply's row id next to the parent's; a failure only
        // shows a toast and leaves the local like state as it is.
        feedRestClient.postActionLog(tmpFeedContent.getUrl(), feedAction.getBase64RowId(), tmpFeedContent,
                actionLog, "", feed.getBase64RowId(), "", null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(logTag, "actionLike: onresponse: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("code")) {
                        if (jsonObject.getInt("code") != 200) {
                            activity.showToastOnUi(R.string.e601_error_but_undefined);
                        }
                    } else {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                } catch (Exception e) {
                    LogHelper.logInfo(logTag, "Exception", e);
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        });

    }

    @Override
    public void OnClickUser(String msisdn, String name) {
        LogHelper.logVerbose(logTag, "enableClickTag: " + clickTagEnabled);
        if (clickTagEnabled) {
            if (appController.getAccountManager().isNotLoggedIn()) {
                activity.showLoginDialog();
            } else {
                clickTagEnabled = false;
                LogHelper.logVerbose(logTag, "msisdn: " + msisdn);
                UserInfo userInfo = new UserInfo();
                userInfo.setMsisdn(msisdn);
                userInfo.setName(name);
                // The profile gets a UserInfo holding only the number, the name, user type 0 and
                // state 1.
                userInfo.setUser_type(0);
                userInfo.setStateMocha(1);
                profileNavigator.openUserProfile(userInfo);
            }
        } else {
            clickTagEnabled = true;
        }
    }

    @Override
    public void onActionShare(FeedAction feed) {
        if (feed.getNumberLike() > 0) {
            ActivityNavigator.navigateEmpty(activity, feed.getBase64RowId(), true);
        }
    }

    @Override
    public void onActionDetail(FeedAction feed) {
    }

    @Override
    public void onItemClick(View view, int pos, Object item) {

    }

    @Override
    public void onUserClick(UserInfo userInfo) {
        if (appController.getAccountManager().isNotLoggedIn()) {
            activity.showLoginDialog();
        } else {
            if (userInfo != null) {
                profileNavigator.openUserProfile(userInfo);
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int pos, Object item) {

    }

    @Override
    public void onActionToggled(FeedAction feedAction, int pos, boolean liked) {
        mentionUser(feedAction);
    }

    @Override
    public void onAttach(Context context) {
        if (context instanceof Activity) {
            activity = (OnMediaActivityNew) context;
            appController = (ApplicationController) context.getApplicationContext();
            resources = appController.getResources();
            feedRestClient = new OnMediaApi(appController);
            handler = new Handler();
            // tagHelper is used for the hasCommentFromUser check in sendComment.
            tagHelper = appController.getInviteManager();
            contactManager = appController.getContactManager();
            profileNavigator = new OnMediaClickHandler(activity);
        }
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (activity.getToolBar() != null) {
            activity.getToolBar().setVisibility(View.GONE);
        }
        if (getArguments() != null) {
            feedAction = activity.getFeedAction();
            feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
            urlSubComment = getArguments().getString("url_sub_comment");
            dataUrl = getArguments().getString("data");
            rowId = getArguments().getString("row_id");
            showKeyboardOnStart = getArguments().getBoolean("need_show_keyboard");
            if (feedAction != null && feedModel != null && TextUtils.isEmpty(urlSubComment)) {
                comments.add(feedAction);
            }
        } else {
            activity.onBackPressed();
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onmedia_comment_status, container, false);
        setupHeader(rootView, inflater);
        setupViews(rootView, inflater, container);
        initState(savedInstanceState);
        if (feedAction == null && TextUtils.isEmpty(urlSubComment)) {
            loadingProgress.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.GONE);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        } else {
            loadComments(TextUtils.isEmpty(urlSubComment) ? feedAction.getBase64RowId() : urlSubComment, "");
        }
        setupListeners();
        return rootView;
    }

    @Override
    public void onDetach() {
        if (activity != null && (likeChanged || addedFeed != null)) {
            activity.updateFeedAction(addedFeed);
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        clickTagEnabled = true;
        LogHelper.logVerbose(logTag, "enableClickTag: " + clickTagEnabled);
    }

    @Override
    public void onStop() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(activity);
            }
        });
        super.onStop();
    }
}
