/*
 * Receives FeedAction events: selection and toggling with a position (toggling adds the new
 * enabled flag), sharing, opening details, and taps on a UserInfo.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.UserInfo;
import com.jalrolix.mocha.database.model.onmedia.FeedAction;

public interface FeedActionListener {
    void onActionSelected(FeedAction feedAction, int position);
    void onActionShare(FeedAction feedAction);
    void onUserClick(UserInfo userInfo);
    void onActionToggled(FeedAction feedAction, int position, boolean enabled);
    void onActionDetail(FeedAction feedAction);
}
