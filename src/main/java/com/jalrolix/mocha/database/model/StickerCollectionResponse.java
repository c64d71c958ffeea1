/*
 * Holds a sticker collection reply bound by Gson from its code, stickerCollection and storeInfo
 * keys; code stays -1 when the reply has no code field.
 */
package com.jalrolix.mocha.database.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StickerCollectionResponse {

    @SerializedName("code")
    int code = -1;

    @SerializedName("stickerCollection")
    ArrayList<StickerCollection> stickerCollection;

    @SerializedName("storeInfo")
    StoreInfo storeInfo;

    public int getCode() {
        return code;
    }

    public ArrayList<StickerCollection> getStickerCollection() {
        return stickerCollection;
    }

    // always returns null; the store info is not used
    public StoreInfo getStoreInfo() {
        return null;
    }

    public class StoreInfo {
    }
}
