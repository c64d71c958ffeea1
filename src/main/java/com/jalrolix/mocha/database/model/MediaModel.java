/*
 * Describes one media item, whose kind is given by the TYPE_ constants, as bound by Gson from JSON
 * keys, with extra like, share, count and lyric state set through setters. Nested items are
 * carried in song_list. Several getters substitute an empty string for a null field so callers can
 * display the result directly. isValid requires an id and a media URL.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

import app.common.imageutil.AppUtils;

public class MediaModel implements Serializable {
    /**
     * Values for monopoly: isMonopoly accepts SONG_MONOPOLY and SONG_MONOPOLY_SPECIFY, and any
     * other value, including SONG_NONE, is not monopoly.
     */
    public static final int SONG_NONE = 0;
    public static final int SONG_MONOPOLY = 1;
    public static final int SONG_MONOPOLY_SPECIFY = 3;
    /**
     * Compared with songType, while the FROM_SOURCE_ values go with fromSource; SONG_TYPE_UPLOAD
     * shares the value 1 with SONG_MONOPOLY but applies to a different field.
     */
    public static final int SONG_TYPE_UPLOAD = 1;
    public static final int FROM_SOURCE_NONE = 0;
    public static final int FROM_SOURCE_KEENG = 1;

    //khong phai la gi nhung co the no da co ton roi
    public static final int TYPE_FAKE_SOMETHING = 0;
    //bai hat || audio
    public static final int TYPE_BAI_HAT = 1;
    //album
    public static final int TYPE_ALBUM = 2;
    //video list
    public static final int TYPE_VIDEO = 3;
    //singer
    public static final int TYPE_SINGER = 4;
    //user public profile
    public static final int TYPE_USER = 5;
    //playlist
    public static final int TYPE_PLAYLIST = 7;
    //video daw tai file
    public static final int TYPE_VIDEO_OFFLINE = 8;
    // history
    public static final int TYPE_HISTORY = 9;
    //notification push
    public static final int TYPE_NOTIFICATION = 10;

    private static final long serialVersionUID = 1L;
    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name = "";
    @SerializedName("url")
    private String url;
    @SerializedName("item_type")
    private int type;
    @SerializedName("image")
    private String image = "";
    @SerializedName("image310")
    private String image310;
    @SerializedName("song_list")
    private ArrayList<MediaModel> song_list;
    @SerializedName("firstSong")
    private MediaModel firstSong;
    @SerializedName("is_download")
    private final int is_downloadable = 1;
    @SerializedName("download_url")
    private String download_url;
    @SerializedName("media_url")
    private String media_url;
    @SerializedName("media_url_pre")
    private String media_url_pre;
    @SerializedName("media_url_mono")
    private String media_url_mono;
    @SerializedName("singer")
    private String singer;
    @SerializedName("album_id")
    private final long album_id = -1;
    @SerializedName("listen_no")
    private long listened;
    /**
     * Bound to doc_quyen and holds one of the SONG_ monopoly values that isMonopoly checks.
     */
    @SerializedName("doc_quyen")

    private int monopoly = 0;
    /**
     * The like, share, count and lyric fields carry no SerializedName, so Gson binds them by their
     * own field names, and callers otherwise set them through setters.
     */
    private boolean isLike;
    private boolean isShare;
    private long totalLike = 0;
    private long totalShare = 0;
    private long totalComment = 0;
    private String lyric;
    private String lyricUrl;
    @SerializedName("listen_type")
    private int listen_type;
    @SerializedName("ringbacktone_code")
    private String crbtCode;
    @SerializedName("crbt_price")
    private String crbtPrice;
    @SerializedName("identify")
    private String identify;
    @SerializedName("autoplay_video")
    private int autoplayVideo = 0;

    public int getAutoplayVideo() {
        return autoplayVideo;
    }

    public void setAutoplayVideo(int autoplayVideo) {
        this.autoplayVideo = autoplayVideo;
    }

    public String getCrbtCode() {
        return crbtCode;
    }

    public void setCrbtCode(String crbtCode) {
        this.crbtCode = crbtCode;
    }

    public String getCrbtPrice() {
        return crbtPrice;
    }

    public void setCrbtPrice(String crbtPrice) {
        this.crbtPrice = crbtPrice;
    }

    @SerializedName("songType")
    private int songType = 0;//=1 nhac do user len
    private int fromSource = 0;//=1 tu keeng ve

    /**
     * Both constructors create song_list, so a new instance starts with an empty list rather than
     * null.
     */
    public MediaModel() {
        song_list = new ArrayList<>();
    }

    public MediaModel(String id) {
        this.id = id;
        song_list = new ArrayList<>();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the id as a number, or 0 when id is null or not numeric; "42" gives 42 and "abc"
     * gives 0.
     */
    public long getIdInt() {
        try {
            return Long.parseLong(id);
        } catch (Exception e) {
            return 0;
        }
    }

    public String getIdentify() {
        return identify;
    }

    public void setIdentify(String identify) {
        this.identify = identify;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImage310() {
        return image310;
    }

    public void setImage310(String image310) {
        this.image310 = image310;
    }

    public boolean isLike() {
        return isLike;
    }

    public void setLike(boolean isLike) {
        this.isLike = isLike;
    }

    public long getListened() {
        return listened;
    }

    public void setListened(long listened) {
        this.listened = listened;
    }

    /**
     * Leaves the display formatting of listened to AppUtils.formatCountOrEmpty.
     */
    public String getListenNo() {
        return AppUtils.formatCountOrEmpty(listened);
    }

    public String getLyric() {
        return lyric;
    }

    public void setLyric(String lyric) {
        this.lyric = lyric;
    }

    public String getLyricUrl() {
        return lyricUrl;
    }

    public void setLyricUrl(String lyricUrl) {
        this.lyricUrl = lyricUrl;
    }

    public String getMedia_url() {
        if (media_url == null) {
            return "";
        }
        return media_url;
    }

    public void setMedia_url(String media_url) {
        this.media_url = media_url;
    }

    public void setMonopoly(int monopoly) {
        this.monopoly = monopoly;
    }

    public boolean isMonopoly() {
        return this.monopoly == SONG_MONOPOLY || this.monopoly == SONG_MONOPOLY_SPECIFY;
    }

    /**
     * Unlike getSinger and getUrl, this also writes back: a null name is replaced by an empty
     * string in the field itself.
     */
    public String getName() {
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSinger() {
        if (singer == null) {
            return "";
        }
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    /**
     * Joins name and singer with " - " when both are set, so "Song" and "Artist" give "Song -
     * Artist". With only a singer the result starts with the separator, " - Artist", and with
     * neither it is empty.
     */
    public String getSongAndSinger() {
        String singerName = "";
        if (!TextUtils.isEmpty(name)) {
            singerName = name;
        }
        if (!TextUtils.isEmpty(singer)) {
            singerName = singerName + " - " + singer;
        }
        return singerName;
    }

    public int getSongType() {
        return songType;
    }

    public void setSongType(int songType) {
        this.songType = songType;
    }

    public ArrayList<MediaModel> getSong_list() {
        return song_list;
    }

    public void setSong_list(ArrayList<MediaModel> song_list) {
        this.song_list = song_list;
    }

    public long getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(long totalComment) {
        this.totalComment = totalComment;
    }

    public long getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(long totalLike) {
        this.totalLike = totalLike;
    }

    public long getTotalShare() {
        return totalShare;
    }

    public void setTotalShare(long totalShare) {
        this.totalShare = totalShare;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        if (url == null) {
            return "";
        }
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setShare(boolean isShare) {
        this.isShare = isShare;
    }


    /**
     * Only id and media_url are required, so a null or empty media_url fails even though
     * getMedia_url would return an empty string for it.
     */
    public boolean isValid() {
        boolean valid = !TextUtils.isEmpty(id);
        valid = valid && !TextUtils.isEmpty(media_url);
        return valid;
    }

    /**
     * Name and type are printed without a separator, so name Abc with type 1 shows as Abc1.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("MediaModel ");
        stringBuilder.append("id=").append(id).append("/").append(name).append(type).append("/").append(song_list.size()).append("\n  ");
        stringBuilder.append(media_url).append(" /down ").append(download_url).append(" -- image: " + image + " crbt_code: " + crbtCode + " crbt_price: " + crbtPrice);
        return stringBuilder.toString();
    }

    public int getFromSource() {
        return fromSource;
    }

    public void setFromSource(int fromSource) {
        this.fromSource = fromSource;
    }
}
