/*
 * Callbacks for adding, removing or clicking a MemberItem in a member list.
 */
package chat.members;

import member.MemberItem;

public interface MemberListener {

  void onMemberAdded(MemberItem item);
  void onMemberRemoved(MemberItem item);
  void onMemberClicked(MemberItem item);
}
