/*
 * Receives a selected member ThreadModel with its position, and group changes with the old name
 * and a group flag.
 */
package app.callbacks;

import com.jalrolix.mocha.database.model.ThreadModel;

public interface MemberListener {
    void onSelectMember(ThreadModel threadModel, int position);
    void onGroupChanged(String oldName, boolean isGroup);
}
