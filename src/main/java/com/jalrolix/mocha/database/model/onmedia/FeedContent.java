/*
 * Models one feed item's content as sent by the server, with Gson mapping each JSON key named in a
 * SerializedName onto its field. Gson fills an instance made by the no-arg constructor, so keys
 * absent from the JSON keep the defaults shown here: mostly empty strings, zero counters and -1
 * views. The type constants are matched against itemType and itemSubType.
 * convertMediaToFeedContent builds a social-audio item from a MediaModel, and getMediaMode maps an
 * item back and sets a numeric type. The nested ImageContent holds one image and turns relative
 * paths into full URLs using the image domain from DomainConfig.
 */
package com.jalrolix.mocha.database.model.onmedia;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.google.gson.annotations.SerializedName;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.UserInfo;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;

import app.chat.message.MediaAttachment;

import app.helper.DomainConfig;

import constants.MessageEnums;

/**
 * The type and sub-type values below are plain strings compared with equals; getMediaMode relies
 * on song, album and the social plus social_audio pair.
 */
public class FeedContent implements Serializable, Cloneable {
    public static final String CONTENT_ACTION = "COMMENT";
    public static final String ITEM_TYPE_SOCIAL = "social";
    public static final String ITEM_TYPE_BANNER = "banner";
    public static final String ITEM_TYPE_NEWS = "news";
    public static final String ITEM_TYPE_PROFILE_AVATAR = "profile_avatar";
    public static final String ITEM_TYPE_PROFILE_COVER = "profile_cover";
    public static final String ITEM_TYPE_PROFILE_STATUS = "profile_status";
    public static final String ITEM_TYPE_PROFILE_ALBUM = "profile_album";
    public static final String ITEM_TYPE_SUGGEST_FRIEND = "make_friend";

    public static final String ITEM_SUB_TYPE_SOCIAL_STATUS = "social_status";
    public static final String ITEM_SUB_TYPE_DEEPLINK = "deeplink";
    public static final String ITEM_SUB_TYPE_SOCIAL_CHANNEL = "social_channel";
    public static final String ITEM_SUB_TYPE_HOROSCOPE = "horoscope";
    public static final String ITEM_SUB_TYPE_LUCKY_WHEEL = "luckywheel";
    public static final String ITEM_SUB_TYPE_SOCIAL_IMAGE = "social_image";
    public static final String ITEM_SUB_TYPE_SOCIAL_LINK = "social_link";
    public static final String ITEM_SUB_TYPE_SOCIAL_PUBLISH_VIDEO = "social_publish_video";

    public static final String ITEM_SUB_TYPE_SOCIAL_MOVIE = "social_film";
    public static final String ITEM_SUB_TYPE_SOCIAL_VIDEO = "social_video";
    public static final String ITEM_SUB_TYPE_SOCIAL_AUDIO = "social_audio";

    public static final String ITEM_TYPE_VIDEO = "video";
    public static final String ITEM_TYPE_FILM = "film";
    public static final String ITEM_TYPE_AUDIO = "audio";
    public static final String ITEM_TYPE_SONG = "song";

    public static final String ITEM_TYPE_IMAGE = "image";
    public static final String ITEM_TYPE_ALBUM = "album";
    public static final String ITEM_TYPE_TOTAL = "total";

    @SerializedName("id")
    private String[] id;
    /**
     * Defaults to empty rather than null. getMediaMode calls equals on the constant side, so a
     * null type from JSON still compares without error.
     */
    @SerializedName("item_type")
    private String itemType = "";
    @SerializedName("item_sub_type")
    private String itemSubType = "";
    @SerializedName("item_id")
    private String itemId = "";

    @SerializedName("item_name")
    private String itemName = "";
    @SerializedName("description")
    private String description = "";
    /**
     * Unlike most string fields, title and contentUrl have no default and stay null when their
     * keys are absent.
     */
    @SerializedName("title")
    private String title;
    @SerializedName("SourceName")
    private String sourceName = "";

    @SerializedName("img_url")
    private String imageUrl = "";
    @SerializedName("img_url_poster")
    private String posterUrl = "";

    @SerializedName("media_url")
    private String mediaUrl = "";
    @SerializedName("album_url")
    private String albumUrl = "";

    /**
     * Starts as an empty list. An explicit JSON null can replace it with null, which getListImage
     * repairs on read.
     */
    @SerializedName("list_img_id")
    private ArrayList<ImageContent> listImage = new ArrayList<>();
    @SerializedName("content_tags")
    private ArrayList<TagMocha> contentListTag = new ArrayList<>();

    @SerializedName("create_at")
    private String createAt = "";
    @SerializedName("url")
    private String url = "";
    @SerializedName("site")
    private String site = "";
    @SerializedName("content_url")
    private String contentUrl;
    @SerializedName("open_link")
    private String openLink = "";
    @SerializedName("background_url")
    private String backgroundUrl = "";

    @SerializedName("category")
    private String category = "";
    @SerializedName("singer")
    private String singer = "";

    @SerializedName("like")
    private long countLike = 0;
    @SerializedName("share")
    private long countShare = 0;
    @SerializedName("comment")
    private long countComment = 0;

    @SerializedName("stamp")
    private long stamp;
    @SerializedName("total_action")
    private int totalAction;
    @SerializedName("content_status")
    private String contentStatus;
    /**
     * No default, so getListUserAction returns null when lst_user_action is absent.
     */
    @SerializedName("lst_user_action")
    private ArrayList<UserInfo> listUserAction;
    /**
     * Defaults to -1, not 0 like the like, share and comment counters, so a missing total_view key
     * can be told apart from zero views.
     */
    @SerializedName("total_view")
    private long countView = -1;
    @SerializedName("content_action")
    private String contentAction;
    /**
     * Integer flag; convertMediaToFeedContent sets it to 0.
     */
    @SerializedName("isPrivate")
    private int isPrivate;
    @SerializedName("id_cmt_local")
    private String idCmtLocal;
    @SerializedName("desc_deeplink")
    private String descDeeplink;

    @SerializedName("sub_desc_deeplink")
    private String subDescDeeplink;

    @SerializedName("right_label")
    private String rightLabel;

    @SerializedName("left_label")
    private String leftLabel;

    @SerializedName("is_fast_news")
    private int isFastNews;

    @SerializedName("channel")
    private ChannelOnMedia channel;

    @SerializedName("package_android")
    private String packageAndroid;

    @SerializedName("left_deeplink")
    private String leftDeeplink;

    @SerializedName("right_deeplink")
    private String rightDeeplink;

    @SerializedName("userInfo")
    private UserInfo userInfo;


    public FeedContent() {
    }

    /**
     * Builds a social / social_audio item whatever kind of media the model holds. The model's url
     * fills url and contentUrl, and after parsing also fills site. Name, image, media URL, singer,
     * id and the like, comment and share totals are copied across. The channel is cleared and
     * isPrivate is set to 0.
     */
    public static FeedContent convertMediaToFeedContent(MediaModel mediaModel) {
        FeedContent feedContent = new FeedContent();
        feedContent.setUrl(mediaModel.getUrl());
        feedContent.setItemType(FeedContent.ITEM_TYPE_SOCIAL);
        feedContent.setItemSubType(FeedContent.ITEM_SUB_TYPE_SOCIAL_AUDIO);
        feedContent.setItemName(mediaModel.getName());
        feedContent.setImageUrl(mediaModel.getImage());
        feedContent.setMediaUrl(mediaModel.getMedia_url());
        feedContent.setSinger(mediaModel.getSinger());
        feedContent.setItemId(mediaModel.getId());

        feedContent.setCountLike(mediaModel.getTotalLike());
        feedContent.setCountComment(mediaModel.getTotalComment());
        feedContent.setCountShare(mediaModel.getTotalShare());

        feedContent.setContentUrl(mediaModel.getUrl());
        feedContent.setChannel(null);
        feedContent.setIsPrivate(0);

        // new URL throws for null, relative or unknown-protocol strings, and the empty catch then
        // leaves site at its empty default. For a parsable URL only the host part is kept, without
        // scheme, port or path.
        try {
            URL url = new URL(mediaModel.getUrl());
            String host = url.getHost();
            feedContent.setSite(host);
        } catch (Exception e) {
        }

        return feedContent;
    }

    public String getDescDeeplink() {
        return descDeeplink;
    }

    public String getSubDescDeeplink() {
        return subDescDeeplink;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public void setContentAction(String contentAction) {
        this.contentAction = contentAction;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String type) {
        this.itemType = type;
    }

    public String getItemSubType() {
        return itemSubType;
    }

    public void setItemSubType(String itemSubType) {
        this.itemSubType = itemSubType;
    }

    public String getItemId() {
        return itemId;
    }

    /**
     * Returns the id as a long, or 0 when itemId is null, empty or not a decimal number. "42"
     * gives 42 and "abc" gives 0, so 0 can mean either an unparsable id or a real id 0.
     */
    public long getItemIdInt() {
        try {
            return Long.parseLong(itemId);
        } catch (Exception e) {
            return 0;
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSourceName() {
        return sourceName;
    }

    public void setSourceName(String sourceName) {
        this.sourceName = sourceName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String urlImage) {
        this.imageUrl = urlImage;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getAlbumUrl() {
        return albumUrl;
    }

    /**
     * Recreates the list on read if deserialization or a caller left it null. Callers always get a
     * non-null, mutable list that is backed by this object.
     */
    public ArrayList<ImageContent> getListImage() {
        if (listImage == null) {
            listImage = new ArrayList<>();
        }
        return listImage;
    }

    /**
     * Wraps the given id, URLs and ratio in a new ImageContent and appends it after any existing
     * images.
     */
    public void addImageContent(String idImg, String img, String thumb, float ratio) {
        this.listImage.add(new ImageContent(idImg, img, thumb, ratio));
    }

    public String getCreateAt() {
        return createAt;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String link) {
        this.contentUrl = link;
    }

    public ChannelOnMedia getChannel() {
        return channel;
    }

    public void setChannel(ChannelOnMedia channel) {
        this.channel = channel;
    }

    public String getOpenLink() {
        return openLink;
    }

    public String getBackgroundUrl() {
        return backgroundUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public long getCountLike() {
        return countLike;
    }

    public void setCountLike(long countLike) {
        this.countLike = countLike;
    }

    public long getCountShare() {
        return countShare;
    }

    public void setCountShare(long countShare) {
        this.countShare = countShare;
    }

    public long getCountComment() {
        return countComment;
    }

    public void setCountComment(long countComment) {
        this.countComment = countComment;
    }

    public ArrayList<TagMocha> getContentListTag() {
        return contentListTag;
    }

    public void setContentListTag(ArrayList<TagMocha> contentListTag) {
        this.contentListTag = contentListTag;
    }

    public long getCountView() {
        return countView;
    }

    public void setCountView(long countView) {
        this.countView = countView;
    }

    public void setIdCmtLocal(String idCmtLocal) {
        this.idCmtLocal = idCmtLocal;
    }

    public String getIdCmtLocal() {
        return idCmtLocal;
    }

    public long getStamp() {
        return stamp;
    }

    public void setStamp(long stamp) {
        this.stamp = stamp;
    }

    public int getTotalAction() {
        return totalAction;
    }

    /**
     * Prefers contentUrl, then url, accepting only values URLUtil.isNetworkUrl treats as http or
     * https. Null, empty and relative values are skipped, and when neither qualifies the result is
     * an empty string rather than null.
     */
    public String getLink() {
        if (URLUtil.isNetworkUrl(contentUrl)) {
            return contentUrl;
        } else if (URLUtil.isNetworkUrl(url)) {
            return url;
        } else {
            return "";
        }
    }

    public ArrayList<UserInfo> getListUserAction() {
        return listUserAction;
    }

    public String getContentStatus() {
        return contentStatus;
    }

    public void setContentStatus(String contentStatus) {
        this.contentStatus = contentStatus;
    }

    public int getIsPrivate() {
        return isPrivate;
    }

    public void setIsPrivate(int isPrivate) {
        this.isPrivate = isPrivate;
    }

    public String getPackageAndroid() {
        return packageAndroid;
    }

    public int getIsFastNews() {
        return isFastNews;
    }

    public String getLeftDeeplink() {
        return leftDeeplink;
    }

    public void setLeftDeeplink(String leftDeeplink) {
        this.leftDeeplink = leftDeeplink;
    }

    public String getRightDeeplink() {
        return rightDeeplink;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Copies the media-related fields into a new MediaModel. Type 1 is set for a song or for a
     * social item with the social_audio sub-type, and type 2 for an album. For any other
     * combination setType is not called, so the MediaModel keeps its own default. An item built by
     * convertMediaToFeedContent therefore maps back with type 1.
     */
    public MediaModel getMediaMode() {
        MediaModel mediaModel = new MediaModel();
        mediaModel.setMedia_url(mediaUrl);
        mediaModel.setSinger(singer);
        mediaModel.setUrl(getUrl());
        mediaModel.setName(itemName);
        mediaModel.setId(itemId);
        mediaModel.setImage(imageUrl);

        if (ITEM_TYPE_SONG.equals(itemType)) {
            mediaModel.setType(1);
        } else if (ITEM_TYPE_SOCIAL.equals(itemType) && ITEM_SUB_TYPE_SOCIAL_AUDIO.equals(itemSubType)) {
            mediaModel.setType(1);
        } else if (ITEM_TYPE_ALBUM.equals(itemType)) {
            mediaModel.setType(2);
        }


        return mediaModel;
    }

    @Override
    public String toString() {
        // Covers only a subset of fields; ids, lists, status, channel and user data are left out.
        return "FeedContent{" +
                "itemType='" + itemType + '\'' +
                ", itemSubType='" + itemSubType + '\'' +
                ", itemId='" + itemId + '\'' +
                ", itemName='" + itemName + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", posterUrl='" + posterUrl + '\'' +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", url='" + url + '\'' +
                ", contentUrl='" + contentUrl + '\'' +
                ", site='" + site + '\'' +
                ", openLink='" + openLink + '\'' +
                ", category='" + category + '\'' +
                ", singer='" + singer + '\'' +
                ", countLike=" + countLike +
                ", countShare=" + countShare +
                ", countComment=" + countComment +
                '}';
    }

    /**
     * Shallow copy from Object.clone: the image list, tag list, user list, channel and userInfo
     * objects are shared with the original, so changing a list in one shows up in the other.
     * Because the class implements Cloneable, the declared exception is not thrown here.
     */
    @SuppressWarnings("NullableProblems")
    @Override
    public FeedContent clone() throws CloneNotSupportedException {
        return (FeedContent) super.clone();
    }


    /**
     * One image of a feed item. Fields with SerializedName come from the server JSON. The target
     * size, group list, message type and file path have no annotation, but Gson still maps them
     * under their field names since they are not transient.
     */
    public static class ImageContent implements Serializable {

        /**
         * Ratio limits of 2 and 0.5. Nothing in this class compares ratioImage against them; it is
         * stored exactly as given.
         */
        public static final float MAX_RATIO_IMAGE = 2;
        public static final float MIN_RATIO_IMAGE = 1f / 2f;
        @SerializedName("id")
        private String idImage;
        @SerializedName("image_url")
        private String imgUrl = "";
        @SerializedName("thumb_url")
        private String thumbUrl = "";
        /**
         * Defaults to 1 when the ratio key is absent.
         */
        @SerializedName(value = "ratio")
        private float ratioImage = 1;
        private int widthTarget = 0;
        private int heightTarget = 0;
        private ArrayList<MediaAttachment> listGroupImage;
        private MessageEnums.MessageType messageType;
        private String filePath = "";


        public ImageContent() {
        }

        /**
         * Leaves imgUrl and thumbUrl at their empty defaults; only the id and ratio are set.
         */
        public ImageContent(String idImage, float ratio) {
            this.idImage = idImage;
            this.ratioImage = ratio;
        }

        public ImageContent(String idImage, String imgUrl, String thumbUrl, float ratio) {
            this.idImage = idImage;
            this.imgUrl = imgUrl;
            this.thumbUrl = thumbUrl;
            this.ratioImage = ratio;
        }

        public void setIdImage(String idImage) {
            this.idImage = idImage;
        }

        public String getIdImage() {
            return idImage;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImageUrl(Context context) {
            if (imgUrl != null && (imgUrl.startsWith("http://") || imgUrl.startsWith("https://"))) {
                return imgUrl;
            }
            return DomainConfig.getInstance(context).getImageDomainV1() + "/" + imgUrl;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setThumbUrl(String thumbUrl) {
            this.thumbUrl = thumbUrl;
        }

        /**
         * An empty or null thumbUrl falls back to the full image via getImageUrl. An absolute
         * thumb is returned unchanged, and a relative one gets the same domain prefix.
         */
        public String getThumbImage(Context context) {
            if (TextUtils.isEmpty(thumbUrl)) {
                return getImageUrl(context);
            }
            if (thumbUrl.startsWith("http://") || thumbUrl.startsWith("https://"))
                return thumbUrl;
            return DomainConfig.getInstance(context).getImageDomainV1() + "/" + thumbUrl;
        }

        /**
         * Unlike getThumbImage, this always prefixes the image domain and never checks for an
         * absolute URL. It falls back to imgUrl when thumbUrl is empty.
         */
        public String getThumbUrl(Context context) {
            if (TextUtils.isEmpty(thumbUrl)) {
                return DomainConfig.getInstance(context).getImageDomainV1() + "/" + imgUrl;
            }
            return DomainConfig.getInstance(context).getImageDomainV1() + "/" + thumbUrl;
        }

        /**
         * Raw stored value with no domain: thumbUrl, or imgUrl when the thumb is null or empty.
         */
        public String getThumbUrl() {
            if (TextUtils.isEmpty(thumbUrl)) {
                return imgUrl;
            }
            return thumbUrl;
        }

        public void setRatioImage(float ratioImage) {
            this.ratioImage = ratioImage;
        }

        public float getRatioImage() {
            return ratioImage;
        }

        public void setWidthTarget(int widthTarget) {
            this.widthTarget = widthTarget;
        }

        public void setHeightTarget(int heightTarget) {
            this.heightTarget = heightTarget;
        }

        public void setListGroupImage(ArrayList<MediaAttachment> listGroupImage) {
            this.listGroupImage = listGroupImage;
        }

        public ArrayList<MediaAttachment> getListGroupImage() {
            return listGroupImage;
        }

        public int getWidthTarget() {
            return widthTarget;
        }

        public int getHeightTarget() {
            return heightTarget;
        }

        public MessageEnums.MessageType getMessageType() {
            return messageType;
        }

        public void setMessageType(MessageEnums.MessageType messageType) {
            this.messageType = messageType;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }

        public String getFilePath() {
            return filePath;
        }

        /**
         * Always prefixes the domain, unlike getImageUrl, which returns absolute URLs unchanged.
         */
        public String getImgUrl(Context context) {
            return DomainConfig.getInstance(context).getImageDomainV1() + "/" + imgUrl;
        }
    }
}
