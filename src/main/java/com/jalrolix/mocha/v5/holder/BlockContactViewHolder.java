/*
 * Row holder that shows either a contact or a thread summary with an avatar, a name and two detail
 * lines. It forwards row, remove-button and avatar taps to an ItemActionListener by adapter
 * position. The constructor's position argument acts as a mode: the value 2 turns the button into
 * unarchive, makes the avatar clickable, shows the second line and consumes long presses. bind
 * picks what to show from the data's class and, for threads, from the thread type, getting names
 * and avatars through the application controller's managers.
 */
package com.jalrolix.mocha.v5.holder;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.chat.threads.ClickableViewHolder;

import com.bumptech.glide.request.RequestOptions;

import app.util3.AppUtils;

import com.bumptech.glide.load.DecodeFormat;

import adapter.ListActions;

import app.chat.message.ThreadSummary;

import app.helper.TimeUtils;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BlockContactViewHolder extends ClickableViewHolder {
    @BindView(R.id.imgAvatar)
    RoundedImageView imgAvatar;

    @BindView(R.id.tvName)
    AppCompatTextView tvName;

    @BindView(R.id.tvAvatar)
    AppCompatTextView tvAvatar;

    @BindView(R.id.tvFirst)
    AppCompatTextView tvFirst;

    @BindView(R.id.tvSecond)
    AppCompatTextView tvSecond;

    @BindView(R.id.btnRemove)
    RoundTextView btnRemove;

    @BindView(R.id.viewRoot)
    View viewRoot;

    /**
     * Can stay null; each click handler checks it first and does nothing without it.
     */
    private ListActions.ItemActionListener listener;
    private final ApplicationController app;
    private int position;
    private RequestOptions requestOptions;

    /**
     * Only stores the value; the mode set up in the constructor is not done again.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public BlockContactViewHolder(View itemView, int position) {
        super(itemView);
        this.position = position;
        ButterKnife.bind(this, itemView);
        app = ApplicationController.getInstance();
        btnRemove.setOnClickListener(this::onRemoveClicked);
        viewRoot.setOnClickListener(this::onRootClicked);
        // Mode 2: the button unarchives and the avatar is clickable
        if (position == 2) {
            btnRemove.setText(R.string.unarchive);
            requestOptions = new RequestOptions()
                    .placeholder(R.drawable.ic_avatar_default)
                    .error(R.drawable.ic_avatar_default)
                    .dontAnimate()
                    .dontTransform()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .format(DecodeFormat.DEFAULT)
                    .skipMemoryCache(false);
            viewRoot.setOnLongClickListener(this::onRootLongClicked);
            imgAvatar.setClickable(true);
            imgAvatar.setOnClickListener(this::onAvatarClicked);
            tvSecond.setVisibility(View.VISIBLE);
        }

    }

    private void onRemoveClicked(View view) {
        if (listener != null) {
            // getAdapterPosition gives the row's current place even after rows above it moved. It
            // can be -1 while the row is being removed or laid out, and that value is passed on
            // unchecked.
            listener.removeItem(getAdapterPosition());
        }
    }

    private void onRootClicked(View view) {
        if (listener != null) {
            listener.onItemClick(getAdapterPosition());
        }
    }

    /**
     * Returning true marks the long press as consumed, so the row's click listener does not also
     * fire.
     */
    private boolean onRootLongClicked(View view) {

        return true;
    }

    private void onAvatarClicked(View view) {
        if (listener != null) {
            listener.onAvatarClick(getAdapterPosition());
        }
    }

    @Override
    public void bind(Object data) {
        if (data == null) return;

        // Null, and any object that is neither a Contact nor a ThreadSummary, changes no view.
        if (data instanceof Contact) {
            Contact contact = (Contact) data;
            tvName.setText(contact.getName());
            tvFirst.setText(contact.getPhoneNumber());

            app.getCallManager().setAvatarFromContact(imgAvatar,tvAvatar,contact, AppUtils.resDimenToPx(R.dimen.v5_avatar_normal_size,app.getResources()));
        } else if (data instanceof ThreadSummary) {
            ThreadSummary thread = (ThreadSummary) data;
            tvFirst.setText(TimeUtils.formatDate(thread.getTimestamp()) + " " + TimeUtils.formatTime(thread.getTimestamp()));
            tvSecond.setText(thread.getContent());
            // Type 0 looks up a solo thread and types 1 and 2 a group thread by jid. Other types
            // need no model, so threadModel stays null for them.
            ThreadModel threadModel = null;
            if (thread.getThreadType() == 0) {
                threadModel = app.getMessageManager().findSoloThread(thread.getThreadJid());
            } else if (thread.getThreadType() == 1 ||
                    thread.getThreadType() == 2) {
                threadModel = app.getMessageManager().findGroupThread(thread.getThreadJid());
            }
            // Type 4 sets the default drawable and clears any Glide request still tied to this
            // recycled view, so an earlier row's load cannot land here. Types not handled below
            // get only the time and content lines.
            if (thread.getThreadType() == 4) {
                imgAvatar.setImageResource(R.drawable.ic_avatar_default);
                Glide.with(app).clear(imgAvatar);
                tvName.setText(thread.getThreadName());
            } else if (thread.getThreadType() == 0) {
                tvName.setText(app.getMessageManager().getDisplayName(thread.getThreadJid()));
                app.getCallManager().setUnknownNumberAvatar(
                        imgAvatar,
                        tvAvatar,
                        thread.getThreadJid(),
                        AppUtils.resDimenToPx(R.dimen.v5_avatar_normal_size,app.getResources()));
            } else if (thread.getThreadType() == 1) {
                // Without a found group model, the method returns before setting the name or
                // avatar.
                if (threadModel == null) return;
                // An empty quoted message id gives the default drawable; otherwise the thread
                // avatar is built from the model and that id.
                if (TextUtils.isEmpty(threadModel.getQuotedMessageId())) {
                    imgAvatar.setImageResource(R.drawable.ic_avatar_default);
                } else {
                    app.getCallManager().setThreadAvatar(imgAvatar,threadModel,threadModel.getQuotedMessageId());
                }
                tvName.setText(threadModel.getThreadName());
            } else if (thread.getThreadType() == 3) {
                app.getCallManager().setAvatarFromUrl(imgAvatar,thread.getThreadAvatar());
                tvName.setText(thread.getThreadName());
            } else if (thread.getThreadType() == 2) {
                if (threadModel == null) return;
                tvName.setText(threadModel.getThreadName());
                // The official account is looked up by the model's thread code. Both the code and
                // the found account go to the avatar call, together with the normal avatar size in
                // pixels.
                OfficialAccount oa = app.getSearchManager().findOfficialAccount(threadModel.getThreadCode());
                app.getCallManager().setOfficialAccountAvatar(imgAvatar, AppUtils.resDimenToPx(R.dimen.v5_avatar_normal_size,app.getResources()),threadModel.getThreadCode(),oa,false);
            }
        }
    }

    public void setListener(ListActions.ItemActionListener listener) {
        this.listener = listener;
    }
}
