/*
 * Shows a cancelable dialog built in code: an optional title above a list whose rows are the
 * items' texts. A row tap dismisses the dialog, then passes the view, the item's data and its
 * priority (used as the action id) to the listener. The items list is read in onCreate for the
 * labels and again on each tap, so its order must not change while the dialog shows.
 */
package com.jalrolix.mocha.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.TextPayload;

import java.util.ArrayList;

import app.callbacks.ViewItemListener;

/**
 * A dialog listing actions (copy, call, send mail ...). A tap closes it and reports the item's
 * data and action id (its priority) to the listener.
 */
public class ItemListDialog extends Dialog {

    private final String title;
    private final ArrayList<TextPayload> items;
    private final ViewItemListener listener;

    public ItemListDialog(BaseSlidingFragmentActivity activity, String title, ArrayList<TextPayload> items,
                          ViewItemListener listener) {
        super(activity);
        this.title = title;
        // A null list becomes empty, so the dialog shows no rows instead of failing in onCreate.
        this.items = items == null ? new ArrayList<>() : items;
        this.listener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Drops the window's title bar; the title, when given, is drawn as a TextView inside the
        // layout instead.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 16 dp turned into pixels for the current screen density.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getContext().getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(getContext());
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            titleView.setPadding(padding, padding, padding, padding / 2);
            root.addView(titleView);
        }
        ArrayList<CharSequence> labels = new ArrayList<>();
        for (TextPayload item : items) {
            labels.add(item.getText());
        }
        ListView listView = new ListView(getContext());
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(view, position));
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void onItemClick(View view, int position) {
        // Dismissed first, so the dialog is already closing when the listener's action runs.
        dismiss();
        // The bounds check keeps a stray position from reaching items.get.
        if (listener != null && position >= 0 && position < items.size()) {
            TextPayload item = items.get(position);
            listener.onViewClick(view, item.getData(), item.getPriority());
        }
    }
}
