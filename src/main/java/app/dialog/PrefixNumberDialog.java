/*
 * Full-screen confirmation dialog listing contacts or chat rooms with an old and a new number,
 * followed by positive and negative buttons. Callers chain setTitle, setMessage and
 * setPositiveListener before showing; onCreate then binds views and sizes the list from its item
 * count, builds an adapter wrapped by ExtraViewAdapter with an optional title header, and wires
 * the buttons. Each button passes the selected field to its listener when one is set, and
 * dismissal also notifies the dismiss listener when one is set.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import adapter.ExtraViewAdapter;
import app.chat.threads.ClickableViewHolder;
import app.util3.LogHelper;

public class PrefixNumberDialog extends Dialog implements View.OnClickListener {

    private final BaseSlidingFragmentActivity activity;
    private RecyclerView recycler;
    private Callback2<Object> positiveListener;
    private Callback<Object> negativeListener;
    private Button positiveButton;
    private Button negativeButton;
    private DismissListener dismissListener;

    private String message;
    private String title;

    private ExtraViewAdapter headerAdapter;
    private PrefixAdapter adapter;
    /**
     * Holds Contact or ChatRoom objects; items of any other type bind no text and only update the
     * divider.
     */
    private final ArrayList<Object> numbers;
    private TextView labelView;
    private Object selected;

    public PrefixNumberDialog(BaseSlidingFragmentActivity activity, boolean isCancelable, ArrayList<Object> numbers) {
        super(activity, R.style.DialogFullscreen);
        this.activity = activity;
        this.numbers = numbers;
        setCancelable(isCancelable);
    }

    /**
     * Runs after bindViews, which sets recycler and labelView; title and message are read only
     * here, so setTitle or setMessage called after onCreate has no effect on the shown dialog.
     */
    private void setupList() {
        adapter = new PrefixAdapter();
        headerAdapter = new ExtraViewAdapter(adapter);
        recycler.setAdapter(headerAdapter);
        if (!TextUtils.isEmpty(title)) {
            TextView header = new TextView(activity);
            header.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setTextColor(ContextCompat.getColor(activity, R.color.text_ab_title));
            header.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.getResources().getDimensionPixelSize(R.dimen.mocha_text_size_level_2));
            header.setText(title);
            headerAdapter.addHeaderView(header);
        }
        if (!TextUtils.isEmpty(message)) {
            labelView.setText(message);
        }
    }


    private void bindViews() {
        negativeButton = findViewById(R.id.dialog_confirm_button_negative);
        positiveButton = findViewById(R.id.dialog_confirm_button_positive);
        labelView = findViewById(R.id.dialog_confirm_label);
        recycler = findViewById(R.id.rvNumber);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recycler.getLayoutParams();
        // Height rule: more than 2 items get the width_button_send_gift dimension, exactly 1 item
        // with no title gets margin_more_content_80, and 0 or 2 items, or 1 with a title, keep the
        // layout's height. For example 5 numbers use the first dimension and scroll within it.
        if (numbers.size() > 2) {
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.width_button_send_gift);
            recycler.setLayoutParams(params);
            recycler.requestLayout();
        } else if (numbers.size() == 1 && TextUtils.isEmpty(title)) {
            params.height = activity.getResources().getDimensionPixelOffset(R.dimen.margin_more_content_80);
            recycler.setLayoutParams(params);
            recycler.requestLayout();
        }
        // Vertical, non-reversed layout, so items appear top-down in list order.
        recycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
    }

    private void setListeners() {
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
    }

    @Override
    public void dismiss() {
        LogHelper.logDebug("DialogConfirm", "dismiss");
        super.dismiss();
        if (dismissListener != null)
            dismissListener.onDismiss();
    }

    /**
     * Returns this for chaining; must be called before the dialog is first shown because bindViews
     * and setupList read title during onCreate.
     */
    public PrefixNumberDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Read at click time, so the listener can be replaced at any point before a button is pressed.
     */
    public PrefixNumberDialog setPositiveListener(Callback2<Object> listener) {
        this.positiveListener = listener;
        return this;
    }

    public PrefixNumberDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    @Override
    public void onClick(View v) {
        // Both buttons hand over the selected field; the dialog is dismissed after either button,
        // even with no listener set.
        switch (v.getId()) {
            case R.id.dialog_confirm_button_negative:
                if (negativeListener != null) {
                    negativeListener.onResult(selected);
                }
                break;
            case R.id.dialog_confirm_button_positive:
                if (positiveListener != null) {
                    positiveListener.onResult(selected);
                }
                break;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_change_prefix_number);
        bindViews();
        setupList();
        setListeners();
    }

    /**
     * Row holder showing a name, an old number and a new number, with a divider below every row
     * except the last.
     */
    private class PrefixHolder extends ClickableViewHolder {

        private final TextView tvName;
        private final TextView tvOldNumber;
        private final TextView tvNewNumber;
        private final View divider;
        private boolean isLast;

        public PrefixHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            tvOldNumber = itemView.findViewById(R.id.tvOldNumb);
            tvNewNumber = itemView.findViewById(R.id.tvNewNumb);
            divider = itemView.findViewById(R.id.viewDivider);
        }

        @Override
        public void bind(Object item) {
            // A Contact fills all three texts; a ChatRoom hides the name and shows its room key
            // and last message in the two number slots. isLast must be set beforehand, as
            // onBindViewHolder does.
            if (item instanceof Contact) {
                Contact contact = (Contact) item;
                tvName.setVisibility(View.VISIBLE);
                tvOldNumber.setVisibility(View.VISIBLE);
                tvNewNumber.setVisibility(View.VISIBLE);
                tvName.setText(contact.getName());
                tvOldNumber.setText(contact.getOldNumber());
                tvNewNumber.setText(contact.getNewNumber());
            } else if (item instanceof ChatRoom) {
                ChatRoom room = (ChatRoom) item;
                tvName.setVisibility(View.GONE);
                tvOldNumber.setVisibility(View.VISIBLE);
                tvNewNumber.setVisibility(View.VISIBLE);
                tvOldNumber.setText(room.getRoomKey());
                tvNewNumber.setText(room.getLastMessage());
            }
            if (isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        public void setLast(boolean last) {
            isLast = last;
        }
    }

    private class PrefixAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @Override
        public int getItemCount() {
            // A null or empty list reports 0 rows.
            return numbers == null || numbers.isEmpty() ? 0 : numbers.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PrefixHolder viewHolder = (PrefixHolder) holder;
            // With 3 numbers, position 2 is last and hides its divider; positions 0 and 1 show it.
            viewHolder.setLast(position == numbers.size() - 1);
            viewHolder.bind(numbers.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated without attaching so the RecyclerView adds the row itself.
            View view = LayoutInflater.from(activity).inflate(R.layout.holder_change_prefix_number, parent, false);
            return new PrefixHolder(view);
        }
    }
}
