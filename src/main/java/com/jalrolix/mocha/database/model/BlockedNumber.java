package com.jalrolix.mocha.database.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One entry of a block list change sent to the server: the number and what to do with it
 * (type 1 blocks it, 0 unblocks it). toString gives the entry as the JSON object the "blocklist"
 * parameter lists.
 */
public class BlockedNumber implements Serializable {
    private String number;
    private int type;

    public BlockedNumber(String number, int type) {
        this.number = number;
        this.type = type;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("msisdn", number);
            object.put("status", type);
        } catch (JSONException e) {
            return "{}";
        }
        return object.toString();
    }
}
