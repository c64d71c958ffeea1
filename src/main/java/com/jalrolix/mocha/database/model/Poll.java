/*
 * A serializable model for one poll: its id, title, options (PollItem list), the ids the local
 * user selected, and a set of int and long fields. Four getters expose server flags under other
 * names (getChoiceType, getAnonymous, getEnableAddVote, getClosed), each reading one of
 * choiceCount, memberCount, maxVoters or maxChoices, so a single setter changes both views of that
 * field. The two lists start empty. setItems and setSelectedItems can replace them with null,
 * which addItem, addItems, toString and getVotedOptionIds each tolerate.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

public class Poll implements Serializable {
    private String pollId;
    private String title;
    private ArrayList<PollItem> items;
    private ArrayList<String> selectedItems;

    /**
     * getChoiceType also reads this field, so setChoiceCount sets the choice type as well.
     */
    private int choiceCount;
    /**
     * getClosed also reads this field, so setMaxChoices(1) marks the poll closed.
     */
    private int maxChoices;
    private long createdTime;

    private String ownerId;
    /**
     * getEnableAddVote reads this field too; setMaxVoters sets that flag.
     */
    private int maxVoters;

    private long endTime;

    /**
     * getAnonymous also reads this field, so setMemberCount decides that flag.
     */
    private int memberCount;

    private int pinStatus;

    /**
     * Both lists start empty, so the getters return non-null until a setter stores null.
     */
    public Poll() {
        items = new ArrayList<>();
        selectedItems = new ArrayList<>();
    }

    public void setPollId(String pollId) {
        this.pollId = pollId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Appends rather than replaces, keeping duplicates. A null argument makes ArrayList.addAll
     * throw NullPointerException.
     */
    public void addItems(ArrayList<PollItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.addAll(items);
    }

    /**
     * Recreates the list when setItems stored null, so the new option is never lost.
     */
    public void addItem(PollItem poll) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        this.items.add(poll);
    }


    public int getMemberCount() {
        return memberCount;
    }

    public int getChoiceCount() {
        return choiceCount;
    }

    public int getMaxChoices() {
        return maxChoices;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public int getMaxVoters() {
        return maxVoters;
    }

    public long getEndTime() {
        return endTime;
    }

    /**
     * Returns the live list, so a caller's changes alter this poll directly.
     */
    public ArrayList<PollItem> getItems() {
        return items;
    }

    public ArrayList<String> getSelectedItems() {
        return selectedItems;
    }

    public int getPinStatus() {
        return pinStatus;
    }

    public String getPollId() {
        return pollId;
    }

    public String getTitle() {
        return title;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public void setChoiceCount(int choiceCount) {
        this.choiceCount = choiceCount;
    }

    public void setMaxChoices(int maxChoices) {
        this.maxChoices = maxChoices;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public void setMaxVoters(int maxVoters) {
        this.maxVoters = maxVoters;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }


    /**
     * For example: "Poll Object,pollId: p1,title: Lunch,choice: 1,pinstatus: 0,item:
     * ...\n,listSelected: [a]". A newline follows each item.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Poll Object");
        sb.append(",pollId: ");
        sb.append(pollId);
        sb.append(",title: ");
        sb.append(title);
        sb.append(",choice: ");
        sb.append(choiceCount);
        sb.append(",pinstatus: ");
        sb.append(pinStatus);
        if (items != null) {
            for (PollItem item : items) {
                sb.append(",item: ");
                sb.append(item.toString());
                sb.append("\n");
            }
        }
        if (selectedItems != null) {
            sb.append(",listSelected: ");
            sb.append(Arrays.toString(selectedItems.toArray()));
        }
        return sb.toString();
    }

    /**
     * Stores the caller's list reference as is, null included.
     */
    public void setItems(ArrayList<PollItem> itemsList) {
        this.items = itemsList;
    }

    public void setSelectedItems(ArrayList<String> listSelectedItems) {
        this.selectedItems = listSelectedItems;
    }

    public void setPinStatus(int status) {
        this.pinStatus = status;
    }

    /** The server's "choice" value (1 = single choice), kept in choiceCount. */
    public int getChoiceType() {
        return choiceCount;
    }

    /** The server's "anonymous" flag (0 = voters shown), kept in memberCount by the parser. */
    public int getAnonymous() {
        return memberCount;
    }

    /** The server's "enableAddVote" flag (1 = members may add options), kept in maxVoters. */
    public int getEnableAddVote() {
        return maxVoters;
    }

    /** The server's "close" status (1 = closed), kept in maxChoices by the parser. */
    public int getClosed() {
        return maxChoices;
    }

    /** Ids of the options the local user voted for. */
    public ArrayList<String> getVotedOptionIds() {
        // When selectedItems is null, a fresh empty list is returned, and adding to it does not
        // change the poll.
        return selectedItems == null ? new ArrayList<String>() : selectedItems;
    }
}
