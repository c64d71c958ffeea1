/*
 * Lists up to five chosen image URIs and, while fewer than five are held, an add tile after them.
 * View type 0 is the add tile and type 1 an image. Clicks leave the adapter through two subjects:
 * the add tile sends its current position, and each remove icon sends its URI before that row is
 * removed.
 */
package feedback;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;
import app.chat.threads.ClickableViewHolder;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class ImageFeedbackAdapter extends BaseRecyclerAdapter<ClickableViewHolder, String> {
    private PublishSubject<Integer> addClicks = PublishSubject.create();
    private final PublishSubject<String> removeClicks = PublishSubject.create();

    public ImageFeedbackAdapter(Activity activity) {
        super(activity);
        // Starting empty means a new adapter shows only the add tile.
        items = new ArrayList<>();
    }

    private void removeItemAt(int position) {
        items.remove(position);

        notifyItemRemoved(position);

        // Dropping from five to four brings the add tile back, at position 4.
        if (items.size() == 4) {
            notifyItemInserted(items.size());
        }
    }

    @Override
    public int getItemCount() {
        final int size;
        // Example: 3 images give 4 rows, the last being the add tile; 5 images give 5 rows and no
        // tile.
        if (items.size() < 5) {
            size = items.size() + 1;
        } else {
            size = items.size();
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size() && items.size() < 5) {
            return 0;
        } else {
            return 1;
        }
    }

    public void addImages(List<String> imageUris) {
        if (imageUris == null || imageUris.isEmpty()) {
            return;
        }
        int itemCounts = 0;
        for (String uri : imageUris) {
            items.add(uri);
            itemCounts++;
            // Example: with 3 held and three URIs passed, the second reaches five, the old add
            // tile at 5 - 2 = 3 is removed, the third URI is never added, and rows 3 and 4 are
            // inserted.
            if (items.size() >= 5) {
                notifyItemRemoved(items.size() - itemCounts);
                break;
            }
        }
        notifyItemRangeInserted(items.size() -  itemCounts, itemCounts);
    }

    public Observable<Integer> getAddClicks() {
        return addClicks;
    }

    public Observable<String> getRemoveClicks() {
        return removeClicks;
    }

    @Override
    public void onBindViewHolder(@NonNull ClickableViewHolder holder, int position) {
        if (holder == null) {
            return;
        }
        // The add tile gets no bind call here.
        if (holder instanceof SelectedImageViewHolder) {
            holder.bind(items.get(position));
        }
    }

    @NonNull
    @Override
    public ClickableViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final ClickableViewHolder viewHolder;
        switch (viewType) {
            case 0:
                View addItemView = inflater.inflate(R.layout.item_add_image_feedback, parent, false);
                viewHolder = new AddImageViewHolder(addItemView);
                addItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read at click time, so it stays right after rows move.
                        addClicks.onNext(viewHolder.getAdapterPosition());
                    }
                });
                break;
            case 1:
                View selectedItemView = inflater.inflate(R.layout.item_selected_image_feedback, parent, false);
                viewHolder = new SelectedImageViewHolder(selectedItemView);
                selectedItemView.findViewById(R.id.icRemove).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The URI is read before removal, since afterwards that position points at
                        // another row or none.
                        removeClicks.onNext(items.get(viewHolder.getAdapterPosition()));
                        removeItemAt(viewHolder.getAdapterPosition());
                    }
                });
                break;
            default:
                // Any other view type yields null.
                viewHolder = null;
        }
        return viewHolder;
    }

    public void clear() {
        // After this, getAddClicks returns null.
        addClicks = null;
    }
}
