/*
 * Renders a chat message whose attachments are action cards as up to five tappable entries.
 * createView inflates the layout and caches its views. bind then stores the message, sizes and
 * fills the entries through updateLayout, and attaches click handlers, so createView must run
 * before any bind. updateLayout picks how many entry layouts to show from the attachment count and
 * calls one bind helper per visible entry, each reading the shared items list at a fixed index. A
 * tap passes the message and the tapped card's action to the listener's onRename, and a long press
 * on the first entry calls onLike.
 */
package app.chat.holder;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import app.callbacks.ChatItemListener;
import app.chat.message.ActionCard;
import app.helper.MessageHelper;
import app.image.ImageLoader;
import app.util3.LogHelper;

import java.util.ArrayList;

public class AdvertiseHolder extends BaseMessageRow {

    private static final String logTag = "AdvertiseHolder";
    private final ApplicationController controller;
    private final Resources resources;
    /**
     * Message from the latest bind; the click handlers read this field when tapped, not when they
     * are attached.
     */
    private ChatMessage2 message;
    /**
     * Attachments of the bound message, captured in updateLayout; the bind helpers read it at
     * positions 0 to 4.
     */
    private ArrayList<ActionCard> items;

    /**
     * Thumbnail size in pixels shared by entries two to five, computed in updateLayout before
     * those entries are bound because the image loader requests that size.
     */
    private int imageWidth;
    private int imageHeight;

    private TextView firstTitle;
    private TextView secondTitle;
    private TextView thirdTitle;
    private TextView fourthTitle;
    private TextView fifthTitle;
    private TextView firstDescription;

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private ImageView fourthImage;
    private ImageView fifthImage;

    private View firstLayout;
    private View secondLayout;
    private View thirdLayout;
    private View fourthLayout;
    private View fifthLayout;
    private View firstDivider;

    /**
     * Keeps the controller for resources, text sizes and the image loader, and registers it as
     * context, along with the listener, on the base row.
     */
    public AdvertiseHolder(ApplicationController controller, ChatItemListener listener) {
        this.controller = controller;
        this.resources = controller.getResources();
        setContext(controller);
        setListener(listener);
    }

    /**
     * Resizes thumbnails and text, then shows as many entry layouts as there are attachments when
     * that count is one to five, binding each shown entry; it needs the views from bindViews and
     * the message from bind.
     */
    private void updateLayout() {
        items = message.getAttachments();
        // 16:9 thumbnails sized to a fraction of the screen width
        imageWidth = Math.round(controller.getResources().getDisplayMetrics().widthPixels / 3.8f);
        // Example: on a 1080-pixel-wide screen, 1080 / 3.8 = 284.2 rounds to 284, and 284 * 9 / 16
        // with integer division gives 159.
        imageHeight = imageWidth * 9 / 16;

        // Only entries two to five get a fixed size; the first image keeps the size from the
        // layout and is loaded without explicit dimensions.
        secondImage.getLayoutParams().width = imageWidth;
        secondImage.getLayoutParams().height = imageHeight;

        thirdImage.getLayoutParams().width = imageWidth;
        thirdImage.getLayoutParams().height = imageHeight;

        fourthImage.getLayoutParams().width = imageWidth;
        fourthImage.getLayoutParams().height = imageHeight;

        fifthImage.getLayoutParams().width = imageWidth;
        fifthImage.getLayoutParams().height = imageHeight;

        // COMPLEX_UNIT_PX makes the value from getTextSize count as pixels; every title and the
        // first description get the same size.
        firstTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));
        firstDescription.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));
        secondTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));
        thirdTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));
        fourthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));
        fifthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(controller, 5));

        // With no attachments, or a null list, every entry and the divider are hidden; the final
        // else branch does the same for more than five cards.
        if (items == null || items.isEmpty()) {
            LogHelper.logInfo(logTag, "cltg");

            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        } else if (items.size() == 1) {
            bindFirstAction();

            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        } else if (items.size() == 2) {
            bindFirstAction();
            bindSecondAction();

            firstDivider.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
        } else if (items.size() == 3) {
            bindFirstAction();
            bindSecondAction();
            bindThirdAction();

            firstDivider.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
        } else if (items.size() == 4) {
            bindFirstAction();
            bindSecondAction();
            bindThirdAction();
            bindFourthAction();

            firstDivider.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.VISIBLE);
            fifthLayout.setVisibility(View.GONE);
        } else if (items.size() == 5) {
            bindFirstAction();
            bindSecondAction();
            bindThirdAction();
            bindFourthAction();
            bindFifthAction();

            firstDivider.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.VISIBLE);
            fourthLayout.setVisibility(View.VISIBLE);
            fifthLayout.setVisibility(View.VISIBLE);
        } else {
            LogHelper.logInfo(logTag, "cltg");

            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);
            fourthLayout.setVisibility(View.GONE);
            fifthLayout.setVisibility(View.GONE);
            firstDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Looks up the views in the freshly inflated layout; these fields stay null until createView
     * calls this, so bind cannot run first.
     */
    private void bindViews(View convertView) {
        firstTitle = convertView.findViewById(R.id.tvw_first_action_title);
        secondTitle = convertView.findViewById(R.id.tvw_second_action_title);
        thirdTitle = convertView.findViewById(R.id.tvw_third_action_title);
        fourthTitle = convertView.findViewById(R.id.tvw_four_action_title);
        fifthTitle = convertView.findViewById(R.id.tvw_five_action_title);

        firstDivider = convertView.findViewById(R.id.view_divider_first_action);

        firstDescription = convertView.findViewById(R.id.tvw_first_action_des);

        firstImage = convertView.findViewById(R.id.img_first_action);
        secondImage = convertView.findViewById(R.id.img_second_action);
        thirdImage = convertView.findViewById(R.id.img_third_action);
        fourthImage = convertView.findViewById(R.id.img_four_action);
        fifthImage = convertView.findViewById(R.id.img_five_action);

        firstLayout = convertView.findViewById(R.id.layout_first_action);
        secondLayout = convertView.findViewById(R.id.layout_second_action);
        thirdLayout = convertView.findViewById(R.id.layout_third_action);
        fourthLayout = convertView.findViewById(R.id.layout_four_action);
        fifthLayout = convertView.findViewById(R.id.layout_five_action);
    }

    /**
     * Only the first entry has a description, and its icon goes through displayContentImage
     * instead of the sized loader.
     */
    private void bindFirstAction() {
        ActionCard firstAction = items.get(0);
        firstTitle.setText(firstAction.getTitle());
        firstDescription.setText(firstAction.getDescription());
        ImageLoader.getInstance(controller).displayContentImage(firstImage, firstAction.getIcon());
    }

    /**
     * This helper and the next three each fill one entry from the card at a fixed index and load
     * its icon at imageWidth by imageHeight, so updateLayout must set those sizes first.
     */
    private void bindSecondAction() {
        ActionCard secondAction = items.get(1);
        secondTitle.setText(secondAction.getTitle());
        ImageLoader.getInstance(controller).displayOnMediaImageSized(secondImage, secondAction.getIcon(), imageWidth, imageHeight);
    }

    private void bindThirdAction() {
        ActionCard thirdAction = items.get(2);
        thirdTitle.setText(thirdAction.getTitle());
        ImageLoader.getInstance(controller).displayOnMediaImageSized(thirdImage, thirdAction.getIcon(), imageWidth, imageHeight);
    }

    private void bindFourthAction() {
        ActionCard fourthAction = items.get(3);
        fourthTitle.setText(fourthAction.getTitle());
        ImageLoader.getInstance(controller).displayOnMediaImageSized(fourthImage, fourthAction.getIcon(), imageWidth, imageHeight);
    }

    private void bindFifthAction() {
        ActionCard fifthAction = items.get(4);
        fifthTitle.setText(fifthAction.getTitle());
        ImageLoader.getInstance(controller).displayOnMediaImageSized(fifthImage, fifthAction.getIcon(), imageWidth, imageHeight);
    }

    /**
     * Attaches new handlers on every bind; since they read the message field when clicked, they
     * act on whichever message was bound to this holder most recently.
     */
    private void setClickListeners() {
        firstLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onRename(message, message.getAttachments().get(0).getAction());
            }
        });

        secondLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries two to five check the attachment count first, so a tap on an entry past
                // the last card does nothing instead of reading past the end of the list.
                if (message.getAttachments().size() > 1) {
                    getListener().onRename(message, message.getAttachments().get(1).getAction());
                }
            }
        });

        thirdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getAttachments().size() > 2) {
                    getListener().onRename(message, message.getAttachments().get(2).getAction());
                }
            }
        });

        fourthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getAttachments().size() > 3) {
                    getListener().onRename(message, message.getAttachments().get(3).getAction());
                }
            }
        });

        fifthLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (message.getAttachments().size() > 4) {
                    getListener().onRename(message, message.getAttachments().get(4).getAction());
                }
            }
        });

        firstLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onLike(message);
                }
                // Returning true consumes the long press, so the first entry's click handler does
                // not also fire.
                return true;
            }
        });
    }

    /**
     * Always inflates a new layout and ignores the convertView passed in; the tag leads from the
     * view back to this holder, and setItemView hands the view to the base row.
     */
    @Override
    public void createView(ViewGroup parent, View convertView, int type, LayoutInflater inflater) {
        convertView = inflater.inflate(R.layout.holder_advertise, parent, false);
        bindViews(convertView);
        convertView.setTag(this);
        setItemView(convertView);
    }

    @Override
    public void bind(Object item) {
        // Any item that is not a ChatMessage2 throws ClassCastException here; updateLayout reads
        // this field, so the assignment must come first.
        message = (ChatMessage2) item;
        updateLayout();
        setClickListeners();
    }
}
