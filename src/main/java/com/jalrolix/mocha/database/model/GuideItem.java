/*
 * Builds a guide entry from a JSON object in the constructor and exposes it read-only afterwards.
 * parse reads every key with opt accessors, so a missing key never throws: the id becomes 0, the
 * title and description fall back to "", and the other strings get the org.json default of "".
 */
package com.jalrolix.mocha.database.model;

import java.io.Serializable;

import org.json.JSONObject;

public class GuideItem implements Serializable {

    private int id;
    private String title;
    private String description;
    private String icon;

    private String btnGuide;
    private String btnAction;
    private String guideDesc;
    private String contentSuccess;
    private String contentAlert;
    private String contentNotify;

    public GuideItem(JSONObject jsonObject) {
        // A null jsonObject throws NullPointerException inside parse, because no null check comes
        // first.
        parse(jsonObject);
    }

    private void parse(JSONObject jsonGuide) {
        // optInt gives 0 when the id is missing or cannot be read as a number.
        id = jsonGuide.optInt("id");
        icon = jsonGuide.optString("icon");
        // The explicit "" matches what the one-argument optString already returns for a missing
        // key.
        title = jsonGuide.optString("title","");
        description = jsonGuide.optString("description","");
        btnGuide = jsonGuide.optString("btnGuide");
        btnAction = jsonGuide.optString("btnAction");
        guideDesc = jsonGuide.optString("guideDesc");
        contentSuccess = jsonGuide.optString("contentSuccess");
        contentAlert = jsonGuide.optString("contentAlert");
        contentNotify = jsonGuide.optString("contentNotify");
    }


    public String getBtnAction() {
        return btnAction;
    }

    public String getContentAlert() {
        return contentAlert;
    }

    public String getDescription() {
        return description;
    }

    public String getContentSuccess() {
        return contentSuccess;
    }

    public String getGuideDesc() {
        return guideDesc;
    }

    public String getBtnGuide() {
        return btnGuide;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
