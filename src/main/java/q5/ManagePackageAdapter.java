package q5;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.adapter.PackageAdapter;
import app.feed.model.FeedDetail;
import app.helper.AvnoManager;

/**
 * Package cards of the AVNO manager screen: each card has a register or cancel button (size 0
 * registers, 1 cancels) that goes to the action listener. Without a listener the cards only show.
 */
public class ManagePackageAdapter extends PackageAdapter {
    private final AvnoManager.PackageActionListener actionListener;

    public ManagePackageAdapter(Context context, ArrayList<FeedDetail> items, AvnoManager.PackageActionListener actionListener) {
        super(context, items, null);
        this.actionListener = actionListener;
    }

    @Override
    protected void bindAction(TextView tvAction, FeedDetail item) {
        if (actionListener == null || (item.getSize() != 0 && item.getSize() != 1)) {
            tvAction.setVisibility(View.GONE);
            return;
        }
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setText(item.getSize() == 0 ? R.string.register : R.string.cancel);
    }

    @Override
    protected void onPackageClick(FeedDetail item) {
    }

    @Override
    protected void onActionClick(FeedDetail item) {
        if (actionListener != null) {
            actionListener.onPackageUpdated(item);
        }
    }
}
