/*
 * Mirrors view ids from the generated R class of the com.jalrolix.mocha35 package under one holder
 * class, so code can reach them through ViewIds instead of R. Each constant copies the R.id entry
 * of the same name. The class keeps no state and has no public way to be created.
 */
package resources;

import com.jalrolix.mocha35.R;

/**
 * View ids used by the view bindings in app.bindings, taken from the generated R.
 */
public final class ViewIds {
    /**
     * Every field below takes the value of the R.id entry with exactly its own name. An id that is
     * removed or renamed in the layouts stops this class from compiling until the matching line
     * here is changed too.
     */
    public static final int actionsContainer = R.id.actionsContainer;
    public static final int avatarTopGuideline = R.id.avatarTopGuideline;
    public static final int bannerImage = R.id.bannerImage;
    public static final int body = R.id.body;
    public static final int bufferingAnimation = R.id.bufferingAnimation;
    public static final int captionsButton = R.id.captionsButton;
    public static final int channelAvatar = R.id.channelAvatar;
    public static final int channelAvatarContainer = R.id.channelAvatarContainer;
    public static final int channelDescription = R.id.channelDescription;
    public static final int channelName = R.id.channelName;
    public static final int controls = R.id.controls;
    public static final int darkOverlay = R.id.darkOverlay;
    /**
     * dialog_body and dialog_container keep the underscore spelling of their resource names,
     * unlike the camel-case ids around them. Renaming only the field would change what callers
     * must write, but the R.id reference on the right stays the same.
     */
    public static final int dialog_body = R.id.dialog_body;
    public static final int dialog_container = R.id.dialog_container;
    public static final int errorMessage = R.id.errorMessage;
    public static final int errorView = R.id.errorView;
    public static final int forwardIcon = R.id.forwardIcon;
    public static final int gifView = R.id.gifView;
    public static final int giphyHandle = R.id.giphyHandle;
    /**
     * The gph-prefixed ids down to gphVideoPlayerView come from the same R.id class as the rest.
     * The prefix is only part of their resource names.
     */
    public static final int gphActionMore = R.id.gphActionMore;
    public static final int gphActionRemove = R.id.gphActionRemove;
    public static final int gphActionRemoveText = R.id.gphActionRemoveText;
    public static final int gphActionSelect = R.id.gphActionSelect;
    public static final int gphActionSelectText = R.id.gphActionSelectText;
    public static final int gphActionViewGiphy = R.id.gphActionViewGiphy;
    public static final int gphActionViewGiphyText = R.id.gphActionViewGiphyText;
    public static final int gphAttributionBack = R.id.gphAttributionBack;
    public static final int gphBackArrow = R.id.gphBackArrow;
    public static final int gphBackText = R.id.gphBackText;
    public static final int gphChannelView = R.id.gphChannelView;
    public static final int gphSelectGifBtn = R.id.gphSelectGifBtn;
    public static final int gphVideoPlayerView = R.id.gphVideoPlayerView;
    public static final int headerBackground = R.id.headerBackground;
    public static final int headerLayout = R.id.headerLayout;
    public static final int infoButton = R.id.infoButton;
    public static final int initialImage = R.id.initialImage;
    public static final int loadingAnimation = R.id.loadingAnimation;
    public static final int mainGif = R.id.mainGif;
    public static final int progressBar = R.id.progressBar;
    public static final int retryButton = R.id.retryButton;
    public static final int rewindIcon = R.id.rewindIcon;
    public static final int seekOverlay = R.id.seekOverlay;
    public static final int simpleProgressBar = R.id.simpleProgressBar;
    public static final int socialContainer = R.id.socialContainer;
    public static final int soundButton = R.id.soundButton;
    public static final int soundButtonOff = R.id.soundButtonOff;
    public static final int soundIcon = R.id.soundIcon;
    public static final int subtitles = R.id.subtitles;
    public static final int subtitlesView = R.id.subtitlesView;
    public static final int surfaceView = R.id.surfaceView;
    public static final int title = R.id.title;
    public static final int titleView = R.id.titleView;
    public static final int topHandle = R.id.topHandle;
    public static final int userAttrContainer = R.id.userAttrContainer;
    public static final int userChannelGifAvatar = R.id.userChannelGifAvatar;
    public static final int userName = R.id.userName;
    public static final int verifiedBadge = R.id.verifiedBadge;
    public static final int videoControls = R.id.videoControls;
    public static final int videoPlayerView = R.id.videoPlayerView;
    public static final int websiteUrl = R.id.websiteUrl;

    /**
     * Private, so the class serves only as a holder of static constants, and nothing inside it
     * creates an instance.
     */
    private ViewIds() {
    }
}
