/*
 * Holds one banner item read from JSON, either by Gson through the SerializedName keys or by
 * parserFromJSON, and decides whether it may be shown. isValid checks the required text fields and
 * the type range. isExpired compares the current time from TimeUtils with timesend plus expire.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

import app.helper.TimeUtils;

public class BannerMocha implements Serializable {
    private static final String TAG = BannerMocha.class.getSimpleName();
    /**
     * Default target that parserFromJSON uses when the JSON has no target key.
     */
    public static final String TARGET_TAB_CHAT = "TAB_CHAT";

    @SerializedName("id")
    private String id;
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;
    @SerializedName("desc")
    private String desc;
    @SerializedName("icon")
    private String icon;
    @SerializedName("confirm")
    private String confirm;
    @SerializedName("link")
    private String link;
    @SerializedName("image")
    private String image;
    @SerializedName("timesend")
    private long timeSend;
    @SerializedName("expire")
    private long expire;//=-1: tip luon
    @SerializedName("target")
    private String target;

    public BannerMocha() {
    }

    @SerializedName("isImage")
    private boolean isImage = false;

    /**
     * Builds a banner without timeSend, image, confirm or target. timeSend therefore stays 0, so
     * isExpired measures expire from zero, and target stays null.
     */
    public BannerMocha(String id, String title, String desc, String icon, String link, int type, boolean isImage, long expire) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.icon = icon;
        this.link = link;
        this.type = type;
        this.isImage = isImage;
        this.expire = expire;
    }

    public String getConfirm() {
        return confirm;
    }

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getLink() {
        return link;
    }

    public String getTarget() {
        return target;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    /**
     * Expired once now reaches timeSend + expire; for example, timeSend 1000 with expire 500
     * expires at 1500. With the parser's default expire of 0, the banner is expired as soon as now
     * reaches timeSend. Only exactly -1 keeps it forever.
     */
    public boolean isExpired() {
        if (expire == -1) {
            return false;//hien thi vinh vien
        }
        //> thời gian hiện tại thì tắt
        if (TimeUtils.now() >= this.timeSend + this.expire) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isImage() {
        return isImage;
    }

    /**
     * Requires a non-empty title, link and desc and a type from 1 to 4 inclusive, so the parser's
     * default type 0 fails; icon, image and id are not checked.
     */
    public boolean isValid() {
        boolean result = true;
        result = result && !TextUtils.isEmpty(title);
        result = result && !TextUtils.isEmpty(link);
        result = result && !TextUtils.isEmpty(desc);
        result = result && type >= 1 && type <= 4;
        return result;
    }

    /**
     * Assigns every field, so a missing key replaces any earlier value with its default: id
     * becomes empty rather than null, the text fields become null and target becomes TAB_CHAT.
     */
    public void parserFromJSON(JSONObject objectJson) {
        this.id = objectJson.optString("id", "");
        this.type = objectJson.optInt("type", 0);
        this.title = objectJson.optString("title", null);
        this.desc = objectJson.optString("desc", null);
        this.icon = objectJson.optString("icon", null);
        this.confirm = objectJson.optString("confirm", null);
        this.image = objectJson.optString("image", null);
        this.isImage = objectJson.optBoolean("isImage", false);
        this.link = objectJson.optString("link", null);
        this.timeSend = objectJson.optLong("timesend", 0);
        this.expire = objectJson.optLong("expire", 0);
        this.target = objectJson.optString("target", TARGET_TAB_CHAT);
    }

    public void setTarget(String target) {
        this.target = target;
    }

    @Override
    public String toString() {
        return TAG +
                " id: " + id +
                " title: " + title +
                " desc: " + desc +
                " icon: " + icon +
                " link: " + link +
                " type: " + type +
                " image: " + image +
                " isImage: " + isImage +
                " timesend: " + timeSend +
                " expire: " + expire +
                " target: " + target;
    }
}
