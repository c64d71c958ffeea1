/*
 * Describes a song by id, name, avatar and media URL. Equality compares id and name, and the hash
 * is built from the same two fields, so equal songs hash alike.
 */
package model.memory;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song implements Serializable {

    @SerializedName("song_id")
    private String songId;

    @SerializedName("name")
    private String name;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("media_url")
    private String mediaUrl;

    public Song() {
    }

    public String getAvatar() {
        return avatar;
    }

    public String getSongId() {
        return songId;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = false;
        if (obj == null) {
            return false;
        } else {
            Class<?> objClass = obj.getClass();
            // The classes must match exactly, so an instance of a subclass never equals a Song.
            if (Song.class != objClass) {
                return false;
            } else {
                Song other = (Song) obj;
                String otherSongId = other.getSongId();
                String otherSongName = other.getName();
                // Both of the other song's fields must be non-null and match this one's; if either
                // is null the result stays false, even when this song's field is null too.
                if (otherSongId != null && otherSongId.equals(this.songId) && otherSongName != null && otherSongName.equals(this.name)) {
                    result = true;
                }
                return result;
            }
        }
    }

    @Override
    public int hashCode() {
        // Example: songId "a" and name "b" give 31 + 97 + 98 = 226; with both null the hash is 31.
        int hashFirst = 31 + (songId == null ? 0 : songId.hashCode());
        return hashFirst + (name == null ? 0 : name.hashCode());
    }
}
