package holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha35.R;

/**
 * One row of the mention suggestions: the contact's initial as avatar, its name and number. The
 * row keeps itself in the view's tag so a recycled view finds it again.
 */
public class SuggestionItemView {
    private final ApplicationController application;
    private View convertView;
    private TextView avatarText;
    private TextView nameText;
    private TextView numberText;

    public SuggestionItemView(ApplicationController application) {
        this.application = application;
    }

    /** Inflates the row when there is no view to reuse, and tags it with this holder. */
    public void initView(ViewGroup parent, View convertView, int position, LayoutInflater inflater) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.holder_onmedia_user_like, parent, false);
        }
        this.convertView = convertView;
        avatarText = convertView.findViewById(R.id.tvw_onmedia_avatar);
        nameText = convertView.findViewById(R.id.tvw_onmedia_name);
        numberText = convertView.findViewById(R.id.tvw_onmedia_number);
        convertView.setTag(this);
    }

    public void setElement(Object element) {
        if (!(element instanceof Contact)) return;
        Contact contact = (Contact) element;
        String name = contact.getName();
        nameText.setText(name);
        numberText.setText(contact.getPhoneNumber());
        avatarText.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1).toUpperCase());
    }

    public View getConvertView() {
        return convertView;
    }
}
