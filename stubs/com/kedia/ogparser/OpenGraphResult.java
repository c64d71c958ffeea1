// Stand-in for com.kedia.ogparser (OpenGraphParser library): not the real library.
package com.kedia.ogparser;

public class OpenGraphResult {
    private String title;
    private String description;
    private String url;
    private String image;
    private String siteName;
    private String type;

    public OpenGraphResult() {
    }

    public OpenGraphResult(String title, String description, String url, String image, String siteName, String type) {
        this.title = title;
        this.description = description;
        this.url = url;
        this.image = image;
        this.siteName = siteName;
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
