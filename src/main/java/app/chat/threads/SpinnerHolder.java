/*
 * Spinner row holder. createView inflates holder_spinner_region and keeps its single text view.
 * bind then shows a country name for a CountryCode or a name for a RegionItem, and
 * bindParenthesizedText shows only the bracketed part of a country name.
 */
package app.chat.threads;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalrolix.mocha.database.model.CountryCode;
import com.jalrolix.mocha35.R;

import app.response.RegionItem;

/**
 * Holder for spinner items with text content
 */
public class SpinnerHolder extends BaseItemHolder {
    private final Context context;
    private final Resources resources;
    private final SpinnerHolder self;

    private TextView spinnerText;

    public SpinnerHolder(Context context) {
        this.context = context;
        resources = context.getResources();
        self = this;
    }

    @Override
    public void createView(ViewGroup decorView, View view, int itemViewType, LayoutInflater layoutInflater) {
        View resView = layoutInflater.inflate(R.layout.holder_spinner_region, decorView, false);
        self.spinnerText = resView.findViewById(R.id.spinner_content);

        resView.setTag(self);
        setItemView(resView);
    }


    /**
     * Bind data object
     *
     * @param dataObject object that can be either {@link CountryCode} or {@link RegionItem}
     */
    @Override
    public void bind(Object dataObject) {
        // Other types and null match neither check, so the text already in the view stays.
        if (dataObject instanceof CountryCode) {
            self.spinnerText.setText(((CountryCode) dataObject).getCountryName());
        } else if (dataObject instanceof RegionItem) {
            self.spinnerText.setText(((RegionItem) dataObject).getName());
        }
    }

    public void bindParenthesizedText(Object dataObject) {
        if (dataObject instanceof CountryCode) {
            String bindObj = ((CountryCode) dataObject).getCountryName();
            // Takes the text after the last "(" up to but not including the final character, so
            // "Name (+84)" gives "+84". With no "(", i is -1 and the whole name minus its last
            // character is shown.
            int i = bindObj.lastIndexOf("(");
            String filter = bindObj.substring(i + 1, bindObj.length() - 1);
            self.spinnerText.setText(filter);
        }
    }
}
