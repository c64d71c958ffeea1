/*
 * Shows one chosen image: the constructor looks up the image, remove icon and progress views once,
 * and bind loads the item into the rounded image with Glide.
 */
package feedback;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.chat.threads.ClickableViewHolder;
import com.bumptech.glide.Glide;
import com.hoanganhtuan95ptit.upload.view.CircleProgress;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;

public class SelectedImageViewHolder extends ClickableViewHolder {
    private final RoundedImageView image;
    private final AppCompatImageView removeButton;
    private final CircleProgress progress;

    public SelectedImageViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.img);
        removeButton = itemView.findViewById(R.id.icRemove);
        progress = itemView.findViewById(R.id.circleProgress);
    }

    @Override
    public void bind(Object item) {
        // The item must be a String URI; any other type fails the cast.
        Glide.with(getItemView()).load((String) item).into(image);
    }
}
