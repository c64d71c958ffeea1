/*
 * Renders a section header row from a Contact whose type value selects the header's look. bind
 * first resets the title to a white background and the main-title style. Negative types -1, -2 and
 * -3 then hide the description, while other types show it as a sync note or a view-all link.
 * setMode must be called before bind, because at bind time mode 50 replaces the title with the
 * title_list_member string. Tapping the description sends the item to onMessageUpdated.
 */
package app.contact.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import app.callbacks.MessageEventListener;
import app.util3.AppUtils;

import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

import textstyle.TextStyleUtils;

public class SectionHolder extends BaseViewHolder implements View.OnClickListener {

    private final Context context;
    private final Resources resources;
    private final MessageEventListener listener;

    private Contact item;

    private TextView nameText;
    private TextView descText;
    private boolean showSync;
    /**
     * Stays 0 until setMode is called, so rows bound before then show the item's own name.
     */
    private int mode;

    public SectionHolder(View itemView, Context context, MessageEventListener listener) {
        super(itemView);

        // The three-argument constructor never shows the sync note, so type 5 headers hide their
        // description.
        this.showSync = false;
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        bindViews(itemView);
    }

    public SectionHolder(View itemView, Context context, MessageEventListener listener, boolean showSync) {
        super(itemView);

        this.showSync = showSync;
        this.context = context;
        this.resources = context.getResources();
        this.listener = listener;
        bindViews(itemView);
    }

    private void bindViews(View v) {
        nameText = v.findViewById(R.id.holder_section_name);
        descText = v.findViewById(R.id.holder_section_desc);
    }

    @Override
    public void bind(Object o) {
        item = (Contact) o;
        if (item == null) return;
        // These defaults apply to every type. Non-negative types rely on them, because their
        // branch sets no background or style.
        nameText.setBackgroundColor(resources.getColor(R.color.white));
        TextStyleUtils.setTextAppearance(nameText, R.style.V5_List_Main_Tittle);
        if (item.getType() == -1 || item.getType() == -2 || item.getType() == -3) {
            // Type -2 always shows the item's name with the pre-select background and ignores
            // mode. For example, with mode 50 a type -3 row shows title_list_member, but a type -2
            // row shows the item name.
            if (item.getType() == -2) {
                nameText.setBackgroundColor(resources.getColor(R.color.v5_pre_select));
                TextStyleUtils.setTextAppearance(nameText, R.style.V5_List_Tittle_Alphabet);
                nameText.setText(item.getName());
            } else if (item.getType() == -3) {
                nameText.setBackgroundColor(resources.getColor(R.color.white));
                TextStyleUtils.setTextAppearance(nameText, R.style.V5_List_Tittle_Sub_Section);
                if (mode == 50) {
                    nameText.setText(resources.getString(R.string.title_list_member));
                } else {
                    nameText.setText(item.getName());
                }
            } else {
                nameText.setBackgroundColor(resources.getColor(R.color.white));
                TextStyleUtils.setTextAppearance(nameText, R.style.V5_List_Main_Tittle);
                if (mode == 50) {
                    nameText.setText(resources.getString(R.string.title_list_member));
                } else {
                    nameText.setText(item.getName());
                }
            }
            descText.setVisibility(View.GONE);
        } else {
            if (mode == 50) {
                nameText.setText(resources.getString(R.string.title_list_member));
            } else {
                nameText.setText(item.getName());
            }

            descText.setVisibility(View.VISIBLE);
            // Type 5 shows the sync text only when showSync is set, and clears any compound
            // drawable left by an earlier view-all binding of this reused view. Every other
            // non-negative type gets the view-all text with 5 dp of right padding and a right-hand
            // drawable.
            switch (item.getType()) {
                case 5:
                    if (showSync) {
                        descText.setText(resources.getString(R.string.section_sync));
                        descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } else {
                        descText.setVisibility(View.GONE);
                    }
                    break;
                default:
                    descText.setText(resources.getString(R.string.view_all));
                    descText.setPadding(0, 0, AppUtils.dpToPx(5f), 0);
                    descText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_v5_view_all_video, 0);
                    break;
            }
        }
        // Registered on every bind, including negative types whose description is GONE and so
        // cannot be tapped.
        descText.setOnClickListener(this);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        // Only taps on the description view reach the listener; a null listener or an unbound item
        // does nothing.
        if (listener == null) return;
        if (item == null) return;
        if (v.getId() == R.id.holder_section_desc) {
            listener.onMessageUpdated(item);
        }
    }
}
