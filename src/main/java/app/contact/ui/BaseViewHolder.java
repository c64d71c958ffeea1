/*
 * Base holder for contact rows. It keeps a setting type, default -1, which subclasses read through
 * getSettingType() to choose how a row binds. It also keeps an avatar-only flag that starts false.
 */
package app.contact.ui;

import android.view.View;

import app.chat.threads.ClickableViewHolder;

public abstract class BaseViewHolder extends ClickableViewHolder {

    private final boolean pinned;
    private int settingType = -1;
    private boolean avatarOnly = false;
    private int viewType = 0;

    public BaseViewHolder(View itemView) {
        super(itemView);
        this.pinned = false;
    }

    public int getSettingType() {
        return settingType;
    }


    public boolean isAvatarOnly() {
        return avatarOnly;
    }


    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    public void setSettingType(int settingType) {
        this.settingType = settingType;
    }

}
