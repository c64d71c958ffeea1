/*
 * Keeps a list of phone-number strings in memory, mirrored to BlockNumberDao. init must run before
 * addString, load, removeString or addItems, since the DAO reference is null until then. load
 * replaces the list with the stored numbers. Lookups and removals treat a number and its old- and
 * new-prefix forms as the same entry.
 */
package app.message;

import com.jalrolix.mocha.app.ApplicationController;

import java.util.ArrayList;
import java.util.Collections;

import app.database.BlockNumberDao;
import app.helper.ChangePrefixManager;

public class StringListStore {

    private final ApplicationController app;
    private ArrayList<String> strings=new ArrayList<>();
    private BlockNumberDao store;

    public StringListStore(ApplicationController app) {
        this.app = app;
    }

    /**
     * Duplicates are not checked; the same number can be appended and inserted twice.
     */
    public void addString(String number) {
        if(strings==null){
            strings=new ArrayList<>();
        }
        strings.add(number);

        store.insertNumber(number);
    }

    public ArrayList<String> getStrings() {
        return strings;
    }

    public void init(){
        store=BlockNumberDao.getInstance(app);
    }
    public void load() {
        ArrayList<String> ankeys=store.getAllNumbers();
        if (ankeys == null) {
            // A null result from the DAO becomes an empty list, so the list is non-null after
            // load.
            setStrings(new ArrayList<>());
        } else {
            setStrings(ankeys);
        }
    }

    /**
     * Each stored entry is compared as is, then in its new- and old-prefix forms, against number
     * as given; number itself is never converted.
     */
    public boolean containsString(String number) {
        boolean result = false;

        if (strings != null && !strings.isEmpty()) {
            for (String string : strings) {

//                Exact match
                if (string.equals(number)) {
                    result = true;
                    break;
                }

//                Match against the number converted to the new prefix
                String withNewPrefix = ChangePrefixManager.getInstance(this.app).toNewPrefix(string);
                if (withNewPrefix != null && withNewPrefix.equals(number)) {
                    result = true;
                    break;
                }

//                Match against the number converted to the old prefix
                String withOldPrefix = ChangePrefixManager.getInstance(this.app).toOldPrefix(string);
                if (withOldPrefix != null && withOldPrefix.equals(number)) {
                    result = true;
                    break;
                }
            }
        }

        return result;
    }

    /**
     * The list starts non-null, so this is false only after setStrings(null).
     */
    public boolean isInitialized() {
        return strings != null;
    }

    /**
     * removeAll with a singleton drops every copy, and each prefix variant is deleted from the DAO
     * as well.
     */
    public void removeString(String number) {
        String newStr = ChangePrefixManager.getInstance(this.app).toNewPrefix(number);
        String oldStr = ChangePrefixManager.getInstance(this.app).toOldPrefix(number);
        if(newStr!=null){
            strings.removeAll(Collections.singleton(newStr));
            store.deleteNumber(newStr);
        }
        if(oldStr!=null){
            strings.removeAll(Collections.singleton(oldStr));
            store.deleteNumber(oldStr);
        }
        strings.removeAll(Collections.singleton(number));
        store.deleteNumber(number);
    }

    public void setStrings(ArrayList<String> strings) {
        this.strings = strings;
    }

    public void addItems(ArrayList<String> list,boolean replaceAll) {
        if(strings==null){
            strings=new ArrayList<>();
        }

        // With replaceAll, the DAO and the list are both cleared before appending; otherwise list
        // is simply appended to both.
        if (replaceAll) {
            store.deleteAll();
            if (!strings.isEmpty()) {
                strings.clear();
            }
        }
        strings.addAll(list);
        store.insertListNumber(list);
    }
}
