/*
 * Fills a list with one row per ChatMessage entry, reading the sender, status and time of each. A
 * row shows the sender's contact name or number and avatar, both looked up through the
 * application's managers, then a status label followed by the formatted time. Rows reuse the
 * holder_contact_new layout with its action buttons hidden, and a ViewHolder kept in the view's
 * tag spares repeated view lookups.
 */
package adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ChatMessage;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

import app.helper.TimeUtils;

/**
 * Rows of the message-detail screen: one member of the thread each, with avatar, name and the
 * state the message reached for that member (sent, delivered or seen) with its time.
 */
public class StatusMessageAdapter extends BaseAdapter {

    private final ApplicationController app;
    private final LayoutInflater inflater;
    private final Resources resources;
    private final int threadType;
    private final int avatarSize;
    private ArrayList<ChatMessage> data;

    public StatusMessageAdapter(Activity activity, ArrayList<ChatMessage> data, int threadType) {
        this.app = (ApplicationController) activity.getApplication();
        this.inflater = LayoutInflater.from(activity);
        this.resources = activity.getResources();
        this.data = data;
        this.threadType = threadType;
        // Avatar size in pixels, truncated to an int.
        this.avatarSize = (int) resources.getDimension(R.dimen.avatar_small_size);
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(ArrayList<ChatMessage> data) {
        this.data = data;
    }

    public int getThreadType() {
        return threadType;
    }

    @Override
    public int getCount() {
        // A null list gives no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public ChatMessage getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view gets its holder stored as the tag; a recycled view is expected to carry that
        // tag, as every view made here does.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.holder_contact_new, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChatMessage state = getItem(position);
        String sender = state.getSender();
        holder.name.setText(app.getMessageManager().getContactNameOrNumber(sender));
        app.getCallManager().setAvatarForObject(sender, holder.avatar, holder.avatarText, avatarSize);
        holder.status.setVisibility(View.VISIBLE);
        // Label and time are joined by a single space, for example the seen string followed by the
        // formatted message time.
        holder.status.setText(resources.getString(getStatusLabel(state.getStatus())) + " "
                + TimeUtils.formatTime(state.getTime()));
        return convertView;
    }

    /** 1 is sent, 3 delivered, any other state seen (as in the single-line view). */
    private static int getStatusLabel(int status) {
        if (status == 1) {
            return R.string.sent;
        } else if (status == 3) {
            return R.string.delivered;
        }
        return R.string.seen;
    }

    private static class ViewHolder {
        final ImageView avatar;
        final TextView avatarText;
        final TextView name;
        final TextView status;

        ViewHolder(View view) {
            avatar = view.findViewById(R.id.item_contact_view_avatar_circle);
            avatarText = view.findViewById(R.id.contact_avatar_text);
            name = view.findViewById(R.id.item_contact_view_name_text);
            status = view.findViewById(R.id.item_contact_view_status_text);
            // The shared contact layout has action buttons that are not used here; each one is
            // hidden, and an id absent from the layout is skipped because findViewById then
            // returns null.
            int[] actions = {R.id.btnRemove, R.id.holder_contact_action_call,
                    R.id.holder_contact_action_video, R.id.holder_contact_action_cancel};
            for (int id : actions) {
                View action = view.findViewById(id);
                if (action != null) {
                    action.setVisibility(View.GONE);
                }
            }
        }
    }
}
