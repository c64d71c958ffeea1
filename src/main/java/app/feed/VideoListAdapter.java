package app.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.onmedia.AutoPlayVideoModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.ui.autoplay.AutoPlayHolder;

/**
 * The auto-play video list: one AutoPlayHolder per video. The holders report full-screen taps
 * and finished videos to the AutoPlayListener.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Events of the auto-play holders. */
    public interface AutoPlayListener {
        void onFullScreen();

        /**
         * A video finished at this position. Returns true when the next video is not to be played
         * (the finished one then stays paused).
         */
        boolean onAutoPlayNext(int position);
    }

    private final ApplicationController application;
    private final LayoutInflater inflater;
    private ArrayList<AutoPlayVideoModel> videos;
    private AutoPlayListener autoPlayListener;
    private final AutoPlayListener forwarder = new AutoPlayListener() {
        @Override
        public void onFullScreen() {
            if (autoPlayListener != null) {
                autoPlayListener.onFullScreen();
            }
        }

        @Override
        public boolean onAutoPlayNext(int position) {
            return autoPlayListener != null && autoPlayListener.onAutoPlayNext(position);
        }
    };

    public VideoListAdapter(ApplicationController application, ArrayList<AutoPlayVideoModel> videos) {
        this.application = application;
        this.inflater = LayoutInflater.from(application);
        this.videos = videos != null ? videos : new ArrayList<>();
    }

    /**
     * Replaces the list without notifying; the caller notifies.
     */
    public void setVideos(ArrayList<AutoPlayVideoModel> videos) {
        this.videos = videos != null ? videos : new ArrayList<>();
    }

    public void setAutoPlayListener(AutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.holder_autoplay_video, parent, false);
        // Holders get a forwarder, so a listener set after they were made is still reached.
        return new AutoPlayHolder(view, application, forwarder);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AutoPlayHolder playHolder = (AutoPlayHolder) holder;
        playHolder.setPosition(position);
        playHolder.bind(videos.get(position));
    }
}
