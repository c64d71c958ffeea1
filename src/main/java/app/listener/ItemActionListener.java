package app.listener;

import app.response.MediaItem;

/**
 * Actions the MelroTor (self-care) list forwards to its host: item actions on promotion/data
 * cards and the header and utility shortcuts.
 */
public interface ItemActionListener {
    void onShare(MediaItem item);

    void onLike(MediaItem item);

    void onDelete(MediaItem item);

    void onReport(MediaItem item);

    void onTopUp();

    void onChargingHistory();

    void onViettelPlus();

    void onShop();

    void onSwitchToViettel();
}
