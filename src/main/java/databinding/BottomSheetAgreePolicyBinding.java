/*
 * Binds the four views of the agree-policy bottom sheet once, when the binding is built from its
 * inflated root, and exposes them as fields. The layout declares no variables, so the rebind cycle
 * that invalidateAll starts runs an empty executeBindings.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.jalrolix.mocha35.R;

/**
 * Binding of bottom_sheet_agree_policy (written by hand in place of the data-binding compiler's
 * output; the layout has no variables). DataBinderMapperImpl creates it for a root tagged
 * "layout/bottom_sheet_agree_policy_0".
 */
public class BottomSheetAgreePolicyBinding extends ViewDataBinding {
    @NonNull
    public final TextView tvContent;
    @NonNull
    public final View btnConfirm;
    @NonNull
    public final View btnDecline;
    @NonNull
    public final View icClose;

    public BottomSheetAgreePolicyBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument is the number of observable local fields the base class tracks. It is
        // zero because nothing here is observed.
        super(bindingComponent, root, 0);
        tvContent = root.findViewById(R.id.tvContent);
        btnConfirm = root.findViewById(R.id.btnConfirm);
        btnDecline = root.findViewById(R.id.btnDecline);
        icClose = root.findViewById(R.id.icClose);
        // the generated code clears the layout tag once the views are bound
        root.setTag(null);
        // Stores this binding on the root, so a later DataBindingUtil.bind or getBinding on the
        // same view returns this object instead of building another.
        setRootTag(root);
        // Schedules a rebind; since executeBindings is empty, it changes no view.
        invalidateAll();
    }

    @NonNull
    public static BottomSheetAgreePolicyBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // DataBindingUtil inflates the layout, then builds this class through the generated mapper
        // from the root's layout tag.
        return DataBindingUtil.inflate(inflater, R.layout.bottom_sheet_agree_policy, root, attachToRoot);
    }

    @NonNull
    public static BottomSheetAgreePolicyBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every variable id, because the layout declares none.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
