/*
 * Holds one chat message: plain fields plus JSON-string fields for extra data, attachments,
 * reactions, tags, media, reply content and stickers, decoded on demand into cached objects, some
 * re-encoded when an object is set. Lazy getters such as getReactions, getAttachments, getTags,
 * getContent and getMediaModel parse their string only when nothing usable is cached, so changing
 * the string alone is not seen while a cache is held. setTimedMessage, setCannotDecrypt and
 * setEditMsg each merge one key into the shared extraJson object, and parseExtraJson reads it
 * back. Many later accessors are alternate names for the same fields, so one field can carry
 * several meanings.
 */
package com.jalrolix.mocha.database.model;

import android.text.TextUtils;

import app.chat.ChatManager;
import constants.MessageEnums;
import app.helper.TimeUtils;
import app.util3.LogHelper;
import app.chat.message.ActionCard;
import app.chat.message.MediaAttachment;
import app.chat.message.ReplyMessage;
import app.message.MusicSessionManager;
import video.convert.ConversionSettings;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.jalrolix.mocha.database.model.onmedia.TagMocha;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage2 implements Serializable, Cloneable {
    private static final String TAG = "ChatMessage2";

    private String filePath;
    private String sourceUrl;
    /**
     * Shared by two uses: the Gson form of mediaModel, and the button JSON when buildActionsJson
     * or parseButtons is called with bottom true.
     */
    private String mediaJson;
    private String shareContent;
    private String stickerItemsJson;
    /**
     * JSON object text whose keys timedMessage, cannotDecrypt and isEditMsg are merged in by their
     * setters; null is treated as an empty object.
     */
    private String extraJson;
    private boolean isHighlighted;
    private ArrayList<MediaAttachment> reactions;
    /**
     * Send or receive direction as an enum, written by setThreadType and
     * setDirection(MessageDirection) and read by getThreadType and getDirection; it is separate
     * from the int direction field.
     */
    private MessageEnums.MessageDirection threadType;
    private String reactionsJson;
    private int sequence;
    private String leftLabel;
    /**
     * Shared by the ActionCard list JSON from setAttachments and the button JSON from
     * buildActionsJson(false); getAttachments and parseButtons(false) both read it, each expecting
     * its own shape.
     */
    private String attachmentsJson;
    private String leftAction;
    private List<StickerItem> stickers;
    private String rightLabel;
    private String rightAction;
    private ConversionSettings mediaType;
    private String fileName;
    private boolean isPinned;
    private String contactNumber;
    /**
     * Set by setDirection(int); isOutgoing treats exactly 1 as outgoing and every other value as
     * not.
     */
    private int direction;
    private String contactName;
    private String contactAvatar;
    private String mediaContent;
    private ReplyMessage content;
    private ArrayList<ActionCard> attachments;
    /**
     * Public, so it can be written directly as well as through setSortOrder.
     */
    public int sortOrder;
    private int position;
    private String tagJson;
    private int groupType;
    private ArrayList<TagMocha> tags;
    private int errorCode;
    private String previewUrl;
    private String serverUrl;
    private boolean isSecret;
    private long timestamp;
    private String callbackUrl;
    private boolean isSystem;
    private String linkUrl;
    private ArrayList<Integer> likedUserIds;
    private String sharedLink;
    private String replyText;
    private String shareText;
    private int fileSize;
    private String readFlag;
    /**
     * The value -2 makes getMediaModel decode mediaJson; any other value is passed as a string id
     * to MusicSessionManager.
     */
    private long mediaId;
    private String shareTitle;
    private String mediaUrl;
    private String subtitle;
    private String extraText;
    /**
     * These start as empty strings rather than null; only getCaption also maps a later null back
     * to an empty string.
     */
    private String text = "";
    private String caption = "";
    private String sessionId = "";
    private String label = "";
    private String contentText = "";
    private int status = 0;
    private boolean isMuted = false;
    /**
     * Stays notification when the typed constructor gets a null type, and for the no-argument
     * constructor.
     */
    private MessageEnums.MessageType messageType = MessageEnums.MessageType.notification;
    private boolean isSelected = false;
    private int readCount = 0;
    private int deliveryStatus = 0;
    private int viewCount = 0;
    private String contentLink = null;
    /**
     * Cache filled by getFormattedTime; setTimestamp does not clear it.
     */
    private String formattedTime = null;
    private boolean isSent = false;
    private boolean isForwarded = false;
    private boolean isVisible = true;
    private long updateTime = 0;
    /**
     * Separate from expiredTime below; only its own getter and setter use it.
     */
    private long expireTime = 0;
    private boolean local = false;
    private boolean isDownloaded = false;
    // UI;
    private boolean isIdle = false;
    /**
     * Cached decoded media; null means not loaded yet.
     */
    private MediaModel mediaModel = null;
    /**
     * Stays -1 until set; getExpired also returns it.
     */
    private long duration = -1;
    private boolean isAnimated = false;
    private int progress = -1;
    private boolean isActionsLoaded = false;
    private boolean isPlayed = false;
    private String quoteText = "";
    /**
     * Stays -1 until set; getMyReaction also returns it.
     */
    private int pollStatus = -1;
    private int readTimeSeconds = 0; // Đơn vị là giây
    /**
     * -1 is what setTimedMessageNoExpiry stores; startTimedMessage replaces it with an absolute
     * time.
     */
    private long expiredTime = -1; // Đơn vị là miliseconds
    private boolean isMarked = false;
    private boolean isReply = false;
    /**
     * Mirrored into extraJson by setCannotDecrypt and restored from it by parseExtraJson.
     */
    private boolean cannotDecrypt = false;

    /**
     * Asks ChatManager for the display text, passing the enum's toString as the key when a type is
     * given; a null type keeps the notification default but still fetches text with a null key.
     */
    public ChatMessage2(int messageType, MessageEnums.MessageType msgType) {
        if (msgType == null) {
            contentText = ChatManager.getInstance().getContentText(messageType, null);
        } else {
            contentText = ChatManager.getInstance().getContentText(messageType, msgType.toString());
            this.messageType = msgType;
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isCannotDecrypt() {
        return cannotDecrypt;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public void setMediaType(ConversionSettings mediaType) {
        this.mediaType = mediaType;
    }

    public String getStickerItemsJson() {
        return stickerItemsJson;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSharedLink(String sharedLink) {
        this.sharedLink = sharedLink;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getReactionsJson() {
        return reactionsJson;
    }

    /**
     * Reads extraJson on each call rather than a cached field; getBoolean throws when the key is
     * absent or not a boolean, which lands in the catch and yields false, as does a malformed
     * extraJson; a null extraJson skips parsing and also gives false.
     */
    public boolean isEditMsg() {
        try {
            if (extraJson != null) {
                JSONObject jsonObject = new JSONObject(extraJson);
                return jsonObject.getBoolean("isEditMsg");
            }
        } catch (JSONException e) {
            LogHelper.logDebug(TAG, e.getMessage());
        }
        return false;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setExtraText(String extraText) {
        this.extraText = extraText;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isLocal() {
        return local;
    }

    /**
     * Appends copies of each card to any list already held rather than replacing it, then
     * re-encodes the whole list into attachmentsJson; with an empty argument and no list held,
     * attachments stays null.
     */
    public void setAttachments(ArrayList<ActionCard> actions) {
        for (ActionCard actionItem : actions) {
            if (attachments == null) {
                attachments = new ArrayList<>();
            }
            // A new ActionCard is built from the four values, so later edits to the caller's card
            // objects do not reach this list.
            attachments.add(new ActionCard(actionItem.getTitle(),
                    actionItem.getDescription(),
                    actionItem.getIcon(),
                    actionItem.getAction()));
        }
        attachmentsJson = new Gson().toJson(attachments);
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    /**
     * Formats once and caches; TextUtils.isEmpty treats null and empty alike as not yet formatted,
     * so a later setTimestamp keeps the old text.
     */
    public String getFormattedTime() {
        if (TextUtils.isEmpty(formattedTime)) {
            formattedTime = TimeUtils.formatTime(timestamp);
        }
        return formattedTime;
    }

    public boolean isForwarded() {
        return isForwarded;
    }

    /**
     * Replaces the cached list without touching reactionsJson; updateReactionsJson re-encodes it.
     */
    public void setReactions(ArrayList<MediaAttachment> reactions) {
        this.reactions = reactions;
    }

    /**
     * Only a non-empty list is encoded; a null or empty list leaves reactionsJson as it was.
     */
    public void updateReactionsJson() {
        if (reactions != null && !reactions.isEmpty()) {
            reactionsJson = new Gson().toJson(reactions);
        }
    }

    public int getPosition() {
        return position;
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setLikedUserIds(ArrayList<Integer> likedUserIds) {
        this.likedUserIds = likedUserIds;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    /**
     * True only for text messages whose mediaUrl is exactly the string 1; a null mediaUrl gives
     * false because the literal is the receiver of equals.
     */
    public boolean isSimpleText() {
        return messageType == MessageEnums.MessageType.text && "1".equals(mediaUrl);
    }

    /**
     * Only the cached list; stickerItemsJson is not re-encoded from it.
     */
    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }

    public String getAttachmentsJson() {
        return attachmentsJson;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    /**
     * Only the cached list; tagJson is unchanged, and getTags returns null whenever tagJson is
     * empty.
     */
    public void setTags(ArrayList<TagMocha> tags) {
        this.tags = tags;
    }

    public String getSharedLink() {
        return sharedLink;
    }

    public boolean isReply() {
        return isReply;
    }

    public void setQuoteText(String quoteText) { this.quoteText = quoteText; }

    public String getContactNumber() { return contactNumber; }

    public boolean isSelected() {
        return isSelected;
    }

    public void setMessageType(MessageEnums.MessageType messageType) {
        this.messageType = messageType;
    }

    /**
     * Decodes attachmentsJson only when no list is cached; once decoded or set, later changes to
     * attachmentsJson are not seen here.
     */
    public ArrayList<ActionCard> getAttachments() {
        if (attachments == null && !TextUtils.isEmpty(attachmentsJson)) {
            Gson gson = new Gson();
            attachments = gson.fromJson(attachmentsJson, new TypeToken<List<ActionCard>>() {
            }.getType());
        }
        return attachments;
    }

    public boolean isPlayed() {
        return isPlayed;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Caches on the first call: an empty or null reactionsJson yields a new empty list held in
     * reactions, otherwise the decoded list is held.
     */
    public ArrayList<MediaAttachment> getReactions() {
        if (reactions == null) {
            if (TextUtils.isEmpty(reactionsJson)) {
                reactions = new ArrayList<>();
            } else {
                Gson gson = new Gson();
                reactions = gson.fromJson(reactionsJson, new TypeToken<ArrayList<MediaAttachment>>() {
                }.getType());
            }
        }
        return reactions;
    }

    public boolean isAnimated() {
        return isAnimated;
    }

    public void setDownloaded(boolean downloaded) {
        isDownloaded = downloaded;
    }

    public ArrayList<Integer> getLikedUserIds() {
        return likedUserIds;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public boolean isPinned() {
        return isPinned;
    }

    /**
     * Recomputes contentText the same way as the typed constructor but leaves messageType
     * untouched.
     */
    public void updateContentText(int threadType, MessageEnums.MessageType contentType) {
        if (contentType == null) {
            contentText = ChatManager.getInstance().getContentText(threadType, null);
        } else {
            contentText = ChatManager.getInstance().getContentText(threadType, contentType.toString());
        }
    }

    /**
     * Returns null whenever tagJson is empty, even if setTags stored a list; otherwise decodes
     * when the cache is null or empty, so an empty cached list is decoded again on each call.
     */
    public ArrayList<TagMocha> getTags() {
        if (TextUtils.isEmpty(tagJson)) {
            return null;
        }
        LogHelper.logVerbose(TAG, " tagContent: " + tagJson);
        if (tags == null || tags.isEmpty()) {
            Gson gson = new Gson();
            tags = gson.fromJson(tagJson, new TypeToken<List<TagMocha>>() {
            }.getType());
        }
        return tags;
    }

    public boolean isOutgoing() {
        return direction == 1;
    }

    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public String getQuoteText() {
        return quoteText;
    }

    /**
     * A plain membership test over nineteen listed types; any type not listed, including the
     * notification default, gives false.
     */
    public boolean isDisplayableType() {
        return messageType == MessageEnums.MessageType.shareContact ||
                messageType == MessageEnums.MessageType.voicemail ||
                messageType == MessageEnums.MessageType.text ||
                messageType == MessageEnums.MessageType.voiceSticker ||
                messageType == MessageEnums.MessageType.image ||
                messageType == MessageEnums.MessageType.file ||
                messageType == MessageEnums.MessageType.inviteShareMusic ||
                messageType == MessageEnums.MessageType.shareVideo ||
                messageType == MessageEnums.MessageType.shareLocation ||
                messageType == MessageEnums.MessageType.transferMoney ||
                messageType == MessageEnums.MessageType.crbt_gift ||
                messageType == MessageEnums.MessageType.deep_link ||
                messageType == MessageEnums.MessageType.gift ||
                messageType == MessageEnums.MessageType.fake_mo ||
                messageType == MessageEnums.MessageType.notification_fake_mo ||
                messageType == MessageEnums.MessageType.image_link ||
                messageType == MessageEnums.MessageType.luckywheel_help ||
                messageType == MessageEnums.MessageType.watch_video ||
                messageType == MessageEnums.MessageType.bank_plus;
    }

    public void setReply(boolean reply) { isReply = reply; }

    public MessageEnums.MessageType getMessageType() {
        return messageType;
    }

    public boolean isSecret() {
        return isSecret;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    public int getSequence() {
        return sequence;
    }

    /**
     * Replaces stickers only after the whole array parses; an empty stickerItemsJson returns
     * early, and a parse error is logged while the previous list stays in place.
     */
    public void parseStickerItems() {
        List<StickerItem> stickerList = new ArrayList<>();

        if (TextUtils.isEmpty(stickerItemsJson)) return;
        try {
            JSONArray stickersJsonArray = new JSONArray(stickerItemsJson);
            for (int i = 0; i < stickersJsonArray.length(); i++) {
                JSONObject stickerObject = stickersJsonArray.getJSONObject(i);

                // optInt and optString give 0 and an empty string for missing keys instead of
                // throwing, so a partial entry still becomes a StickerItem.
                int packageId = stickerObject.optInt("packageid");
                int itemId = stickerObject.optInt("itemid");

                String imageUrl = stickerObject.optString("item_image_url");
                String voiceUrl = stickerObject.optString("item_voice_url");
                String showType = stickerObject.optString("item_type");

                StickerItem userItem = new StickerItem(packageId, itemId);
                userItem.setImageUrl(imageUrl);
                userItem.setVoiceUrl(voiceUrl);
                userItem.setShowType(showType);


                stickerList.add(userItem);
            }
            this.stickers = stickerList;
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "JSONException", ex);
        }
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getShareContent() {
        return shareContent;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getContentText() {
        return contentText;
    }

    /**
     * Sets the field first, then merges the flag into extraJson keeping its other keys; if
     * extraJson does not parse, the exception is swallowed and only the field changes.
     */
    public void setCannotDecrypt(boolean cannotDecrypt) {
        this.cannotDecrypt = cannotDecrypt;
        try {
            JSONObject jsonObject;
            if (extraJson == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extraJson);
            }
            jsonObject.put("cannotDecrypt", this.cannotDecrypt);
            extraJson = jsonObject.toString();
            LogHelper.logVerbose(TAG, "cannotDecrypt: " + extraJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setShareText(String shareText) {
        this.shareText = shareText;
    }

    public String getShareText() {
        return shareText;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setPlayed(boolean played) {
        isPlayed = played;
    }

    public int getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setSent(boolean sent) {
        isSent = sent;
    }

    /**
     * Stores the read time with expiredTime -1, the value the field starts with; startTimedMessage
     * later turns it into an absolute deadline.
     */
    public void setTimedMessageNoExpiry(int readTimeSeconds) throws JSONException {
        setTimedMessage(readTimeSeconds, -1);
    }

    public int getReadTimeSeconds() {
        return readTimeSeconds;
    }

    public void setAttachmentsJson(String attachmentsJson) { this.attachmentsJson = attachmentsJson; }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Stores the raw string before parsing, so getDataJson returns it even when it is not valid
     * JSON; a null string counts as an empty object and resets cannotDecrypt to false.
     */
    public void parseExtraJson(String dataJSON) {
        LogHelper.logVerbose(TAG, "dataJSON: " + dataJSON + " content: " + text);
        this.extraJson = dataJSON;
        try {
            JSONObject jsonObject;
            if (dataJSON == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(dataJSON);
            }
            cannotDecrypt = jsonObject.optBoolean("cannotDecrypt", false);

            // Without a timedMessage object, expiredTime and readTimeSeconds keep their current
            // values; with one, missing inner keys read as 0.
            JSONObject timeObject = jsonObject.optJSONObject("timedMessage");
            if (timeObject != null) {
                expiredTime = timeObject.optLong("expiredTime");
                readTimeSeconds = timeObject.optInt("readTimeSeconds");
                LogHelper.logVerbose(TAG, "timeExpired: " + expiredTime + " readTime: " + readTimeSeconds);
            }

        } catch (JSONException e) {
            LogHelper.logInfo(TAG, "JSONException", e);
        }
    }

    public void setMediaContent(String mediaContent) {
        this.mediaContent = mediaContent;
    }

    public String getMediaContent() {
        return mediaContent;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    /**
     * Keeps mediaContent in step with the object; a null content clears the cached object but
     * leaves mediaContent, so getContent will parse that JSON again.
     */
    public void setContentObject(ReplyMessage content) {
        this.content = content;
        if (content != null) {
            mediaContent = content.toJson();
        }
    }

    /**
     * Object.clone copies fields by reference, so the lists, the ReplyMessage and the MediaModel
     * are shared between the copy and the original.
     */
    @Override
    public ChatMessage2 clone() throws CloneNotSupportedException {
        return (ChatMessage2) super.clone();
    }

    /**
     * Parses mediaContent into a ReplyMessage once and caches it; an empty mediaContent returns
     * null and is checked again on the next call.
     */
    public ReplyMessage getContent() {
        if (content == null) {
            if (TextUtils.isEmpty(mediaContent)) {
                content = null;
            } else {
                content = new ReplyMessage();
                content.parseJson(mediaContent);
            }
        }
        return content;
    }

    /**
     * Writes JSON only when leftAction is set, and each label/action pair goes in only when both
     * halves are non-empty; for example leftLabel OK, leftAction open and an empty rightLabel give
     * an object with just the left pair. With no leftAction the target field is overwritten with
     * null. bottom picks mediaJson, otherwise attachmentsJson, the same choice parseButtons reads
     * from.
     */
    public void buildActionsJson(boolean bottom) {
        String json = null;
        try {
            if (!TextUtils.isEmpty(leftAction)) {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(leftLabel) && !TextUtils.isEmpty(leftAction)) {
                    jsonObject.put("leftLabel", leftLabel);
                    jsonObject.put("leftAction", leftAction);
                }
                if (!TextUtils.isEmpty(rightLabel) && !TextUtils.isEmpty(rightAction)) {
                    jsonObject.put("rightLabel", rightLabel);
                    jsonObject.put("rightAction", rightAction);
                }
                json = jsonObject.toString();
            }
        } catch (Exception ex) {
            LogHelper.logInfo(TAG, "Exception", ex);
        }

        // Marked loaded even when nothing was built or an exception was logged.
        isActionsLoaded = true;
        if (bottom) {
            mediaJson = json;
        } else {
            attachmentsJson = json;
        }
    }

    /**
     * Reverse of getContactInfoJson; an absent key leaves the current value, and empty input
     * changes nothing.
     */
    public void parseContactInfo(String jsonString) {
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                if (jsonObject.has("name")) {
                    contactName = jsonObject.getString("name");
                }
                if (jsonObject.has("avatar")) {
                    contactAvatar = jsonObject.getString("avatar");
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "JSONException", ex);
            }
        }
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Returns null when both name and avatar are empty; otherwise only the non-empty ones are
     * included, so a set name with a null avatar gives an object holding just name.
     */
    public String getContactInfoJson() {
        if (!TextUtils.isEmpty(contactName) || !TextUtils.isEmpty(contactAvatar)) {
            try {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(contactName)) {
                    jsonObject.put("name", contactName);
                }
                if (!TextUtils.isEmpty(contactAvatar)) {
                    jsonObject.put("avatar", contactAvatar);
                }
                return jsonObject.toString();
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "JSONException", ex);
                return null;
            }
        }
        return null;
    }

    public void setLeftAction(String leftAction) {
        this.leftAction = leftAction;
    }

    public void setAnimated(boolean animated) {
        isAnimated = animated;
    }

    public int getReadCount() {
        return readCount;
    }

    public String getCaption() {
        return caption == null ? "" : caption;
    }

    public void setLeftLabel(String leftLabel) {
        this.leftLabel = leftLabel;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public String getText() {
        return text;
    }

    public String getContactAvatar() {
        return contactAvatar;
    }

    public void setRightAction(String rightAction) {
        this.rightAction = rightAction;
    }

    public void setContactAvatar(String contactAvatar) {
        this.contactAvatar = contactAvatar;
    }

    public String getAttachmentsRaw() {
        return attachmentsJson;
    }

    public String getContactName() {
        return contactName;
    }

    public void setRightLabel(String rightLabel) {
        this.rightLabel = rightLabel;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getExtraJson() {
        return extraJson;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setMediaJson(String mediaJson) {
        this.mediaJson = mediaJson;
    }

    public void setSystem(boolean system) {
        isSystem = system;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setThreadType(MessageEnums.MessageDirection threadType) {
        this.threadType = threadType;
    }

    public void setPinned(boolean pinned) {
        this.isPinned = pinned;
    }

    /**
     * Loads once and caches. With mediaId -2 it decodes mediaJson, returning null without caching
     * when mediaJson is empty and staying null after a syntax error, so the next call tries again;
     * any other id is looked up through musicManager, which must then be non-null.
     */
    public MediaModel getMediaModel(MusicSessionManager musicManager) {
        if (mediaModel == null) {
            if (mediaId == -2L) {
                if (TextUtils.isEmpty(mediaJson)) {
                    return null;
                }
                try {
                    Gson gson = new Gson();
                    mediaModel = gson.fromJson(mediaJson, MediaModel.class);
                } catch (JsonSyntaxException e) {
                    LogHelper.logInfo(TAG, "Exception", e);
                }
            } else {
                mediaModel = musicManager.getMediaModel(String.valueOf(mediaId));
            }
        }
        return mediaModel;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getLeftAction() {
        return leftAction;
    }

    /**
     * Maps exactly the string 1 to 1 and everything else, null included, to 0; applyReadFlag
     * stores the reverse.
     */
    public int getReadFlagAsInt() {
        return "1".equals(readFlag) ? 1 : 0;
    }

    /**
     * Merges isEditMsg into extraJson keeping its other keys, where isEditMsg reads it back; if
     * extraJson does not parse, it is left unchanged.
     */
    public void setEditMsg(boolean isEditMsg) {
        try {
            JSONObject jsonObject;
            if (extraJson == null) {
                jsonObject = new JSONObject();
            } else {
                jsonObject = new JSONObject(extraJson);
            }
            jsonObject.put("isEditMsg", isEditMsg);
            extraJson = jsonObject.toString();
            LogHelper.logVerbose(TAG, "setTimedMessage: " + extraJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    public int getPollStatus() {
        return pollStatus;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Also re-encodes mediaJson, which overwrites any button JSON stored there by
     * buildActionsJson(true).
     */
    public void setMediaModel(MediaModel mediaModel) {
        this.mediaModel = mediaModel;
        mediaJson = new Gson().toJson(mediaModel);
    }

    public String getLeftLabel() {
        return leftLabel;
    }

    public int getStatus() {
        return status;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    /**
     * Any flag other than 1 stores 0.
     */
    public void applyReadFlag(int flag) {
        if (flag == 1) this.readFlag = "1";
        else this.readFlag = "0";
    }

    public String getRightAction() {
        return rightAction;
    }

    public String getTagJson() {
        return tagJson;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public void setPollStatus(int pollStatus) {
        this.pollStatus = pollStatus;
    }

    public String getRightLabel() {
        return rightLabel;
    }

    public String getReplyText() {
        return replyText;
    }

    /**
     * Raw string only; parseStickerItems must run for stickers to follow it.
     */
    public void setStickerItemsJson(String stickerItemsJson) {
        this.stickerItemsJson = stickerItemsJson;
    }

    // Some status transitions are ignored depending on the current status
    public void updateStatus(int otherStatus) {
        // Statuses 2 and 8 always apply. Otherwise a current status of 8, 3 or -1 is final; from
        // 1, updates to 6 or 7 are dropped; and an update to 3 is dropped once the status is 4 or
        // more. Examples: 4 then 3 stays 4; 3 then 5 stays 3; 3 then 2 becomes 2.
        if (otherStatus == 2 || otherStatus == 8) {
            status = otherStatus;
        } else if (!(status == 8 || status == 3 || status == -1)) {
            if ((status == 1 && (otherStatus == 7 || otherStatus == 6))) {
                // keep current status
            } else if (otherStatus == 3 && status >= 4) {
                // keep current status
            } else {
                status = otherStatus;
            }
        }
    }

    public String getMediaJson() {
        return mediaJson;
    }

    public String getFileName() {
        return fileName;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    /**
     * Assigns directly, without the transition checks of updateStatus.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public MessageEnums.MessageDirection getThreadType() {
        return threadType;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setForwarded(boolean forwarded) {
        isForwarded = forwarded;
    }

    /**
     * A non-empty cached tags list still takes priority in getTags.
     */
    public void setTagJson(String tagJson) {
        this.tagJson = tagJson;
    }

    public int getFileSize() {
        return fileSize;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Writes the same field as setMediaUrl and setFileId.
     */
    public void setMediaUrlText(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setReplyText(String replyText) {
        this.replyText = replyText;
    }

    public long getDuration() {
        return duration;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void assignAttachmentsJson(String attachmentsJson) {
        this.attachmentsJson = attachmentsJson;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    /**
     * Writes the same field as setFilePath, which getDeliveredMembers also reads.
     */
    public void assignFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void replaceStickerItemsJson(String stickerItemsJson) {
        this.stickerItemsJson = stickerItemsJson;
    }

    public void setTimestamp(long time) {
        this.timestamp = time;
    }

    public String getStickerItemsText() {
        return stickerItemsJson;
    }

    public String getFilePath2() {
        return filePath;
    }

    /**
     * Only the string; a cached reactions list still takes priority in getReactions.
     */
    public void setReactionsJson(String reactionsJson) {
        this.reactionsJson = reactionsJson;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getLabel() {
        return label;
    }

    public String getExtraText() {
        return extraText;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Fixes the deadline as the current wall-clock time plus readTimeSeconds in milliseconds, so
     * 30 seconds at time T gives T + 30000, and rewrites timedMessage in extraJson.
     */
    public void startTimedMessage() throws JSONException {
        setTimedMessage(readTimeSeconds, System.currentTimeMillis() + (readTimeSeconds * 1000));
    }

    public String getMediaUrlText() {
        return mediaUrl;
    }

    /**
     * Reads from the field chosen by bottom, as buildActionsJson writes it; a pair is taken only
     * when both its keys exist, otherwise the current values stay.
     */
    public void parseButtons(boolean bottom) {
        String json;
        if (bottom) {
            json = mediaJson;
        } else {
            json = attachmentsJson;
        }
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("leftLabel") && jsonObject.has("leftAction")) {
                    leftLabel = jsonObject.getString("leftLabel");
                    leftAction = jsonObject.getString("leftAction");
                }
                if (jsonObject.has("rightLabel") && jsonObject.has("rightAction")) {
                    rightLabel = jsonObject.getString("rightLabel");
                    rightAction = jsonObject.getString("rightAction");
                }
            } catch (Exception ex) {
                LogHelper.logInfo(TAG, "Exception", ex);
            }
        }
        isActionsLoaded = true;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * Assigns both fields before parsing extraJson, so a malformed extraJson throws JSONException
     * with the fields already changed; otherwise the timedMessage key is replaced whole and other
     * keys survive.
     */
    public void setTimedMessage(int readTimeSeconds, long expiredTime) throws JSONException {
        this.readTimeSeconds = readTimeSeconds;
        this.expiredTime = expiredTime;

        JSONObject jsonObject;
        if (extraJson == null) {
            jsonObject = new JSONObject();
        } else {
            jsonObject = new JSONObject(extraJson);
        }
        JSONObject timeObject = new JSONObject();
        timeObject.put("readTimeSeconds", readTimeSeconds);
        timeObject.put("expiredTime", expiredTime);
        jsonObject.put("timedMessage", timeObject);
        extraJson = jsonObject.toString();
        LogHelper.logVerbose(TAG, "setTimedMessage: " + extraJson);
    }

    public String getAttachmentsText() {
        return attachmentsJson;
    }

    public boolean isActionsLoaded() {
        return isActionsLoaded;
    }

    public void replaceAttachmentsJson(String attachmentsJson) {
        this.attachmentsJson = attachmentsJson;
    }

    public void setSecret(boolean isSecret) {
        this.isSecret = isSecret;
    }

    /**
     * Leaves contentText empty and messageType as notification, unlike the typed constructor that
     * asks ChatManager.
     */
    public ChatMessage2() {

    }
    // Columns of the message table under their column names. cursorToMessage in MessageDao fills
    // the fields by position, so each getter here returns the field that column is read into.
    private boolean showTranslate = false;
    private String textTranslated;
    private boolean hasExpiredMessages = false;

    public String getSender() {
        return caption;
    }

    public String getReceiver() {
        return sessionId;
    }

    /**
     * Returns errorCode, not readFlag; getReadFlag and getReadFlagAsInt read a different field.
     */
    public int getIsRead() {
        return errorCode;
    }

    public int getThreadId() {
        return groupType;
    }

    public long getTime() {
        return timestamp;
    }

    /**
     * Same field as isSystem and setSystem.
     */
    public boolean isSend() {
        return isSystem;
    }

    /**
     * Shares label with getLabel and getGroupActionType.
     */
    public String getFileType() {
        return label;
    }

    /**
     * Shares contentText, which the typed constructor and updateContentText overwrite with
     * ChatManager text.
     */
    public String getPacketId() {
        return contentText;
    }

    public long getServerFileId() {
        return mediaId;
    }

    public int getChatMode() {
        return readCount;
    }

    public String getDeliveredMembers() {
        return filePath;
    }

    /**
     * Returns the enum threadType, not the int direction that isOutgoing tests.
     */
    public MessageEnums.MessageDirection getDirection() {
        return threadType;
    }

    /** State of a music/deep-link invite (MESSAGE_MUSIC_STATE), kept in sequence. */
    public int getMusicState() {
        return sequence;
    }

    public void setMusicState(int musicState) {
        this.sequence = musicState;
    }

    /**
     * Same value as getMusicState, getState and getSequence.
     */
    public int getMusicStatus() {
        return sequence;
    }

    public int getState() {
        return sequence;
    }

    /**
     * Returns attachmentsJson, the field also used for action cards and buttons.
     */
    public String getImageUrl() {
        return attachmentsJson;
    }

    public String getDirectLinkMedia() {
        return mediaJson;
    }

    /**
     * Rebuilt from contactName and contactAvatar on each call, so it is null when both are empty.
     */
    public String getRoomInfo() {
        return getContactInfoJson();
    }

    public String getFileIdNew() {
        return mediaUrl;
    }

    public String getReplyDetail() {
        return mediaContent;
    }

    /**
     * Returns duration, not expiredTime; getTimedMessExpiredTime gives the timed deadline.
     */
    public long getExpired() {
        return duration;
    }

    public String getTagContent() {
        return tagJson;
    }

    public String getTargetIdE2E() {
        return quoteText;
    }

    public int getMyReaction() {
        return pollStatus;
    }

    public String getDataJson() {
        return extraJson;
    }

    public String getGroupImage() {
        return reactionsJson;
    }

    /** The group action a notification message reports (create, invite, kick ...): its label. */
    public String getGroupActionType() {
        return label;
    }

    /**
     * Read time in seconds, as stored by setTimedMessage or parseExtraJson.
     */
    public int getTimedDuration() {
        return readTimeSeconds;
    }

    public long getTimedMessExpiredTime() {
        return expiredTime;
    }

    public boolean isForwardingMessage() {
        return isForwarded;
    }

    public boolean isShowTranslate() {
        return showTranslate;
    }

    public void setShowTranslate(boolean showTranslate) {
        this.showTranslate = showTranslate;
    }

    /** The text's translation (MessageManager.translateMessage), shown in its place while showTranslate. */
    public String getTextTranslated() {
        return textTranslated;
    }

    public void setTextTranslated(String textTranslated) {
        this.textTranslated = textTranslated;
    }

    public boolean hasExpiredMessages() {
        return hasExpiredMessages;
    }

    public void setHasExpiredMessages(boolean hasExpiredMessages) {
        this.hasExpiredMessages = hasExpiredMessages;
    }

    // Setters for the same columns, named as the callers that build messages use them.

    /** Row id of the message (column 0, read into position). */
    public int getId() {
        return getPosition();
    }

    /** Server file id (column 24, read into mediaUrl); a poll message keeps its poll id here. */
    public String getFileId() {
        return mediaUrl;
    }

    /**
     * Writes mediaUrl, so it also changes isSimpleText, which tests that field for 1.
     */
    public void setFileId(String fileId) {
        this.mediaUrl = fileId;
    }

    /**
     * Writes caption, so getCaption returns the sender.
     */
    public void setSender(String sender) {
        this.caption = sender;
    }

    /**
     * Writes groupType, so getGroupType returns the thread id.
     */
    public void setThreadId(int threadId) {
        this.groupType = threadId;
    }

    public void setTime(long time) {
        this.timestamp = time;
    }

    /**
     * Writes readCount, so getReadCount returns the chat mode.
     */
    public void setChatMode(int chatMode) {
        this.readCount = chatMode;
    }

    /** Send or receive (column 19, read into threadType by setThreadType). */
    public void setDirection(MessageEnums.MessageDirection direction) {
        setThreadType(direction);
    }
}
