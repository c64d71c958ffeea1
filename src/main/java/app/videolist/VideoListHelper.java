package app.videolist;

import android.view.View;

import java.util.List;

import ui.layout.ChildLayoutHost;
import visibility.ScrollVisibilityListener;

/**
 * Keeps one item of a scrolling video list active: the most visible one. When the scroll stops the
 * visible range is searched again; while scrolling, the active item is only replaced once it has
 * mostly left the screen.
 */
public class VideoListHelper {

    private static final int INACTIVE_LIST_ITEM_VISIBILITY_PERCENTS = 70;

    private List<? extends ScrollVisibilityListener> videos;
    private int activePosition = -1;

    public VideoListHelper(List<? extends ScrollVisibilityListener> videos) {
        this.videos = videos;
    }

    public void setVideos(List<? extends ScrollVisibilityListener> videos) {
        if (this.videos != videos) {
            activePosition = -1;
        }
        this.videos = videos;
    }

    /**
     * Activates the most visible item between first and last (adapter positions), once the list
     * stands still.
     */
    public void updateVisibleRange(ChildLayoutHost host, int first, int last) {
        if (videos == null || videos.isEmpty() || first < 0 || last < first) {
            return;
        }
        int best = -1;
        int bestPercents = 0;
        View bestView = null;
        for (int position = first; position <= last && position < videos.size(); position++) {
            View view = viewAt(host, position);
            if (view == null) {
                continue;
            }
            int percents = videos.get(position).getVisibilityPercents(view);
            if (percents > bestPercents) {
                bestPercents = percents;
                best = position;
                bestView = view;
            }
        }
        if (best >= 0 && best != activePosition) {
            setActiveItem(host, best, bestView);
        }
    }

    /**
     * Called while scrolling: when the active item is out of the range or shows less than 70% of
     * itself, the most visible item of the range takes its place.
     */
    public void updateScrollRange(ChildLayoutHost host, int firstVisible, int visibleCount, int scrollState) {
        if (videos == null || videos.isEmpty() || visibleCount <= 0) {
            return;
        }
        int last = firstVisible + visibleCount - 1;
        if (activePosition >= firstVisible && activePosition <= last && activePosition < videos.size()) {
            View activeView = viewAt(host, activePosition);
            if (activeView != null && videos.get(activePosition).getVisibilityPercents(activeView)
                    >= INACTIVE_LIST_ITEM_VISIBILITY_PERCENTS) {
                return;
            }
        }
        updateVisibleRange(host, firstVisible, last);
    }

    private void setActiveItem(ChildLayoutHost host, int position, View view) {
        if (activePosition >= 0 && activePosition < videos.size()) {
            videos.get(activePosition).deactivate(viewAt(host, activePosition), activePosition);
        }
        activePosition = position;
        videos.get(position).setActive(view, position);
    }

    private View viewAt(ChildLayoutHost host, int position) {
        int index = position - host.getFirstVisiblePosition();
        if (index < 0 || index >= host.getChildCount()) {
            return null;
        }
        return host.getChildAt(index);
    }
}
