/*
 * Gson-mapped pair of a URL and its security string, under the JSON keys url and security.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

public class UrlInfo {
    @SerializedName("url")
    public String url;
    @SerializedName("security")
    public String security;

    public UrlInfo(String url, String security) {
        this.url = url;
        this.security = security;
    }
}
