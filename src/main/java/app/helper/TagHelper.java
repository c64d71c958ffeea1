/*
 * Handles @-mention tags: buildTagsFromContacts turns chosen contacts into TagMocha entries,
 * toJson serialises such a list with Gson, and replaceTagsWithNames swaps each tag's text in a
 * message for a display name. replaceTagsWithNames fills in a missing contact name on the tag
 * objects themselves, so the list passed in is changed by the call.
 */
package app.helper;

import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.message.ContactBusiness;
import app.util3.LogHelper;

public class TagHelper {
    private static final String LOG_TAG = "TagHelper";
    public static ArrayList<TagMocha> buildTagsFromContacts(ArrayList<Contact> selectedItems, boolean isOldMsisdn) {
        ArrayList<TagMocha> tagMochas = new ArrayList<>();
        // Null or empty input returns a new empty list rather than null.
        if(selectedItems == null || selectedItems.isEmpty()) return tagMochas;
        for (Contact item: selectedItems) {
            // With isOldMsisdn the tag shows the number; otherwise it shows the nickname, falling
            // back to the number when the nickname is empty.
            String name = isOldMsisdn
                    ? item.getJidNumber()
                    : item.getNickName();
            if(TextUtils.isEmpty(name)) name = item.getJidNumber();
            // Contacts with no number are skipped; a contact with nickname "Ann" and number "0901"
            // gives a tag with text "@Ann" built from "Ann" and "0901".
            if(!TextUtils.isEmpty(name) && !TextUtils.isEmpty(item.getJidNumber())) {
                TagMocha tagMocha = new TagMocha(
                        "@" + name,
                        name,
                        item.getJidNumber()
                );
                tagMocha.setContactName(item.getName());
                tagMochas.add(tagMocha);
            }
        }
        return tagMochas;
    }

    public static String toJson(ArrayList<TagMocha> jsonArrayContactTagMention) {
        try {
            // An empty list and any serialisation failure both return ""; a null list throws
            // inside the try and also returns "".
            if(!jsonArrayContactTagMention.isEmpty()) {
                JsonElement gsonWithNulls = new GsonBuilder().create().toJsonTree(jsonArrayContactTagMention).getAsJsonArray();
                LogHelper.logVerbose(LOG_TAG, "jsonarray: " + gsonWithNulls.toString());
                return gsonWithNulls.toString();
            }
            return "";
        } catch (Exception e) {
            LogHelper.logInfo(LOG_TAG, "Exception", e);
            return "";
        }
    }

    /**
     * replace contact tag msisdn bằng tên tương ứng
     * @param text                       text containing the tags
     * @param jsonArrayContactTagMention tags to replace in the text
     * @param application                used to look up the contact names
     * @return                           the text with each tag replaced by its contact name
     */
    public static String replaceTagsWithNames(String text, ArrayList<TagMocha> jsonArrayContactTagMention, ApplicationController application) {
        String textCopy;
        // Null or empty text, or no tags, returns the text unchanged.
        if(!TextUtils.isEmpty(text) && jsonArrayContactTagMention != null && !jsonArrayContactTagMention.isEmpty()) {
            textCopy = text;
            ContactBusiness contactBusiness = application.getContactManager();
            String myNumber = application.getAccountManager().getJidNumber();
            for (TagMocha tag : jsonArrayContactTagMention) {
                // A name is resolved only when missing: the account's own number gets the user
                // name, a known contact its name, and an unknown number the number itself; the
                // result is stored on the tag.
                if(TextUtils.isEmpty(tag.getContactName())) {
                    if(tag.getMsisdn().equals(myNumber)) {
                        tag.setContactName(application.getAccountManager().getUserName());
                    } else {
                        Contact contact = contactBusiness.getPhoneNumberByNumber(tag.getMsisdn());
                        if(contact != null) {
                            tag.setContactName(contact.getName());
                        } else {
                            tag.setContactName(tag.getMsisdn());
                        }
                    }
                }
                if(!TextUtils.isEmpty(tag.getTagName()) && !TextUtils.isEmpty(tag.getContactName())) {
                    // Only the first occurrence of each tag is replaced, and both sides are quoted
                    // so characters such as "$" or "." are taken literally: "hi @0901 and @0901"
                    // with one tag "@0901" named "Ann" becomes "hi Ann and @0901". Tags apply in
                    // list order to the already replaced text.
                    textCopy = textCopy.replaceFirst(Pattern.quote(tag.getTagName()), Matcher.quoteReplacement(tag.getContactName()));
                    LogHelper.logVerbose(LOG_TAG, "textCopy: " + textCopy);
                }
            }
        } else {
            textCopy = text;
        }
        return textCopy;
    }
}
