/*
 * Recycler adapter for the share chooser list that picks a row layout from the runtime type of
 * each ContactItem's content. Threads and contacts share one holder, strings use a non-contact
 * holder, content-less items show a title row, and anything else gets an empty row. The content
 * listener is handed to holders when they are created.
 */
package share;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.module.share.holder.ChooseContactShareContentHolder;
import com.jalrolix.mocha.module.share.holder.ChooseNonContactShareContentHolder;
import com.jalrolix.mocha35.R;

import adapter.BaseRecyclerAdapter;

import app.callback.ItemClickListener;

import social.ContactItem;

public class ShareContentAdapter extends BaseRecyclerAdapter<BaseRecyclerAdapter.BaseViewHolder, ContactItem> {
    /**
     * Passed to holders when they are built, so set it before the list first lays out; holders
     * that already exist keep the earlier value.
     */
    private ItemClickListener contentListener;
    private final boolean contactMode;

    public ShareContentAdapter(Activity activity, boolean contactMode) {
        super(activity);
        this.contactMode = contactMode;
    }

    // 1: thread, 2: contact, 3: title (no content), 4: text entry
    @Override public int getItemViewType(int position) {
        ContactItem item = getItem(position);
        // A null item, like content of an unlisted type, gives -1, which onCreateViewHolder turns
        // into an empty row.
        if (item == null) {
            return -1;
        }
        if (item.getContent() instanceof ThreadModel) {
            return 1;
        } else if (item.getContent() instanceof Contact) {
            return 2;
        } else if (item.getContent() instanceof String) {
            return 4;
        } else if (item.getContent() == null) {
            return 3;
        }
        return -1;
    }

    /**
     * Only the two choose holders are bound; title rows and empty rows keep their inflated layout
     * unchanged.
     */
    @Override public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        if (holder instanceof ChooseContactShareContentHolder) {
            holder.bindItem(getItem(position), position);
        }
        else if (holder instanceof ChooseNonContactShareContentHolder) {
            holder.bindItem(getItem(position), position);
        }
    }

    /**
     * Types 1 and 2 share one layout and holder; -1 and any other value fall through to
     * EmptyViewHolder.
     */
    @NonNull @Override public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 2) {
            return new ChooseContactShareContentHolder(
                    inflater.inflate(R.layout.holder_choose_contact_share_content, parent, false), activity, contentListener);
        }
        else if (viewType == 3) {
            return new BaseViewHolder(inflater.inflate(R.layout.holder_title_contact_share_content, parent, false));
        }
        else if (viewType == 4) {
            return new ChooseNonContactShareContentHolder(
                    inflater.inflate(R.layout.holder_choose_non_contact_share_content, parent, false), activity, contentListener);
        }
        return new EmptyViewHolder(inflater, parent);
    }

    public void setContentListener(ItemClickListener shareDialogListener) {
        contentListener = shareDialogListener;
    }
}
