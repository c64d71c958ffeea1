/*
 * Shows a small popup with six reaction icons next to a chat message. Callers set the message,
 * anchor view and ReactionListener through chained setters (the static show does all of this),
 * then call showPopup or showPopupAbove. Both measure the popup, place it relative to the anchor
 * and scale the icons in. A tap on an icon plays an explosion effect on the anchor, reports the
 * reaction, plays a click or cancel sound and dismisses the popup. Dismissing clears the message
 * and both listeners, so a reused popup must have them set again.
 */
package com.jalrolix.mocha.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage2;
import com.jalrolix.mocha35.R;

import app.helper.MessageHelper;
import constants.MessageEnums;

public class ReactionPopup implements Callback {

    private final PopupWindow popupWindow;
    private final View rootView;
    private View anchorView;
    private final BaseSlidingFragmentActivity activity;
    /**
     * The *Point views are markers for reactions already chosen. showPoint makes them visible, and
     * their visibility decides which sound a tap plays.
     */
    private final ImageView likeItem, loveItem, huhItem, surpriseItem, sadItem, smileItem,
            likePoint, lovePoint, huhPoint, sadPoint, surprisePoint, smilePoint;
    private BottomSheetDialogs dismissListener;
    private ChatMessage2 message;
    private ReactionListener listener;
    /**
     * One animation instance is shared by all six icons. It grows each icon from 20% to full size
     * around its own centre.
     */
    private final ScaleAnimation scaleAnimation = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);

    public interface ReactionListener {
        void onReactionSelected(ChatMessage2 message, MessageEnums.ReactionType reactionType);
    }


    public ReactionPopup(BaseSlidingFragmentActivity activity) {
        this.anchorView = null;
        this.activity = activity;
        // Inflated without a parent, so the layout has no size until showPopup or showPopupAbove
        // measures it.
        this.rootView = LayoutInflater.from(activity).inflate(R.layout.popup_reaction_layout, null, false);

        this.popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setContentView(rootView);
        this.popupWindow.setElevation(10f);
        // A background drawable is set, even though it is transparent.
        this.popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.likeItem = rootView.findViewById(R.id.like_item);
        this.loveItem = rootView.findViewById(R.id.love_item);
        this.huhItem = rootView.findViewById(R.id.huh_item);
        this.surpriseItem = rootView.findViewById(R.id.surprise_item);
        this.sadItem = rootView.findViewById(R.id.sad_item);
        this.smileItem = rootView.findViewById(R.id.smile_item);
        this.likePoint = rootView.findViewById(R.id.like_item_point);
        this.lovePoint = rootView.findViewById(R.id.love_item_point);
        this.huhPoint = rootView.findViewById(R.id.huh_item_point);
        this.surprisePoint = rootView.findViewById(R.id.surprise_item_point);
        this.sadPoint = rootView.findViewById(R.id.sad_item_point);
        this.smilePoint = rootView.findViewById(R.id.smile_item_point);


        likeItem.setOnClickListener(clickListener);
        loveItem.setOnClickListener(clickListener);
        huhItem.setOnClickListener(clickListener);
        surpriseItem.setOnClickListener(clickListener);
        sadItem.setOnClickListener(clickListener);
        smileItem.setOnClickListener(clickListener);

    }

    /**
     * Callback hook that closes the popup. Any exception from dismiss is swallowed.
     */
    @Override
    public void onDone() {
        try {
            dismiss();
        } catch (Exception ignored) {
        }
    }

    /**
     * Dismiss the popup
     */
    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        // These references are dropped after dismissing, so a late click finds a null listener and
        // returns early.
        this.listener = null;
        this.dismissListener = null;
        this.message = null;
    }

    public ReactionPopup setMessage(ChatMessage2 message) {
        this.message = message;
        return this;
    }

    /**
     * Set anchor view for popup
     */
    public ReactionPopup setAnchor(View anchorView) {
        this.anchorView = anchorView;
        return this;
    }

    /**
     * Define if popup will be outside touchable or not
     */
    public ReactionPopup setOutsideTouchable(boolean isOutside) {
        if (popupWindow != null) {
            popupWindow.setOutsideTouchable(isOutside);
        }
        return this;
    }

    public void setDismissListener(BottomSheetDialogs dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Define the listener that will be called when a reaction is selected
     */
    public ReactionPopup setListener(ReactionListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Maps an index to a marker: 0 like, 1 love, 2 smile, 3 surprise, 4 sad, 5 huh. Any other
     * value changes nothing. Markers are only ever made visible here, never hidden.
     */
    public ReactionPopup showPoint(int reaction) {
        switch (reaction) {
            case 0:
                if (likePoint != null)
                    likePoint.setVisibility(View.VISIBLE);
                break;
            case 1:
                if (lovePoint != null)
                    lovePoint.setVisibility(View.VISIBLE);
                break;
            case 2:
                if (smilePoint != null)
                    smilePoint.setVisibility(View.VISIBLE);
                break;
            case 3:
                if (surprisePoint != null)
                    surprisePoint.setVisibility(View.VISIBLE);
                break;
            case 4:
                if (sadPoint != null)
                    sadPoint.setVisibility(View.VISIBLE);
                break;
            case 5:
                if (huhPoint != null)
                    huhPoint.setVisibility(View.VISIBLE);
                break;
        }
        return this;
    }

    /**
     * Display the popup anchored below the provided view
     */
    public void showPopup() {
        if (anchorView == null) return;
        // Measures with UNSPECIFIED so the popup reports its natural width before it is on screen.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = rootView.getMeasuredWidth();
        // Lines up the popup's right edge with the anchor's right edge. A 600 px popup on a 200 px
        // anchor gives xOff = -400.
        int xOff = -popupWidth + anchorView.getWidth();
        popupWindow.showAsDropDown(anchorView, xOff, 0);

        scaleAnimation.setDuration(400);
        loveItem.startAnimation(scaleAnimation);
        smileItem.startAnimation(scaleAnimation);
        surpriseItem.startAnimation(scaleAnimation);
        huhItem.startAnimation(scaleAnimation);
        sadItem.startAnimation(scaleAnimation);
        likeItem.startAnimation(scaleAnimation);
    }

    /**
     * Puts the popup's horizontal centre on the anchor's left edge. Its bottom sits 40 px above
     * the anchor's bottom, because showAsDropDown measures from the bottom of the anchor. For a
     * 150 px tall popup, yOffset is -190.
     */
    public void showPopupAbove() {
        if (anchorView == null) return;

        View contentView = popupWindow.getContentView();
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();

        int xOffset = - popupWidth / 2;
        int yOffset = -popupHeight - 40;

        popupWindow.showAsDropDown(anchorView, xOffset, yOffset);

        scaleAnimation.setDuration(400);
        loveItem.startAnimation(scaleAnimation);
        smileItem.startAnimation(scaleAnimation);
        surpriseItem.startAnimation(scaleAnimation);
        huhItem.startAnimation(scaleAnimation);
        sadItem.startAnimation(scaleAnimation);
        likeItem.startAnimation(scaleAnimation);
    }


    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener the tap is ignored and the popup stays open.
            if (view == null || listener == null) return;

            // The listener is called before playReactionSound, and the sound is picked from the
            // marker's visibility at that moment. An unknown view id still reaches dismiss.
            switch (view.getId()) {
                case R.id.like_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_like);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.LIKE);
                    playReactionSound(likePoint);
                    break;
                case R.id.love_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_love);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.LOVE);
                    playReactionSound(lovePoint);
                    break;
                case R.id.huh_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_huh);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.HUH);
                    playReactionSound(huhPoint);
                    break;
                case R.id.surprise_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_surprise);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.SURPRISE);
                    playReactionSound(surprisePoint);
                    break;
                case R.id.sad_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_sad);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.SAD);
                    playReactionSound(sadPoint);
                    break;
                case R.id.smile_item:
                    MessageHelper.showExplosion(activity, anchorView, R.drawable.ic_reaction_smile);
                    listener.onReactionSelected(message, MessageEnums.ReactionType.SMILE);
                    playReactionSound(smilePoint);
                    break;
            }

            dismiss();
        }
    };

    /**
     * A visible marker means the reaction was already chosen, so the cancel sound plays; otherwise
     * the click sound plays. Each tap gets its own MediaPlayer, released when playback ends. A
     * failure to create or start it, including MediaPlayer.create returning null, is caught and
     * silently skipped.
     */
    private void playReactionSound(View point) {
        try {
            boolean isRemove = point != null && point.getVisibility() == View.VISIBLE;
            MediaPlayer mediaPlayer = MediaPlayer.create(ApplicationController.self(), isRemove ? R.raw.reactions_cancel : R.raw.reactions_click);
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.reset();
                    mp.release();
                }
            });
            mediaPlayer.setVolume(0.75f, 0.75f);
            mediaPlayer.start();
        } catch (Exception ignored) {
        }
    }

    /**
     * Shortcut that builds a popup that closes on outside touches and shows it below the anchor.
     * It returns the popup so the caller can dismiss it later.
     */
    public static ReactionPopup show(BaseSlidingFragmentActivity act, View anchor, ChatMessage2 message, ReactionListener listener) {
        ReactionPopup popup = new ReactionPopup(act)
                .setMessage(message)
                .setOutsideTouchable(true)
                .setListener(listener)
                .setAnchor(anchor);
        popup.showPopup();
        return popup;
    }
}
