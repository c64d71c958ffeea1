/*
 * Gson model for a captcha, holding its url and sid. It has no setters, so its values come only
 * from parsing.
 */
package app.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CaptchaInfo implements Serializable {
    @SerializedName("url")
    private String url;
    @SerializedName("sid")
    private String sid;

    public String getSid() {
        return sid;
    }

    public String getUrl() {
        return url;
    }
}
