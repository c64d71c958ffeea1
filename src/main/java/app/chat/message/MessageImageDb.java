/*
 * Record of one uploaded image: its original and new paths, the upload response string, the upload
 * time, an aspect ratio and a digit string, plus a row id. GroupImageMessage reads the ratio and
 * the response from it and parses the response as JSON.
 */
package app.chat.message;

public class MessageImageDb {
    /**
     * Stays 0 with the first constructor until setId is called.
     */
    private long id;
    private String originalPath;
    private String newPath;
    private String ratio;
    private long uploadTime;
    private String response;

    private String digit;

    /**
     * This order puts uploadTime before ratio, while the id constructor below puts ratio before
     * uploadTime. Callers that switch constructors must reorder both; the compiler flags a swap
     * because the types differ.
     */
    public MessageImageDb(String originalPath, String newPath, String response, long uploadTime, String ratio, String digit) {
        this.originalPath = originalPath;
        this.newPath = newPath;
        this.response = response;
        this.uploadTime = uploadTime;
        this.ratio = ratio;
        this.digit = digit;
    }

    public String getResponse() {
        return response;
    }

    public String getDigit() {
        return digit;
    }

    public long getId() {
        return id;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public String getRatio() {
        return ratio;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Prints every field, including the full response string.
     */
    @Override
    public String toString() {
        return "MessageImageDB{" +
                "id=" + id +
                ", pathOri='" + originalPath + '\'' +
                ", pathNew='" + newPath + '\'' +
                ", dataResponse='" + response + '\'' +
                ", timeUpload=" + uploadTime +
                ", digit=" + digit +
                ", ratio='" + ratio + '\'' +
                '}';
    }

    public MessageImageDb(long id, String originalPath, String newPath, String response, String ratio, long uploadTime, String digit) {
        this.id = id;
        this.originalPath = originalPath;
        this.newPath = newPath;
        this.response = response;
        this.uploadTime = uploadTime;
        this.ratio = ratio;
        this.digit = digit;
    }


}
