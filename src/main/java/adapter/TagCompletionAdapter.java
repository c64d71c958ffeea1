/*
 * Supplies contact suggestions for a tag field once the user types '@', filtering contacts and
 * building the suggestion rows. matchesFilter decides whether a contact fits the typed text, and
 * getView renders a contact through SuggestionItemView. Contacts already placed as tokens in the
 * TagsCompletionView never pass the filter.
 */
package adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import holder.SuggestionItemView;
import app.util3.AppUtils;
import app.util3.LogHelper;

import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.ui.tokenautocomplete.TagEvents;
import com.jalrolix.mocha.ui.tokenautocomplete.TagsCompletionView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class TagCompletionAdapter extends TagEvents<Contact> {
    private static final String TAG = "TagCompletionAdapter";
    private final ApplicationController application;
    private final LayoutInflater inflater;
    private final TagsCompletionView completionView;
    private int suggestionLimit = 5;

    public TagCompletionAdapter(ApplicationController application, ArrayList<Contact> contacts, TagsCompletionView completionView) {
        super(application, R.layout.holder_onmedia_user_like, contacts);
        LogHelper.logVerbose(TAG, "list size: " + contacts.size());
        this.application = application;
        this.completionView = completionView;
        this.inflater = (LayoutInflater) application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns false whenever the text, the phone or the word is empty, so a contact with no phone
     * number never matches, even by name. Otherwise the word may appear anywhere in the name or in
     * the phone.
     */
    private boolean matchesTerm(String text, String phone, String constraint) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(constraint)) {
            return false;
        }
        boolean contains = text.contains(constraint);
        if (!contains) {
            contains = phone.contains(constraint);
        }
        return contains;
    }

    // Every word typed after '@' has to match the contact's name or number.
    @Override
    protected boolean matchesFilter(Contact user, String term) {
        // Example: the term "hi @an ng" gives queryTerm "an ng" and the words "an" and "ng". A
        // contact named "Lan Nguyen" becomes "lan nguyen", which holds both words, so it matches.
        // Text before the first '@' is dropped.
        if(user.getName() != null && term.contains("@") && !completionView.getObjects().contains(user)) {
            String queryTerm = term.substring(term.indexOf("@")).toLowerCase().replaceFirst("@", "");
            // Repeated spaces between words leave empty words after the split. matchesTerm rejects
            // an empty word, so such input matches no contact.
            String[] queryWords = queryTerm.split(" ");
            Boolean[] isMatches = new Boolean[queryWords.length];

            String name = AppUtils.removeVietnameseTones(user.getName()).toLowerCase();
            // Text that ends in a bare '@' matches every named contact not yet tagged, without
            // looking at the phone.
            if (TextUtils.isEmpty(queryTerm)) return true;

            boolean containsAllWords = false;
            for (int i = 0; i < queryWords.length; i++) {
                isMatches[i] = false;
                isMatches[i] = matchesTerm(name, user.getPhoneNumber(), queryWords[i]);

                if(isMatches[i]) {
                    containsAllWords = true;
                } else {
                    // The first word that fails ends the loop with false.
                    containsAllWords = isMatches[i];
                    break;
                }
            }
            return containsAllWords;
        }
        return false;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SuggestionItemView viewHolder;
        // A recycled view's tag is read back as its SuggestionItemView; otherwise a new one is
        // built through initView. Either way, the view returned is the holder's convertView.
        if (convertView == null) {
            viewHolder = new SuggestionItemView(application);
            viewHolder.initView(parent, convertView, position, inflater);
        } else {
            viewHolder = (SuggestionItemView) convertView.getTag();
        }
        viewHolder.setElement(getItem(position));
        return viewHolder.getConvertView();
    }
}
