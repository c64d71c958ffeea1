/*
 * Gson-mapped description of one media item, holding a remote URL, a file path, an aspect ratio
 * and a name. GroupImageMessage fills it, and ReplyMessage parses lists of it from a JSON body.
 */
package app.chat.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MediaAttachment implements Serializable {

    @SerializedName("media_url")
    @Expose
    private String mediaUrl;

    @SerializedName("file_path")
    @Expose
    private String filePath;

    /**
     * Has a setter but no getter here, so it is read back only through Gson under the ratio key.
     */
    @SerializedName("ratio")
    @Expose
    private String ratio;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Carries no Gson annotations, so it is left out when Gson is set to use only exposed fields.
     */
    private String localPath;

    public MediaAttachment() {
    }

    public MediaAttachment(String mediaUrl, String filePath) {
        this.mediaUrl = mediaUrl;
        this.filePath = filePath;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getMediaUrl() {
        return this.mediaUrl;
    }

    public String getName() {
        return this.name;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRatio(String ratio) {
        this.ratio = ratio;
    }
}
