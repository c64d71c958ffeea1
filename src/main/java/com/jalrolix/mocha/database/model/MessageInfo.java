/*
 * Serializable holder for one message record. The seven-argument constructor fills every field,
 * the no-argument one leaves them null or zero, and getters expose five of the seven fields.
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {
    private long timestamp;
    private String name;
    private String phone;
    private String avatar;
    private String content;
    private String url;
    private int count;

    public MessageInfo() {

    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getContent() {
        return content;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public int getCount() {
        return count;
    }

    /**
     * Argument order differs from field order (name, avatar, timestamp, phone, content, url,
     * count), so callers must match this order and not the field list.
     */
    public MessageInfo(String name, String avatar, long timestamp, String phone, String content,
                       String url, int count) {
        this.name = name;
        this.avatar = avatar;
        this.timestamp = timestamp;
        this.phone = phone;
        this.content = content;
        this.url = url;
        this.count = count;
    }

}
