/*
 * Binds a section title row from a ConversationStats. getReadCount supplies a string resource id
 * for the title and getTotalCount a drawable id for the icon. A row click passes the item to
 * onTitleClick.
 */
package typing.holder;

import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import app.chat.threads.ClickableViewHolder;

import app.chat.message.ConversationStats;

import app.helper.MoneyFormatter;

import app.chat3.TypingListAdapter.TypingAdapterListener;

public class TypingTitleHolder extends ClickableViewHolder {
    private final ImageView iconView;
    private final TextView titleView;

    private final Resources resources;

    private final TypingAdapterListener listener;
    /**
     * Kept in a field so the click listener reports the item from the latest bind.
     */
    private ConversationStats item;

    public TypingTitleHolder(ApplicationController app, View itemView, TypingAdapterListener listener) {
        super(itemView);

        this.listener = listener;

        this.resources = app.getResources();

        titleView = itemView.findViewById(R.id.holder_typing_item_title);
        iconView = itemView.findViewById(R.id.holder_typing_item_icon);
    }

    @Override
    public void bind(Object data) {
        // A NullPointerException anywhere in binding, such as from null data, is swallowed. The
        // row then keeps whatever text, icon and click listener it had before.
        try {
            item = (ConversationStats) data;
            titleView.setText(MoneyFormatter.formatText(resources.getString(item.getReadCount())));
            iconView.setImageResource(item.getTotalCount());

            getItemView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTitleClick(item);
                }
            });
        } catch (NullPointerException e) {

        }
    }
}
