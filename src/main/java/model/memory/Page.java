/*
 * Represents one page of a memory as mapped from JSON: preview, assignment, owning memory id,
 * name, page number, background, default text settings, owner name and stickers. The index field
 * has no JSON name annotation, starts at -1 and is changed only by setIndex. A copy constructor
 * makes a second Page that shares the nested objects. Every other member is a plain getter or
 * setter.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import w6.GuestBookSticker;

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

    @SerializedName("common_info")
    private CommonInfo commonInfo = new CommonInfo();

    @SerializedName("owner_name")
    private String ownerName;

    @SerializedName("lst_sticker")
    private ArrayList<GuestBookSticker> stickers;

    /**
     * -1 means no position has been assigned yet; the copy constructor carries the value over.
     */
    private int index = -1;

    public Page() {
    }

    /** A copy for the editor to save; the sticker list and infos are the same objects. */
    public Page(Page page) {
        // page must not be null, since its fields are read without a check; strings and ints are
        // copied by value.
        this.preview = page.preview;
        this.assigned = page.assigned;
        this.idMemory = page.idMemory;
        this.name = page.name;
        this.pageNumber = page.pageNumber;
        this.backgroundInfo = page.backgroundInfo;
        this.commonInfo = page.commonInfo;
        this.ownerName = page.ownerName;
        this.stickers = page.stickers;
        this.index = page.index;
    }

    public ArrayList<GuestBookSticker> getStickers() {
        // This is the list object itself, and it is null until setStickers or deserialization
        // fills it.
        return stickers;
    }

    public void setStickers(ArrayList<GuestBookSticker> stickers) {
        this.stickers = stickers;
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
