/*
 * Row holder for a number offer. The constructor looks up the number, price and select views once,
 * and bind writes the item's number and price into the first two.
 */
package app.chat.threads;

import android.view.View;
import android.widget.TextView;

import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import app.feed.model.AvnoNumberItem;

public class AvnoViewHolder extends ClickableViewHolder {
    private final TextView numberView;
    private final TextView priceView;
    private final RoundTextView selectView;

    public AvnoViewHolder(View itemView) {
        super(itemView);
        numberView = itemView.findViewById(R.id.tvw_number_avno);
        priceView = itemView.findViewById(R.id.tvw_avno_price);
        selectView = itemView.findViewById(R.id.tvw_select_number);
    }

    @Override
    public void bind(Object dataObject) {
        // Any object other than an AvnoNumberItem fails this cast.
        AvnoNumberItem item = (AvnoNumberItem) dataObject;

        numberView.setText(item.getNumber());
        priceView.setText(item.getPrice());
    }
}
