/*
 * Bottom sheet that announces an app update, offering a store link, an optional web page and, for
 * type 0 only, a way to close it. newInstance packs title, description, url and type into the
 * arguments; onCreateView binds views, reads those arguments into fields and applies them, then
 * attaches click listeners and makes the sheet open fully expanded. Any non-zero type hides the
 * cancel button, disables the close icon and makes the dialog non-cancelable. refreshContent can
 * later swap the texts and url on an already created view.
 */
package app.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.Objects;

import store.AppStoreUtils;
import app.util3.AppUtils;

public class ForceUpdateDialog extends BottomSheetDialogFragment implements View.OnClickListener {

    private AppCompatImageView imgClose;
    private Button btnUpdate, btnCancel;
    private TextView tvTitle, tvDescription, tvShowMore;
    /**
     * May be null when the no-argument constructor is used; onClick then falls back to the hosting
     * activity from requireActivity.
     */
    private final BaseSlidingFragmentActivity activity;
    private String url;
    private int updateType;
    private String title;
    private String description;
    private ApplicationController app;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; a recreated
     * instance has a null activity but keeps its arguments.
     */
    public ForceUpdateDialog() {
        this(null);
    }

    public ForceUpdateDialog(BaseSlidingFragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Needs bindViews to have run first because updateUi writes to the views; url defaults to an
     * empty string and the type to 0 when a key is absent.
     */
    private void loadArguments() {
        if (getArguments() != null) {
            title = getArguments().getString("key_title");
            description = getArguments().getString("key_description");
            url = getArguments().getString("key_url", "");
            updateType = getArguments().getInt("key_type_update", 0);
        }
        updateUi(title, description, url, updateType);
    }

    private void bindViews(View view) {
        imgClose = view.findViewById(R.id.imgClose);
        btnUpdate = view.findViewById(R.id.btnUpdate);
        btnCancel = view.findViewById(R.id.btnCancel);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvDescription = view.findViewById(R.id.tvDescription);
        tvShowMore = view.findViewById(R.id.tvShowMore);
    }

    private static void expandBottomSheet(DialogInterface dialogInterface) {
        BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
        // design_bottom_sheet is the container that BottomSheetDialog places content in; expanding
        // it shows the whole sheet instead of stopping at the peek height.
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(d.findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet));
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The activity is kept in a field rather than the Bundle, so only the three strings and the
     * type survive recreation.
     */
    public static ForceUpdateDialog newInstance(BaseSlidingFragmentActivity activity, String title,
                                                String message, String imageUrl, int updateType) {
        ForceUpdateDialog instance = new ForceUpdateDialog(activity);
        Bundle args = new Bundle();
        args.putString("key_title", title);
        args.putString("key_description", message);
        args.putString("key_url", imageUrl);
        args.putInt("key_type_update", updateType);
        instance.setArguments(args);
        return instance;
    }

    private void setListeners() {
        imgClose.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        tvShowMore.setOnClickListener(this);
    }

    private void updateUi(String title, String description, String url, int updateType) {
        switch (updateType) {
            case 0:
                tvShowMore.setVisibility(View.GONE);
                btnCancel.setVisibility(View.VISIBLE);
                imgClose.setEnabled(true);
                break;
            default:
                // any other type cannot be closed by the user
                tvShowMore.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.GONE);
                imgClose.setEnabled(false);
                setCancelable(false);
                break;
        }
        // The url check runs after the switch and overrides its tvShowMore setting: type 0 with a
        // non-empty url ends VISIBLE, and any type with an empty url ends INVISIBLE, which keeps
        // the view's space in the layout.
        if (url.isEmpty()) {
            tvShowMore.setVisibility(View.INVISIBLE);
        } else {
            tvShowMore.setVisibility(View.VISIBLE);
        }
        tvTitle.setText(title);
        tvDescription.setText(description);
    }

    /**
     * Changes the views and the url that onClick opens; setCancelable(false) is never undone for
     * type 0.
     */
    public void refreshContent(String title, String description, String url, int updateType) {
        this.url = url;
        updateUi(title, description, url, updateType);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached here so onClick can hand the application object to the web view helper.
        app = (ApplicationController) Objects.requireNonNull(getActivity()).getApplicationContext();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.imgClose || id == R.id.btnCancel) {
            dismiss();
        } else if (id == R.id.tvShowMore) {
            // Opens the stored url, which refreshContent may have replaced, in a full-screen web
            // view.
            AppUtils.openWebViewFullscreen(app, activity != null ? activity : (BaseSlidingFragmentActivity) requireActivity(), url, "0", "", "", false);
        } else if (id == R.id.btnUpdate) {
            AppStoreUtils.openStore(requireActivity(), "com.jalrolix.mocha35");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The style is set before super.onCreate so the dialog created later uses the no-title
        // bottom sheet theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.style_bottom_sheet_update_dialog_v2);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_sheet_force_update, container, false);
        bindViews(view);
        loadArguments();
        setListeners();
        // The expansion is deferred to the show event, when the sheet container is present in the
        // dialog.
        getDialog().setOnShowListener(dialog -> expandBottomSheet(dialog));
        return view;
    }


}
