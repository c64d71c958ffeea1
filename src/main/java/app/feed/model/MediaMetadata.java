/*
 * Seven mutable strings, all null until their setters run. Every field has a setter, but type and
 * label have no getter in this class, so values written to them cannot be read back through it.
 */
package app.feed.model;

public class MediaMetadata {
    private String id;
    private String type;
    private String code;
    private String name;
    private String path;
    private String url;
    private String label;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return url;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
