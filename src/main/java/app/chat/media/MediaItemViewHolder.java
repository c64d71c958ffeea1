/*
 * Binds one grid cell: a thumbnail, an optional selection index badge, video duration text and top
 * and bottom padding views. bind reads everything from an ImageInfo and keeps it, so
 * refreshSelection can later redraw only the selection state without reloading the image. The
 * adapter calls setMultiSelect before bind, and that flag together with maxSelection decides
 * whether the thumbnail is enabled and whether the badge appears.
 */
package app.chat.media;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import com.jalrolix.mocha35.R;

import app.chat.threads.ClickableViewHolder;
import app.helper.TimeUtils;
import app.image.ImageInfo;
import app.image.ImageLoader;

import java.lang.ref.WeakReference;

public class MediaItemViewHolder extends ClickableViewHolder {
     private ImageView thumbnail;
     private View rootView;
     View topPadding;
     View bottomPadding;
     private boolean multiSelect;

     AppCompatImageView selectedIcon;
    AppCompatTextView indexText;
    private ImageInfo item;
    /**
     * Above 1, unselected items are disabled in multi-select mode and selected items show a badge;
     * at exactly 1 the constructor hides the badge.
     */
    private int maxSelection;

    AppCompatTextView durationText;
    private WeakReference<FragmentActivity> activityRef;

    public MediaItemViewHolder(View itemView, int maxSelection, WeakReference<FragmentActivity> activityRef) {
        super(itemView);
        rootView = itemView;
        thumbnail = itemView.findViewById(R.id.img_image);
        selectedIcon = itemView.findViewById(R.id.img_selected_simple_img);
        durationText = itemView.findViewById(R.id.txt_media_duration);
        indexText = itemView.findViewById(R.id.tvIndexSelect);
        bottomPadding = itemView.findViewById(R.id.viewPaddingBottom);
        topPadding = itemView.findViewById(R.id.viewPaddingTop);
        if (maxSelection == 1) {
            indexText.setVisibility(View.GONE);
        }
        this.activityRef = activityRef;
        this.maxSelection = maxSelection;
    }

    @Override
    public void bind(Object data) {
        ImageInfo itemCurrent = (ImageInfo) data;
        this.item = itemCurrent;

        // The selected icon is hidden on every bind and never shown anywhere in this class.
        selectedIcon.setVisibility(View.GONE);
        // With a limit above 1, unselected thumbnails are disabled in multi-select mode, and the
        // else branch re-enables the rest, because a recycled holder may still be disabled from a
        // previous item.
        if (multiSelect && !itemCurrent.isSelected()) {
            if (maxSelection > 1) {
                thumbnail.setEnabled(false);
            }
            thumbnail.setSelected(itemCurrent.isSelected());
        } else {
            thumbnail.setSelected(itemCurrent.isSelected());

            if (maxSelection > 1) {
                thumbnail.setEnabled(true);
            }
        }

        if (itemCurrent.isSelected()) {
            if (maxSelection > 1) {
                indexText.setVisibility(View.VISIBLE);
                // The badge number is the item's getWidth() value, written as text.
                indexText.setText(String.valueOf(itemCurrent.getWidth()));
            }
        } else {
            // Only the unselected case hides the badge; a selected item with a limit of 1 keeps
            // the visibility set in the constructor.
            indexText.setVisibility(View.GONE);
        }


        String imagePath = itemCurrent.getImagePath();
        // Loads on every bind, including rebinds of a recycled holder, so the thumbnail always
        // matches the current item.
        ImageLoader.getInstance(rootView.getContext()).displayImageWithActivity(activityRef.get(), imagePath, thumbnail);

        if (itemCurrent.isVideo()) {
            durationText.setVisibility(View.VISIBLE);
            long duration = itemCurrent.getDuration();
            // Formatting of the raw duration value is left to TimeUtils.formatDuration.
            durationText.setText(TimeUtils.formatDuration(duration));
        } else {
            durationText.setVisibility(View.GONE);
        }
    }

    public void setBottomPaddingVisibility(int visibility) {
        bottomPadding.setVisibility(visibility);
    }

    public void setTopPaddingVisibility(int visibility) {
        topPadding.setVisibility(visibility);
    }

    public void setMultiSelect(boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    /**
     * Redraws the selection state from the last bound item, with the same getWidth()-based badge;
     * it does nothing before the first bind.
     */
    public void refreshSelection() {
        if (item != null) {
            thumbnail.setSelected(item.isSelected());
            if (item.isSelected()) {
                indexText.setVisibility(View.VISIBLE);
                indexText.setText(String.valueOf(item.getWidth()));
            } else {
                indexText.setVisibility(View.GONE);
            }
        }
    }
}
