/*
 * Bottom chat options popup: the factory inflates the layout and stores the activity, anchor and
 * callbacks. showAtAnchor then binds the views, fills and shows the horizontal suggestion list,
 * sizes the bottom spacer to the anchor, and attaches listeners. Tapping an icon, a list item or
 * the spacer, or typing in the edit field, dismisses the popup. Icon and item taps then hand a
 * TextPayload to the result callback. Call create before showAtAnchor, and showAtAnchor before
 * dismiss, because the views and the controller are only set in those methods.
 */
package app.chat.media;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

import app.chat3.BottomOptionAdapter;
import app.dialog.Callback2;
import app.dialog.DismissListener;
import app.util3.LogHelper;

import java.util.ArrayList;

/**
 * The popup is its own click, text and list-item listener, so every user action ends up closing
 * it.
 */
public class ChatOptionPopup extends PopupWindow implements View.OnClickListener, TextWatcher,
        ItemClickListener {
    private static final String TAG = "ChatOptionPopup";

    private BaseSlidingFragmentActivity activity;
    private ApplicationController appController;
    private LinearLayout.LayoutParams paddingLayoutParams;
    private Resources resources;

    private Drawable background;

    private EditText editText;

    /**
     * Stays -1 until setContentType is called; the timed message icon is shown only for 0, so the
     * default hides it.
     */
    private int contentType = -1;
    /**
     * Added to the anchor height when the bottom spacer is sized in showAtAnchor.
     */
    private int heightOffset;
    private int offsetX = -1;

    private ImageView locationIcon;
    private ImageView voiceMailIcon;
    private ImageView shareFileIcon;
    private ImageView shareContactIcon;
    private ImageView timedMsgIcon;

    private View topDivider;
    private View bottomPadding;
    private View anchorView;

    private RecyclerView recyclerView;
    private ArrayList<TextPayload> items;
    private BottomOptionAdapter optionAdapter;
    private boolean keepOpen = false;

    /**
     * Receives the chosen option after the popup has already been dismissed; it is set only
     * through create.
     */
    private Callback2<TextPayload> itemClickListener = null;
    /**
     * dismiss calls this on every dismissal, so create needs a non-null value here.
     */
    private DismissListener dismissListener = null;

    public ChatOptionPopup(View contentView) {
        super(contentView);
    }

    private ArrayList<TextPayload> buildItems(int contentType, boolean newChat) {
        return new ArrayList<>();
    }

    /**
     * Looks up every child of the content view and caches the spacer's own layout params, so later
     * height changes apply straight to the spacer. It must run before refreshRecentList,
     * bindListeners or dismiss use these fields.
     */
    private View initViews() {
        View view = this.getContentView();
        topDivider = view
                .findViewById(R.id.bottom_chat_option_top_divider);
        bottomPadding = view
                .findViewById(R.id.bottom_chat_option_bottom_padding);
        recyclerView = view
                .findViewById(R.id.bottom_chat_option_recycler_view);
        locationIcon = view
                .findViewById(R.id.bottom_chat_option_location);
        voiceMailIcon = view
                .findViewById(R.id.bottom_chat_option_voice_mail);
        shareContactIcon = view
                .findViewById(R.id.bottom_chat_option_share_contact);
        shareFileIcon = view
                .findViewById(R.id.bottom_chat_option_share_file);
        timedMsgIcon = view
                .findViewById(R.id.bottom_chat_option_timed_msg);
        editText = view.findViewById(R.id.bottom_chat_option_edt);
        paddingLayoutParams = (LinearLayout.LayoutParams) bottomPadding
                .getLayoutParams();
        return view;
    }

    /**
     * Builds a full-width, content-height popup that is focusable, so the edit field can take
     * input, and outside-touchable. The transparent background drawable lets touches outside close
     * it. Views are not bound here; showAtAnchor does that when showing.
     */
    public static ChatOptionPopup create(BaseSlidingFragmentActivity activity,
                                         View anchorView,
                                         Callback2<TextPayload> listener,
                                         DismissListener dismissListener) {
        View view = LayoutInflater.from(activity).inflate(
                R.layout.dialog_bottom_chat_option, null);
        ChatOptionPopup popup = new ChatOptionPopup(view);
        popup.activity = activity;
        popup.resources = activity.getResources();
        popup.anchorView = anchorView;
        popup.dismissListener = dismissListener;
        popup.itemClickListener = listener;
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOutsideTouchable(true);
        popup.background = ContextCompat.getDrawable(activity,R.drawable.transparent);
        popup.setBackgroundDrawable(popup.background);
        return popup;
    }

    /**
     * Hides the list and its divider when there are no items. On the first non-empty call it
     * builds the adapter, scroll listener, animator and horizontal layout manager. Later calls
     * only swap in the new items and redraw.
     */
    private void refreshRecentList() {
        if (items == null || items.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            topDivider.setVisibility(View.GONE);
        } else {
            topDivider.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
            if (optionAdapter == null) {
                // Passes this popup as the item listener, so a tap on a list row reaches
                // onItemClick.
                optionAdapter = new BottomOptionAdapter(appController, this);
                optionAdapter.setItems(items);
                recyclerView.setAdapter(optionAdapter);
                recyclerView.addOnScrollListener(appController.createRecyclerScroll(null));
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity,
                        LinearLayoutManager.HORIZONTAL, false);
                recyclerView.setLayoutManager(layoutManager);
            } else {
                optionAdapter.setItems(items);
                optionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after the popup is shown; every option icon and the spacer route to onClick, and the
     * watcher makes typing close the popup.
     */
    private void bindListeners() {
        locationIcon.setOnClickListener(this);
        shareContactIcon.setOnClickListener(this);
        voiceMailIcon.setOnClickListener(this);
        shareFileIcon.setOnClickListener(this);
        timedMsgIcon.setOnClickListener(this);

        bottomPadding.setOnClickListener(this);

        editText.requestFocus();
        editText.addTextChangedListener(this);
    }

    public void afterTextChanged(Editable s) { }

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) { }

    /**
     * Clears focus and notifies the dismiss listener before the window closes. Nulling background
     * only drops the field; the drawable already given to the window stays in place.
     */
    public void dismiss() {
        LogHelper.logDebug(TAG, "dismiss");
        editText.clearFocus();
        dismissListener.onDismiss();

        background = null;
        super.dismiss();
    }

    public void setHeightOffset(int heightOffset) {
        this.heightOffset = heightOffset;
    }

    @Override
    public void onItemLongClick(View v, int position, Object type) { }

    public void setKeepOpen(boolean keepOpen) {
        this.keepOpen = keepOpen;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    /** Shows without the window animation when true, with the default animation otherwise. */
    public void setImmediateShow(boolean immediateShow) {
        setAnimationStyle(immediateShow ? 0 : -1);
    }

    /** Extra space between the options and the anchor (same as setHeightOffset). */
    public void setOffsetY(int offsetY) {
        setHeightOffset(offsetY);
    }

    /** Shows the popup over its anchor; isNewChat picks the options of a chat without messages. */
    public void setPointToAnchor(boolean isNewChat) {
        showAtAnchor(isNewChat);
    }

    /**
     * Closes the popup first, then casts the clicked object to TextPayload for the result
     * callback; any other object type would throw ClassCastException.
     */
    @Override
    public void onItemClick(View v, int position, Object textPayload) {
        this.dismiss();
        this.itemClickListener.onResult((TextPayload) textPayload);
    }

    /**
     * Runs on every show: it binds the views again, rebuilds the items for the current content
     * type, decides the timed icon, sizes the spacer, shows the window, and only then attaches
     * listeners. setContentType and setHeightOffset take effect only if called before this.
     */
    public void showAtAnchor(boolean isNewChat) {
        // The controller is resolved here, so refreshRecentList and the settings lookup below
        // depend on this line running first.
        appController = (ApplicationController) activity.getApplicationContext();
        View view = this.initViews();

        this.setContentView(view);
        items = buildItems(contentType, isNewChat);
        refreshRecentList();
        boolean timedMsgEnabled = appController.getSettingsManager().isTimedMessageEnabled();
        // When the setting is off, the icon stays hidden whatever the content type.
        if (timedMsgEnabled) {
            // the timed message option is only offered for content type 0
            timedMsgIcon.setVisibility(contentType == 0 ? View.VISIBLE : View.GONE);
        } else {
            timedMsgIcon.setVisibility(View.GONE);
        }
        // The spacer covers the anchor plus the offset, so the options sit just above it. For
        // example, a 120 px anchor with offset 16 gives a 136 px spacer. The params object is the
        // spacer's own, so the new height applies when the popup lays out.
        paddingLayoutParams.height = anchorView.getHeight() + heightOffset;
        // Gravity.BOTTOM with zero offsets places the popup at the bottom of the anchor's window,
        // not at the anchor's own position.
        showAtLocation(anchorView, Gravity.BOTTOM, 0, 0);

        bindListeners();
    }

    /**
     * Every click closes the popup first. The switch then maps each option icon to its own fixed
     * TextPayload code for the result callback, while the spacer and unknown ids produce no
     * result.
     */
    public void onClick(View view) {
        this.dismiss();
        switch (view.getId()) {
            case R.id.bottom_chat_option_bottom_padding:
                this.dismiss();
                break;
            case R.id.bottom_chat_option_location:
                itemClickListener.onResult(new TextPayload(100));
                break;
            case R.id.bottom_chat_option_share_contact:
                itemClickListener.onResult(new TextPayload(102));
                break;
            case R.id.bottom_chat_option_voice_mail:
                itemClickListener.onResult(new TextPayload(101));
                break;
            case R.id.bottom_chat_option_share_file:
                itemClickListener.onResult(new TextPayload(107));
                break;
            case R.id.bottom_chat_option_timed_msg:
                itemClickListener.onResult(new TextPayload(110));
            default:
                break;
        }
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.dismiss();
    }
}
