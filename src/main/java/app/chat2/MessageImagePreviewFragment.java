/*
 * Shows every image of one chat thread in a swipeable pager inside PreviewImageActivity, with a
 * fading action bar, a position counter and actions to save, share, forward, crop or delete the
 * image on screen. onCreateView binds the views, then readArguments looks up the thread and hands
 * loadImageList to a single-thread executor. That load builds the ordered path list off the main
 * thread and posts it back to setupPager. Pager positions index imagePaths, and
 * getCurrentMessageImage maps the path at the current position back to a message in messageImages,
 * so both lists are replaced together and only on the main thread.
 */
package app.chat2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.message.MessageManager;
import app.callbacks.ViewItemListener;
import app.chat.message.MediaAttachment;
import app.helper.DomainConfig;
import app.helper.FileUtils;
import app.helper.PopupManager;
import app.util3.LogHelper;
import app.util4.ShareUtils;
import adapter.PhotoPagerAdapter;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.ChooseContactActivity;
import com.jalrolix.mocha.activity.PreviewImageActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import constants.MessageEnums;

import share.ShareContentBusiness;

public class MessageImagePreviewFragment extends Fragment implements View.OnClickListener, ViewItemListener {
    private static final String TAG = "MessageImagePreviewFragment";
    private ApplicationController appController;
    private PreviewImageActivity activity;
    private ExecutorService executor;
    private MessageManager messageManager;
    /**
     * Local paths or full remote URLs shown by the pager, in display order; replaced as a whole by
     * the task loadImageList posts, and shrunk by deleteCurrentImage.
     */
    private ArrayList<String> imagePaths;
    private PhotoPagerAdapter pagerAdapter;
    private ThreadModel threadMessage;
    /**
     * Messages returned by the last query, searched by getCurrentMessageImage to find the message
     * behind the shown path; its order is not the pager order.
     */
    private ArrayList<ChatMessage2> messageImages;
    private String currentImagePath, linkImage;
    /**
     * imageCount mirrors imagePaths.size() as of the last setupPager call and is the denominator
     * of the counter.
     */
    private int imageCount, threadMessageId;
    /**
     * barHidden records the intended state of the action bar and is set when a fade starts, not
     * when it ends; isImageType is passed to the message query as its last argument.
     */
    private boolean barHidden = false,isImageType = false;
    private View actionBar, backButton, downloadButton, shareButton;
    private ViewPager viewPager;
    private TextView titleView, counterView;
    private Animation fadeInAnimation, fadeOutAnimation;

    /**
     * Removes the shown image from the path list, the thread's own list and the loaded messages,
     * stores the delete through MessageManager, then rebuilds the pager one page back. Does
     * nothing when no message matches the current path.
     */
    private void deleteCurrentImage() {
        ChatMessage2 mCurrentImageMessage = getCurrentMessageImage();
        if (mCurrentImageMessage == null) return;
        String msgCurrentFilePath = imagePaths.get(viewPager.getCurrentItem());
        // Only the first equal path is removed, so a duplicate path stays; the loop breaks right
        // after remove because continuing a for-each over a list it just changed would throw
        // ConcurrentModificationException.
        for (String path : imagePaths) {
            if (path.equals(msgCurrentFilePath)) {
                imagePaths.remove(path);
                break;
            }
        }
        // Besides the current message, the message held on the thread itself with the same row id
        // is also dropped from the thread list before the delete is stored.
        if (threadMessage.getMessages() != null) {
            for (ChatMessage2 chatMessage : threadMessage.getMessages()) {
                if (chatMessage.getPosition() == mCurrentImageMessage.getPosition()) {
                    threadMessage.getMessages().remove(chatMessage);
                    break;
                }
            }
            threadMessage.getMessages().remove(mCurrentImageMessage);
        }
        messageImages.remove(mCurrentImageMessage);
        LogHelper.logDebug(TAG, "mListMessageImage.size(): " + messageImages.size());
        messageManager.deleteMessage(threadMessage, mCurrentImageMessage);
        // Steps back one page; setupPager clamps -1 to 0 and finishes the activity when the list
        // is now empty. Example: deleting page 0 of 3 calls setupPager(-1), which shows page 0 of
        // 2.
        setupPager(viewPager.getCurrentItem() - 1);
    }

    /**
     * Shows a one-based position over imageCount, so index 2 with 5 images reads 3/5 followed by
     * the image label.
     */
    private void updateCounter(int index) {
        String counterString = (index + 1) + "/" + imageCount + " " + getResources().getString(R.string.message_image);
        this.counterView.setText(counterString);
    }

    /**
     * Refreshes imageCount from imagePaths and finishes the activity when there is nothing to
     * show. Otherwise it either creates the adapter once, with relative paths on, or feeds the
     * existing adapter the new list, then moves to the clamped position.
     */
    private void setupPager(int position) {
        if (this.imagePaths == null)
            this.imagePaths = new ArrayList<>();
        this.imageCount = this.imagePaths.size();
        if (this.imageCount <= 0) {
            this.activity.finish();
            return;
        }
        if (position < 0)
            position = 0;
        updateCounter(position);
        if (this.pagerAdapter == null) {
            this.pagerAdapter = new PhotoPagerAdapter(this.appController, this.imagePaths);
            this.pagerAdapter.setRelativePaths(true);
            this.viewPager.setAdapter(this.pagerAdapter);
            this.viewPager.setCurrentItem(position);
        } else {
            this.pagerAdapter.setImagePaths(this.imagePaths);
            this.pagerAdapter.notifyDataSetChanged();
            this.viewPager.setCurrentItem(position);
        }
        // The tap listener is set again on every call; each tap toggles the action bar according
        // to barHidden.
        this.pagerAdapter.setTapListener(new PhotoPagerAdapter.PhotoPagerTapListener() {
            @Override
            public void onTap() {
                if (MessageImagePreviewFragment.this.barHidden)
                    MessageImagePreviewFragment.this.showControls();
                else
                    MessageImagePreviewFragment.this.hideControls(true);
            }
        });
    }

    /**
     * Opens contact selection with the message attached; the same value 26 is sent as the action
     * type extra and as the request code, so the result returns to the host activity under that
     * code.
     */
    private void forwardMessage(ChatMessage2 message) {
        Intent intent = new Intent(this.appController, ChooseContactActivity.class);
        intent.putExtra("action_type", 26);
        intent.putExtra("thread_type", threadMessage.getThreadType());
        intent.putExtra("reeng_message", message);
        this.activity.startActivityIntentForResult(intent, 26, true);
    }

    private void forwardCurrentImage() {
        ChatMessage2 message = getCurrentMessageImage();
        if (message != null) forwardMessage(message);
    }

    /**
     * Finds the message behind the path at the current page by rebuilding each candidate path the
     * same way loadImageList does: the local path, or the image domain prefix joined to the media
     * value. Returns null when the path list is unset, the current path is empty or no message
     * matches; the first match in messageImages wins.
     */
    private ChatMessage2 getCurrentMessageImage() {
        if (this.imagePaths == null) return null;
        String currentPath = this.imagePaths.get(this.viewPager.getCurrentItem());
        LogHelper.logDebug(TAG, "getCurrentMessageImage: " + currentPath);
        if (TextUtils.isEmpty(currentPath) || messageImages.isEmpty()) return null;
        for (ChatMessage2 item : messageImages) {
            if (item.getMessageType().equals(MessageEnums.MessageType.image)) {
                if (!TextUtils.isEmpty(item.getStickerItemsText()) && item.getStickerItemsText().equals(currentPath))
                    return item;
                if (!TextUtils.isEmpty(item.getMediaJson()) && (DomainConfig.getInstance(appController).getImageDomainV1() + item.getMediaJson()).equals(currentPath))
                    return item;
            } else {
                // For messages other than plain images, each attachment is compared instead. On a
                // match the attachment's file path, media URL and name are copied onto the
                // message, so the returned object, the same one kept in messageImages, now
                // describes that single attachment for save, share and forward.
                item.updateReactionsJson();
                for (MediaAttachment mediaAttachment : item.getReactions()) {
                    if (!TextUtils.isEmpty(mediaAttachment.getFilePath()) && mediaAttachment.getFilePath().equals(currentPath)) {
                        item.setStickerItemsJson(mediaAttachment.getFilePath());
                        item.setMediaJson(mediaAttachment.getMediaUrl());
                        item.setMediaUrl(mediaAttachment.getName());
                        return item;
                    } else if (!TextUtils.isEmpty(mediaAttachment.getMediaUrl()) && (DomainConfig.getInstance(appController).getImageDomainV1() + mediaAttachment.getMediaUrl()).equals(currentPath)) {
                        item.setStickerItemsJson(mediaAttachment.getFilePath());
                        item.setMediaJson(mediaAttachment.getMediaUrl());
                        item.setMediaUrl(mediaAttachment.getName());
                        return item;
                    }
                }
                // Falls back to the message's own media value when no attachment matched.
                if (!TextUtils.isEmpty(item.getMediaJson()) && (DomainConfig.getInstance(appController).getImageDomainV1() + item.getMediaJson()).equals(currentPath))
                    return item;
            }
        }
        return null;
    }

    /**
     * Arguments set by newInstance take precedence; the saved-state bundle is read only when the
     * fragment has no arguments. A missing thread id reads as 0, as Bundle.getInt returns for an
     * absent key.
     */
    private void readArguments(Bundle bundle) {
        if (getArguments() != null) {
            threadMessageId = getArguments().getInt("thread_message_id");
            currentImagePath = getArguments().getString("current_image");
            linkImage = getArguments().getString("link_image");
            isImageType = getArguments().getBoolean("type");
        } else if (bundle != null) {
            threadMessageId = bundle.getInt("thread_message_id");
            currentImagePath = bundle.getString("current_image");
            linkImage = bundle.getString("link_image");
            isImageType = bundle.getBoolean("type");
        }

        threadMessage = messageManager.getThreadById2(threadMessageId);
        // Without a thread there is nothing to list, so the activity is closed and no load is
        // started.
        if (threadMessage == null) {
            this.activity.finish();
        } else {
            // The query runs on a fresh single-thread executor, off the main thread; onDestroyView
            // shuts it down.
            executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                loadImageList();
            });
            titleView.setText(threadMessage.getThreadName());
        }
    }

    private void restorePage(int index) {
        this.setupPager(index);
    }

    /**
     * Runs on the executor. It queries the thread's messages, builds the display list in locals
     * that shadow the fields and finds the start page. Only then does it post a task that swaps
     * both lists into the fields and rebuilds the pager on the main thread.
     */
    private void loadImageList() {
        try {
            int currentPosition = 0;
            ArrayList<ChatMessage2> messageImages = messageManager.queryMessages(String.valueOf(threadMessageId), true, isImageType);
            ArrayList<String> imagePaths = new ArrayList<>();
            // Walks the query result from last to first, so the pager order is the reverse of the
            // query order. Example: a result of A, B, C with remote images yields domain+C,
            // domain+B, domain+A.
            for (int i = messageImages.size() - 1; i >= 0; i--) {
                ChatMessage2 mChatMessage = messageImages.get(i);
                if (mChatMessage.getMessageType() == MessageEnums.MessageType.image) {
                    // A plain image uses its local file when that file exists, else the
                    // domain-prefixed media value; a message with neither adds nothing.
                    if (!TextUtils.isEmpty(mChatMessage.getStickerItemsText()) && new File(mChatMessage.getStickerItemsText()).exists())
                        imagePaths.add(mChatMessage.getStickerItemsText());
                    else if (!TextUtils.isEmpty(mChatMessage.getMediaJson()))
                        imagePaths.add(DomainConfig.getInstance(appController).getImageDomainV1() + mChatMessage.getMediaJson());
                } else {
                    for (int index = 0; index < mChatMessage.getReactions().size(); index++) {
                        MediaAttachment mediaAttachment = mChatMessage.getReactions().get(index);
                        // An attachment's local file is used only while it exists and a current
                        // image path was passed in; otherwise its domain-prefixed media URL is
                        // used when present.
                        if (!TextUtils.isEmpty(mediaAttachment.getFilePath()) && new File(mediaAttachment.getFilePath()).exists() && !TextUtils.isEmpty(currentImagePath))
                            imagePaths.add(mediaAttachment.getFilePath());
                        else if (!TextUtils.isEmpty(mediaAttachment.getMediaUrl()))
                            imagePaths.add(DomainConfig.getInstance(appController).getImageDomainV1() + mediaAttachment.getMediaUrl());
                    }
                }
            }
            // for thread type 3, images kept on the thread itself go first
            if (threadMessage.getThreadType() == 3) {
                if (threadMessage.getMessages() != null) {
                    for (ChatMessage2 mChatMessage : threadMessage.getMessages()) {
                        // Each insert goes to index 0, so these entries end up ahead of the
                        // queried ones, in reverse of the thread list's order.
                        if (mChatMessage.getMessageType() == MessageEnums.MessageType.image && !TextUtils.isEmpty(mChatMessage.getMediaJson()))
                            imagePaths.add(0, DomainConfig.getInstance(appController).getImageDomainV1() + mChatMessage.getMediaJson());
                    }
                }
            }

            int imageCount = imagePaths.size();
            // The start page is matched against current_image, or against link_image when
            // current_image is empty.
            String currentPath = null;
            if (!TextUtils.isEmpty(currentImagePath))
                currentPath = currentImagePath;
            else
                currentPath = linkImage;

            if (currentPath != null) {
                // When nothing was found but a start path is known, that path alone is shown, so
                // the pager has at least one page.
                if (imagePaths.isEmpty()) {
                    imagePaths.add(currentPath);
                    imageCount = imagePaths.size();
                }
                // The first equal entry gives the start page; with no match the start stays at
                // page 0. Example: looking for domain+B in domain+C, domain+B, domain+A gives page
                // 1.
                for (int i = 0; i < imageCount; i++) {
                    if (currentPath.equals(imagePaths.get(i))) {
                        currentPosition = i;
                        break;
                    }
                }
            }
            final int position = currentPosition;
            // Fields are written only inside the posted task, so the main thread never sees a
            // half-built list; if the pager is already gone, the results are dropped.
            if (viewPager != null) viewPager.post(() -> {
                this.messageImages = messageImages;
                this.imagePaths = imagePaths;
                restorePage(position);
            });
        } catch (Exception ex) {
            // ignored: the pager is left as it is
        }
    }

    /**
     * Packs the arguments under the keys readArguments reads back.
     */
    public static MessageImagePreviewFragment newInstance(int threadMessageId, String currentImagePath, String linkImage, boolean type) {
        MessageImagePreviewFragment previewImageFragment = new MessageImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("thread_message_id", threadMessageId);
        args.putString("current_image", currentImagePath);
        args.putString("link_image", linkImage);
        args.putBoolean("type", type);

        previewImageFragment.setArguments(args);
        return previewImageFragment;
    }

    /**
     * Same as newInstance but leaves link_image unset, so it reads back as null; with an empty
     * current path the start page then falls to 0.
     */
    public static MessageImagePreviewFragment newInstanceNoLink(int intThreadId, String currentImagePath, boolean type) {
        MessageImagePreviewFragment previewImageFragment = new MessageImagePreviewFragment();
        Bundle args = new Bundle();
        args.putInt("thread_message_id", intThreadId);
        args.putString("current_image", currentImagePath);
        args.putBoolean("type", type);
        previewImageFragment.setArguments(args);
        return previewImageFragment;
    }

    /**
     * The fade-in makes the bar visible as it starts so the fade can be seen; the fade-out sets it
     * GONE when it ends, since a view animation alone does not change the view's visibility.
     */
    private void setAnimationListeners() {
        this.fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
                MessageImagePreviewFragment.this.actionBar.setVisibility(View.VISIBLE);
            }
        });
        this.fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                MessageImagePreviewFragment.this.actionBar.setVisibility(View.GONE);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    private void bindViews(View rootView) {
        this.actionBar = rootView.findViewById(R.id.ab_preview_image);
        this.titleView = rootView.findViewById(R.id.ab_preview_image_title);
        this.counterView = rootView.findViewById(R.id.ab_preview_image_counter);
        this.viewPager = rootView.findViewById(R.id.preview_image_view_pager);
        this.backButton = rootView.findViewById(R.id.ab_preview_image_back_btn);
        this.downloadButton = rootView.findViewById(R.id.ab_download_btn);
        this.shareButton = rootView.findViewById(R.id.img_ab_share);
        // In the host's private mode the save and share buttons are hidden, leaving only back.
        if (this.activity.isPrivateMode()) {
            downloadButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        }

        this.fadeInAnimation = AnimationUtils.loadAnimation(this.appController, R.anim.fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.appController, R.anim.fade_out);

        rootView.findViewById(R.id.layout_preview_image).setBackgroundColor(ContextCompat.getColor(this.appController, R.color.black));
    }

    private void setListeners() {
        this.backButton.setOnClickListener(this);
        this.downloadButton.setOnClickListener(this);
        this.shareButton.setOnClickListener(this);
        // Swiping keeps the counter in step with the page now shown.
        this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {

            }

            public void onPageScrolled(int pos, float offset, int offsetAbs) {

            }

            public void onPageSelected(int pos) {
                MessageImagePreviewFragment.this.updateCounter(pos);
            }
        });
        setAnimationListeners();
    }

    private void shareImage(String path) {
        // A remote entry has no local file to attach, so its link is shared as text.
        if (!new File(path).isFile()) {
            ShareUtils.shareLink(activity, path, null);
            return;
        }
        // A local file is shared as a content URI from FileUtils, with read permission granted so
        // the receiving app can open it.
        Uri imageUri = FileUtils.getFileUri(this.appController, new File(path));
        Intent shareIntent = new Intent("android.intent.action.SEND");
        shareIntent.setType("image/*");
        shareIntent.putExtra("android.intent.extra.STREAM", imageUri);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(shareIntent);
    }

    /**
     * barHidden flips at once, before any fade, so the next tap sees the new state; clearAnimation
     * cancels a fade still running so two never overlap. With animated false the bar is hidden
     * immediately.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void hideControls(boolean animated) {
        LogHelper.logVerbose(TAG, "hide");
        this.barHidden = true;
        if (animated) {
            this.actionBar.clearAnimation();
            this.actionBar.startAnimation(this.fadeOutAnimation);
            return;
        }
        this.actionBar.setVisibility(View.GONE);
    }

    /**
     * Always fades in, even when the bar is already visible.
     */
    public void showControls() {
        LogHelper.logVerbose(TAG, "show");
        this.barHidden = false;
        this.actionBar.clearAnimation();
        this.actionBar.startAnimation(this.fadeInAnimation);
    }

    @Override
    public void onViewClick(View view, Object entry, int menuId) {
        int currentIndex = viewPager.getCurrentItem();
        String imageUrl = imagePaths.get(currentIndex);
        LogHelper.logDebug(TAG, "onIconClickListener-> mViewPager.getCurrentItem: " + currentIndex + " path: " + imageUrl);
        switch (menuId) {
            case 220:
                shareImage(imageUrl);
                break;
            case 221:
                this.activity.cropAvatar(imageUrl);
                break;
            case 222:
                this.activity.cropFullScreenImage(imageUrl, threadMessageId);
                break;
            case 223:
                deleteCurrentImage();
                break;
            case 231:
                forwardCurrentImage();
                break;
            case 247:
                LogHelper.logVerbose(TAG, "onIconClickListener PostSocial: ");
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a PreviewImageActivity; for any other context the activity, application
        // and message manager fields stay null, and onCreateView relies on them.
        if (context instanceof BaseSlidingFragmentActivity) {
            this.activity = (PreviewImageActivity) context;
            this.appController = (ApplicationController) this.activity.getApplication();
            this.messageManager = this.appController.getMessageManager();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks arriving after the host started finishing are ignored.
        if (this.activity == null || this.activity.isFinishing() == true)
            return;
        switch (view.getId()) {
            case R.id.ab_preview_image_back_btn:
                activity.onBackPressed();
                break;
            case R.id.ab_download_btn:
                ChatMessage2 message = getCurrentMessageImage();
                if (message != null)
                    FileUtils.saveMessageImages(this.activity, appController, message, true);
                break;
            case R.id.img_ab_share:
                // Anonymous accounts are asked to log in instead of sharing.
                if (ApplicationController.getInstance().getAccountManager().isAnonymousLogin()) {
                    activity.showLoginDialog();
                } else {
                    ChatMessage2 messageShare = getCurrentMessageImage();
                    if (messageShare == null) return;
                    // The matched message is changed in place: marked forwarded and, when it has a
                    // media value, typed as image before the share dialog reads it.
                    messageShare.setForwarded(true);
                    if (messageShare.getMediaJson() != null)
                        messageShare.setMessageType(MessageEnums.MessageType.image);
                    ShareContentBusiness mBusiness = new ShareContentBusiness(activity, messageShare);
                    mBusiness.setSourceType(6);
                    mBusiness.setTitleText(activity.getString(R.string.share));
                    mBusiness.showShareDialog();
                }
                break;
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindViews must run before readArguments, which writes the title view and starts the load
        // whose result is posted to the pager; listeners are attached afterwards.
        View rootView = inflater.inflate(R.layout.activity_preview_image, container, false);
        activity.setStatusBarTheme(true);
        bindViews(rootView);
        readArguments(savedInstanceState);
        setListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // shutdown stops new tasks but lets a load already running finish; clearing the field lets
        // the next view start a fresh executor.
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogHelper.logVerbose(TAG, "onResume");
    }

    @Override
    public void onStop() {
        // Dismisses any list popup held by PopupManager before the screen stops.
        PopupManager.getInstance().dismissListPopup();
        super.onStop();
    }
}
