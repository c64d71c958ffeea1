/*
 * Holds one sticker pack in mutable fields. Gson can fill them, or setDataFromJsonObject can
 * overlay them key by key from a JSON object; setters then adjust them as the pack is downloaded
 * and stored. The transient fields are local bookkeeping that Gson skips and Java serialization
 * leaves out, so a copy rebuilt from JSON or from a stream starts with them at zero or false.
 * Equality and hashing rest only on serverId, so two objects for one pack count as the same entry
 * whatever their other fields hold.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sticker pack: a row of STICKER_COLLECTION, filled either from the server list (Gson, through
 * the SerializedName keys) or from the collection file of a downloaded pack
 * (setDataFromJsonObject, same keys). collectionType 1 marks the sticker-store entry of the tabs.
 * collectionState: 0 available, -1 to download, -2 hidden.
 */
public class StickerCollection implements Serializable {
    /**
     * isStickerStore compares collectionType against this value; no other type value is singled
     * out in this class.
     */
    public static final int TYPE_STICKER_STORE = 1;

    /**
     * Row id in the local table; transient, so neither the server list nor a serialized copy
     * carries it.
     */
    private transient long localId;
    @SerializedName("id")
    private int serverId;
    @SerializedName("number_sticker")
    private int numberSticker;
    /**
     * Whether the pack's files are on the device; isUpdateCollection reports an update only while
     * this is true.
     */
    private transient boolean downloaded;
    private transient boolean downloading;
    @SerializedName("icon_path")
    private String collectionIconPath;
    @SerializedName("name")
    private String collectionName;
    @SerializedName("type")
    private int collectionType;
    @SerializedName("preview_path")
    private String collectionPreviewPath;
    @SerializedName("last_sticky")
    private long lastSticky;
    @SerializedName("state")
    private int collectionState;
    private transient boolean isNew;
    @SerializedName("is_default")
    private int isDefault;
    /**
     * Server update stamp of the version stored locally; isUpdateCollection compares it with
     * lastServerUpdate.
     */
    private transient long lastLocalUpdate;
    @SerializedName("prefix")
    private String collectionPrefix;
    @SerializedName("is_sticky")
    private int isSticky;
    @SerializedName("last_server_update")
    private long lastServerUpdate;
    @SerializedName("last_info_update")
    private long lastInfoUpdate;
    @SerializedName("order")
    private int order;

    public StickerCollection() {
    }

    /**
     * A missing key, or one optInt or optLong cannot convert, keeps the field's current value, so
     * this can run over an object Gson already filled and only the keys the file has change; a
     * file holding just id 5 and name leaves numberSticker and order as they were.
     */
    public void setDataFromJsonObject(JSONObject json) {
        serverId = json.optInt("id", serverId);
        numberSticker = json.optInt("number_sticker", numberSticker);
        collectionIconPath = json.optString("icon_path", collectionIconPath);
        collectionName = json.optString("name", collectionName);
        collectionType = json.optInt("type", collectionType);
        collectionPreviewPath = json.optString("preview_path", collectionPreviewPath);
        lastSticky = json.optLong("last_sticky", lastSticky);
        collectionState = json.optInt("state", collectionState);
        isDefault = json.optInt("is_default", isDefault);
        collectionPrefix = json.optString("prefix", collectionPrefix);
        isSticky = json.optInt("is_sticky", isSticky);
        lastServerUpdate = json.optLong("last_server_update", lastServerUpdate);
        lastInfoUpdate = json.optLong("last_info_update", lastInfoUpdate);
        order = json.optInt("order", order);
    }

    /** Downloaded, but the server has a newer version of the pack than the local one. */
    public boolean isUpdateCollection() {
        // Example: downloaded with lastLocalUpdate 100 and lastServerUpdate 120 gives true; equal
        // stamps, or a pack not downloaded, give false.
        return downloaded && lastServerUpdate > lastLocalUpdate;
    }

    /** The same collection is the one with the same server id (the store's lists are compared so). */
    @Override
    public boolean equals(Object other) {
        // Name, type and the transient flags are ignored, so a downloaded and a not-downloaded
        // copy of one pack are equal, and so are any two still at the default serverId 0.
        return other instanceof StickerCollection && ((StickerCollection) other).serverId == serverId;
    }

    @Override
    public int hashCode() {
        // Agrees with equals, since equal objects share serverId, so collections work as keys in
        // hash sets and maps.
        return serverId;
    }

    public boolean isStickerStore() {
        return collectionType == TYPE_STICKER_STORE;
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public int getServerId() {
        return serverId;
    }

    /**
     * Changing the server id changes equals and hashCode, so do not change it while the object
     * sits in a hash-based set or map.
     */
    public void setServerId(int serverId) {
        this.serverId = serverId;
    }

    public int getNumberSticker() {
        return numberSticker;
    }

    public void setNumberSticker(int numberSticker) {
        this.numberSticker = numberSticker;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isDownloading() {
        return downloading;
    }

    public void setIsDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    public String getCollectionIconPath() {
        return collectionIconPath;
    }

    public void setCollectionIconPath(String collectionIconPath) {
        this.collectionIconPath = collectionIconPath;
    }

    public String getCollectionName() {
        return collectionName;
    }

    public void setCollectionName(String collectionName) {
        this.collectionName = collectionName;
    }

    public int getCollectionType() {
        return collectionType;
    }

    public void setCollectionType(int collectionType) {
        this.collectionType = collectionType;
    }

    public String getCollectionPreviewPath() {
        return collectionPreviewPath;
    }

    public void setCollectionPreviewPath(String collectionPreviewPath) {
        this.collectionPreviewPath = collectionPreviewPath;
    }

    public long getLastSticky() {
        return lastSticky;
    }

    public void setLastSticky(long lastSticky) {
        this.lastSticky = lastSticky;
    }

    public int getCollectionState() {
        return collectionState;
    }

    public void setCollectionState(int collectionState) {
        this.collectionState = collectionState;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * Returns the raw int from the server, not a boolean; this class gives its values no meaning.
     */
    public int isDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public long getLastLocalUpdate() {
        return lastLocalUpdate;
    }

    public void setLastLocalUpdate(long lastLocalUpdate) {
        this.lastLocalUpdate = lastLocalUpdate;
    }

    public String getCollectionPrefix() {
        return collectionPrefix;
    }

    public void setCollectionPrefix(String collectionPrefix) {
        this.collectionPrefix = collectionPrefix;
    }

    /**
     * Raw int like isDefault; lastSticky is a separate long and is not derived from this.
     */
    public int isSticky() {
        return isSticky;
    }

    public void setIsSticky(int isSticky) {
        this.isSticky = isSticky;
    }

    public long getLastServerUpdate() {
        return lastServerUpdate;
    }

    public void setLastServerUpdate(long lastServerUpdate) {
        this.lastServerUpdate = lastServerUpdate;
    }

    public long getLastInfoUpdate() {
        return lastInfoUpdate;
    }

    public void setLastInfoUpdate(long lastInfoUpdate) {
        this.lastInfoUpdate = lastInfoUpdate;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
