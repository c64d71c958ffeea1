package com.jalrolix.mocha.ui.tokenautocomplete;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

import com.jalrolix.mocha.database.model.Contact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Text field with mentions: typing '@' offers contacts (through a TagFilterAdapter), and a picked
 * contact replaces the "@words" typed with the contact's name shown in bold as a tag. The tags
 * still in the text give the mentioned contacts (getUserInfo) and the text to send, where each
 * tag reads "@" + name (getTextTag).
 */
public class TagsCompletionView extends AppCompatMultiAutoCompleteTextView {

    /** Told when text is pasted from the context menu. */
    public interface MenuSelectListener {
        void onMenuPaste();
    }

    private final MentionTokenizer tokenizer = new MentionTokenizer();
    private Contact selectedObject;
    private MenuSelectListener menuSelectListener;

    public TagsCompletionView(Context context) {
        super(context);
        init();
    }

    public TagsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagsCompletionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setTokenizer(tokenizer);
    }

    public void setTextMenuSelect(MenuSelectListener listener) {
        this.menuSelectListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = super.onTextContextMenuItem(id);
        if (id == android.R.id.paste && menuSelectListener != null) {
            menuSelectListener.onMenuPaste();
        }
        return consumed;
    }

    /** The contact the next added tag stands for. */
    public void setSelectedObject(Contact contact) {
        this.selectedObject = contact;
    }

    @Override
    protected CharSequence convertSelectionToString(Object selectedItem) {
        if (selectedItem instanceof Contact) {
            selectedObject = (Contact) selectedItem;
            return tagName(selectedObject);
        }
        return super.convertSelectionToString(selectedItem);
    }

    /**
     * A suggestion was picked: the "@words" being typed are replaced by the contact's tag.
     */
    @Override
    protected void replaceText(CharSequence text) {
        if (selectedObject == null) {
            super.replaceText(text);
            return;
        }
        Editable editable = getText();
        int end = getSelectionEnd();
        int start = tokenizer.findTokenStart(editable, end);
        insertTag(selectedObject, start, end);
        selectedObject = null;
    }

    /** Adds a tag for the contact at the cursor (replacing any "@words" being typed). */
    public void addObject(Contact contact) {
        Editable editable = getText();
        int end = Math.max(getSelectionEnd(), 0);
        int start = tokenizer.findTokenStart(editable, end);
        insertTag(contact, start, end);
    }

    public void addTag(Contact contact) {
        addObject(contact);
    }

    private void insertTag(Contact contact, int start, int end) {
        if (contact == null) {
            return;
        }
        Editable editable = getText();
        String name = tagName(contact);
        SpannableStringBuilder tag = new SpannableStringBuilder(name);
        tag.setSpan(new TagSpan(contact), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tag.append(' ');
        editable.replace(start, end, tag);
        setSelection(Math.min(start + tag.length(), editable.length()));
    }

    private static String tagName(Contact contact) {
        return TextUtils.isEmpty(contact.getName()) ? contact.getMsisdn() : contact.getName();
    }

    private TagSpan[] tagSpans() {
        Editable editable = getText();
        TagSpan[] spans = editable.getSpans(0, editable.length(), TagSpan.class);
        final Editable text = editable;
        Arrays.sort(spans, new Comparator<TagSpan>() {
            @Override
            public int compare(TagSpan a, TagSpan b) {
                return text.getSpanStart(a) - text.getSpanStart(b);
            }
        });
        return spans;
    }

    /** The contacts tagged in the text, in text order. */
    public List<Contact> getObjects() {
        ArrayList<Contact> objects = new ArrayList<>();
        for (TagSpan span : tagSpans()) {
            objects.add(span.contact);
        }
        return objects;
    }

    /** The contacts tagged in the text, for building the tags sent with it. */
    public ArrayList<Contact> getUserInfo() {
        return new ArrayList<>(getObjects());
    }

    /** The text to send: each tag reads "@" + the contact's name. */
    public String getTextTag() {
        Editable editable = getText();
        StringBuilder sb = new StringBuilder();
        int last = 0;
        for (TagSpan span : tagSpans()) {
            int start = editable.getSpanStart(span);
            int end = editable.getSpanEnd(span);
            if (start < last) {
                continue;
            }
            sb.append(editable, last, start).append('@').append(editable, start, end);
            last = end;
        }
        sb.append(editable, last, editable.length());
        return sb.toString();
    }

    /** Empties the text and its tags. */
    public void clear() {
        selectedObject = null;
        setText("");
    }

    public void resetText() {
        clear();
    }

    public void clearText() {
        clear();
    }

    /** Bold span marking a tag and the contact it stands for. */
    private static class TagSpan extends StyleSpan {
        private final Contact contact;

        TagSpan(Contact contact) {
            super(Typeface.BOLD);
            this.contact = contact;
        }
    }

    /**
     * A token runs from the last '@' before the cursor (words after it included, so full names can
     * be typed) to the cursor; text without '@' is no token.
     */
    private static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@') {
                i--;
            }
            return i > 0 ? i - 1 : cursor;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len && text.charAt(i) != ' ') {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            if (text instanceof Spanned) {
                SpannableStringBuilder sb = new SpannableStringBuilder(text);
                sb.append(' ');
                return sb;
            }
            return text + " ";
        }
    }
}
