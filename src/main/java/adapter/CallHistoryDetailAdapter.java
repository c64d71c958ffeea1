/*
 * Shows the call-history detail rows of one RecyclerView, with a single view type.
 * onCreateViewHolder inflates holder_call_history_detail and wraps it in the inner holder, and
 * onBindViewHolder hands that holder the CallHistoryDetail at its position. The holder then fills
 * in the call time, the status text, a direction and state icon, and the duration. The list is
 * held by reference, and setItems only swaps it.
 */
package adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.chat.threads.ClickableViewHolder;
import app.helper.TimeUtils;
import app.model.call.CallHistoryDetail;
import app.util3.AppUtils;

public class CallHistoryDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ApplicationController app;
    private final LayoutInflater inflater;
    private ArrayList<CallHistoryDetail> items;

    public CallHistoryDetailAdapter(ApplicationController app,
                                    ArrayList<CallHistoryDetail> items) {
        this.app = app;
        inflater = (LayoutInflater) app.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    /**
     * Returns Object rather than CallHistoryDetail because ClickableViewHolder.bind takes an
     * Object.
     */
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller has to call a notify method
     * afterwards.
     */
    public void setItems(ArrayList<CallHistoryDetail> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder creates only CallHistoryDetailViewHolder
        // instances.
        CallHistoryDetailViewHolder productViewModel = (CallHistoryDetailViewHolder) holder;
        productViewModel.bind(getItem(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View v = inflater.inflate(R.layout.holder_call_history_detail, parent, false);
        // The holder gets the ApplicationController as its Context, which it uses for resources
        // and colors.
        viewHolder = new CallHistoryDetailViewHolder(v, app);
        return viewHolder;
    }

    private class CallHistoryDetailViewHolder extends ClickableViewHolder {
        private final Context context;
        private final TextView hoursView;
        private final TextView statusView;
        private final TextView durationView;
        private final ImageView iconView;

        CallHistoryDetailViewHolder(View view, Context context) {
            super(view);
            this.context = context;
            hoursView = view.findViewById(R.id.holder_call_history_detail_hours);
            statusView = view.findViewById(R.id.holder_call_history_detail_status);
            durationView = view.findViewById(R.id.holder_call_history_detail_duration);
            iconView = view.findViewById(R.id.holder_call_history_status);
        }

        @Override
        public void bind(Object object) {
            CallHistoryDetail detail = (CallHistoryDetail) object;

            // Holders are recycled, so bind resets every view it touches, including the icon tint
            // and the duration visibility.
            Resources resources = context.getResources();

            hoursView.setText(TimeUtils.formatTime(detail.getCallTime(), resources));
            statusView.setText(AppUtils.getCallStatusText(resources, detail.getCallOut()));

            iconView.setImageResource(AppUtils.getCallStatusIcon(detail.getCallDirection(), detail.getCallState()));
            // The neutral tint is applied on every bind before the state check, so a recycled
            // holder that showed a red state-3 icon does not stay red.
            iconView.setColorFilter(ContextCompat.getColor(context, R.color.text_last_message));

            // State 3 replaces the neutral tint with red; every other state keeps the neutral
            // tint.
            if (detail.getCallState() == 3) {
                iconView.setColorFilter(ContextCompat.getColor(context, R.color.red));
            }

            // no duration is shown for call states 3, 4 and 5
            if (detail.getCallState() == 5 ||
                    detail.getCallState() == 4 ||
                    detail.getCallState() == 3) {
                durationView.setVisibility(View.INVISIBLE);
            } else {
                // A recycled holder may have been hidden by an earlier state 3, 4 or 5 row, so it
                // is made visible again before the duration is formatted.
                durationView.setVisibility(View.VISIBLE);
                durationView.setText(AppUtils.formatDuration(detail.getDuration()));
            }
        }
    }
}
