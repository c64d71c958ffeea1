/*
 * Gives typed access to the admin permission screen's views: a back button, a done label, seven
 * rows and seven switches. Each view is found once by id in the constructor and held in a final
 * field. The layout has no variables, so setVariable, onFieldChange and hasPendingBindings all
 * report nothing, and executeBindings does nothing. inflate uses the freshly inflated view as the
 * root, or, when attaching, the parent's last child.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.jalrolix.mocha35.R;

/**
 * Binding of activity_admin_permission (written by hand in place of the data-binding compiler's
 * output; the layout has no variables). DataBinderMapperImpl creates it for a root tagged
 * "layout/activity_admin_permission_0"; inflate binds a freshly inflated layout directly.
 */
public class ActivityAdminPermissionBinding extends ViewDataBinding {
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView tvDone;
    @NonNull
    public final LinearLayout layoutChangeNamePicture;
    @NonNull
    public final LinearLayout layoutAddMember;
    @NonNull
    public final LinearLayout layoutPinUnpin;
    @NonNull
    public final LinearLayout layoutCreateVote;
    @NonNull
    public final LinearLayout layoutSendMessage;
    @NonNull
    public final LinearLayout layoutForwardMessage;
    @NonNull
    public final LinearLayout layoutScreenShoot;
    @NonNull
    public final SwitchCompat toggleChangeNamePicture;
    @NonNull
    public final SwitchCompat toggleAddMember;
    @NonNull
    public final SwitchCompat togglePinUnpin;
    @NonNull
    public final SwitchCompat toggleCreateVote;
    @NonNull
    public final SwitchCompat toggleSendMessage;
    @NonNull
    public final SwitchCompat toggleForwardMessage;
    @NonNull
    public final SwitchCompat toggleScreenShoot;

    public ActivityAdminPermissionBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means there are no observable fields to track.
        super(bindingComponent, root, 0);
        // Every id must exist in activity_admin_permission for these @NonNull fields to hold a
        // view.
        btnBack = root.findViewById(R.id.btnBack);
        tvDone = root.findViewById(R.id.tv_done);
        layoutChangeNamePicture = root.findViewById(R.id.layout_change_name_picture);
        layoutAddMember = root.findViewById(R.id.layout_add_member);
        layoutPinUnpin = root.findViewById(R.id.layout_pin_unpin);
        layoutCreateVote = root.findViewById(R.id.layout_create_vote);
        layoutSendMessage = root.findViewById(R.id.layout_send_message);
        layoutForwardMessage = root.findViewById(R.id.layout_forward_message);
        layoutScreenShoot = root.findViewById(R.id.layout_screen_shoot);
        toggleChangeNamePicture = root.findViewById(R.id.toggle_change_name_picture);
        toggleAddMember = root.findViewById(R.id.toggle_add_member);
        togglePinUnpin = root.findViewById(R.id.toggle_pin_unpin);
        toggleCreateVote = root.findViewById(R.id.toggle_create_vote);
        toggleSendMessage = root.findViewById(R.id.toggle_send_message);
        toggleForwardMessage = root.findViewById(R.id.toggle_forward_message);
        toggleScreenShoot = root.findViewById(R.id.toggle_screen_shoot);
        // the generated code clears the layout tag once the views are bound
        root.setTag(null);
        // Ties this binding to the root view so it can be retrieved from that view.
        setRootTag(root);
        // Asks for a rebind, which ends in the empty executeBindings.
        invalidateAll();
    }

    @NonNull
    public static ActivityAdminPermissionBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attaching, the inflated view itself is the root.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityAdminPermissionBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // When attaching, inflate returns the parent rather than the new layout.
        View view = inflater.inflate(R.layout.activity_admin_permission, root, attachToRoot);
        // The layout root is then the parent's last child, where the attach just added it, so root
        // must be non-null whenever attachToRoot is true.
        return new ActivityAdminPermissionBinding(null, attachToRoot ? root.getChildAt(root.getChildCount() - 1) : view);
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no variables, nothing is ever pending.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // False tells the caller that this layout does not use the variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // False: a change to an observed field never triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
