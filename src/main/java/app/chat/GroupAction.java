package app.chat;

/**
 * Group events carried by a group notification message. The name is what the message stores
 * (in its read flag) and what the notification rows compare to pick their text.
 */
public enum GroupAction {
    create, invite, join, rename, leave, kick, makeAdmin, removeAdmin, groupPrivate, groupPublic,
    changeAvatar, leaveMusic
}
