/*
 * Lists contacts for a ChooseNumberFragment2 screen, with each row showing an avatar, a name and a
 * remove control. A swipe or a tap on the remove button asks the fragment to toggle the row. When
 * the fragment reports the row selected, addToChosen moves the contact from contacts into
 * chosenContacts. A double tap only toggles. Rows for locked contacts, or for phones listed in
 * selectedPhones, hide the remove button.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.callbacks.SwipeStateAdapter;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.SwipeLayout;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha35.R;
import app.profile.ChooseNumberFragment2;
import app.util3.LogHelper;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;

public class SelectedContactsAdapter extends BaseListAdapter {
    private static final String TAG = "SelectedContactsAdapter";
    /**
     * Holds the contacts that addToChosen takes out of the list. It starts empty and changes only
     * in addToChosen and removeIfSame.
     */
    private final ArrayList<Contact> chosenContacts;
    private ArrayList<Contact> contacts;
    /**
     * Phones whose rows hide the remove button, replaced whole by setSelectedPhones.
     */
    private ArrayList<String> selectedPhones = new ArrayList<>();
    private final ChooseNumberFragment2 selectListener;

    public SelectedContactsAdapter(Context context, ChooseNumberFragment2 selectListener,
                                   ArrayList<Contact> contacts) {
        super(context);
        this.contacts = contacts;
        this.chosenContacts = new ArrayList<>();
        this.selectListener = selectListener;
    }

    /**
     * Iterating chosenContacts while removeIfSame removes from it can throw
     * ConcurrentModificationException. addToChosen's callers catch that.
     */
    private void removeMatchingChosen(Contact contact) {
        for (Contact chosen : chosenContacts) {
            removeIfSame(contact, chosen);
        }
    }

    /**
     * Removes the contact passed in, not chosen, from both lists, and notifies the list each time
     * a match is found.
     */
    private void removeIfSame(Contact contact, Contact chosen) {
        if (isSameContact(contact, chosen)) {
            contacts.remove(contact);
            chosenContacts.remove(contact);
            notifyDataSetChanged();
        }
    }

    private static boolean isSameContact(Contact contact1, Contact contact2) {
        // Matching rests on Contact.equals, so two separate Contact objects match only when their
        // equals returns true.
        return contact1.equals(contact2);
    }

    /**
     * Only the fragment's selection state changes. Unlike the swipe and the remove button, nothing
     * moves into chosenContacts, and the layout and the flag go unused.
     */
    private void onDoubleClick(int pos, SwipeLayout swipeLayout, boolean isDefaultDoubleClickEvent) {
        selectListener.toggleItemAt(pos);
    }

    private void onDeleteClick(int pos, View v) {
        try {
            // toggleItemAt reports whether the item is now selected. Only a selected item is added
            // to chosen, which takes it out of the list at once.
            boolean selected = selectListener.toggleItemAt(pos);
            if (selected) {
                addToChosen(pos);
            }
        } catch (ConcurrentModificationException e) {
            LogHelper.logInfo(TAG, "ConcurrentModificationException", e);
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "Exception", e);
        }
    }

    /**
     * pos must be a valid index into contacts, otherwise get throws IndexOutOfBoundsException.
     * The contact is dropped from the list here, not while rows are laid out.
     */
    public void addToChosen(int pos) {
        chosenContacts.add(contacts.get(pos));
        removeMatchingChosen(contacts.get(pos));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contacts.size();
    }

    @Override
    public Object getItem(int pos) {
        // Only the upper bound is checked. A pos at or past the end gives null, while a negative
        // pos goes on to get.
        if (pos >= contacts.size())
            return null;
        return contacts.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final Contact contact = (Contact) getItem(pos);
        ContactViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_phone_numbers_selected, parent, false);
            holder = new ContactViewHolder();
            holder.avatar = convertView.findViewById(
                    R.id.item_contact_view_avatar_circle);
            holder.avatarText = convertView
                    .findViewById(R.id.contact_avatar_text);
            holder.nameText = convertView
                    .findViewById(R.id.item_contact_view_name_text);
            holder.removeButton = convertView.findViewById(R.id.ivRemove);
            final ContactViewHolder rowHolder = holder;
            // The listeners below read the row position that is stored in the holder at each bind.
            SwipeLayout swipeLayout = convertView.findViewById(getSwipeId(pos));
            // locked contacts cannot be removed
            if (contact.isLocked()) {
                swipeLayout.setSwipeEnabled(false);
                holder.removeButton.setVisibility(View.GONE);
            }
            swipeLayout.addSwipeListener(new SwipeStateAdapter() {
                @Override
                public void onSwipeAction(SwipeLayout layout) {
                    try {
                        boolean selected = selectListener.toggleItemAt(rowHolder.position);
                        if (selected) {
                            addToChosen(rowHolder.position);
                        }
                    } catch (ConcurrentModificationException e) {
                        LogHelper.logInfo(TAG, "ConcurrentModificationException", e);
                    } catch (Exception e) {
                        LogHelper.logInfo(TAG, "Exception", e);
                    }
                }
            });
            swipeLayout.setOnDoubleClickListener((layout, isDefaultDoubleClickEvent) ->
                    onDoubleClick(rowHolder.position, layout, isDefaultDoubleClickEvent));
            holder.removeButton.setOnClickListener(v -> {
                onDeleteClick(rowHolder.position, v);
            });
            convertView.setTag(holder);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }
        holder.position = pos;
        // Worked out again on every bind, because a recycled view may still carry the hidden or
        // visible state of the row it showed before.
        if (contact.isLocked() || selectedPhones.contains(contact.getPhone())) {
            holder.removeButton.setVisibility(View.GONE);
        } else {
            holder.removeButton.setVisibility(View.VISIBLE);
        }

        // MARGIN_OF_AVATAR holds the avatar_small_size dimension in pixels, truncated to int, and
        // is passed to setAvatarFromContact as the size.
        final int MARGIN_OF_AVATAR = (int) resources.getDimension(R.dimen.avatar_small_size);
        app.getCallManager().setAvatarFromContact(holder.avatar, holder.avatarText,
                contact, MARGIN_OF_AVATAR);
        holder.nameText.setText(contact.getName());
        return convertView;
    }

    /**
     * Returns the same id for every position, since pos is not used.
     */
    public int getSwipeId(int pos) {
        return R.id.swipe;
    }

    public void setContacts(ArrayList<Contact> contacts) {
        // Stores the list by reference, and nothing is redrawn here.
        this.contacts = contacts;
    }

    public void setSelectedPhones(ArrayList<String> selectedPhones) {
        // A null argument becomes an empty list, so the contains check in getView never runs on
        // null.
        this.selectedPhones = selectedPhones == null ? new ArrayList<String>() : selectedPhones;
    }

    /**
     * Kept in the row view's tag. Its view references are looked up once, when the row is
     * inflated, while position is written again at every bind.
     */
    private static class ContactViewHolder {
        public RoundedImageView avatar;
        public TextView nameText;
        public TextView avatarText;
        public ImageView removeButton;
        public int position;
    }
}
