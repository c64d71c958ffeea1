/*
 * One poll option: its id, title, the list of voter ids and whether the local user voted for it.
 * readJson fills the option from a JSON object with keys "id", "title" and "voters", and toJson
 * writes those same keys back without the voted flag. updateVoter keeps the flag and the voter
 * list in step, and the vote count is always the list's size.
 */
package com.jalrolix.mocha.database.model;

import app.util3.AppUtils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PollItem implements Serializable {
    private String itemId, title;
    private int order;
    /**
     * setVoters(null) would make getVoteCount and updateVoter throw NullPointerException.
     */
    private ArrayList<String> voters;
    private boolean voted;

    public PollItem() {
        this.order = 0;
        this.voters = new ArrayList<>();
        this.voted = false;
    }

    public String getItemId() {
        return itemId;
    }

    public ArrayList<String> getVoters() {
        return voters;
    }

    public String getTitle() {
        return title;
    }

    public int getVoteCount() {
        return voters.size();
    }

    public boolean isVoted() {
        return voted;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        // Equality depends only on the title, so two options with different ids but the same title
        // compare equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }

        PollItem item = (PollItem) obj;
        return AppUtils.isEqualSafe(this.title, item.title);
    }

    /**
     * A missing or empty "voters" array yields an empty list. Each element is turned to a string,
     * so [123,"ab"] gives ["123","ab"]. No field is changed here.
     */
    public ArrayList<String> parseVoters(JSONObject json) throws JSONException {
        JSONArray votersArray = json.optJSONArray("voters");
        ArrayList<String> votersArrayList = new ArrayList<>();
        if (votersArray != null) {
            if (votersArray.length() > 0) {
                final int size = votersArray.length();
                for (int i = 0; i < size; i++) {
                    final String voter = votersArray.get(i).toString();
                    votersArrayList.add(voter);
                }
            }
        }
        return votersArrayList;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * A missing "id" gives org.json's default empty string. The voted flag is left untouched.
     */
    public void readJson(JSONObject item) throws JSONException {
        this.itemId = item.optString("id");
        this.title = item.optString("title", "");
        setVoters(parseVoters(item));
    }

    public void setVoters(ArrayList<String> voters) {
        this.voters = voters;
    }

    public void setVoted(boolean voted) {
        this.voted = voted;
    }

    /**
     * Voting twice adds the id twice. Unvoting removes only the first match.
     */
    public void updateVoter(boolean isVoted, String msisdn) {
        this.voted = isVoted;
        if (isVoted) {
            this.voters.add(msisdn);
        } else {
            this.voters.remove(msisdn);
        }
    }

    public void setTitle(String itemTitle) {
        this.title = itemTitle;
    }

    /**
     * Returns null if building the object fails.
     */
    public JSONObject toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", itemId);
            jsonObject.put("title", title);
            jsonObject.put("voters", new JSONArray(voters));
            return jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Poll item");
        sb.append(",itemId: ");
        sb.append(itemId);
        sb.append(",title: ");
        sb.append(title);
        if (voters != null) {
            sb.append(",memberVoted: ");
            sb.append(Arrays.toString(voters.toArray()));
        }
        return sb.toString();
    }
}
