/*
 * Builds and binds a chat row for a received group of images. createView inflates the layout,
 * looks up its views and creates one ImageGridAdapter whose selection callbacks are forwarded to
 * the listener given to the constructor, so bind must run after createView. On each bind, the
 * number of entries from getReactions picks the cell size handed to the adapter. Unless
 * hasExtraPadding is set, that number also picks a three-column or two-column grid and its width,
 * all scaled from the screen width against a 375-unit base. When hasExtraPadding is set, the grid
 * is not configured and a fixed image caption replaces the message text.
 */
package app.chat.holder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.ImageGridAdapter;
import app.chat.message.MediaAttachment;
import com.jalrolix.mocha.app.ApplicationController;
import app.callbacks.MessageSelectListener;
import app.helper.MessageHelper;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.ui.EmoTextViewListChat;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class ImageGroupReceivedHolder extends BaseMessageRow {
    private EmoTextViewListChat messageText;
    private ChatMessage2 message;
    private RecyclerView imageList;
    private ApplicationController application;
    private ImageGridAdapter imageAdapter;
    private ThreadModel threadInfo;
    private TextView fileNameText;
    private TextView loadingLabel;
    private MessageSelectListener selectListener;

    public ImageGroupReceivedHolder(Context context, ThreadModel threadInfo, MessageSelectListener selectListener) {
        this.setContext(context);
        // The context is cast straight to ApplicationController, so the constructor must receive
        // the application context; any other Context throws ClassCastException.
        application = (ApplicationController) context;
        this.threadInfo = threadInfo;
        this.selectListener = selectListener;
    }

    @Override
    public void createView(ViewGroup parent, View convertView, int viewType, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.holder_image_group_recived, parent, false);
        findViews(view);

        imageList = view.findViewById(R.id.rcvImageGroupSend);
        messageText = view.findViewById(R.id.message_text_content);
        loadingLabel = view.findViewById(R.id.message_detail_file_loading_label);
        fileNameText = view.findViewById(R.id.message_detail_file_item_file_name);

        view.setTag(this);

        setItemView(view);


        // The adapter is built once per view.
        imageAdapter = new ImageGridAdapter(application, threadInfo, new MessageSelectListener() {
            @Override
            public void onMessageSelected(ChatMessage2 message) {
                // selectListener is read on each callback, and a null listener turns selection and
                // actions into no-ops rather than errors.
                if (selectListener != null) selectListener.onMessageSelected(message);
            }

            @Override
            public void onMessageAction(ChatMessage2 message, int action) {
                if (selectListener != null) selectListener.onMessageAction(message, action);
            }
        });
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        bindItem(message);


        // Stays 0 when getReactions is null or holds 0 or 1 entries, and that 0 is what the
        // adapter then receives.
        int imageSize = 0;
        final DisplayMetrics displayMetrics = application.getResources().getDisplayMetrics();

        if (message.getReactions() != null) {
            if (message.getReactions().size() > 4 ||
                    message.getReactions().size() == 3) {
                // Counts of 3, or more than 4, use the small three-column cell: on a screen 1080
                // pixels wide, 80 * 1080 / 375 = 230 pixels, with integer division dropping the
                // .4.
                imageSize = 80 * displayMetrics.widthPixels / 375;
            } else if (message.getReactions().size() == 2 || message.getReactions().size() == 4) {
                // Counts of 2 or 4 use larger cells for a two-column grid, for example 120 * 1080
                // / 375 = 345 pixels.
                imageSize = 120 * displayMetrics.widthPixels / 375;
            }
        }
        // Media and cell size are both set before notifyDataSetChanged, so the redraw uses the
        // values for this message.
        imageAdapter.setMedia(message);
        imageAdapter.setImageSize(imageSize);
        imageAdapter.notifyDataSetChanged();

        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (getListener() != null) {
                    getListener().onLike(message);
                }
                return false;
            }
        };


        // The value from MessageHelper.getTextSize is applied as raw pixels, with no further
        // density scaling.
        loadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 5));
        fileNameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, MessageHelper.getTextSize(context, 4));
        if (hasExtraPadding) {
            fileNameText.setVisibility(View.VISIBLE);
            fileNameText.setText(context.getString(R.string.image_message));
            messageText.setVisibility(View.GONE);
        } else {
            fileNameText.setVisibility(View.GONE);

            // The loading label shows only for thread type 0 when the thread is a stranger's and
            // not visible; a null threadInfo hides it.
            if (threadInfo != null
                    && getThreadType() == 0
                    && threadInfo.isStranger() && !threadInfo.isVisible()) {
                loadingLabel.setVisibility(View.VISIBLE);
            } else {
                loadingLabel.setVisibility(View.GONE);
            }

            ArrayList<MediaAttachment> listURLs = new ArrayList<>();
            // A null getReactions leaves the list empty, as the size check above allows null.
            if (message.getReactions() != null) {
                listURLs.addAll(message.getReactions());
            }

            // Neither branch runs for 0 or 1 entries, so the grid keeps the width and layout
            // manager it had from any earlier bind.
            if (listURLs.size() > 4 ||
                    listURLs.size() == 3) {
                // Three columns get a grid width of 259 * 1080 / 375 = 745 pixels on a 1080-pixel
                // screen, a little more than three 230-pixel cells.
                int width = 259 * displayMetrics.widthPixels / 375;
                ViewGroup.LayoutParams params = imageList.getLayoutParams();
                params.width = width;
                imageList.setLayoutParams(params);
                imageList.setLayoutManager(new GridLayoutManager(application, 3));
            } else if (listURLs.size() == 2 || listURLs.size() == 4) {
                // Two columns get 257 * 1080 / 375 = 740 pixels, against two 345-pixel cells.
                int width1 = 257 * displayMetrics.widthPixels / 375;
                ViewGroup.LayoutParams params1 = imageList.getLayoutParams();
                params1.width = width1;
                imageList.setLayoutParams(params1);
                imageList.setLayoutManager(new GridLayoutManager(application, 2));
            }

            imageList.setAdapter(imageAdapter);
        }
    }

}
