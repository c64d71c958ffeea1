/*
 * Picks a holder class from each SavingStatisticsModel's type value and binds the item through
 * that holder. A promotion holder rebuilds its child rows from the item's promotions on every
 * bind, loading each icon with Glide and opening the deeplink through DeepLinkHandler. A
 * statistics holder fills the pie chart through AppUtils and formats the amounts with string
 * resources, and its history label asks the SavingActivity to show another fragment. It hides
 * itself when the item has no statistics.
 */
package adapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.github.mikephil.charting.charts.PieChart;
import com.jalrolix.mocha.module.saving.activity.SavingActivity;
import com.jalrolix.mocha.module.saving.model.SavingStatisticsModel;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.helper.DeepLinkHandler;
import app.util3.AppUtils;

/**
 * Rows of the saving home: a PROMOTION row listing the promotions with their deeplink buttons,
 * and a SAVING row with the saving chart, the amounts and a way into the saving history.
 */
public class SavingStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final SavingActivity activity;
    private final LayoutInflater inflater;
    private final ArrayList<SavingStatisticsModel> items;

    public SavingStatisticsAdapter(SavingActivity activity, ArrayList<SavingStatisticsModel> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        SavingStatisticsModel.SavingType type = items.get(position).getType();
        // An item without a type is shown as a saving row.
        return type == null ? SavingStatisticsModel.SavingType.SAVING.VALUE : type.VALUE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only the PROMOTION value gets a promotion row; any other type, including an unknown one,
        // falls to the statistics row.
        if (viewType == SavingStatisticsModel.SavingType.PROMOTION.VALUE) {
            return new PromotionHolder(inflater.inflate(R.layout.holder_saving_promotion, parent, false));
        }
        return new StatisticsHolder(inflater.inflate(R.layout.holder_saving_statistics, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SavingStatisticsModel item = items.get(position);
        // The holder class, not the item's type, decides how the item is bound, matching the
        // choice made in onCreateViewHolder.
        if (holder instanceof PromotionHolder) {
            ((PromotionHolder) holder).bind(item);
        } else {
            ((StatisticsHolder) holder).bind(item);
        }
    }

    class PromotionHolder extends RecyclerView.ViewHolder {
        private final LinearLayout llPromotion;

        PromotionHolder(View itemView) {
            super(itemView);
            llPromotion = itemView.findViewById(R.id.llPromotion);
        }

        void bind(SavingStatisticsModel item) {
            // A recycled holder still has the rows of its last item, so they are cleared before
            // the current promotions are added.
            llPromotion.removeAllViews();
            for (final SavingStatisticsModel.Promotion promotion : item.getPromotion()) {
                // Inflated without attaching so that the layout params come from llPromotion; the
                // view is added at the end of the loop.
                View view = inflater.inflate(R.layout.item_saving_promotion, llPromotion, false);
                ImageView ivIcon = view.findViewById(R.id.ivIcon);
                TextView tvDesc = view.findViewById(R.id.tvDesc);
                TextView tvAction = view.findViewById(R.id.tvAction);
                tvDesc.setText(promotion.getDescription());
                Glide.with(activity).load(promotion.getIcon()).into(ivIcon);
                // The action is hidden when there is no deeplink URL; otherwise its label comes
                // from the promotion, and a tap opens the URL with the activity as context.
                if (TextUtils.isEmpty(promotion.getDeeplinkUrl())) {
                    tvAction.setVisibility(View.GONE);
                } else {
                    tvAction.setVisibility(View.VISIBLE);
                    tvAction.setText(promotion.getDeeplinkLabel());
                    tvAction.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DeepLinkHandler.getInstance().openDeepLink(activity, promotion.getDeeplinkUrl());
                        }
                    });
                }
                llPromotion.addView(view);
            }
        }
    }

    class StatisticsHolder extends RecyclerView.ViewHolder {
        private final PieChart pieChart;
        private final TextView tvRangeDate;
        private final TextView tvTotal;
        private final TextView tvCallOut;
        private final TextView tvSmsOut;
        private final TextView tvHistory;

        StatisticsHolder(View itemView) {
            super(itemView);
            pieChart = itemView.findViewById(R.id.pieChart);
            tvRangeDate = itemView.findViewById(R.id.tvRangeDate);
            tvTotal = itemView.findViewById(R.id.tvTotal);
            tvCallOut = itemView.findViewById(R.id.tvCallOut);
            tvSmsOut = itemView.findViewById(R.id.tvSmsOut);
            tvHistory = itemView.findViewById(R.id.tvHistory);
        }

        void bind(SavingStatisticsModel item) {
            final SavingStatisticsModel.Statistics statistics = item.getSavingStatistics();
            if (statistics == null) {
                // A missing statistics block hides the whole row instead of leaving empty views.
                itemView.setVisibility(View.GONE);
                return;
            }
            // Visibility is set back on each bind, because the holder may have been hidden for an
            // earlier item.
            itemView.setVisibility(View.VISIBLE);
            AppUtils.setupPieChart(activity, statistics, pieChart, true);
            tvRangeDate.setText(statistics.getRangeDate());
            tvTotal.setText(statistics.getTotalSaving());
            // The call-out and SMS-out amounts are inserted into their string resources as format
            // arguments.
            tvCallOut.setText(activity.getString(R.string.saving_row_callout, statistics.getCallOutSaving()));
            tvSmsOut.setText(activity.getString(R.string.saving_row_smsout, statistics.getSmsOutSaving()));
            // The history label is always shown once statistics exist.
            tvHistory.setVisibility(View.VISIBLE);
            tvHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The history of the same period; empty dates leave the range to the server.
                    Bundle bundle = new Bundle();
                    bundle.putString("TITLE", activity.getString(R.string.saving_history));
                    bundle.putString("START_DATE", "");
                    bundle.putString("END_DATE", "");
                    activity.showFragmentForType(21, bundle);
                }
            });
        }
    }
}
