/*
 * Fills a list view with one row per language, showing its name and a radio button whose checked
 * state mirrors the item's selected flag. A tap on the button reports the row position to the
 * listener; the adapter never changes which item is selected.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class LanguageAdapter extends BaseAdapter {
    private final ArrayList<CountryCode> languages;
    private final LayoutInflater inflater;
    private final LanguageListener listener;
    private final Context context;

    public LanguageAdapter(Context context, ArrayList<CountryCode> countryCodeList, LanguageListener listener) {
        this.context = context;
        this.languages = countryCodeList;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return languages.size();
    }

    @Override
    public Object getItem(int index) {
        return languages.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids stay stable only while the list order is
        // unchanged.
        return index;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CountryCode item = languages.get(position);

        if (view == null) {
            view = inflater.inflate(R.layout.holder_language, viewGroup, false);
        }
        TextView langView = view.findViewById(R.id.txt_language);
        langView.setText(item.getName());

        RadioButton button = view.findViewById(R.id.cb_language);
        // A new listener is attached on every call, because a recycled view would otherwise report
        // the position it was first built for.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onLanguageSelected(position);
            }
        });
        // Setting the checked state from the model on each bind overrides whatever a recycled view
        // showed before.
        button.setChecked(item.isSelected());

        return view;
    }

    public interface LanguageListener {
        void onLanguageSelected(int position);
    }
}
