/*
 * Shows a list of ThreadMessages folders as rows with a name and a conversation count, and turns
 * taps on a row into callbacks. Folders go through addFolder or addFolders into a list that is
 * created on first use, and the RecyclerView reads that list through getItemCount and
 * onBindViewHolder. Each FolderViewHolder keeps the folder it last bound and hands it, with its
 * current adapter position, to the FolderActionListener for row and menu taps. The swipe icon is
 * routed to the separate ItemClickListener instead.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.jalrolix.mocha.database.model.ThreadMessages;
import com.jalrolix.mocha35.R;

import listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.FolderViewHolder> {
    private List<ThreadMessages> folders;
    private FolderActionListener listener;
    private ItemClickListener menuListener;

    @Override
    public int getItemCount() {
        // A null list, meaning nothing was ever added, counts as zero rows, so the RecyclerView
        // binds nothing.
        return folders == null? 0 : folders.size();
    }

    /**
     * Appends to the live list without notifying the RecyclerView, so the caller has to trigger a
     * refresh before the new row appears.
     */
    public void addFolder(ThreadMessages folder) {
        if(folders == null) {
            folders = new ArrayList<>();
        }
        folders.add(folder);
    }

    /**
     * Returns the adapter's own list rather than a copy, or null if no folder has been added yet.
     */
    public List<ThreadMessages> getFolders() {
        return folders;
    }

    @Override
    public void onBindViewHolder(@NonNull FolderViewHolder holder, int position) {
        holder.bind(folders.get(position));
    }

    @NonNull
    @Override
    public FolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_folder_manager, parent, false);
        return new FolderViewHolder(view);
    }

    public void setListener(FolderActionListener listener) {
        this.listener = listener;
    }

    public void addFolders(List<ThreadMessages> folders) {
        // A null or empty batch returns before the list is created, so getFolders can still return
        // null afterwards.
        if(folders == null || folders.isEmpty()) return;
        if(this.folders == null) this.folders = new ArrayList<>();
        this.folders.addAll(folders);
    }

    public void setMenuListener(ItemClickListener listener) {
        this.menuListener = listener;
    }

    public interface FolderActionListener {
        void onFolderSelected(int position, ThreadMessages folder);
        void onFolderMenuClicked(int position, ThreadMessages folder);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatTextView nameText, countText;
        private View menuView, swipeView;
        private ThreadMessages folder;

        public FolderViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvName);
            countText = itemView.findViewById(R.id.tvNumberThread);
            menuView = itemView.findViewById(R.id.icMenu);
            swipeView = itemView.findViewById(R.id.icSwipe);
            // The row root, swipe and menu views get this listener here.
            itemView.findViewById(R.id.viewRoot).setOnClickListener(this);
            swipeView.setOnClickListener(this);
            menuView.setOnClickListener(this);
        }

        public void bind(ThreadMessages folder) {
            this.folder = folder;
            nameText.setText(folder.getName());
            // A folder with null items counts as 0. Only counts above 1 use the plural string, so
            // 0 and 1 both get the singular form; for example, 3 items give count_conversations
            // formatted with 3.
            int count = folder.getItems() == null ? 0 : folder.getItems().size();
            if(count > 1) {
                countText.setText(nameText.getResources().getString(R.string.count_conversations, count));
            } else {
                countText.setText(nameText.getResources().getString(R.string.count_conversation, count));
            }
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time, so it reflects any moves since bind, while the
            // folder is the one stored by the last bind call.
            switch (v.getId()) {
                case R.id.viewRoot:
                    // The constructor attaches this holder to the view with that id.
                    listener.onFolderSelected(getAbsoluteAdapterPosition(), folder);
                    break;
                case R.id.icMenu:
                    listener.onFolderMenuClicked(getAbsoluteAdapterPosition(), folder);
                    break;
                case R.id.icSwipe:
                    // The swipe icon passes the holder itself rather than a position, and it goes
                    // to menuListener, which setMenuListener sets separately from listener.
                    menuListener.onSwipeClicked(this);
                    break;
            }
        }
    }
}
