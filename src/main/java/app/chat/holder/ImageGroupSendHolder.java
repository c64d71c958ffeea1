/*
 * Lays out a sent group of images as a right-aligned, wrapping flexbox grid inside a RecyclerView.
 * createView sets the layout manager once. Each bind builds a fresh GroupImageSendAdapter that
 * forwards selection and action events to the constructor's listener. It then sizes the items and
 * the grid from the number of entries in getReactions, relative to a 375-unit screen width.
 */
package app.chat.holder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.GroupImageSendAdapter;
import app.callbacks.MessageSelectListener;

public class ImageGroupSendHolder extends BaseMessageRow {
    private final ApplicationController appController;
    private RecyclerView imagesRecycler;
    private ChatMessage2 message;
    private GroupImageSendAdapter adapter;
    private LinearLayout imagesContainer;
    private MessageSelectListener listener;

    public ImageGroupSendHolder(Context context, MessageSelectListener listener) {
        setContext(context);
        // Direct cast of the given context, so it must be the ApplicationController itself.
        appController = (ApplicationController) context;
        this.listener = listener;
    }

    @Override
    public void createView(ViewGroup parent, View view, int position, LayoutInflater inflater) {
        View convertView = inflater.inflate(R.layout.holder_image_group_send, parent, false);
        findViews(convertView);
        imagesRecycler = convertView.findViewById(R.id.rcvImageGroupSend);
        imagesContainer = convertView.findViewById(R.id.message_detail_content_layout);
        convertView.setTag(this);
        setItemView(convertView);
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(appController);
        imagesRecycler.setHasFixedSize(true);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_END);
        imagesRecycler.setLayoutManager(flexboxLayoutManager);
    }

    @Override
    public void bind(Object data) {
        message = (ChatMessage2) data;
        // clickDisabled is set to true on every bind, before bindItem runs.
        clickDisabled = true;
        bindItem(data);
        // A new adapter is built on each bind; its listener only forwards to the constructor's
        // listener and does nothing when that is null.
        adapter = new GroupImageSendAdapter(appController, new MessageSelectListener() {
            @Override
            public void onMessageSelected(ChatMessage2 message) {
                if (listener != null){
                    listener.onMessageSelected(message);
                }
            }

            @Override
            public void onMessageAction(ChatMessage2 message, int position) {
                if (listener != null){
                    listener.onMessageAction(message, position);
                }
            }
        });
        DisplayMetrics displayMetrics = appController.getResources().getDisplayMetrics();
        // Item width scales with screen width against a 375 base: 3 or more than 4 images use
        // 80/375, and 2 or 4 use 120/375. With 0 or 1 image, or a null list, it stays 0. Example:
        // on a 1080 px wide screen, 3 images get 230 px each and 2 images 345 px.
        int widthView = 0;
        if (message.getReactions() != null) {
            if (message.getReactions().size() > 4 || message.getReactions().size() == 3) {
                widthView = displayMetrics.widthPixels * 80 / 375;
            } else if (message.getReactions().size() == 2 || message.getReactions().size() == 4) {
                widthView = displayMetrics.widthPixels * 120 / 375;
            }
        }

        adapter.setItemSize(widthView);

        adapter.setMessage(message);
        imagesRecycler.setAdapter(adapter);
        // The list is copied only to count it; a null getReactions counts as empty.
        ArrayList listItem = new ArrayList<>();
        if (message.getReactions() != null){
            listItem.addAll(message.getReactions());
        }
        ViewGroup.LayoutParams layoutParams = imagesRecycler.getLayoutParams();
        // The grid width follows the same counts: 259/375 of the screen for 3 or more than 4, and
        // 257/375 for 2 or 4 (745 and 740 px on a 1080 px screen). With 0 or 1 item the layout
        // params are left as they were, so a reused view keeps its previous width.
        if (listItem.size() > 4 || listItem.size() == 3) {
            layoutParams.width = displayMetrics.widthPixels * 259 / 375;
            imagesRecycler.setLayoutParams(layoutParams);
        } else if (listItem.size() == 2 || listItem.size() == 4) {
            layoutParams.width = displayMetrics.widthPixels * 257 / 375;
            imagesRecycler.setLayoutParams(layoutParams);
        }
    }

}
