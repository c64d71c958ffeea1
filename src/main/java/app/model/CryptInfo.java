/*
 * Holds crypt key, IV and old crypt key strings for Gson, together with a list of FileInfo entries
 * read from "lstFile". Each file entry has an id, capacity, created date, client type and
 * revision.
 */
package app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CryptInfo {

    @Expose
    @SerializedName("crypt_key")
    String cryptKey;

    @Expose
    @SerializedName("crypt_iv")
    String cryptIv;

    @Expose
    @SerializedName("old_crypt_key")
    String oldCryptKey;

    /**
     * Starts as an empty list. Gson builds instances through the no-argument constructor, so a
     * reply without lstFile leaves this empty list in place.
     */
    @Expose
    @SerializedName("lstFile")
    ArrayList<FileInfo> files = new ArrayList<>();

    /**
     * One entry of lstFile; it has getters only and is filled by Gson field access.
     */
    public static class FileInfo {

        @Expose
        @SerializedName("id")
        String id;

        @Expose
        @SerializedName("capacity")
        long capacity;

        @Expose
        @SerializedName("created_date")
        long createdDate;

        @Expose
        @SerializedName("client_type")
        String clientType;

        @Expose
        @SerializedName("revision")
        int revision;

        public FileInfo() {
        }

        public long getCapacity() {
            return capacity;
        }

        public String getClientType() {
            return clientType;
        }

        public long getCreatedDate() {
            return createdDate;
        }

        public String getId() {
            return id;
        }

        public int getRevision() {
            return revision;
        }
    }

    public CryptInfo() {

    }

    public String getCryptIv() {
        return cryptIv;
    }

    public String getCryptKey() {
        return cryptKey;
    }

    public String getOldCryptKey() {
        return oldCryptKey;
    }

    public ArrayList<FileInfo> getFiles() {
        return files;
    }
}
