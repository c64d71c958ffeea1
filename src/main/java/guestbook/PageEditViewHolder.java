/*
 * Shows one guest book Page in an edit list, with its preview, number, name and assigned person,
 * and forwards taps to a PageEditListener. bind stores the page, then chooses the labels and
 * button visibility from the page index and loads the preview. Next it calls bindAssigned to turn
 * the assigned phone number into an avatar and a label, and last it registers this holder as the
 * click listener. onClick reads the stored page, so each tap reports the page from the latest
 * bind. Index 0 or below is treated as the cover, index 1 as the first page, and higher indexes
 * show the assign row.
 */
package guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.message.UserSession;
import app.helper.DomainConfig;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import imageutil.ImageLoadHelper;
import app.util3.AppUtils;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha.ui.imageview.CircleImageView;
import com.jalrolix.mocha35.R;

import model.memory.Page;

public class PageEditViewHolder extends ClickableViewHolder implements View.OnClickListener {
    private final PageEditListener listener;
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView pageImage;
    private final TextView pageNumberText;
    private final TextView pageNameText;

    private final View editButton;
    private final View guideView;
    private final View shareButton;
    private final View deleteButton;
    private final View assignedLayout;
    private final ImageView assignedAddButton;
    private final View assignedAvatarLayout;
    private final CircleImageView assignedAvatar;
    private final TextView assignedAvatarText;
    private final TextView assignedContentText;

    private final ProgressLoading progressLoading;

    private final int screenWidth;

    private Page page;

    public PageEditViewHolder(View view, Context context, PageEditListener listener) {
        super(view);
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();
        this.listener = listener;

        pageImage = view.findViewById(R.id.page_edit_image);
        pageNumberText = view.findViewById(R.id.page_edit_page_number);
        pageNameText = view.findViewById(R.id.page_edit_name);

        editButton = view.findViewById(R.id.page_edit_edit);
        guideView = view.findViewById(R.id.page_edit_guide);
        shareButton = view.findViewById(R.id.page_edit_share);
        deleteButton = view.findViewById(R.id.page_edit_delete);
        assignedLayout = view.findViewById(R.id.page_edit_assigned_layout);
        assignedAddButton = view.findViewById(R.id.page_edit_assigned_add);
        assignedAvatarLayout = view.findViewById(R.id.page_edit_assigned_avatar_layout);
        assignedAvatar = view.findViewById(R.id.page_edit_assigned_avatar);
        assignedAvatarText = view.findViewById(R.id.page_edit_assigned_avatar_text);
        assignedContentText = view.findViewById(R.id.page_edit_assigned_content);

        progressLoading = view.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();
        // The row height is half the short screen side, e.g. 540 px for 1080 px; the width is left
        // to the layout.
        view.getLayoutParams().height = (int) (0.5f * screenWidth);
    }

    private void bindAssigned() {
        // The assign row shows only for pages with index 2 and up; the cover and page 1 hide it.
        if (page.getIndex() <= 1) {
            assignedLayout.setVisibility(View.GONE);
        } else {
            assignedLayout.setVisibility(View.VISIBLE);
        }
        String phone = page.getAssigned();
        // An empty or null phone means no one is assigned: the add button and the add label
        // replace the avatar.
        if (TextUtils.isEmpty(phone)) {
            assignedAvatarLayout.setVisibility(View.GONE);
            assignedAddButton.setVisibility(View.VISIBLE);
            assignedContentText.setText(resources.getString(R.string.guest_book_assigned_add_label));
        } else {
            assignedAvatarLayout.setVisibility(View.VISIBLE);
            assignedAddButton.setVisibility(View.GONE);
            UserSession user = app.getAccountManager();
            // A non-empty phone has three cases. The current account's own number uses the account
            // avatar and display name. A saved contact uses the contact's name and avatar. Any
            // other number gets an unknown-number avatar.
            if (phone.equals(user.getPhoneNumber())) {
                ImageLoader.getInstance(context).displayPhotoFullWidth(assignedAvatar, user.getAvatarUrl());
                assignedAvatarText.setVisibility(View.GONE);
                assignedContentText.setText(user.getDisplayName());
            } else {
                // The avatar size comes from the avatar_small_size dimension, truncated to whole
                // pixels, and is passed to both avatar helpers.
                int w = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
                Contact contact = app.getContactManager().getContactByNumber(phone);
                if (contact != null) {
                    assignedContentText.setText(contact.getName());
                    app.getCallManager().setAvatarFromContact(assignedAvatar,
                            assignedAvatarText, contact, w);
                } else {
                    app.getCallManager().setUnknownNumberAvatar(assignedAvatar, assignedAvatarText, phone, w);
                    StrangerChatInfo info = app.getPushManager().getStranger(phone);
                    // The label for an unknown number is chosen in three ways. A stranger record
                    // with its own phone shows that phone. A record without one shows the assigned
                    // number masked by AppUtils.maskString. With no record at all, the raw number
                    // is shown.
                    if (info != null) {
                        if (TextUtils.isEmpty(info.getPhone())) {
                            assignedContentText.setText(AppUtils.maskString(phone));
                        } else {
                            assignedContentText.setText(info.getPhone());
                        }
                    } else {
                        assignedContentText.setText(phone);
                    }
                }
            }
        }
    }

    /**
     * All five targets share this holder's onClick; calling this on every bind replaces the
     * previous listener instead of adding another.
     */
    private void bindClickListeners() {
        guideView.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        assignedLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {
        this.page = (Page) data;
        // Index 0 or below is the cover: it shows the cover label and the guide view. Any other
        // index is put into the page-number format string, e.g. index 3 fills that string's
        // placeholder.
        if (page.getIndex() <= 0) {
            pageNumberText.setText(resources.getString(R.string.guest_book_page_cover));
            this.guideView.setVisibility(View.VISIBLE);
        } else {
            this.guideView.setVisibility(View.GONE);
            pageNumberText.setText(String.format(resources.getString(R.string.guest_book_page_number),
                    page.getIndex()));
        }

        // The edit button shows only for the cover and page 1 (index 1 or below).
        if (page.getIndex() <= 1) {
            this.editButton.setVisibility(View.VISIBLE);
        } else {
            this.editButton.setVisibility(View.GONE);
        }
        pageNameText.setText(page.getName());

        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(page.getPreview());
        ImageLoader.getInstance(context).displayImageWithListener(pageImage, imageUrl,
                new ImageLoadHelper.ImageLoadCallback() {
                    @Override
                    public void onStart() {
                        progressLoading.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(GlideException e) {
                        progressLoading.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        progressLoading.setVisibility(View.GONE);
                    }
                });
        // bindAssigned runs after page is set because it reads page; listeners are attached last.
        bindAssigned();
        bindClickListeners();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id and ignores ids that match no case; every branch uses the page
        // from the latest bind.
        switch (v.getId()) {
            case R.id.page_edit_guide: {
                listener.onGuideClick();
                break;
            }
            case R.id.page_edit_share: {
                listener.onShareClick(page);
                break;
            }
            case R.id.page_edit_delete: {
                listener.onDeleteClick(page);
                break;
            }
            case R.id.page_edit_assigned_layout: {
                // Whether this is an assign or a change tap is decided from the page's assigned
                // value when the tap happens, matching what bindAssigned showed.
                if (TextUtils.isEmpty(page.getAssigned())) {
                    listener.onAssignClick(page);
                } else {
                    listener.onChangeAssignedClick(page);
                }
                break;
            }
            case R.id.page_edit_edit: {
                listener.onEditClick(page);
                break;
            }
        }
    }

    /**
     * Every callback except onGuideClick receives the bound page.
     */
    public interface PageEditListener {
        void onGuideClick();

        void onShareClick(Page page);

        void onDeleteClick(Page page);

        void onAssignClick(Page page);

        void onChangeAssignedClick(Page page);

        void onEditClick(Page page);
    }
}
