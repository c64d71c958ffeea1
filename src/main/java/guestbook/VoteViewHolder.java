/*
 * Shows one MemorySummary in a vote list: a square preview, the owner name, the vote total and a
 * vote button that reports to a VoteListener. The constructor sizes the preview to a third of the
 * short screen side. bind fills the texts and loads the preview through DomainConfig and
 * ImageLoader with a progress spinner, then attaches the click listener. onClick reads the vote
 * field, so a tap reports the summary from the latest bind.
 */
package guestbook;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import app.helper.DomainConfig;
import app.chat.threads.ClickableViewHolder;
import app.image.ImageLoader;
import imageutil.ImageLoadHelper;

import com.bumptech.glide.load.engine.GlideException;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.ui.ProgressLoading;
import com.jalrolix.mocha35.R;

import model.memory.MemorySummary;

public class VoteViewHolder extends ClickableViewHolder implements View.OnClickListener {
    private final VoteListener listener;
    private final Context context;
    private final ApplicationController app;
    private final Resources resources;

    private final ImageView previewImage;
    private final TextView authorText;
    private final TextView totalVotesText;
    private final Button voteButton;

    private final ProgressLoading progressLoading;

    private final int screenWidth;

    private MemorySummary vote;

    public VoteViewHolder(View view, Context context, VoteListener listener) {
        super(view);
        this.context = context;
        this.app = (ApplicationController) context.getApplicationContext();
        this.resources = context.getResources();
        this.listener = listener;

        previewImage = view.findViewById(R.id.vote_image_preview);
        authorText = view.findViewById(R.id.vote_author);
        totalVotesText = view.findViewById(R.id.vote_total_votes);
        voteButton = view.findViewById(R.id.vote_button);

        progressLoading = view.findViewById(R.id.progress_loading_img);

        screenWidth = app.getScreenShortSide();

        ViewGroup.LayoutParams layoutParams = previewImage.getLayoutParams();
        layoutParams.width = screenWidth/3;
        // The preview is square: 360x360 for a 1080 px short side.
        layoutParams.height = (int) (1.0f * layoutParams.width);
    }

    private void bindListeners() {
        // Only the vote button is wired here; the rest of the row gets no listener from this
        // class.
        voteButton.setOnClickListener(this);
    }

    @Override
    public void bind(Object data) {
        // data must be a MemorySummary; another type throws ClassCastException.
        this.vote = (MemorySummary) data;

        this.authorText.setText(vote.getOwnerName());
        // The total is put into the guest_book_holder_vote format string, so that string's
        // placeholder must suit getVoteTotal's type.
        this.totalVotesText.setText(String.format(resources.getString(R.string.guest_book_holder_vote),
                vote.getVoteTotal()));
        String imageUrl = DomainConfig.getInstance(context).getFileUrlWithPath(vote.getPreview());
        ImageLoader.getInstance(context).displayImageWithListener(previewImage, imageUrl,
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
        // Set again on every bind; setOnClickListener replaces any earlier listener, so the button
        // never fires twice.
        bindListeners();
    }

    @Override
    public void onClick(View v) {
        // Only the vote button id is handled; any other id is ignored.
        switch (v.getId()) {
            case R.id.vote_button: {
                listener.onVoteClick(vote);
                break;
            }
        }
    }

    /**
     * Receives the summary bound when the vote button was tapped.
     */
    public interface VoteListener {
        void onVoteClick(MemorySummary vote);
    }
}
