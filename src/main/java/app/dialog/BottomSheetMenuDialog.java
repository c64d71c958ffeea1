/*
 * Shows a list of TextPayload entries in a bottom sheet and passes the tapped entry's priority and
 * data to a ResultCallback before closing. Callers chain setItems and setListener, then show the
 * dialog. onCreate inflates the layout, sizes the window, binds the list from the stored items and
 * registers a show listener that sets the sheet's peek height once it is displayed. The fullHeight
 * flag given at construction drives both the window size and the peek height.
 */
package app.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util3.AppUtils;
import app.util3.LogHelper;
import app.ui.menu.MenuAdapter;
import listener.ItemClickListener;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;
import store.AppStoreUtils;
import app.util4.ScreenUtil;

import java.util.ArrayList;

public class BottomSheetMenuDialog extends BottomSheetDialog {
    private static final String TAG = "BottomSheetMenuDialog";
    private final ApplicationController app;
    private final BaseSlidingFragmentActivity activity;
    private RecyclerView recyclerView;
    private View sheetView;
    /**
     * May stay null; a tap then only closes the sheet.
     */
    private ResultCallback listener;
    /**
     * Read once by setupList during onCreate, so it must be set before the dialog is first shown.
     */
    private ArrayList<TextPayload> items;
    private boolean fullHeight;

    public BottomSheetMenuDialog(@NonNull BaseSlidingFragmentActivity activity, boolean fullHeight) {
        super(activity);
        this.activity = activity;
        this.app = (ApplicationController) activity.getApplicationContext();
        // The constructor argument selects the full-height layout; the sheet stays cancelable.
        this.fullHeight = fullHeight;
        this.setCancelable(true);

    }

    private void initRecyclerView() {
        recyclerView = findViewById(R.id.bottom_sheet_recycler_view);
    }

    /**
     * Runs from the show listener, after onCreate has looked up sheetView; it does nothing if that
     * lookup found no view.
     */
    private void applyPeekHeight(DialogInterface dialog) {
        if (sheetView != null) {
            BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(sheetView);
            if (behavior != null) {
                if (fullHeight) {
                    // Full height uses a fixed peek of 1000 pixels.
                    behavior.setPeekHeight(1000);
                } else {
                    if (AppStoreUtils.isExpandedMode(activity)) {
                        // In expanded mode the peek leaves 56dp, converted to pixels, of the
                        // screen height uncovered.
                        behavior.setPeekHeight(ScreenUtil.getScreenHeight() - AppUtils.dpToPx(56.0F));
                    } else {
                        int peek = ScreenUtil.getScreenHeight();
                        // Multiplying before dividing keeps integer precision: a 2000px screen
                        // gives 6000 / 4 = 1500, and a 1999px screen gives 5997 / 4 = 1499.
                        int bar =  peek*3/4;
                        behavior.setPeekHeight(bar);
                    }
                }
            }
        }
    }

    /**
     * The adapter gets the list held at onCreate time, so a later setItems call does not change
     * the rows shown.
     */
    private void setupList() {
        MenuAdapter adapter = new MenuAdapter(items);
        adapter.setClickListener(new ItemClickListener() {
            @Override
            public void onItemLongClick(View view, int position, Object object) {

            }

            @Override
            public void onItemClick(View view, int position, Object object) {
                LogHelper.logDebug(TAG, "onClick");
                if (listener != null) {
                    // The clicked object is cast to TextPayload, so the adapter must hand back the
                    // TextPayload at that position.
                    TextPayload payload = (TextPayload) object;
                    listener.onResult(payload.getPriority(), payload.getData());
                }
                // Every tap closes the sheet, whether or not a listener was set.
                dismiss();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(app));
        recyclerView.setAdapter(adapter);

    }


    @Override
    public void dismiss() {

        LogHelper.logDebug("BottomSheetMenu", "dismiss");
        super.dismiss();
    }

    /**
     * Returns this so calls can be chained before show.
     */
    public BottomSheetMenuDialog setItems(ArrayList<TextPayload> items) {
        this.items = items;
        return this;
    }

    public BottomSheetMenuDialog setListener(ResultCallback listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initRecyclerView and the sheet lookup below, which both
        // search it.
        setContentView(R.layout.bottom_sheet_menu);
        Window window = getWindow();
        if (window != null) {
            if (fullHeight) {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

        }
        initRecyclerView();
        setupList();

        // The sheet container belongs to the material bottom-sheet layout; applyPeekHeight needs
        // it to reach the BottomSheetBehavior.
        sheetView = findViewById(com.jalrolix.mocha35.R.id.design_bottom_sheet);
        setOnShowListener(dialog -> applyPeekHeight(dialog));
    }


}
