/*
 * Binds one points or mission list row from an AccumulatePointItem and turns taps on its action
 * button into listener callbacks. The constructor looks up every child view once. bind stores the
 * item, picks which views show by pointsEarned (and, for 1, by giftType), and then attaches the
 * button listener. onClick reads the stored item, so a row has to be bound before its button can
 * react. RecyclerView reuses holders, so each branch of bind sets visibility for the views it uses
 * rather than relying on layout defaults.
 */
package app.accumulate;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import adapter.ExchangeListAdapter;
import app.chat.threads.ClickableViewHolder;
import app.points.AccumulatePointItem;

public class AccumulateHolder extends ClickableViewHolder implements View.OnClickListener {
    private final ApplicationController app;
    private final Context context;
    private final ImageView iconView;
    private final TextView balanceView;
    private final TextView dateView;
    private final TextView labelView;
    private final TextView descView;
    private final TextView buttonView;
    private final TextView pointView;
    private final TextView unitView;
    private final ImageView dividerView;

    private final View historyView;

    /**
     * Assigned on every bind and read by onClick with no null check; the click listener is
     * attached only from bind, after this is set.
     */
    private AccumulatePointItem item;
    private final ExchangeListAdapter.AccumulateListener listener;

    /**
     * Pixel size truncated from a dimension resource, used as both width and height of the Glide
     * override when pointsEarned is 0.
     */
    private final int iconSize;

    public AccumulateHolder(View itemView, Context context, ExchangeListAdapter.AccumulateListener listener) {
        super(itemView);
        this.context = context;
        app = (ApplicationController) context.getApplicationContext();
        this.listener = listener;

        labelView = itemView.findViewById(R.id.holder_accumulate_label);
        descView = itemView.findViewById(R.id.holder_accumulate_desc);
        buttonView = itemView.findViewById(R.id.holder_accumulate_button);
        iconView = itemView.findViewById(R.id.img_icon_accumulate);
        dividerView = itemView.findViewById(R.id.tvDividerText);
        balanceView = itemView.findViewById(R.id.tvBalance);
        dateView = itemView.findViewById(R.id.tvDate);
        pointView = itemView.findViewById(R.id.tvPoint);
        unitView = itemView.findViewById(R.id.tvUnit);
        historyView = itemView.findViewById(R.id.llHistory);
        iconSize = (int) app.getResources().getDimension(R.dimen.size_image_intro_group);
    }

    /**
     * Registers this holder on the button only; calling it on every bind just replaces the same
     * listener.
     */
    private void setupClickListener() {
        buttonView.setOnClickListener(this);
    }

    @Override
    public void bind(Object item) {
        // The adapter must pass an AccumulatePointItem; any other type throws ClassCastException
        // here.
        this.item = (AccumulatePointItem) item;

        labelView.setText(this.item.getTitle());

        // Case 0 shows the description, action button and icon; case 1 varies by giftType; case 2
        // shows a history row with date, points and unit. Any other value changes nothing but the
        // label, so a recycled holder keeps whatever an earlier bind left.
        switch (this.item.getPointsEarned()) {
            case 0:
                descView.setText(this.item.getPointDesc());
                buttonView.setText(this.item.getLabel());
                buttonView.setVisibility(View.VISIBLE);

                iconView.setVisibility(View.VISIBLE);
                // An empty icon URL shows the bundled default drawable, and the clear call
                // detaches any Glide request still bound to this recycled view from an earlier
                // item.
                if(TextUtils.isEmpty(this.item.getIcon())){
                    iconView.setImageResource(R.drawable.ic_accumulate_default);
                    Glide.with(app).clear(iconView);
                } else {
                    // The override decodes the image at iconSize by iconSize pixels.
                    Glide.with(app).load(this.item.getIcon())
                            .apply(new RequestOptions().override(iconSize, iconSize)).into(iconView);
                }

                // Balance, date and history views may have been shown by an earlier bind of
                // another item, so they are hidden explicitly.
                dividerView.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);

                historyView.setVisibility(View.GONE);
                break;
            case 1:
                descView.setText(this.item.getPointDesc());
                historyView.setVisibility(View.GONE);
                // giftType 1 shows the button plus the balance; 2 shows the balance and the
                // created date when it is non-empty; 3 and 4 show the balance only; any other
                // value falls back to the icon-and-button layout of case 0.
                if (this.item.getGiftType() == 1) {
                    iconView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);

                    buttonView.setText(this.item.getLabel());
                    buttonView.setVisibility(View.VISIBLE);

                    dividerView.setVisibility(View.VISIBLE);
                    balanceView.setVisibility(View.VISIBLE);
                    balanceView.setText(this.item.getBalance());
                } else if (this.item.getGiftType() == 2) {
                    iconView.setVisibility(View.GONE);
                    if (TextUtils.isEmpty(this.item.getCreatedDate())) {
                        dateView.setVisibility(View.GONE);
                    } else {
                        dateView.setVisibility(View.VISIBLE);
                        dateView.setText(this.item.getCreatedDate());
                    }

                    buttonView.setVisibility(View.GONE);

                    dividerView.setVisibility(View.VISIBLE);
                    balanceView.setVisibility(View.VISIBLE);
                    balanceView.setText(this.item.getBalance());
                } else if (this.item.getGiftType() == 3) {
                    iconView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);

                    buttonView.setVisibility(View.GONE);

                    dividerView.setVisibility(View.VISIBLE);
                    balanceView.setVisibility(View.VISIBLE);
                    balanceView.setText(this.item.getBalance());
                } else if (this.item.getGiftType() == 4) {
                    iconView.setVisibility(View.GONE);
                    dateView.setVisibility(View.GONE);

                    buttonView.setVisibility(View.GONE);

                    dividerView.setVisibility(View.VISIBLE);
                    balanceView.setVisibility(View.VISIBLE);
                    balanceView.setText(this.item.getBalance());
                } else {
                    iconView.setVisibility(View.VISIBLE);
                    dateView.setVisibility(View.GONE);

                    buttonView.setText(this.item.getLabel());
                    buttonView.setVisibility(View.VISIBLE);

                    // Unlike case 0, this load uses the holder's context and no size override;
                    // Glide accepts either the drawable id or the URL string, so the empty-icon
                    // fallback goes through the same call.
                    Glide.with(context).load(TextUtils.isEmpty(this.item.getIcon())
                                    ? R.drawable.ic_accumulate_default : this.item.getIcon())
                            .into(iconView);

                    dividerView.setVisibility(View.GONE);
                    balanceView.setVisibility(View.GONE);
                }
                break;
            case 2:
                // Here the description line carries the created date instead of the point
                // description.
                descView.setText(this.item.getCreatedDate());
                buttonView.setVisibility(View.GONE);
                iconView.setVisibility(View.GONE);
                historyView.setVisibility(View.VISIBLE);
                dateView.setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
                // pointView and unitView are written only here; the other cases hide the history
                // container instead.
                pointView.setText(this.item.getPoint());
                unitView.setText(this.item.getUnit());
                break;
            default:
                break;
        }

        // Done after the switch so the listener is attached only once this.item holds the row's
        // data.
        setupClickListener();
    }

    @Override
    public void onClick(View v) {
        // Only the action button routes calls, and only when a listener was supplied. With
        // pointsEarned 0, missionType "INSTALLAPP" calls onInstallApp and anything else calls
        // onOpenLink. With pointsEarned 1, pointsLimit 0 or 1 calls onPointsAction, 2 calls
        // onOpenLink and 3 calls onInstallApp; any other combination does nothing.
        if (v.getId() == R.id.holder_accumulate_button) {
            if (listener != null) {
                if (this.item.getPointsEarned() == 0) {
                    if ("INSTALLAPP".equals(this.item.getMissionType())) {
                        listener.onInstallApp(this.item);
                    } else {
                        listener.onOpenLink(this.item);
                    }
                } else if (this.item.getPointsEarned() == 1) {
                    if (this.item.getPointsLimit() == 0) {

                        listener.onPointsAction(this.item);
                    } else if (this.item.getPointsLimit() == 1) {

                        listener.onPointsAction(this.item);
                    } else if (this.item.getPointsLimit() == 2) {

                        listener.onOpenLink(this.item);
                    } else if (this.item.getPointsLimit() == 3) {

                        listener.onInstallApp(this.item);
                    }
                }
            }
        }
    }
}
