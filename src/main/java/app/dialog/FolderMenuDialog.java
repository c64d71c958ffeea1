/*
 * Full-screen menu for a message folder that shows the folder's name and offers edit and delete.
 * Each choice is reported to ViewItemListener with a null view, the ThreadMessages item and an
 * action code (0 for edit, 1 for delete), after which the menu dismisses itself.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha35.R;

import app.callbacks.ViewItemListener;

public class FolderMenuDialog extends Dialog implements View.OnClickListener {

    private AppCompatTextView tvTitleMenu;
    private ThreadMessages mData;
    private ViewItemListener actionListener;

    /**
     * tm must be non-null, because onCreate reads its name when the dialog is first shown.
     */
    public FolderMenuDialog(@NonNull Context context, ThreadMessages tm, ViewItemListener listener) {
        super(context, R.style.DialogFullscreen);
        mData = tm;
        actionListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.viewEdit) {
            actionListener.onViewClick(null, mData, 0);
        } else if (v.getId() == R.id.viewDelete) {
            actionListener.onViewClick(null, mData, 1);
        }
        // Runs for both ids, so the menu closes right after the listener has been told.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_menu_folder);

        tvTitleMenu = findViewById(R.id.txtTitle);
        tvTitleMenu.setText(mData.getName());

        findViewById(R.id.viewEdit).setOnClickListener(this);
        findViewById(R.id.viewDelete).setOnClickListener(this);
    }
}
