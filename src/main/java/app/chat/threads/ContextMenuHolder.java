/*
 * Row for a context menu list. createView inflates holder_context_menu, keeps its text and icon
 * views and tags the view with this holder. bind then expects a TextPayload and fills those views,
 * so createView must run first.
 */
package app.chat.threads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.TextPayload;
import com.jalrolix.mocha35.R;

public class ContextMenuHolder extends BaseItemHolder {
    private final ContextMenuHolder self = this;

    private ImageView icon;
    private TextView label;


    public ContextMenuHolder(Context context) {
    }

    private void bindMenuItem(TextPayload menuItem) {

        label.setText(menuItem.getText());

        // getEnd carries an icon resource id, with -1 meaning none. The icon is hidden in that
        // case and shown again when a later item has one, so a reused row never keeps an old icon.
        if (menuItem.getEnd() != -1) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageResource(menuItem.getEnd());
        } else {
            icon.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(Object dataObject) {
        bindMenuItem((TextPayload) dataObject);
    }

    @Override
    public void createView(ViewGroup decorView, View view, int itemViewType, LayoutInflater layoutInflater) {
        View resView = layoutInflater.inflate(R.layout.holder_context_menu, decorView, false);
        self.label = resView.findViewById(R.id.item_context_menu_text);
        self.icon = resView.findViewById(R.id.item_context_menu_icon);

        resView.setTag(self);
        setItemView(resView);
    }
}
