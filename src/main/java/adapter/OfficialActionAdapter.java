/*
 * Shows a list of actions in a RecyclerView as single text rows, each drawn by a private holder
 * that displays the action's title and selected state. The item listener is handed to each holder
 * once, when the holder is created. Click setup for the row's position and action runs on every
 * bind. setItems swaps the list without notifying the RecyclerView and turns null into an empty
 * list.
 */
package adapter;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.actions.Action;
import app.chat.threads.ClickableViewHolder;
import app.util3.LogHelper;
import listener.ItemClickListener;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class OfficialActionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "OfficialActionAdapter";

    private final LayoutInflater inflater;
    private final Resources resources;

    private ItemClickListener listener;
    private ArrayList<Action> items;
    private boolean enabled = false;
    private final ApplicationController app;

    public OfficialActionAdapter(ApplicationController app) {
        this.app = app;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(app);
        this.resources = app.getResources();
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public void setItems(ArrayList<Action> items) {
        this.items = (items != null) ? items : new ArrayList<>();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        LogHelper.logVerbose(TAG, "onBindViewHolder");
        ActionViewHolder viewHolder = (ActionViewHolder) holder;
        // Click setup runs on each bind whether or not a listener is set, so a reused holder
        // always gets its current position and action.
        viewHolder.setupClickListeners(position, items.get(position));
        viewHolder.bind(items.get(position));
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = inflater.inflate(R.layout.holder_official_action, parent, false);
        ActionViewHolder holder = new ActionViewHolder(v, app);
        // The listener as it stands now is given to the holder; a later setListener reaches only
        // holders created afterwards.
        holder.setListener(listener);
        return holder;
    }


    /**
     * This is an inner class, not a static one, so each holder keeps a reference to its adapter.
     */
    private class ActionViewHolder extends ClickableViewHolder {
        private final String tag = ActionViewHolder.class.getSimpleName();
        private final ApplicationController app;
        private final Resources resources;
        private final TextView titleView;
        private Action item;

        public ActionViewHolder(View view, ApplicationController app) {
            super(view);

            this.app = app;
            this.resources = app.getResources();

            this.titleView = view.findViewById(R.id.holder_oa_action_title);
        }

        /**
         * The action's selected flag goes to the title view. A pinned action shows the
         * official_action_back text in place of its own title.
         */
        @Override
        public void bind(Object object) {
            this.item = (Action) object;

            titleView.setSelected(item.getSelected());

            if (item.getPinned()) {
                titleView.setText(resources.getString(R.string.official_action_back));
            } else {
                titleView.setText(item.getTitle());
            }
        }
    }
}
