/*
 * Builds a screen for writing a status post with optional images or a single link preview, either
 * as a new post or as an edit of an existing feed item. onCreateView sets up the toolbar, views
 * and listeners, then reads the arguments to show a preview, open the image picker or ask for a
 * URL. Typed, pasted or entered links go through fetchLinkMetadata, whose server reply replaces
 * the shared feedContent and picks one of five preview layouts. The canPost flag and the post
 * button track whether there is text or an attachment to send. Pressing post either uploads images
 * first, continuing in onUploadSuccess, or calls postStatus directly; on a 200 reply finishPost
 * builds the feed item, announces it and closes the activity.
 */
package app.onmedia.comment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.message.FeedManager;
import app.message.MediaUploader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.jalrolix.mocha.activity.OnMediaActivityNew;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.NameDescription;
import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.ChannelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.FeedContent;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;
import com.jalrolix.mocha.restful.OnMediaApi;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha35.R;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONObject;

import adapter.ImagePreviewAdapter;
import adapter.TagCompletionAdapter;

import app.util3.AppUtils;
import app.util3.LogHelper;

import app.callbacks.MediaHelper;
import app.callbacks.MediaPickListener;

import app.dialog.Callback2;
import app.dialog.DialogConfirm;
import app.dialog.DialogEditText;
import app.dialog.DismissListener;

import app.helper.EventDispatcher;
import app.helper.FeedTypeChecker;
import app.helper.KeyboardUtils;
import app.helper.LuckyWheelManager;
import app.helper.MoneyFormatter;
import app.helper.NetworkUtils;

import app.image.ImageInfo;
import app.image.ImageLoader;

import app.media.MediaThumbLoader;

import app.util4.ScreenUtil;

/**
 * Acts as the activity's file-picker listener (registered in onAttach), the upload callback for
 * image posts and the change listener of the image strip, so picked media, upload results and
 * removals all come back into this one fragment's state.
 */
public class WriteStatusFragment extends Fragment implements MediaPickListener, MediaUploader.SocialUploadCallback, ImagePreviewAdapter.ChangeListener {

    private static final String TAG = "WriteStatusFragment";

    /**
     * Set only in onAttach, and only when the context is an Activity; the cast there requires it
     * to be an OnMediaActivityNew.
     */
    private OnMediaActivityNew activity;
    private ApplicationController app;
    private Resources resources;
    private OnMediaApi restClient;
    private FeedManager feedManager;
    /**
     * Created in onAttach on the calling thread; used to delay opening the picker or the URL
     * dialog by 400 ms after the view is built.
     */
    private Handler handler;

    private int actionType; // 1 = images, 2 = link
    /**
     * The attachment being composed: null for a plain status, otherwise a link preview or an image
     * post. Previews, the clear button and uploads replace or read it, and postStatus fills in
     * text, tags and url before sending.
     */
    private FeedContent feedContent;
    /**
     * Cleared the first time a link is detected from typing or pasting; nothing here sets it back,
     * so later links must be added through the link dialog.
     */
    private boolean autoDetectLink = true;
    /**
     * Mirrors the post button's enabled state through setPostEnabled. It starts true, but
     * setupToolbar switches it to false, so posting stays off until text or an attachment appears.
     */
    private boolean canPost = true;

    private TextView titleText, postButton, backButton, avatarText, myNameText;
    private RoundedImageView avatarView;

    /**
     * Holds the status text and the mentioned users; postStatus reads both.
     */
    private TagsCompletionView statusEdit;
    private TagCompletionAdapter linkAdapter;

    private View newsView, videoView, channelView, movieView, audioView, attachImageView, attachLinkView;
    private RecyclerView recyclerView;
    private ImagePreviewAdapter imageAdapter;

    private ProgressLoading progressView;
    private ImageView clearButton;

    /**
     * Replaced from the arguments in handleArguments, where it becomes null if the bundle has no
     * image list.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    /**
     * Non-null only when editing an existing item; postStatus then sends EDIT with this item's url
     * and row id instead of a new POST.
     */
    private FeedModelOnMedia feedModel;

    /**
     * Whitespace-only input counts as empty, e.g. three spaces trim to an empty string and the
     * method returns false.
     */
    private boolean hasInputText() {
        String inputText = statusEdit.getText().toString();
        if (!TextUtils.isEmpty(inputText)) inputText = inputText.trim();
        return !TextUtils.isEmpty(inputText);
    }

    // Once a word is finished, fetch metadata for the first word that is a URL
    private void detectLinkInText(String text) {
        // Runs only after a trailing space, so a half-typed address is not fetched; e.g. for "look
        // X " where X is a web address, the split yields "look" and X, and X is fetched as typed,
        // with no scheme added.
        if (!text.endsWith(" ")) return;

        try {
            String[] words = text.split("\\s+");
            if (words.length <= 0) return;
            for (String word : words) {
                if (Patterns.WEB_URL.matcher(word).matches()) {
                    // Cleared before the request so that later keystrokes do not start another
                    // fetch while this one is pending.
                    autoDetectLink = false;
                    fetchLinkMetadata(word);
                    break;
                }
            }
        } catch (Exception e) {
            LogHelper.logError(TAG, "Exception", e);
        }
    }

    private void handleTypedUrl(String rawUrl) {
        String finalUrl = rawUrl.startsWith("http") ? rawUrl : "http://" + rawUrl;
        if (URLUtil.isValidUrl(finalUrl)) {
            fetchLinkMetadata(finalUrl);
        } else {
            activity.showToastOnUi(R.string.onmedia_invalid_url);
        }
    }

    /**
     * Finds the views, wires a horizontal image strip whose adapter reports changes to onChanged,
     * and attaches contact-based tag completion to the status box.
     */
    private void initViews(View v, LayoutInflater inflater, ViewGroup container) {
        avatarView = (RoundedImageView) v.findViewById(R.id.img_onmedia_avatar);
        avatarText = (TextView) v.findViewById(R.id.tvw_onmedia_avatar);
        myNameText = (TextView) v.findViewById(R.id.tvw_my_name);

        statusEdit = (TagsCompletionView) v.findViewById(R.id.edt_write_status);

        newsView = v.findViewById(R.id.view_feed_news);
        videoView = v.findViewById(R.id.view_feed_video);
        movieView = v.findViewById(R.id.view_feed_movie);
        audioView = v.findViewById(R.id.view_feed_audio);
        channelView = v.findViewById(R.id.view_feed_channel);

        recyclerView = (RecyclerView) v.findViewById(R.id.recycler_view_list_img);

        LinearLayoutManager layoutManager = new LinearLayoutManager(app, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        imageAdapter = new ImagePreviewAdapter(app, this);
        recyclerView.setAdapter(imageAdapter);

        progressView = (ProgressLoading) v.findViewById(R.id.progress_load_item);
        clearButton = (ImageView) v.findViewById(R.id.img_clear_item);
        attachImageView = v.findViewById(R.id.view_attach_image);
        attachLinkView = v.findViewById(R.id.view_attach_link);

        ArrayList<Contact> recentList = app.getContactManager().getContactList();
        // A null contact list is replaced by an empty one, so the completion adapter always
        // receives a list.
        if (recentList == null) recentList = new ArrayList<>();
        linkAdapter = new TagCompletionAdapter(app, recentList, statusEdit);
        statusEdit.setAdapter(linkAdapter);
        statusEdit.setThreshold(0);

        app.getCallManager().setMyAvatar(avatarView, avatarText, avatarText,
                app.getAccountManager().getCurrentAccount(), null);
        myNameText.setText(app.getAccountManager().getUserName());
    }

    /**
     * Chooses the starting state from the arguments: an existing feed item or passed content
     * becomes a preview, action type 1 shows the given images or opens the picker, and action type
     * 2 fetches the given URL or asks for one.
     */
    private void handleArguments() {
        FeedContent passedFeedContent = null;
        String data = "";
        // Without arguments actionType stays 0 and data stays empty, so no branch below acts and
        // the screen opens blank.
        if (getArguments() != null) {
            actionType = getArguments().getInt("action_type");
            data = getArguments().getString("data");
            passedFeedContent = (FeedContent) getArguments().getSerializable("content_data");
            feedModel = (FeedModelOnMedia) getArguments().getSerializable("feeds_data");
            imageUrls = getArguments().getStringArrayList("list_image");
            LogHelper.logVerbose(TAG, "url: " + data);
        }

        // When editing, the item's own content takes precedence over any passed content.
        if (feedModel != null) {
            passedFeedContent = feedModel.getFeedContent();
        }

        if (passedFeedContent != null) {
            String type = passedFeedContent.getItemType();
            String subType = passedFeedContent.getItemSubType();
            String contentUrl = passedFeedContent.getLink();

            // News items and social links both become a link preview. Each branch posts a copy;
            // for a new post the like, comment and share counts are reset to zero, because it
            // starts with none of the source's counters.
            if (type.equals("news") || (type.equals("social") && subType.equals("social_link"))) {
                // The clone is what gets edited; if cloning fails, the passed object itself is
                // used and is changed in place.
                try {
                    feedContent = passedFeedContent.clone();
                } catch (CloneNotSupportedException e) {
                    LogHelper.logError(TAG, "CloneNotSupportedException", e);
                    feedContent = passedFeedContent;
                }

                // Clone feed content (new post)
                feedContent.setContentUrl(contentUrl);
                // When editing, the existing counters are left as they are.
                if (feedModel == null) {
                    feedContent.setCountLike(0);
                    feedContent.setCountComment(0);
                    feedContent.setCountShare(0);
                }

                // showNewsPreview also rewrites the type to "social" and the subtype to
                // "social_link", so a "news" item is posted as a social link.
                showNewsPreview();
            } else if (FeedTypeChecker.isVideo(passedFeedContent)) {
                try {
                    feedContent = passedFeedContent.clone();
                } catch (CloneNotSupportedException e) {
                    LogHelper.logError(TAG, "CloneNotSupportedException", e);
                    feedContent = passedFeedContent;
                }

                // Clone feed content (new post)
                feedContent.setContentUrl(contentUrl);
                if (feedModel == null) {
                    feedContent.setCountLike(0);
                    feedContent.setCountComment(0);
                    feedContent.setCountShare(0);
                }

                showVideoPreview();
            } else if (FeedTypeChecker.isMovie(passedFeedContent)) {
                try {
                    feedContent = passedFeedContent.clone();
                } catch (CloneNotSupportedException e) {
                    LogHelper.logError(TAG, "CloneNotSupportedException", e);
                    feedContent = passedFeedContent;
                }

                // Clone feed content (new post)
                feedContent.setContentUrl(contentUrl);
                if (feedModel == null) {
                    feedContent.setCountLike(0);
                    feedContent.setCountComment(0);
                    feedContent.setCountShare(0);
                }

                showMoviePreview();
            } else if (FeedTypeChecker.isAudio(passedFeedContent)) {
                try {
                    feedContent = passedFeedContent.clone();
                } catch (CloneNotSupportedException e) {
                    LogHelper.logError(TAG, "CloneNotSupportedException", e);
                    feedContent = passedFeedContent;
                }

                // Clone feed content (new post)
                feedContent.setContentUrl(contentUrl);
                if (feedModel == null) {
                    feedContent.setCountLike(0);
                    feedContent.setCountComment(0);
                    feedContent.setCountShare(0);
                }

                showAudioPreview();
            } else if (FeedTypeChecker.isChannel(passedFeedContent)) {
                try {
                    feedContent = passedFeedContent.clone();
                } catch (CloneNotSupportedException e) {
                    LogHelper.logError(TAG, "CloneNotSupportedException", e);
                    feedContent = passedFeedContent;
                }

                // Clone feed content (new post)
                feedContent.setContentUrl(contentUrl);
                if (feedModel == null) {
                    feedContent.setCountLike(0);
                    feedContent.setCountComment(0);
                    feedContent.setCountShare(0);
                }

                showChannelPreview();
            } else if (!TextUtils.isEmpty(contentUrl)) {
                LogHelper.logDebug(TAG, "contentUrl: " + contentUrl);
            }
        } else {
            if (actionType == 1) { // image action
                if (imageUrls != null && !imageUrls.isEmpty()) {
                    showImagePreview(imageUrls);
                } else {
                    // The picker opens 400 ms later, after onCreateView has returned the view, and
                    // starts with an empty selection.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            activity.openImagePicker(new ArrayList<String>());

                        }
                    }, 400);
                }
            } else if (actionType == 2) {
                // TextUtils.isEmpty also covers a missing "data" argument, which reads as null.
                if (TextUtils.isEmpty(data)) {
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            showUrlInputDialog();
                        }
                    }, 400);
                } else {
                    handleTypedUrl(data);
                }
            }
        }
    }

    private void showUrlInputDialog() {
        String urlClipboard = MoneyFormatter.getClipboardText(app).trim();
        LogHelper.logVerbose(TAG, "urlClipboard: " + urlClipboard);
        if (!urlClipboard.startsWith("http")) {
            urlClipboard = "http://" + urlClipboard;
        }

        if (!Patterns.WEB_URL.matcher(urlClipboard).matches()) {
            urlClipboard = "";
        }

        Dialog dialog = new DialogEditText(activity, true)
                .setValidateOnChange(false)
                .setTitleText(resources.getString(R.string.title_enter_url))
                .setHint(resources.getString(R.string.hint_enter_url))
                .setNegativeText(resources.getString(R.string.cancel))
                .setPositiveText(resources.getString(R.string.ok))
                .setInitialText(urlClipboard)
                .setMaxLength(-1)
                .setConfirmCallback(new Callback2<String>() {

                    @Override
                    public void onResult(String value) {
                        LogHelper.logVerbose(TAG, "url: " + value);
                        handleTypedUrl(value);
                    }
                }).setDismissListener(new DismissListener() {

                    @Override
                    public void onDismiss() {

                    }
                });

        // Shown only while the activity is still running, since this can run from a delayed
        // callback.
        if (activity != null && !activity.isFinishing()) dialog.show();
    }

    /**
     * Shows the spinner and asks the server for the metadata of url. On a reply with code 200 and
     * a "content" field, it replaces feedContent with the parsed content and shows the matching
     * preview. Any other reply, a parse failure or a network error only hides the spinner and
     * leaves the current preview in place.
     */
    private void fetchLinkMetadata(String url) {
        progressView.setVisibility(View.VISIBLE);

        restClient.getMetadata(url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                progressView.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The code arrives as a string; a non-numeric value throws, and the catch
                    // below logs it.
                    if (!jsonObject.has("code") || Integer.parseInt(jsonObject.getString("code")) != 200) {
                        return;
                    }

                    if (!jsonObject.has("content")) {
                        return;
                    }

                    String contentRaw = jsonObject.getString("content");
                    LogHelper.logVerbose(TAG, "content: " + contentRaw);

                    FeedContent temp = new Gson().fromJson(contentRaw, FeedContent.class);
                    if (temp == null) {
                        return;
                    }
                    LogHelper.logVerbose(TAG, "feedcontent: ok");
                    // Whatever was attached before, including picked images, is replaced by the
                    // fetched content.
                    feedContent = temp;
                    // The preview's content url is taken from the server's url field.
                    feedContent.setContentUrl(temp.getUrl());

                    // Anything not recognised as video, movie, audio or channel falls back to a
                    // news-style link preview.
                    if (FeedTypeChecker.isVideo(feedContent)) {
                        showVideoPreview();
                    } else if (FeedTypeChecker.isMovie(feedContent)) {
                        showMoviePreview();
                    } else if (FeedTypeChecker.isAudio(feedContent)) {
                        showAudioPreview();
                    } else if (FeedTypeChecker.isChannel(feedContent)) {
                        showChannelPreview();
                    } else {
                        showNewsPreview();
                    }
                } catch (Exception ex) {
                    LogHelper.logError(TAG, "getMetaDataFromServer parse error", ex);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logError(TAG, "VolleyError", error);
                progressView.setVisibility(View.GONE);
            }
        }, true);
    }

    /**
     * Sends the text, tags and attachment in one action-log call. Both the image path (after
     * upload) and the plain path end here, and the button and canPost are reset when the server
     * answers.
     */
    private void postStatus() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.hideKeyboard(activity);
            }
        });

        // Without a network the post is abandoned before feedContent is touched, and the button is
        // turned back on for a retry.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            activity.dismissProgress();
            setPostEnabled(true);
            activity.showToastOnUi(R.string.no_connectivity_check_again);
            return;
        }

        LogHelper.logVerbose(TAG, "send text: " + statusEdit.getText().toString());

        // Tags come from the users mentioned in the box, and the sent text is the tagged form
        // converted by toRawText.
        ArrayList<TagMocha> tags = FeedManager.buildTags(statusEdit.getUserInfo());
        String rawText = statusEdit.getTextTag();
        rawText = MoneyFormatter.toRawText(rawText);

        // A plain status has no attachment, so an empty "social"/"social_status" content is
        // created to carry the text.
        if (feedContent == null) {
            feedContent = new FeedContent();
            feedContent.setItemType("social");
            feedContent.setItemSubType("social_status");
        }

        FeedModelOnMedia.ActionLogApp actionLog;
        String url = "";
        String base64RowId = "";


        // Editing reuses the item's url and row id with EDIT; a new post gets a freshly generated
        // id with POST and an empty row id.
        if (feedModel != null) {
            url = feedModel.getFeedContent().getUrl();
            actionLog = FeedModelOnMedia.ActionLogApp.EDIT;
            base64RowId = feedModel.getBase64RowId();
        } else {
            url = feedManager.generateFeedId();
            actionLog = FeedModelOnMedia.ActionLogApp.POST;
        }

        feedContent.setContentStatus(rawText);
        feedContent.setContentListTag(tags);
        // The url is set before sending because finishPost looks the edited item up by it.
        feedContent.setUrl(url);

        // The edited model now holds the updated content, which finishPost passes on.
        if(feedModel != null){
            feedModel.setFeedContent(feedContent);
        }

        LogHelper.logVerbose(TAG, "text after getRaw: " + rawText);

        // The button is disabled directly here rather than through setPostEnabled, so canPost is
        // not changed; both callbacks set it back.
        postButton.setEnabled(false);
        activity.showProgress("", R.string.loading);

        restClient.postActionLog(url, "", feedContent, actionLog, "", base64RowId, "", null, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                LogHelper.logVerbose(TAG, "handlePostOnMedia: onresponse: " + response);
                activity.dismissProgress();
                canPost = true;
                postButton.setEnabled(true);

                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.has("code")) {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                        return;
                    }
                    int realErrorCode = json.getInt("code");
                    // Only code 200 finishes the post; any other code, a missing code or an
                    // unparsable reply shows the same error toast and keeps the screen open.
                    if (realErrorCode == 200) {
                        finishPost();
                    } else {
                        activity.showToastOnUi(R.string.e601_error_but_undefined);
                    }
                } catch (Exception ex) {
                    LogHelper.logError(TAG, "Exception", ex);
                    activity.showToastOnUi(R.string.e601_error_but_undefined);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                LogHelper.logVerbose(TAG, "Response error" + error.getMessage());
                activity.dismissProgress();
                canPost = true;
                postButton.setEnabled(true);
                activity.showToastOnUi(R.string.e601_error_but_undefined);
            }
        });
    }

    /**
     * Credits a mission number chosen by subtype, builds the feed item to announce, sends it
     * through EventDispatcher and closes the activity. Subtypes other than link, image and status,
     * such as video or audio, credit no mission.
     */
    private void finishPost(){
        if (feedContent != null) {
            if ("social_link".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(app).doMission(11);
            } else if ("social_image".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(app).doMission(2);
            } else if ("social_status".equals(feedContent.getItemSubType())) {
                LuckyWheelManager.getInstance(app).doMission(20);
            }
        }

        FeedModelOnMedia temp;

        // The edit path needs the original model and a non-empty url; the cached item with that
        // url is removed from the feed list before the edited model is announced.
        if(feedModel != null && feedContent != null && !TextUtils.isEmpty(feedContent.getUrl())){
            FeedModelOnMedia item = feedManager.findByUrl(feedContent.getUrl());
            if(item != null) feedManager.getFeeds().remove(item);

            temp = feedModel;
            temp.setActionType(FeedModelOnMedia.ActionLogApp.EDIT);
        }else {
            // For a new post, a fresh model wraps the sent content, marks no like or share by the
            // user and has an empty row id.
            temp = new FeedModelOnMedia();
            temp.setFeedContent(feedContent);

            temp.setIsLike(0);
            temp.setIsShare(0);
            temp.setBase64RowId("");

            // The share count goes up by one, e.g. from 0, after the reset for new posts, to 1.
            long shareCount = temp.getFeedContent().getCountShare();
            temp.getFeedContent().setCountShare(shareCount + 1);

            // The poster is the current account, set on both the model and its content.
            UserInfo userInfo = new UserInfo(app.getAccountManager().getJidNumber(),
                    app.getAccountManager().getUserName());
            temp.setUserInfo(userInfo);
            temp.setActionType(FeedModelOnMedia.ActionLogApp.POST);
            temp.getFeedContent().setUserInfo(userInfo);
            temp.getFeedContent().setStamp(System.currentTimeMillis());
        }

        // Both stamps use the device clock at this moment, for edits and new posts alike.
        temp.setTimeStamp(System.currentTimeMillis());
        temp.setTimeServer(System.currentTimeMillis());

        EventDispatcher.getInstance().notifyPostFeedSuccess(temp);

        activity.finish();
    }

    private void restoreState(Bundle savedInstanceState) {

    }

    /**
     * Used for editing: handleArguments reads "feeds_data" and lets its content override any
     * other.
     */
    public static WriteStatusFragment newInstanceWithMedia(int actionType, FeedModelOnMedia feedsOnMedia) {
        WriteStatusFragment fragment = new WriteStatusFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putSerializable("feeds_data", feedsOnMedia);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * data is a URL for action type 2, fetched at once or, when empty, asked for in the dialog;
     * feedContent, if given, is shown as a preview instead.
     */
    public static WriteStatusFragment newInstanceWithContent(int actionType, String data, FeedContent feedContent) {
        WriteStatusFragment fragment = new WriteStatusFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", actionType);
        args.putString("data", data);
        args.putSerializable("content_data", feedContent);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Action type 1 with paths shows the images at once; a null or empty list opens the picker
     * instead.
     */
    public static WriteStatusFragment newInstanceWithImages(ArrayList<String> listImagePath) {
        WriteStatusFragment fragment = new WriteStatusFragment();

        Bundle args = new Bundle();
        args.putInt("action_type", 1);
        args.putStringArrayList("list_image", listImagePath);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Does nothing when the state already matches, e.g. a call with true while canPost is true;
     * otherwise it updates canPost and the button together.
     */
    private void setPostEnabled(boolean enabled) {
        if (enabled && canPost) return;
        if (!enabled && !canPost) return;

        canPost = enabled;
        postButton.setEnabled(enabled);
    }

    private void setListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.onBackPressed();
            }
        });

        attachImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openImageList();
            }
        });

        attachLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showUrlInputDialog();
            }
        });

        // Ignored while canPost is false. An image post uploads the strip's paths first and keeps
        // posting disabled until the upload fails or the server answers the post; everything else
        // posts at once.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!canPost) return;
                if (feedContent != null && feedContent.getItemSubType().equals("social_image")) {
                    // Images are uploaded first; the post is sent from onUploadSuccess
                    activity.showProgress("", R.string.text_uploading);
                    app.getTimerManager().uploadSocialImages(imageAdapter.getPaths(), WriteStatusFragment.this);

                    setPostEnabled(false);
                } else {
                    postStatus();
                }
            }
        });

        // Removes any attachment: all preview views hide and feedContent is dropped, so the next
        // post is a plain status. Posting stays on only if text remains.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearButton.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
                newsView.setVisibility(View.GONE);
                movieView.setVisibility(View.GONE);
                audioView.setVisibility(View.GONE);
                channelView.setVisibility(View.GONE);
                feedContent = null;

                if (!hasInputText()) {
                    setPostEnabled(false);
                }
            }
        });

        statusEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Posting is on while there is text or an attachment; link detection runs only in
                // the enabled branch and only until the first link is found.
                if (!hasInputText() && feedContent == null) {
                    setPostEnabled(false);
                } else {
                    setPostEnabled(true);
                    if (autoDetectLink) detectLinkInText(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        statusEdit.setTextMenuSelect(new TagsCompletionView.MenuSelectListener() {
            @Override
            public void onMenuPaste() {
                LogHelper.logVerbose(TAG, "onMenuPaste: " + statusEdit.getText().toString());
                // After a paste, the whole box must be a single web address to trigger a fetch, so
                // text plus a link does not match; typed links are handled by the text watcher
                // instead.
                if (autoDetectLink && statusEdit.getText() != null) { // paste
                    String inputText = statusEdit.getText().toString();
                    if (!TextUtils.isEmpty(inputText) && Patterns.WEB_URL.matcher(inputText).matches()) {
                        autoDetectLink = false;
                        fetchLinkMetadata(inputText);
                    }
                }
            }
        });
    }

    /**
     * Each show*Preview method marks feedContent as "social" with its own subtype, shows only its
     * own view plus the clear button, fills that view from feedContent and enables posting.
     */
    private void showAudioPreview() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_audio");

        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.VISIBLE);
        channelView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = (ImageView) audioView.findViewById(R.id.iv_cover_audio);
        MediaThumbLoader.loadAudioCover(ivCover, feedContent.getImageUrl());

        TextView tvTitle = (TextView) audioView.findViewById(R.id.tv_title_audio);
        tvTitle.setText(feedContent.getItemName());

        ImageView ivAvatar = (ImageView) audioView.findViewById(R.id.iv_avatar_audio);
        int sizeDisc = resources.getDimensionPixelSize(R.dimen.size_thumb_song);
        // The same image url is loaded both as the cover and as a square disc sized to
        // size_thumb_song on each side.
        ImageLoader.getInstance(activity).displaySongDisc(ivAvatar, feedContent.getImageUrl(), sizeDisc, sizeDisc);

        setPostEnabled(true);
    }

    private void showChannelPreview() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_channel");

        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        // Content with no channel object still shows the empty channel view and enables posting.
        ChannelOnMedia channel = feedContent.getChannel();

        if (channel != null) {
            TextView tvTitle = (TextView) channelView.findViewById(R.id.tv_title_channel);
            tvTitle.setText(channel.getName());

            TextView tvNumberFollow = (TextView) channelView.findViewById(R.id.tv_number_follow_channel);

            // A zero or negative count hides the label but keeps its space, since INVISIBLE is
            // used rather than GONE.
            if (channel.getNumFollow() <= 0) {
                tvNumberFollow.setVisibility(View.INVISIBLE);
                tvNumberFollow.setText("");
            } else {
                tvNumberFollow.setVisibility(View.VISIBLE);
                tvNumberFollow.setText(String.format(getString(R.string.people_subscription), AppUtils.formatCompactNumber(channel.getNumFollow())));
            }

            MediaThumbLoader.loadChannelAvatar((ImageView) channelView.findViewById(R.id.iv_avatar_channel), channel.getAvatarUrl());
            MediaThumbLoader.loadChannelCover((ImageView) channelView.findViewById(R.id.iv_cover_channel), channel.getCoverUrl());
        }

        setPostEnabled(true);
    }

    private void showMoviePreview() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_film");

        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.VISIBLE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = (ImageView) movieView.findViewById(R.id.iv_cover_movie);
        int thumbWidth = ScreenUtil.getScreenWidth(activity);
        // A 16:9 cover sized from the screen width; integer division rounds down, e.g. a width of
        // 1080 gives 9720 / 16 = 607 high.
        int thumbHeight = thumbWidth * 9 / 16;
        ImageLoader.getInstance(activity).displayOnMediaImageSized(ivCover, feedContent.getImageUrl(), thumbWidth, thumbHeight);

        TextView tvTitle = (TextView) movieView.findViewById(R.id.tv_title_movie);
        tvTitle.setText(feedContent.getItemName());

        ImageView ivPoster = (ImageView) movieView.findViewById(R.id.iv_poster_movie);
        MediaThumbLoader.loadMoviePoster(feedContent.getPosterUrl(), ivPoster);

        setPostEnabled(true);
    }

    private void showNewsPreview() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_link");

        newsView.setVisibility(View.VISIBLE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = (ImageView) newsView.findViewById(R.id.iv_cover_news);
        TextView tvTitle = (TextView) newsView.findViewById(R.id.tv_title_news);
        TextView tvSite = (TextView) newsView.findViewById(R.id.tv_site_news);

        String coverUrl = feedContent.getImageUrl();
        String title = feedContent.getItemName();
        String site = feedContent.getSite();

        // Falls back to the site name when the page has no title, so the title line shows the site
        // when one is known.
        if (TextUtils.isEmpty(title)) title = site;

        tvTitle.setMaxLines(resources.getInteger(R.integer.max_line_title_onmedia));

        int thumbWidth = resources.getDimensionPixelOffset(R.dimen.width_thumb_news);
        int thumbHeight = resources.getDimensionPixelOffset(R.dimen.height_thumb_news);

        ImageLoader.getInstance(activity).displayOnMediaImageSized(ivCover, coverUrl, thumbWidth, thumbHeight);
        tvTitle.setText(title);
        tvSite.setText(site);

        setPostEnabled(true);
    }

    private void showVideoPreview() {
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_video");

        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        clearButton.setVisibility(View.VISIBLE);

        ImageView ivCover = (ImageView) videoView.findViewById(R.id.iv_cover_video);
        int thumbWidth = ScreenUtil.getScreenWidth(activity);
        // Same 16:9 sizing from the screen width as the movie cover.
        int thumbHeight = thumbWidth * 9 / 16;
        ImageLoader.getInstance(activity).displayOnMediaImageSized(ivCover, feedContent.getImageUrl(), thumbWidth, thumbHeight);

        TextView tvTitle = (TextView) videoView.findViewById(R.id.tv_title_video);
        tvTitle.setText(feedContent.getItemName());

        setPostEnabled(true);
    }

    /**
     * Shows the picked paths in the strip and starts a fresh "social_image" content, dropping any
     * link preview. The clear button is hidden because images are removed through the strip, whose
     * changes arrive in onChanged. Posting is enabled even for an empty list.
     */
    public void showImagePreview(ArrayList<String> listImageUrl) {
        LogHelper.logVerbose(TAG, "size file: " + listImageUrl.size());

        clearButton.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        newsView.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        movieView.setVisibility(View.GONE);
        audioView.setVisibility(View.GONE);
        channelView.setVisibility(View.GONE);

        imageAdapter.setPaths(listImageUrl);
        imageAdapter.notifyDataSetChanged();

        // The new content has no images yet; they are added from the upload results just before
        // posting.
        feedContent = new FeedContent();
        feedContent.setItemType("social");
        feedContent.setItemSubType("social_image");

        setPostEnabled(true);
    }

    @Override
    public void onUriPicked(Uri uri) {
        // A single picked URI is handed to MediaHelper.sendMedia along with this fragment.
        MediaHelper.sendMedia(this, uri);
    }

    @Override
    public void onCropped(String rawFilePath, String filePath, int actionIndex, int requestCode) {

    }

    @Override
    public void onTextChange(String content) {

    }

    /**
     * Each entry is a JSON object with "desc", "link", an optional "thumb" and "ratio". Each
     * parsed entry becomes an image of feedContent, and the post is sent only if at least one was
     * added.
     */
    @Override
    public void onUploadSuccess(ArrayList<String> arrList) {
        // An empty or null result returns without posting. The progress closes and posting is
        // enabled again.
        if (arrList == null || arrList.isEmpty()) {
            activity.dismissProgress();
            setPostEnabled(true);
            return;
        }

        LogHelper.logVerbose(TAG, "response upload: " + arrList.size());

        for (int i = 0; i < arrList.size(); i++) {
            try {
                String s = arrList.get(i);
                JSONObject json = new JSONObject(s);

                String description = json.optString("desc");
                String imageLink = json.optString("link");
                String thumbLink = json.optString("thumb");
                // Without a thumbnail, the full image link is used for both.
                if (TextUtils.isEmpty(thumbLink)) thumbLink = imageLink;
                // getDouble throws when "ratio" is missing or not a number, so that entry is
                // logged and skipped while the others are kept.
                float ratio = BigDecimal.valueOf(json.getDouble("ratio")).floatValue();
                feedContent.addImageContent(description, imageLink, thumbLink, ratio);
            } catch (Exception ex) {
                LogHelper.logError(TAG, "Exception", ex);
            }
        }

        // If every entry failed, nothing is posted and the user sees the error toast.
        if (!feedContent.getListImage().isEmpty()) {
            postStatus();
        } else {
            activity.dismissProgress();
            setPostEnabled(true);
            activity.showToastOnUi(R.string.e601_error_but_undefined);
        }
    }

    @Override
    public void onUploadError(int errorCode, String errorMessage, ArrayList<String> listImage) {
        LogHelper.logInfo(TAG, "onUploadFailed: " + errorCode + " " + errorMessage);
        // nothing is posted: the progress closes, the user is told and may post again
        activity.dismissProgress();
        setPostEnabled(true);
        activity.showToastOnUi(R.string.e601_error_but_undefined);
    }

    @Override
    public void onShared(String url, String title, String content) {

    }

    /**
     * Returns true when posting is disabled. Otherwise it shows a confirmation dialog, returns
     * false, and finishes the activity only if the user confirms.
     */
    public boolean onBackPressedCheck() {
        LogHelper.logVerbose(TAG, "canBackPress");

        if (!canPost) {
            return true;
        } else {
            new DialogConfirm(activity, true).setTitleText(null)
                    .setMessageText(resources.getString(R.string.onmedia_alert_save_content))
                    .setNegativeText(resources.getString(R.string.cancel))
                    .setPositiveText(resources.getString(R.string.ok))
                    .setPositiveCallback(new Callback2<Object>() {

                        @Override
                        public void onResult(Object result) {
                            activity.finish();
                        }
                    }).show();

            return false;
        }
    }

    /**
     * Opens the picker with the strip's current paths as its starting selection; the result
     * arrives in onMediaListPicked.
     */
    public void openImageList() {
        activity.openImagePicker(imageAdapter.getPaths());
    }

    /**
     * Collects the shared objects from the activity and registers this fragment as its file-picker
     * listener before super.onAttach. A context that is not an Activity leaves all of them null.
     */
    @Override
    public void onAttach(Context context) {
        if (context instanceof Activity) {
            activity = (OnMediaActivityNew) context;
            app = (ApplicationController) activity.getApplication();
            resources = app.getResources();
            restClient = new OnMediaApi(app);
            feedManager = app.getInviteManager();

            activity.setFilePickerListener(this);

            handler = new Handler();
        }

        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_onmedia_write_status, container, false);

        // The order matters: setupToolbar finds postButton, which setPostEnabled needs;
        // setListeners uses the toolbar and content views; handleArguments comes last because it
        // may show a preview or post delayed work that uses them.
        setupToolbar(inflater);
        initViews(v, inflater, container);
        restoreState(savedInstanceState);
        setListeners();
        handleArguments();

        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onContactPicked(String name, String number) {
    }

    @Override
    public void onItemPicked(NameDescription nameDescription) {
    }

    @Override
    public void onSaved(String url, String rawFilePath, String croppedFilePath) {
    }

    /**
     * The custom bar is installed first and then read back from activity.getToolBar() to find the
     * back, title and post views.
     */
    public void setupToolbar(LayoutInflater inflater) {
        View toolBar = inflater.inflate(R.layout.app_bar_onmedia_status, null);
        activity.setCustomViewToolBar(toolBar);
        activity.getToolBar().setVisibility(View.VISIBLE);

        toolBar = activity.getToolBar();

        backButton = (TextView) toolBar.findViewById(R.id.tvBack);
        titleText = (TextView) toolBar.findViewById(R.id.tv_title);

        titleText.setText(resources.getString(R.string.new_posts));

        postButton = (TextView) toolBar.findViewById(R.id.tvPost);
        postButton.setTextColor(ContextCompat.getColorStateList(app, R.color.text_color_purple));
        postButton.setTypeface(postButton.getTypeface(), Typeface.BOLD);
        postButton.setText(resources.getString(R.string.post_cap));

        // Flips canPost from its initial true to false, so the button starts disabled.
        setPostEnabled(false);
    }

    @Override
    public void onMediaListPicked(ArrayList<ImageInfo> mediaList) {
        // Only the image paths are kept; they replace whatever the strip showed before.
        ArrayList<String> imagePathList = new ArrayList<>();
        for (ImageInfo imageInfo : mediaList) {
            imagePathList.add(imageInfo.getImagePath());
        }
        showImagePreview(imagePathList);
    }

    /**
     * Called by the image adapter when its list changes. When the last image is removed, the
     * attachment is dropped and posting stays on only if text remains.
     */
    @Override
    public void onChanged() {
        if (imageAdapter.getPaths() == null || imageAdapter.getPaths().isEmpty()) {
            feedContent = null;
            if (!hasInputText()) {
                setPostEnabled(false);
            }
        }
    }
}
