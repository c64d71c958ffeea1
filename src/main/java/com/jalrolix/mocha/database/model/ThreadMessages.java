/*
 * Named list of threads with a position and a total, kept in two forms: the live ThreadModel and
 * integer id lists, and their comma-separated text forms itemsText and idsText. getIds builds the
 * id list from idsText on its first call; from then on the list is what gets read, and
 * updateIdsText writes changes back to the text. updateItemsText likewise rebuilds itemsText from
 * the items' thread ids. Setting either text does not rebuild a list that already exists.
 */
package com.jalrolix.mocha.database.model;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThreadMessages {
    private String name;
    private String idsText;
    private String itemsText;
    private int total;
    /**
     * Stays -1 until setPosition is called.
     */
    private int position = -1;
    private CopyOnWriteArrayList<ThreadModel> items;
    private List<Integer> ids;

    public int getPosition() {
        return position;
    }

    public int getTotal() {
        return total;
    }

    public CopyOnWriteArrayList<ThreadModel> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    /**
     * Creates the list on first use, so callers can add to it without a null check.
     */
    public CopyOnWriteArrayList<ThreadModel> getOrCreateItems() {
        if (items == null) {
            items = new CopyOnWriteArrayList<>();
        }
        return items;
    }

    public String getIdsText() {
        return idsText;
    }

    public List<Integer> getIds(boolean createNew) {
        // idsText is parsed only while ids is still null, so "3,7,12" becomes [3, 7, 12]. A part
        // that is not a plain integer, such as " 7", throws NumberFormatException. With no text, a
        // new empty list is made only when createNew is true; otherwise null is returned.
        if (ids == null && idsText != null && idsText.length() > 0) {
            String[] arr = idsText.split(",");
            ids = new ArrayList<>();
            for (int i = 0; i < arr.length; i++) {
                ids.add(Integer.valueOf(arr[i]));
            }
        } else if (ids == null && createNew) {
            ids = new ArrayList<>();
        }

        return this.ids;
    }

    public int indexOfId(int id) {
        // getIds(false) fills ids from idsText if needed, so the loop below reads the parsed list.
        // It returns the first matching index, or -1 when the id is absent or there are no ids.
        if (this.getIds(false) == null) return -1;
        for (int i = 0; i < this.ids.size(); i++) {
            if (id == this.ids.get(i)) return i;
        }

        return -1;
    }

    public String getItemsText() {
        return itemsText;
    }

    public void updateIdsText() {
        // An empty list clears idsText to null rather than "", but the same empty list stays in
        // ids.
        if (this.ids == null || this.ids.isEmpty()) {
            this.idsText = null;
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (Integer id : this.ids) {
            // Each id is written with a leading comma, and the first comma is removed afterwards:
            // [3, 7] gives ",3,7" and then "3,7".
            stringBuilder.append(",");
            stringBuilder.append(id);
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(0);
        }
        this.idsText = stringBuilder.toString();
    }

    public void updateItemsText() {
        if (this.items == null || this.items.isEmpty()) {
            this.itemsText = null;
            return;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (ThreadModel item : this.items) {
            stringBuilder.append(",");
            // Thread ids are written in list order. The CopyOnWriteArrayList iterator works on a
            // snapshot, so changes made during the loop do not affect it.
            stringBuilder.append(item.getThreadId());
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(0);
        }
        this.itemsText = stringBuilder.toString();
    }


    public void setPosition(int position) {
        this.position = position;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdsText(String idsText) {
        this.idsText = idsText;
    }

    public void setItemsText(String itemsText) {
        // Sets only the text; items is not rebuilt from it.
        this.itemsText = itemsText;
    }
}
