/*
 * Looks up the fifteen views of the call-history detail screen once, from the inflated root, and
 * holds them in final fields for the fragment to fill and wire. The layout declares no variables,
 * so the rebind cycle started at construction changes no view. Field names do not follow the view
 * ids, so finding a field's view in the layout means reading its id in the constructor.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha35.R;

/**
 * Binding of fragment_call_history_detail (written by hand in place of the data-binding compiler's
 * output; the layout has no variables, so there is nothing to execute). DataBinderMapperImpl
 * creates it for a root tagged "layout/fragment_call_history_detail_0".
 */
public class FragmentCallHistoryDetailBinding extends ViewDataBinding {
    @NonNull
    public final View backButton;
    @NonNull
    public final ImageView avatarImage;
    @NonNull
    public final TextView avatarText;
    @NonNull
    public final TextView nameText;
    @NonNull
    public final TextView numberText;
    @NonNull
    public final View placeholderLayout;
    @NonNull
    public final View contentLayout;
    @NonNull
    public final View profileAction;
    @NonNull
    public final View callAction;
    @NonNull
    public final View videoCallAction;
    @NonNull
    public final View messageAction;
    @NonNull
    public final View blockAction;
    @NonNull
    public final ImageView blockIcon;
    @NonNull
    public final TextView blockText;
    @NonNull
    public final RecyclerView historyList;

    public FragmentCallHistoryDetailBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero observable local fields are registered, so there is no field for onFieldChange to
        // report on.
        super(bindingComponent, root, 0);
        backButton = root.findViewById(R.id.ab_back_btn);
        avatarImage = root.findViewById(R.id.ivCallHistoryAvatar);
        avatarText = root.findViewById(R.id.tvCallHistoryAvatar);
        nameText = root.findViewById(R.id.tvCallHistoryName);
        numberText = root.findViewById(R.id.tvCallHistoryNumber);
        placeholderLayout = root.findViewById(R.id.layoutCallHistoryPlaceholder);
        contentLayout = root.findViewById(R.id.layoutCallHistoryContent);
        profileAction = root.findViewById(R.id.rlProfile);
        callAction = root.findViewById(R.id.rlCallAction);
        videoCallAction = root.findViewById(R.id.rlVideoCallAction);
        messageAction = root.findViewById(R.id.rlMessageAction);
        blockAction = root.findViewById(R.id.rlBlockAction);
        blockIcon = root.findViewById(R.id.ivBlockAction);
        blockText = root.findViewById(R.id.tvBlockAction);
        // The list is only looked up here; the code using the binding must set its layout manager
        // and adapter.
        historyList = root.findViewById(R.id.rvCallHistoryDetail);
        // the generated code clears the layout tag once the views are bound
        root.setTag(null);
        // Tags the root with this binding, so bind(view) on the same root returns this instance
        // rather than a new one.
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static FragmentCallHistoryDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Inflation goes through DataBindingUtil, which reads the inflated root's layout tag and
        // builds this class through the generated mapper.
        return DataBindingUtil.inflate(inflater, R.layout.fragment_call_history_detail, root, attachToRoot);
    }

    @NonNull
    public static FragmentCallHistoryDetailBinding bind(@NonNull View view) {
        return DataBindingUtil.bind(view);
    }

    @Override
    public void invalidateAll() {
        // Only schedules a rebind; with no variables, the executeBindings that follows has no view
        // to update.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // With no variables, no binding is pending, so executePendingBindings has nothing to run.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every variable id, since the layout declares none.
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
