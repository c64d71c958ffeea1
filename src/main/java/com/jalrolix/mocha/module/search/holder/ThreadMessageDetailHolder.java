/*
 * Renders one search result row that holds a ThreadModel, a Contact, or a ContactItem wrapping
 * either of them, and handles taps on the row and its action buttons. bind stores the object in
 * item and fills the title and description. It then passes the underlying model to bindGroup for
 * threads or bindThread for contacts, which set the avatar, the last-message time and the visible
 * action buttons. The listeners attached in the constructor read item at click time, so they act
 * on whatever was bound last. avatarSize and labelEnabled are fixed once per holder, at
 * construction.
 */
package com.jalrolix.mocha.module.search.holder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import adapter.BaseRecyclerAdapter.BaseViewHolder;

import butterknife.BindView;
import butterknife.OnClick;

import chat.callback.extended.ContactChatCallback;
import chat.callback.extended.ItemListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

import app.helper.TimeUtils;

import app.chat.room.InviteManager;

import social.ContactItem;

import java.util.Date;
import java.util.concurrent.CopyOnWriteArrayList;

import app.callbacks.DebouncedClickListener;

import app.util3.AppUtils;

public class ThreadMessageDetailHolder extends BaseViewHolder {

  /**
   * All views but viewRoot are optional bindings, so most uses below check them for null first.
   */
  @BindView(R.id.thread_avatar)
  @Nullable
  RoundedImageView ivThreadAvatar;
  @BindView(R.id.tv_desc)
  @Nullable
  TextView tvDesc;
  @BindView(R.id.tv_title)
  @Nullable
  TextView tvTitle;
  @BindView(R.id.iv_cover)
  @Nullable
  ImageView ivCover;
  @BindView(R.id.rlAvatarGroup)
  @Nullable
  View viewAvatarGroup;
  @BindView(R.id.contact_avatar_text)
  @Nullable
  TextView tvAvatar;
  @BindView(R.id.button_action_call)
  @Nullable
  View btnActionCall;
  @BindView(R.id.button_action_video)
  @Nullable
  View btnActionVideo;
  @BindView(R.id.button_action_label)
  @Nullable
  TextView btnActionLabel;
  @BindView(R.id.tv_last_time)
  @Nullable
  TextView tvLastTime;
  @BindView(R.id.layout_root)
  View viewRoot;


  /**
   * Pixel size read from R.dimen.avatar_small_size, truncated to int, and passed to the avatar
   * loaders.
   */
  private final int avatarSize;
  private final ApplicationController app;
  private final ItemListener listener;
  /**
   * The object given to the last bind call, or null after a bind with an unsupported type; every
   * click handler reads it.
   */
  private Object item;
  /**
   * Read only once, in the constructor, and only when the account has user info. Otherwise it
   * stays false, which keeps the label button hidden in bindThread.
   */
  private boolean labelEnabled = false;

  public ThreadMessageDetailHolder(View itemView, Activity activity, ItemListener listener) {
    super(itemView);
    this.listener = listener;
    // The activity's Application must be an ApplicationController, or this cast throws.
    this.app = (ApplicationController) activity.getApplication();
    this.avatarSize =
        (int) app.getResources().getDimension(R.dimen.avatar_small_size);
    if (app.getAccountManager().getUserInfo() != null) {
      this.labelEnabled = app.getAccountManager().isLabelEnabled();
    }
    if (btnActionVideo != null) {
      // Video button: opens the bound thread or contact, unwrapping a ContactItem first. Nothing
      // happens if the activity is not a BaseSlidingFragmentActivity, if it is finishing, or if no
      // item is bound.
      btnActionVideo.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          if (app == null) return;
          if (activity instanceof BaseSlidingFragmentActivity && !activity.isFinishing()) {
            if (item != null) {
              if (item instanceof ThreadModel) {
                app.getReportManager().openThread((BaseSlidingFragmentActivity) activity, (ThreadModel) item, false);
              } else if (item instanceof Contact) {
                app.getReportManager()
                    .openContact((BaseSlidingFragmentActivity) activity, (Contact) item, false);
              } else if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.getItem() instanceof ThreadModel) {
                  app.getReportManager()
                      .openThread((BaseSlidingFragmentActivity) activity, (ThreadModel) contactItem.getItem(), false);
                } else if (contactItem.getItem() instanceof Contact) {
                  app.getReportManager()
                      .openContact((BaseSlidingFragmentActivity) activity, (Contact) contactItem.getItem(), false);
                }
              }

            }
          }
        }
      });
    }

    if (btnActionCall != null) {
      // Call button: starts a call with a thread's display name or a contact's phone number, using
      // the same unwrapping and activity checks as the video button.
      btnActionCall.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          if (app == null) return;
          if (activity instanceof BaseSlidingFragmentActivity && !activity.isFinishing()) {
            if (item != null) {
              if (item instanceof ThreadModel) {
                app.getReportManager().startCall((BaseSlidingFragmentActivity) activity, ((ThreadModel) item).getDisplayName(), false);
              } else if (item instanceof Contact) {
                app.getReportManager().startCall((BaseSlidingFragmentActivity) activity, ((Contact) item).getPhone(), false);
              } else if (item instanceof ContactItem) {
                ContactItem contactItem = (ContactItem) item;
                if (contactItem.getItem() instanceof ThreadModel) {
                  app.getReportManager().startCall((BaseSlidingFragmentActivity) activity, ((ThreadModel) contactItem.getItem()).getDisplayName(), false);
                } else if (contactItem.getItem() instanceof Contact) {
                  app.getReportManager().startCall((BaseSlidingFragmentActivity) activity, ((Contact) contactItem.getItem()).getPhone(), false);
                }
              }

            }
          }
        }
      });
    }

    if (btnActionLabel != null) {
      // Label button: only Contacts, bound directly or inside a ContactItem, open the invite
      // dialog; threads are ignored.
      btnActionLabel.setOnClickListener(new DebouncedClickListener() {
        @Override
        public void onDebouncedClick(View v) {
          if (item instanceof Contact) {
            openThreadInfo((Contact) item, (BaseSlidingFragmentActivity) activity);
          } else if (item instanceof ContactItem) {
            ContactItem contactItem = (ContactItem) item;
            if (contactItem.getItem() instanceof Contact) {
              openThreadInfo((Contact) contactItem.getItem(), (BaseSlidingFragmentActivity) activity);
            }
          }
        }
      });
    }
  }

  /**
   * Sets up the row for a single contact: it shows the avatar, hides the text avatar and last
   * time, loads the avatar, and then picks one button layout by the first matching rule. Example:
   * a contact whose id is "-1" hides all buttons even if it is callable. A non-callable stranger
   * shows only the label button, and only when labelEnabled is true.
   */
  private void bindThread(Contact contact) {
    if (ivThreadAvatar != null) {
      ivThreadAvatar.setVisibility(View.VISIBLE);
    }
    if (tvAvatar != null) {
      tvAvatar.setVisibility(View.GONE);
    }
    if (tvLastTime != null) {
      tvLastTime.setVisibility(View.GONE);
    }
    app.getCallManager().setAvatarFromContact(ivThreadAvatar, tvAvatar, contact, avatarSize);
    // Every branch sets all three buttons, so rebinding the holder to another contact never keeps
    // visibility left over from the previous one.
    if ("-1".equals(contact.getContactId())) {
      if (btnActionVideo != null) {
        btnActionVideo.setVisibility(View.GONE);
      }
      if (btnActionCall != null) {
        btnActionCall.setVisibility(View.GONE);
      }
      if (btnActionLabel != null) {
        btnActionLabel.setVisibility(View.GONE);
      }
    } else if (contact.isCallable()) {
      if (btnActionVideo != null) {
        btnActionVideo.setVisibility(View.VISIBLE);
      }
      if (btnActionCall != null) {
        btnActionCall.setVisibility(View.VISIBLE);
      }
      if (btnActionLabel != null) {
        btnActionLabel.setVisibility(View.GONE);
      }
    } else if (labelEnabled && contact.isStranger()) {
      if (btnActionVideo != null) {
        btnActionVideo.setVisibility(View.GONE);
      }
      if (btnActionCall != null) {
        btnActionCall.setVisibility(View.GONE);
      }
      if (btnActionLabel != null) {
        btnActionLabel.setVisibility(View.VISIBLE);
      }
    } else {
      if (btnActionVideo != null) {
        btnActionVideo.setVisibility(View.GONE);
      }
      if (btnActionCall != null) {
        btnActionCall.setVisibility(View.GONE);
      }
      if (btnActionLabel != null) {
        btnActionLabel.setVisibility(View.GONE);
      }
      if (btnActionLabel != null) {
        btnActionLabel.setVisibility(View.GONE);
      }
    }
  }

  /**
   * First resets the avatar, buttons and last time to a neutral state, then fills them according
   * to getThreadType(). Only type 0 can show buttons and only type 1 can show a last time. Any
   * type other than 0, 1, 3 or 4 is handled as an official account fetched by thread code.
   */
  private void bindGroup(ThreadModel threadModel) {
    boolean isCallable = false;
    int threadType = threadModel.getThreadType();
    if (ivThreadAvatar != null) {
      ivThreadAvatar.setVisibility(View.VISIBLE);
    }
    if (tvAvatar != null) {
      tvAvatar.setVisibility(View.GONE);
    }
    if (btnActionVideo != null) {
      btnActionVideo.setVisibility(View.GONE);
    }
    if (tvLastTime != null) {
      tvLastTime.setVisibility(View.GONE);
    }
    if (btnActionCall != null) {
      btnActionCall.setVisibility(View.GONE);
    }
    if (btnActionLabel != null) {
      btnActionLabel.setVisibility(View.GONE);
    }
    if (threadType == 0) {
      String name = threadModel.getDisplayName();
      // Type 0 looks up a contact by the display name; a match supplies both the avatar and
      // callability. Without a match, callability depends on whether a chat room with that name is
      // a group. The avatar then comes from the stranger's encryption info or falls back to the
      // unknown-number avatar.
      Contact contact = app.getContactManager().getContactByNumber(name);
      StrangerChatInfo strangerChatInfo = threadModel.getEncryptionInfo();
      if (contact != null) {
        app.getCallManager().setAvatarFromContact(ivThreadAvatar, tvAvatar, contact, avatarSize);
        isCallable = contact.isCallable();
      } else {
        ChatRoom room = app.getContactManager().getChatRoom(name);
        isCallable = room != null && room.isGroup();
        if (!threadModel.isStranger()) {
          app.getCallManager().setUnknownNumberAvatar(ivThreadAvatar, tvAvatar, name, avatarSize);
        } else {
          // stranger
          if (strangerChatInfo != null) {
            app.getCallManager().setThreadMemberAvatar(ivThreadAvatar, tvAvatar, strangerChatInfo, strangerChatInfo.getAvatar(), null, null, avatarSize);
          } else {
            app.getCallManager().setUnknownNumberAvatar(ivThreadAvatar, tvAvatar, name, avatarSize);
          }
        }
      }

      // && binds tighter than ||, so a non-stranger gets the call button when it is callable with
      // calls enabled, or whenever video calls are enabled. Example: not callable, calls enabled,
      // video enabled gives a visible call button and a hidden video button.
      if (!threadModel.isStranger() && (isCallable && app.getAccountManager().isCallEnabled()
          || app.getAccountManager().isVideoCallEnabled())) {
        if (btnActionCall != null) {
          btnActionCall.setVisibility(View.VISIBLE);
        }
        if (!isCallable) {
          if (btnActionVideo != null) {
            btnActionVideo.setVisibility(View.GONE);
          }
        } else {
          if (btnActionVideo != null) {
            btnActionVideo.setVisibility(View.VISIBLE);
          }
        }
      }
    } else if (threadType == 1) {
      app.getCallManager().setThreadAvatarGroup(ivThreadAvatar, viewAvatarGroup, threadModel);

      // last time
      CopyOnWriteArrayList<ChatMessage2> messages = threadModel.getMessages();
      // Shows the relative time of the last message in the list, measured against the current
      // clock. When the list is empty, the time stays hidden from the reset above.
      if (AppUtils.isNotEmptyList(messages)) {
        ChatMessage2 chatMessage = messages.get(messages.size() - 1);
        if (chatMessage != null) {
          if (tvLastTime != null) {
            tvLastTime.setVisibility(View.VISIBLE);
            long originalTs = chatMessage.getTimestamp();
            long currentTimeMillis = new Date().getTime();
            tvLastTime.setText(TimeUtils.formatRelativeTime(originalTs, currentTimeMillis, app.getResources()));
          }
        }
      }

    } else if (threadType == 3) {
      // Type 3 passes null where the final branch passes the OfficialAccount fetched from the
      // search manager.
      app.getCallManager().setOfficialAccountAvatar(ivThreadAvatar, avatarSize, threadModel.getThreadCode(), null, false);
    } else if (threadType == 4) {
      if (ivThreadAvatar != null) {
        ivThreadAvatar.setImageResource(R.drawable.ic_broadcast_group);
      }
    } else {
      OfficialAccount officialAccount = app.getSearchManager().getOfficialAccount(threadModel.getThreadCode());
      app.getCallManager().setOfficialAccountAvatar(ivThreadAvatar, avatarSize, threadModel.getThreadCode(), officialAccount, false);
    }
  }

  /**
   * Shows the invite recommendation dialog for the contact's name and phone number; only the label
   * button reaches it.
   */
  private void openThreadInfo(Contact contact, BaseSlidingFragmentActivity activity) {
    InviteManager.getInstance().showRecommendInviteDialog(app, activity, contact.getName(),
        contact.getPhone(), false);
  }

  /**
   * Entry point for each row. It stores object as item before anything else, so the click handlers
   * see it, then fills the title and description and delegates to bindGroup or bindThread. Plain
   * ThreadModels and Contacts always hide the description, while ContactItems choose one as below.
   * An object of any other type clears item and leaves the views unchanged.
   */
  public void bind(Object object, int position, String keySearch) {
    item = object;
    if (object instanceof ThreadModel) {
      ThreadModel threadModel = (ThreadModel) object;
      if (tvTitle != null) {
        tvTitle.setText(threadModel.getThreadName());
      }
      if (tvDesc != null) {
        tvDesc.setVisibility(View.GONE);
        tvDesc.setText("");
      }
      bindGroup(threadModel);
    } else if (object instanceof Contact) {
      Contact contact = (Contact) object;
      if (tvTitle != null) {
        tvTitle.setText(contact.getName());
      }
      if (tvDesc != null) {
        tvDesc.setVisibility(View.GONE);
        tvDesc.setText("");
      }
      bindThread(contact);
    } else if (object instanceof ContactItem) {
      ContactItem contactItem = (ContactItem) object;
      if (tvTitle != null) {
        // A null or empty title falls back to getFallbackTitle().
        if (!TextUtils.isEmpty(contactItem.getTitle())) {
          tvTitle.setText(contactItem.getTitle());
        } else {
          tvTitle.setText(contactItem.getFallbackTitle());
        }
      }
      if (tvDesc != null) {
        // The description is chosen in this order: a non-null description (shown even if empty),
        // non-empty secondary text, a wrapped Contact's phone, then a wrapped non-stranger
        // thread's display name; otherwise it is hidden. Example: a null description with
        // secondary text "abc" shows "abc".
        if (contactItem.getDescription() != null) {
          tvDesc.setVisibility(View.VISIBLE);
          tvDesc.setText(contactItem.getDescription());
        } else if (!TextUtils.isEmpty(contactItem.getSecondaryText())) {
          tvDesc.setVisibility(View.VISIBLE);
          tvDesc.setText(contactItem.getSecondaryText());
        } else if (contactItem.getItem() instanceof Contact) {
          tvDesc.setVisibility(View.VISIBLE);
          try {
            tvDesc.setText(((Contact) contactItem.getItem()).getPhone());
          } catch (IllegalArgumentException e) {
            tvDesc.setText(((Contact) contactItem.getItem()).getPhone());
          }
        } else if (contactItem.getItem() instanceof ThreadModel
            && !((ThreadModel) contactItem.getItem()).isStranger()) {
          ThreadModel threadModel = (ThreadModel) contactItem.getItem();
          tvDesc.setVisibility(View.VISIBLE);
          if (threadModel.getAllMembers(app).size() > 2) {
            tvDesc.setText(threadModel.getDisplayName());
          } else {
            tvDesc.setText(threadModel.getDisplayName());
          }
        } else {
          tvDesc.setVisibility(View.GONE);
          tvDesc.setText("");
        }
      }
      // A ContactItem wrapping neither type gets its title and description, but the avatar and
      // buttons keep whatever the previous bind set.
      if (contactItem.getItem() instanceof ThreadModel) {
        bindGroup((ThreadModel) contactItem.getItem());
      } else if (contactItem.getItem() instanceof Contact) {
        bindThread((Contact) contactItem.getItem());
      }

    } else {
      item = null;
    }
  }

  /**
   * Row taps pass the current item, possibly null, to onResultClick, but only when the listener
   * implements ContactChatCallback.
   */
  @OnClick(R.id.layout_root)
  public void onClickItem() {
    if (listener instanceof ContactChatCallback) {
      ((ContactChatCallback) listener).onResultClick(item);
    }
  }
}
