package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model for one page. Gson fills the fields directly, so defaults set here only hold when the
 * JSON leaves a field out.
 */
public class Page implements Serializable {

    @SerializedName("preview")
    private String preview;

    @SerializedName("assigned")
    private String assigned;

    @SerializedName("id_memory")
    private String idMemory;

    @SerializedName("name")
    private String name;

    @SerializedName("page")
    private int pageNumber;

    @SerializedName("background_info")
    private BackgroundInfo backgroundInfo;

    /**
     * Starts non-null for a new Page, but a JSON null or setCommonInfo(null) can still make it
     * null.
     */
    @SerializedName("common_info")
    private CommonInfo commonInfo = new CommonInfo();

    @SerializedName("owner_name")
    private String ownerName;

    /**
     * Not serialized by name and kept only on the client. -1 means no index has been assigned yet.
     */
    private int index = -1;

    public Page() {
    }

    public String getAssigned() {
        return assigned;
    }

    public BackgroundInfo getBackgroundInfo() {
        return backgroundInfo;
    }

    public String getIdMemory() {
        return idMemory;
    }

    public CommonInfo getCommonInfo() {
        return commonInfo;
    }

    public String getName() {
        return name;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public int getIndex() {
        return index;
    }

    public String getPreview() {
        return preview;
    }

    public void setAssigned(String assigned) {
        this.assigned = assigned;
    }

    public void setBackgroundInfo(BackgroundInfo backgroundInfo) {
        this.backgroundInfo = backgroundInfo;
    }

    public void setIdMemory(String idMemory) {
        this.idMemory = idMemory;
    }

    public void setCommonInfo(CommonInfo common_info) {
        this.commonInfo = common_info;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageNumber(int number) {
        this.pageNumber = number;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }
}
