/*
 * Models a memory as read from JSON: id, owner, name, integer status flags, a preview, an optional
 * song and an ordered list of pages. Two getters replace a null field with an empty value and
 * store it, so their results can be used without null checks. The other accessors read and write
 * fields directly.
 */
package model.memory;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Memory implements Serializable {

    @SerializedName("id_memory")
    private String idMemory;

    @SerializedName("owner")
    private String owner;

    @SerializedName("name")
    private String name;

    @SerializedName("lop")
    private String lop;

    @SerializedName("status")
    private int status;

    @SerializedName("is_lock")
    private int isLock;

    @SerializedName("preview")
    private String preview;

    @SerializedName("is_public")
    private int isPublic;

    @SerializedName("song")
    private Song song;

    @SerializedName("lst_page")
    private ArrayList<Page> pages;

    public Memory() {
    }

    public String getLop() {
        // The empty string is stored, so later calls return it; a later setLop(null) brings back
        // the null, and the next call repeats this.
        if (lop == null) {
            lop = "";
        }
        return lop;
    }

    public String getName() {
        return name;
    }

    public String getIdMemory() {
        return idMemory;
    }

    public ArrayList<Page> getPages() {
        // The new list is kept in the field, so pages added to the returned list stay in this
        // memory.
        if (pages == null) {
            pages = new ArrayList<>();
        }
        return pages;
    }

    public String getPreview() {
        return preview;
    }

    public int getIsPublic() {
        return isPublic;
    }

    public Song getSong() {
        return song;
    }

    public int getStatus() {
        return status;
    }

    public boolean isUnowned() {
        // TextUtils.isEmpty is true for null or "". A memory with id null and owner "" counts as
        // unowned, while one with only an owner set does not.
        return TextUtils.isEmpty(idMemory) && TextUtils.isEmpty(owner);
    }

    public void setLop(String lop) {
        this.lop = lop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdMemory(String idMemory) {
        this.idMemory = idMemory;
    }

    public void setIsLock(int isLock) {
        this.isLock = isLock;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setPages(ArrayList<Page> pages) {
        this.pages = pages;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public void setSong(Song song) {
        this.song = song;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
