package app.listener;

import app.response.MediaItem;

/**
 * Actions a media item list forwards to its host, including paging, refresh and retry.
 */
public interface ItemActionListener {
    void onShare(MediaItem item);
    void onDismiss();
    void onRefresh3();

    void onLike(MediaItem item);

    void onDelete(MediaItem item);

    void onReport(MediaItem item);

    void onLoadMore();

    void onPause2();

    void onRetry();
}
