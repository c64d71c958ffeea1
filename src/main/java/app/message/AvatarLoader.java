/*
 * Puts avatar pictures into image views for contacts, unknown numbers, strangers, group threads,
 * official accounts and the local user, using Glide directly or through ImageLoader. Server
 * avatars are addressed by signed URLs built as UrlInfo JSON (a URL plus a token), which several
 * loading methods parse back into a GlideUrl that sends the token in a security header, falling
 * back to the plain text when parsing fails. When there is no picture, a solid square from one of
 * ten colour slots is shown, with initials or digits in tvAvatar; the slot mostly comes from the
 * last character of the number. The placeholders, the request options built on them and the
 * failedNumbers set are shared by all calls, and init, run by the constructor, must finish before
 * any of them is used. Group threads show a server image, a strip of two or three member avatars,
 * or a picture composed by the group avatar worker and cached per thread.
 */
package app.message;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.LoginActivity;
import com.jalrolix.mocha.activity.ProfileActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.Contact;
import com.jalrolix.mocha.database.model.ChatRoom;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.OfficialAccount;
import com.jalrolix.mocha.database.model.StrangerChatInfo;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.database.model.UrlInfo;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha35.R;

import app.chat.room.SecurityUtils;
import app.helper.AppConstants;
import app.helper.ContactManager;
import app.helper.DomainConfig;
import app.helper.EventDispatcher;
import app.helper.MoneyFormatter;
import app.helper.OnMediaClickHandler;
import app.helper.GroupAvatarRequest;
import app.image.ImageCache;
import app.imageloader.ImageLoader;
import app.security.PinHasher;
import app.util3.LogHelper;

import static app.helper.AvatarLoader.getInstance;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class AvatarLoader {
    private static final String TAG = "AvatarLoader";


    private RequestOptions drawable3Options;
    private RequestOptions musicWaitOptions;
    private RequestOptions plainOptions;

    /**
     * Ten request options, one per colour slot, each using that slot's solid square as placeholder
     * and error image and skipping the disk cache. They are indexed by getColorIndex or by a
     * colour index folded with % 10, so any index used must lie in 0..9.
     */
    private final RequestOptions[] colorOptions = new RequestOptions[10];
    private RequestOptions keengOptions;

    private Resources resources;
    private ContactBusiness contactBusiness;
    private RequestOptions avatarDefaultOptions;
    private RequestOptions defaultOptions;

    /**
     * The ten slot colours, parsed with Color.parseColor. Slot i here, placeholderDrawables[i],
     * placeholderBitmaps[i] and colorOptions[i] belong together, so adding a colour means growing
     * all those arrays and the loops that run to 10.
     */
    private final String[] avatarColors = new String[]{
            "#93D0AC", "#FFED46", "#FFCC99", "#82D554", "#F38AA5",
            "#B98215", "#CB95C3", "#007DB6", "#01B199", "#f68d76"
    };

    private final ApplicationController app;

    /**
     * Field initialisers, including the placeholder arrays declared below, run before this body,
     * so init() finds those arrays allocated. init() must finish before any avatar method runs,
     * since it fills contactBusiness, resources and every request option.
     */
    public AvatarLoader(ApplicationController app) {
        this.app = app;
        init();
    }

    /**
     * Filled by createPlaceholderBitmaps with one 50 by 50 solid square per colour slot. The
     * drawables serve as Glide placeholders and error images; the bitmaps are set directly on
     * views when no picture is loaded.
     */
    private final Drawable[] placeholderDrawables = new Drawable[10];
    private final Bitmap[] placeholderBitmaps = new Bitmap[10];

    /**
     * Numbers whose avatar download failed in setContactAvatar. While a number is listed, that
     * method shows its placeholder without trying the network again; removeAvatar takes a
     * contact's numbers out.
     */
    private final HashSet<String> failedNumbers = new HashSet<>();

    /**
     * placeholderDrawables must be filled first, because the colour-slot options, drawable3Options
     * and plainOptions take their placeholder and error images from it. Only drawable3Options lets
     * Glide use its disk cache; every other set built here skips it.
     */
    private void initRequestOptions() {
        for (int i = 0; i < 10; i++) {
            colorOptions[i] = new RequestOptions()
                    .placeholder(placeholderDrawables[i])
                    .error(placeholderDrawables[i])
                    .dontAnimate()
                    .dontTransform()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .format(DecodeFormat.DEFAULT)
                    .skipMemoryCache(false);
        }

        drawable3Options = new RequestOptions()
                .placeholder(placeholderDrawables[3])
                .error(placeholderDrawables[3])
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        threadMochaGrayOptions = new RequestOptions()
                .placeholder(R.drawable.ic_thread_mocha_gray)
                .error(R.drawable.ic_thread_mocha_gray)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        grayOptions = new RequestOptions()
                .placeholder(R.color.gray)
                .error(R.color.gray)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        threadMochaOptions = new RequestOptions()
                .placeholder(R.drawable.ic_thread_mocha)
                .error(R.drawable.ic_thread_mocha)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        keengOptions = new RequestOptions()
                .placeholder(R.drawable.ic_keeng)
                .error(R.drawable.ic_keeng)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        // No placeholder, so the view keeps what it showed until the load ends; only an error
        // falls back to slot 3's square.
        plainOptions = new RequestOptions()
                .error(placeholderDrawables[3])
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        avatarDefaultOptions = new RequestOptions()
                .placeholder(R.drawable.ic_avatar_default)
                .error(R.drawable.ic_avatar_default)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        defaultOptions = new RequestOptions()
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        musicWaitOptions = new RequestOptions()
                .placeholder(R.drawable.ic_stranger_music_wait)
                .error(R.drawable.ic_stranger_music_wait)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);

        contentItemOptions = new RequestOptions()
                .placeholder(R.color.bg_onmedia_content_item)
                .error(R.color.bg_onmedia_content_item)
                .dontAnimate()
                .dontTransform()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .format(DecodeFormat.DEFAULT)
                .skipMemoryCache(false);
    }

    private RequestOptions grayOptions;
    private RequestOptions threadMochaOptions;

    private RequestOptions threadMochaGrayOptions;

    private RequestOptions contentItemOptions;

    /**
     * Shows a contact's avatar. tvAvatar always gets the name first, then the method either starts
     * a network load or shows the solid placeholder with the initials. The download path needs
     * both a number and an avatar id; its colour slot then comes from the number and colorIndex is
     * ignored. Any exception is logged and swallowed.
     */
    private void setAvatar(final ImageView ivAvatar, final TextView tvAvatar,
                           String name, final String phoneNumber, String friend_avata, int size, int gender, int colorIndex) {
        try {
            if (tvAvatar != null) {
                tvAvatar.setText(name);
            }
            if (phoneNumber != null && friend_avata != null && friend_avata.length() > 0) {
                String urlAvatar = getAvatarUrl(friend_avata, phoneNumber, size);

                int position = getColorIndex(phoneNumber);
                // The slot options are sized to the requested square, so Glide decodes the picture
                // at that size.
                RequestOptions options = colorOptions[position].override(size, size);
                // The text colour is set even though the initials may be hidden, so they read well
                // if the load fails and they reappear.
                setTextColorOn(tvAvatar, position);
                // The callbacks keep the initials in step with the load: an error shows them over
                // the slot placeholder, and a success hides them.
                ImageLoader loader = new ImageLoader(ivAvatar, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(GlideException e) {
                        if (tvAvatar != null) {
                            tvAvatar.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (tvAvatar != null) {
                            tvAvatar.setVisibility(View.GONE);
                        }
                    }
                });
                loader.displayImage(urlAvatar, options);
            } else {
                // Folds any colour index into the ten slots. For example, contact id 23 gives slot
                // 3; the -1 of a number outside the phone book takes its number's slot.
                int color = colorIndex < 0 ? getColorIndex(phoneNumber) : colorIndex % 10;
                // Cancels any request still bound to this view, so a load started for an earlier
                // use of the view cannot replace the placeholder later.
                Glide.with(app).clear(ivAvatar);
                ivAvatar.setImageBitmap(placeholderBitmaps[color]);
                setTextColorOn(tvAvatar, color);
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogHelper.logInfo(TAG, "setAvatar", e);
        }
    }


    /**
     * Fills the two image views of a double layout from the first two entries. A missing entry
     * stays null, and loadAvatarObject shows the default avatar for it; a null or empty list gives
     * two defaults.
     */
    private void setDoubleAvatars(View root, ArrayList<Object> listAvatar) {
        ImageView ivDouble1 = root.findViewById(R.id.ivDouble1);
        ImageView ivDouble2 = root.findViewById(R.id.ivDouble2);
        Object url1 = null;
        Object url2 = null;
        if (listAvatar != null && !listAvatar.isEmpty()) {
            if (listAvatar.size() == 1) {
                url1 = listAvatar.get(0);
            } else {
                url1 = listAvatar.get(0);
                url2 = listAvatar.get(1);
            }
        }
        loadAvatarObject(url1, ivDouble1);
        loadAvatarObject(url2, ivDouble2);
    }

    /**
     * Entries past the third are ignored. For example, a list of two URLs loads those into the
     * first two views and the default avatar into the third.
     */
    private void setTripleAvatars(View root, ArrayList<Object> listAvatar) {
        ImageView ivTriple1 = root.findViewById(R.id.ivTriple1);
        ImageView ivTriple2 = root.findViewById(R.id.ivTriple2);
        ImageView ivTriple3 = root.findViewById(R.id.ivTriple3);
        Object url1 = null;
        Object url2 = null;
        Object url3 = null;
        if (listAvatar != null && !listAvatar.isEmpty()) {
            if (listAvatar.size() == 1) {
                url1 = listAvatar.get(0);
            } else if (listAvatar.size() == 2) {
                url1 = listAvatar.get(0);
                url2 = listAvatar.get(1);
            } else {
                url1 = listAvatar.get(0);
                url2 = listAvatar.get(1);
                url3 = listAvatar.get(2);
            }
        }
        loadAvatarObject(url1, ivTriple1);
        loadAvatarObject(url2, ivTriple2);
        loadAvatarObject(url3, ivTriple3);
    }

    /**
     * Shows the default avatar with no initials. Clearing first stops a pending load from
     * replacing it.
     */
    private void setSystemBlockAvatar(ImageView ivAvatar, TextView tvAvatar) {
        LogHelper.logVerbose(TAG, "setAvatarSystemBlock");
        Glide.with(app).clear(ivAvatar);
        ivAvatar.setImageResource(R.drawable.ic_avatar_default);
        if (tvAvatar != null) {
            tvAvatar.setVisibility(View.GONE);
        }
    }

    /**
     * A room in state 4 always gets the default avatar. Otherwise the avatar id comes from the
     * room only in state 1, else from groupAvatarUrlFromServer. With an id, the number serves as
     * both name and number, and the number's slot is used. Without one, the last three digits
     * become the name and setAvatar falls to slot 5; e.g. 0912345678 shows 678 on slot 5. A number
     * shorter than three characters with no id changes nothing.
     */
    private void setStrangerAvatar(ImageView ivAvatar, TextView tvAvatar, ChatRoom entry, String phoneNumber, String groupAvatarUrlFromServer, int size) {
        if (entry != null && entry.getState() == 4) {
            setSystemBlockAvatar(ivAvatar, tvAvatar);
        } else {
            String userAvatarUrlFromServer = null;
            if (entry != null) {
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    userAvatarUrlFromServer = entry.getLastChangeAvatar();
                else
                    userAvatarUrlFromServer = groupAvatarUrlFromServer;
            } else
                userAvatarUrlFromServer = groupAvatarUrlFromServer;
            if(!TextUtils.isEmpty(userAvatarUrlFromServer)){
                setAvatar(ivAvatar, tvAvatar, phoneNumber, phoneNumber, userAvatarUrlFromServer, size, 1, 5);
            }else{
                if(phoneNumber!=null&&phoneNumber.length()>=3){
                    String displayName = phoneNumber.substring(phoneNumber.length()-3);
                    setAvatar(ivAvatar,tvAvatar,displayName,phoneNumber,userAvatarUrlFromServer,size,1,5);
                }
            }
        }
    }

    /**
     * Avatar for a number seen in a media feed. The initials text is the pretty-printed
     * phoneNumberFromMsg, while the colour slot and the room lookup use jidNumber. Only a room in
     * state 1 supplies a signed URL, built by getAvatarUrl at the given size; a state 4 room gets
     * the default avatar, and every other case shows the slot placeholder.
     */
    private void setUnknownNumberAvatarOnMedia(ImageView ivAvatar, final TextView tvAvatar, String jidNumber, String phoneNumberFromMsg, int size) {
        String userAvatarUrlFromServer = null;
        String tag = TAG;
        LogHelper.logVerbose(tag, "setUnknownNumberAvatarOnMedia");
        ChatRoom entry = contactBusiness.getChatRoom(jidNumber);
        if (entry != null && entry.getState() == 4) {
            setSystemBlockAvatar(ivAvatar, tvAvatar);
        } else {
            String name = ContactManager.getInstance().getPrettyNumber(phoneNumberFromMsg);
            final String displayName = name;


            // The text colour follows the jidNumber slot on both branches, matching the
            // placeholder that is shown.
            int position = getColorIndex(jidNumber);
            setTextColorOn(tvAvatar, position);
            if (entry != null) {
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    userAvatarUrlFromServer = getAvatarUrl(entry.getLastChangeAvatar(), jidNumber, size);
            }
            if (!TextUtils.isEmpty(userAvatarUrlFromServer)) {
                // The initials are hidden before the load starts and shown again only if it fails.
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }
                RequestOptions options = colorOptions[position].override(size, size);
                ImageLoader loader = new ImageLoader(ivAvatar, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onError(GlideException e) {
                        if (tvAvatar != null) {
                            tvAvatar.setVisibility(View.VISIBLE);
                            tvAvatar.setText(displayName);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (tvAvatar != null) {
                            tvAvatar.setVisibility(View.GONE);
                        }
                    }
                });
                loader.displayImage(userAvatarUrlFromServer, options);
            } else {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.VISIBLE);
                    tvAvatar.setText(displayName);
                }
                LogHelper.logVerbose(tag, "set vatar bitmap");
                Glide.with(app).clear(ivAvatar);
                ivAvatar.setImageBitmap(placeholderBitmaps[position]);
            }
        }

    }

    /**
     * Loads a bitmap, shows it in imageView and writes it to disk through saveAvatarBitmap.
     * Nothing runs on failure.
     */
    private void loadAvatarAndSave(String avatarUrl, final ImageView imageView, final TextView tvAvatar, int size, final String phoneNumber, final boolean saveToProfile) {
        RequestOptions options = plainOptions.override(size, size);
        new ImageLoader(new ImageLoader.ImageLoadListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }
                // This loader was given a listener rather than the view, so the bitmap is set on
                // the view here by hand before it is saved.
                imageView.setImageBitmap(bitmap);
                saveAvatarBitmap(bitmap, phoneNumber, saveToProfile);
            }

            @Override
            public void onFailure(String url, GlideException e) {

            }
        }).loadBitmapTransformed(avatarUrl, options);
    }


    /**
     * Builds the group avatar URL as a UrlInfo JSON string, or returns "" when the group id or the
     * avatar id is empty. The path template from DomainConfig receives the height twice, then the
     * encoded own number, the avatar id as given and the encoded group id, in that order.
     */
    private String buildGroupAvatarJson(String groupId, String currentView, int height, String security) {
        String url = "";
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(currentView)) {
            return url;
        }
        String userAvatarStr = SecurityUtils.encode(app.getAccountManager().getJidNumber());
        String groupIdStr = SecurityUtils.encode(groupId);
        SecurityUtils.encode(currentView);
        String path = DomainConfig.getInstance(app).getFileUrl(AppConstants.UrlKey.AVATAR_GROUP_DOWNLOAD);
        url = String.format(path, height, height, userAvatarStr, currentView, groupIdStr);
        // The security header token is hashed from the encoded own number, the encoded group id
        // and this device's id, so it differs per device.
        security = PinHasher.hash(userAvatarStr + groupIdStr + app.getAccountManager().getDeviceId());
        UrlInfo urlInfo = new UrlInfo(url, security);
        Gson gson = new Gson();
        url = gson.toJson(urlInfo);

        return url;
    }

    /**
     * Maps a number or name to a colour slot from its last character. That character goes through
     * MoneyFormatter.parseInt with 3 as the fallback argument, and the result is taken modulo 10;
     * empty or null input gives slot 3. For example, a number ending in 7 yields slot 7 when the
     * helper parses the digit.
     */
    private int getColorIndex(String name) {
        int position = 3;
        if (TextUtils.isEmpty(name) || name.length() < 1) {
            return position;
        }
        name = "" + name.charAt(name.length() - 1);
        return MoneyFormatter.parseInt(name, position) % 10;
    }

    /** The initials over a colour slot: dark on the pale slots, where white would not read, else white. */
    private void setTextColorOn(TextView tvAvatar, int slot) {
        if (tvAvatar != null) {
            // Relative luminance runs from 0 to 1. For example, #007DB6 of slot 7 comes to about
            // 0.18 and gets white text, while #FFED46 of slot 1 is far above 0.2 and gets the dark
            // grey.
            tvAvatar.setTextColor(ColorUtils.calculateLuminance(Color.parseColor(avatarColors[slot])) > 0.2 ? 0xFF212121 : Color.WHITE);
        }
    }

    /**
     * Gathers up to three avatar models for a group's member strip, in member order. The own
     * number uses the saved local picture as a file URL, else a signed URL from the own avatar id,
     * else null. A member in the phone book or with a chat room adds a signed URL only when it has
     * an avatar id and is otherwise skipped, so later members move up.
     */
    private ArrayList<Object> collectMemberAvatars(ThreadModel tmodel) {
        ArrayList<Object> listAvatar = new ArrayList<>();
        CopyOnWriteArrayList<String> mListJidNumber;
        // The loop runs over a copy of the member list returned for the thread.
        mListJidNumber = new CopyOnWriteArrayList<>(tmodel.getAllMembers(app));
        for (String fromNumber: mListJidNumber) {
            if (fromNumber.equals(app.getAccountManager().getJidNumber())) {
                UserInfo2 myUserInfo = app.getAccountManager().getCurrentUser();
                String userAvatarUrlFromServer = myUserInfo.getAvatarPath();
                if (TextUtils.isEmpty(userAvatarUrlFromServer))
                    userAvatarUrlFromServer = buildAvatarUrl(myUserInfo.getLastChangeAvatar(),
                            myUserInfo.getJidNumber(), groupAvatarManager().getAvatarSize(), myUserInfo.getGender());
                else {
                    userAvatarUrlFromServer = "file://" +userAvatarUrlFromServer;
                }
                // with no avatar of my own, my slot shows the default avatar, not an empty picture
                listAvatar.add(TextUtils.isEmpty(userAvatarUrlFromServer) ? null : userAvatarUrlFromServer);
            } else {
                Contact myContact = app.getContactManager().getContact(fromNumber);
                if (myContact != null) {
                    String urlPathAvatar = myContact.getLastChangeAvatar();
                    if(!TextUtils.isEmpty(urlPathAvatar)) {
                        listAvatar.add(app.getAvatarLoader().getAvatarUrl(urlPathAvatar,
                                myContact.getJidNumber(), groupAvatarManager().getAvatarSize()));

                    }
                } else {
                    ChatRoom entry = app.getContactManager().getChatRoom(fromNumber);
                    if (entry != null) {
                        String urlPathAvatar = entry.getLastChangeAvatar();
                        if(!TextUtils.isEmpty(urlPathAvatar)) {
                            listAvatar.add(app.getAvatarLoader().getAvatarUrl(urlPathAvatar,
                                    entry.getJidNumber(), groupAvatarManager().getAvatarSize()));

                        }
                    }
                }
            }
            // Stops after three entries, the most the triple layout can show.
            if(listAvatar.size()>=3){
                break;
            }
        }
        // groups of three or more always get three slots, padded with empty avatars
        while (listAvatar.size() < 3 && mListJidNumber.size() >= 3) {
            // For example, four members where only one has a picture give [url, null, null]. Two
            // members with one picture give just [url], and setDoubleAvatars fills the second view
            // with the default.
            LogHelper.logVerbose(TAG, "chua du 3 member");
            listAvatar.add(null);
        }

        // Clears the changed flag, so getThreadMembers reuses this list until a member's avatar
        // changes again.
        tmodel.setMemberAvatarChanged(false);
        return listAvatar;
    }

    /**
     * A GradientDrawable with the same colour at both ends paints a flat square. Each is sized 50
     * by 50 and also drawn once into an ARGB_8888 bitmap of that size, so views can take a ready
     * bitmap without Glide.
     */
    private void createPlaceholderBitmaps() {
        for (int i = 0; i < 10; i++) {
            int color = Color.parseColor(avatarColors[i]);
            GradientDrawable drawable = new GradientDrawable(
                    GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{color, color}
            );
            int size = 50;
            drawable.setSize(size, size);
            placeholderDrawables[i] = drawable;

            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            placeholderBitmaps[i] = bitmap;
        }
    }

    /**
     * The bitmaps and drawables must exist before initRequestOptions reads them, hence this order.
     */
    private void initPlaceholders() {
        createPlaceholderBitmaps();
        initRequestOptions();
    }

    /**
     * Writes the bitmap as a JPEG under the hidden Profile folder of the storage root, creating
     * the folder when needed; a null bitmap does nothing. With updateProfile, the current user,
     * who must then exist, gets the new path and its download flag cleared, the record is saved,
     * and listeners hear of the change through EventDispatcher.
     */
    public void saveAvatarBitmap(Bitmap bitmap, String phoneNumber, boolean updateProfile) {
        if (bitmap == null) return;

        File folder = new File(AppConstants.StoragePaths.root + "/.Profile");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        // For a phoneNumber of 0912345678, the file is avatar0912345678.jpg in that folder; the
        // same value always overwrites the same file.
        String filePath = AppConstants.StoragePaths.root + "/.Profile/avatar" + phoneNumber + ".jpg";
        ImageCache.getInstance(app);
        ImageCache.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);

        if (updateProfile) {
            UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
            userInfo.setNeedDownloadAvatar(false);
            userInfo.setAvatarPath(filePath);
            app.getAccountManager().updateUserInfo(userInfo);
            EventDispatcher.getInstance().notifyAvatarChanged(filePath);
        }
    }

    /** Same as setAvatarFromUrl. */
    public void loadImage(ImageView ivAvatar, String url) {
        setAvatarFromUrl(ivAvatar, url);
    }

    /**
     * The own avatar of the home menu, as setMyAvatar; a null user means the logged-in user. A
     * null filePath loads the avatar from the server.
     */
    public void setHomeMenuAvatar(ImageView ivAvatar, TextView tvAvatar, TextView tvAvatarText, String filePath, UserInfo2 userInfo) {
        setMyAvatar(ivAvatar, tvAvatar, tvAvatarText, userInfo != null ? userInfo : app.getAccountManager().getCurrentUser(), filePath);
    }

    /**
     * An empty URL sets the default drawable without going through Glide. Otherwise Glide shows
     * the default while loading and on error.
     */
    public void setAvatarFromUrl(ImageView ivAvatar, String url) {
        if (TextUtils.isEmpty(url)) {
            ivAvatar.setImageResource(R.drawable.ic_avatar_default);
            return;
        }

        Glide.with(app)
                .load(url)
                .apply(avatarDefaultOptions)
                .into(ivAvatar);
    }

    /**
     * getAvatarUrl gives a UrlInfo JSON: it is loaded as its URL with the "security" header. Any
     * other text (a file path, a plain URL) is loaded as is.
     */
    public static Object toGlideModel(String avatarUrl) {
        try {
            UrlInfo urlInfo = new Gson().fromJson(avatarUrl, UrlInfo.class);
            // Glide sends the security header with the request for urlInfo.url, carrying the token
            // parsed from the JSON.
            return new GlideUrl(urlInfo.url, new LazyHeaders.Builder().addHeader("security", urlInfo.security).build());
        } catch (Exception e) {
            return avatarUrl;
        }
    }

    /**
     * Loads one member-strip entry. A String is tried as UrlInfo JSON and loaded with its security
     * header, falling back to the raw string when it does not parse; null or any non-String shows
     * the default avatar. No request options apply here, so there is no placeholder and no size
     * override.
     */
    public void loadAvatarObject(Object object, ImageView imageView) {
        if (object instanceof String) {
            try {
                Gson gson = new Gson();
                String url = object.toString();

                UrlInfo urlInfo = gson.fromJson(url, UrlInfo.class);
                GlideUrl glideUrl = new GlideUrl(
                        urlInfo.url,
                        new LazyHeaders.Builder().addHeader("security", urlInfo.security).build()
                );
                Glide.with(app)
                        .load(glideUrl)
                        .into(imageView);
            } catch (Exception e) {
                Glide.with(app)
                        .load((String) object)
                        .into(imageView);
            }
        } else {
            Glide.with(app)
                    .load(R.drawable.ic_avatar_default)
                    .into(imageView);
        }
    }

    /**
     * A non-empty subUrl is loaded exactly as given, with the jidNumber slot as placeholder and
     * the initials hidden. An empty one defers to setUnknownNumberAvatarOnMedia, which looks the
     * number up among chat rooms.
     */
    public void setAvatarWithFallback(ImageView ivAvatar, TextView tvAvatar,
                                      String subUrl, String jidNumber, String phoneNumberFromMsg, int size) {
        LogHelper.logDebug(TAG, "jidNumber" + jidNumber + " url: " + subUrl);

        if (!TextUtils.isEmpty(subUrl)) {
            if (tvAvatar != null) {
                tvAvatar.setVisibility(View.GONE);
            }
            int position = getColorIndex(jidNumber);
            RequestOptions options = colorOptions[position].override(size, size);
            Glide.with(app)
                    .load(subUrl)
                    .apply(options)
                    .into(ivAvatar);
        } else {
            setUnknownNumberAvatarOnMedia(ivAvatar, tvAvatar, jidNumber, phoneNumberFromMsg, size);
        }
    }

    /**
     * Builds the thread's group avatar JSON and loads its URL with the security header. If parsing
     * fails, the built string is loaded raw instead. Both paths show the default avatar while
     * loading and on error.
     */
    public void setThreadAvatar(ImageView imageView, ThreadModel threadModel, String groupAvatarUrl) {
        try {
            Gson gson = new Gson();
            UrlInfo urlInfo = gson.fromJson(getThreadAvatarUrl(threadModel, groupAvatarUrl), UrlInfo.class);

            GlideUrl glideUrl = new GlideUrl(
                    urlInfo.url,
                    new LazyHeaders.Builder().addHeader("security", urlInfo.security).build()
            );

            Glide.with(app)
                    .load(glideUrl)
                    .apply(avatarDefaultOptions)
                    .into(imageView);

        } catch (Exception e) {
            Glide.with(app)
                    .load(getThreadAvatarUrl(threadModel, groupAvatarUrl))
                    .apply(avatarDefaultOptions)
                    .into(imageView);
        }
    }
    /**
     * With no server group avatar, the member count chooses the layout: 2 members use the double
     * strip, 3 or more the triple strip, and fewer show the default in the single view.
     * flGroupAvatar must then hold both llAvatarDouble and llAvatarTriple. With a group avatar,
     * the strip is hidden and setThreadAvatar loads it; imgThreadAvatar must be non-null on every
     * path except a null strip without a group avatar.
     */
    public void setThreadAvatarGroup(ImageView imgThreadAvatar, View flGroupAvatar, ThreadModel threadModel) {
        if (TextUtils.isEmpty(threadModel.getGroupAvatar())) {
            if (flGroupAvatar != null) {
                View llAvatarDouble = flGroupAvatar.findViewById(R.id.llAvatarDouble);
                View llAvatarTriple = flGroupAvatar.findViewById(R.id.llAvatarTriple);

                int nMembers = threadModel.getAllMembers(app).size();

                if (nMembers == 2) {
                    flGroupAvatar.setVisibility(View.VISIBLE);
                    imgThreadAvatar.setVisibility(View.GONE);
                    llAvatarDouble.setVisibility(View.VISIBLE);
                    llAvatarTriple.setVisibility(View.GONE);
                    setDoubleAvatars(llAvatarDouble, getThreadMembers(threadModel));
                } else if (nMembers >= 3) {
                    flGroupAvatar.setVisibility(View.VISIBLE);
                    imgThreadAvatar.setVisibility(View.GONE);
                    llAvatarDouble.setVisibility(View.GONE);
                    llAvatarTriple.setVisibility(View.VISIBLE);
                    setTripleAvatars(llAvatarTriple, getThreadMembers(threadModel));
                } else {
                    imgThreadAvatar.setVisibility(View.VISIBLE);
                    imgThreadAvatar.setImageResource(R.drawable.ic_avatar_default);
                    flGroupAvatar.setVisibility(View.GONE);
                }
            } else if (imgThreadAvatar != null) {
                imgThreadAvatar.setVisibility(View.VISIBLE);
                imgThreadAvatar.setImageResource(R.drawable.ic_avatar_default);
            }
        } else {
            if (flGroupAvatar != null) {
                flGroupAvatar.setVisibility(View.GONE);
            }
            imgThreadAvatar.setVisibility(View.VISIBLE);
            setThreadAvatar(imgThreadAvatar, threadModel, threadModel.getGroupAvatar());
        }
    }

    /**
     * Without a server group avatar, shows the picture cached on disk for this thread id if it
     * exists, else shows the default and marks the request pending. In both cases a
     * GroupAvatarRequest goes to the group avatar worker. The request carries the member-id count
     * plus one, the item height as its index, and the view, which is tagged with the thread id.
     */
    public void setThreadAvatarCached(ImageView imgThreadAvatar, ThreadModel threadModel) {
        if (TextUtils.isEmpty(threadModel.getGroupAvatar())) {
            app.helper.AvatarLoader avatarManager = groupAvatarManager();

            int threadId = threadModel.getId();
            String threadAvatarPath = ImageCache.getAvatarPath(threadId);
            File file = new File(threadAvatarPath);

            GroupAvatarRequest task = new GroupAvatarRequest(threadModel);
            if (file.exists()) {
                Glide.with(app)
                        .load("file://" + threadAvatarPath)
                        .apply(avatarDefaultOptions)
                        .into(imgThreadAvatar);
            } else {
                Glide.with(app).clear(imgThreadAvatar);
                imgThreadAvatar.setImageResource(R.drawable.ic_avatar_default);
                task.setPending(true);
            }

            int height = (int) app.getResources().getDimension(R.dimen.item_thread_avatar_height);

            imgThreadAvatar.setTag(String.valueOf(threadId));
            task.setCount(threadModel.getMemberIds().size() + 1);
            task.setIndex(height);
            task.setImageView(imgThreadAvatar);
            avatarManager.requestGroupAvatar(task);
        } else {
            setThreadAvatar(imgThreadAvatar, threadModel, threadModel.getGroupAvatar());
        }
    }

    /**
     * Uses the same JSON-or-raw loading as setThreadAvatar, but with the gray thread drawable as
     * placeholder and error image. An empty URL shows that gray drawable directly.
     */
    public void setMochaThreadAvatar(ImageView imgAvatar, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            try {
                Gson gson = new Gson();
                UrlInfo urlInfo = gson.fromJson(imgUrl, UrlInfo.class);

                GlideUrl glideUrl = new GlideUrl(
                        urlInfo.url,
                        new LazyHeaders.Builder().addHeader("security", urlInfo.security).build()
                );

                Glide.with(app)
                        .load(glideUrl)
                        .apply(threadMochaGrayOptions)
                        .into(imgAvatar);

            } catch (Exception e) {
                Glide.with(app)
                        .load(imgUrl)
                        .apply(threadMochaGrayOptions)
                        .into(imgAvatar);
            }
        } else {
            imgAvatar.setImageResource(R.drawable.ic_thread_mocha_gray);
            Glide.with(app).clear(imgAvatar);
        }
    }

    /**
     * A known contact goes through setAvatarFromContact. For other numbers, one in failedNumbers
     * gets its slot placeholder and pretty-printed number at once. Any other number is downloaded
     * with slot 3's placeholder, using the avatar id "1" when the server gave none, and is added
     * to failedNumbers if that fails.
     */
    public void setContactAvatar(ImageView ivAvatar, final TextView tvAvatar, final String phoneNumber, final String phoneNumberFromMsg, Contact contact, int size,String friendAvatarUrlFromServer) {
       if(contact!=null) {
           setAvatarFromContact(ivAvatar, tvAvatar, contact, size);
       }else {
           // Once listed, each later bind of the same number skips the network until removeAvatar
           // takes the number out.
           if(failedNumbers != null && failedNumbers.contains(phoneNumber)){
               int position = getColorIndex(phoneNumber);
               ivAvatar.setImageBitmap(placeholderBitmaps[position]);
               setTextColorOn(tvAvatar, position);
               if (tvAvatar != null) {
                   tvAvatar.setVisibility(View.VISIBLE);
                   tvAvatar.setText(ContactManager.getInstance().getPrettyNumber(phoneNumberFromMsg));
               }
               Glide.with(app).clear(ivAvatar);
           }else{
               if (tvAvatar != null) {
                   tvAvatar.setVisibility(View.GONE);
               }
               String friend_avata_Url = getAvatarUrl(TextUtils.isEmpty(friendAvatarUrlFromServer)? "1" : friendAvatarUrlFromServer,phoneNumber, size);
               RequestOptions options2 = drawable3Options.override(size, size);
               // The text colour matches slot 3, the placeholder this load uses, not the number's
               // own slot.
               setTextColorOn(tvAvatar, 3);
               new ImageLoader(ivAvatar, new ImageLoader.ImageLoadCallback() {
                   @Override
                   public void onStart() {

                   }

                   @Override
                   public void onError(GlideException e) {
                       if (tvAvatar != null) {
                           tvAvatar.setVisibility(View.VISIBLE);
                           tvAvatar.setText(ContactManager.getInstance().getPrettyNumber(phoneNumberFromMsg));
                       }
                       failedNumbers.add(phoneNumber);
                   }

                   @Override
                   public void onSuccess() {
                       if (tvAvatar != null) {
                           tvAvatar.setVisibility(View.GONE);
                       }
                   }
               }).displayImage(friend_avata_Url, options2);
           }

       }

    }

    /**
     * The contact changed avatar: a number that failed to load before is tried again.
     */
    public void removeAvatar(Contact contact) {
        if (contact == null) return;
        // Both the plain and the jid form are removed, whichever one was recorded.
        failedNumbers.remove(contact.getNumber());
        failedNumbers.remove(contact.getJidNumber());
    }

    /**
     * A given filePath is loaded as a local file, and both texts are hidden only once that
     * succeeds. Without one, the own avatar id decides. A saved avatarPath that exists is loaded
     * from disk. No saved path downloads the avatar, stores it and updates the profile. A saved
     * path whose file is gone downloads and stores it again without updating the profile. No
     * avatar id or number shows the default.
     */
    public void setMyAvatar(ImageView ivAvatar, final TextView tvAvatar, final TextView tvAvatarText, UserInfo2 userInfo, String filePath) {
        if (userInfo == null) {
            if (tvAvatar != null) {
                tvAvatar.setVisibility(View.GONE);
            }
            return;
        }
        int size = (int) resources.getDimension(R.dimen.avatar_home_menu_size);
        if (filePath != null) {
            RequestOptions options = plainOptions.override(size, size);
            new ImageLoader(ivAvatar, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onError(GlideException e) {

                }

                @Override
                public void onSuccess() {
                    if (tvAvatar != null) {
                        tvAvatar.setVisibility(View.GONE);
                    }
                    if (tvAvatarText != null) {
                        tvAvatarText.setVisibility(View.GONE);
                    }
                }
            }).displayImage("file://" + filePath, options);
        } else {
            String jidNumber = userInfo.getJidNumber();
            String lastChangeAvatar = userInfo.getLastChangeAvatar();
            if (jidNumber != null && lastChangeAvatar != null && lastChangeAvatar.length() > 0) {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }
                if (tvAvatarText != null) {
                    tvAvatarText.setVisibility(View.GONE);
                }
                String avatarPath = userInfo.getAvatarPath();
                if (TextUtils.isEmpty(avatarPath)) {
                    loadAvatarAndSave(buildAvatarUrl(lastChangeAvatar, jidNumber, size, userInfo.getGender()), ivAvatar, tvAvatarText, size, lastChangeAvatar, true);
                } else if (new File(avatarPath).exists()) {
                    String localUrl = "file://" + avatarPath;
                    RequestOptions options = plainOptions.override(size, size);
                    Glide.with(app).load(localUrl).apply(options).into(ivAvatar);
                } else {
                    loadAvatarAndSave(buildAvatarUrl(lastChangeAvatar, jidNumber, size, userInfo.getGender()), ivAvatar, tvAvatarText, size, lastChangeAvatar, false);
                }
            } else {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }
                if (tvAvatarText != null) {
                    tvAvatarText.setVisibility(View.GONE);
                }
                ivAvatar.setImageResource(R.drawable.ic_avatar_default);
                Glide.with(app).clear(ivAvatar);
            }
        }
    }

    /** The own avatar of the home menu (as setMyAvatar). */
    public void setHomeMenuAvatar(ImageView ivAvatar, TextView tvAvatar, TextView tvAvatarText, UserInfo2 userInfo, String filePath) {
        setMyAvatar(ivAvatar, tvAvatar, tvAvatarText, userInfo, filePath);
    }

    public void setUserAvatar(ImageView ivAvatar, UserInfo2 userInfo) {
        setMyAvatarToView(ivAvatar, userInfo);
    }

    /** The local user's avatar into an image view (as setMyAvatarToView). */
    public void setMyAvatar(ImageView ivAvatar, UserInfo2 userInfo) {
        setMyAvatarToView(ivAvatar, userInfo);
    }

    /**
     * userInfo must be non-null. The signed URL is parsed and loaded with its security header and
     * no options; if parsing fails, the raw string loads with plainOptions. Without a number or
     * avatar id, the default is shown.
     */
    public void setMyAvatarToView(ImageView ivAvatar, UserInfo2 userInfo) {
        int size = (int) resources.getDimension(R.dimen.avatar_home_menu_size);
        String jidNumber = userInfo.getJidNumber();
        String lastChangeAvatar = userInfo.getLastChangeAvatar();
        if (jidNumber != null && lastChangeAvatar != null && lastChangeAvatar.length() > 0) {
            String avatarUrl = buildAvatarUrl(lastChangeAvatar, jidNumber, size, userInfo.getGender());
            LogHelper.logVerbose(TAG, "----------url avatar");
            try {
                UrlInfo urlInfo = new Gson().fromJson(avatarUrl, UrlInfo.class);
                GlideUrl glideUrl = new GlideUrl(
                        urlInfo.url,
                        new LazyHeaders.Builder().addHeader("security", urlInfo.security).build()
                );
                Glide.with(app).load(glideUrl).into(ivAvatar);
            } catch (Exception e) {
                Glide.with(app).load(avatarUrl).apply(plainOptions).into(ivAvatar);
            }
        } else {
            ivAvatar.setImageResource(R.drawable.ic_avatar_default);
            Glide.with(app).clear(ivAvatar);
        }
    }

    /**
     * tvAvatar must be non-null even when userInfo is null, and both text views must be non-null
     * when the user has an avatar; with no avatar id, nothing changes. Otherwise it always
     * downloads and stores the avatar and updates the profile, unlike setMyAvatar, which first
     * checks the local file.
     */
    public void setMyAvatarAndSave(ImageView ivAvatar, TextView tvAvatar, TextView tvAvatarText, UserInfo2 userInfo) {
        if (userInfo == null) {
            tvAvatar.setVisibility(View.GONE);
            return;
        }
        int size = (int) resources.getDimension(R.dimen.avatar_home_menu_size);
        String jidNumber = userInfo.getJidNumber();
        String lastChangeAvatar = userInfo.getLastChangeAvatar();
        if (jidNumber != null && lastChangeAvatar != null && lastChangeAvatar.length() > 0) {
            tvAvatar.setVisibility(View.GONE);
            tvAvatarText.setVisibility(View.GONE);
            loadAvatarAndSave(buildAvatarUrl(lastChangeAvatar, jidNumber, size, userInfo.getGender()), ivAvatar, tvAvatarText, size, lastChangeAvatar, true);
        }
    }

    /**
     * Looks the number up among chat rooms, then defers to setUnknownNumberAvatarSimple, where a
     * null room counts as a number without a picture.
     */
    public void setUnknownNumberAvatar(ImageView ivAvatar, TextView tvAvatar,
                                       String number, int size) {
        LogHelper.logVerbose(TAG, "setUnknownNumberAvatar: " + number);
        ChatRoom entry = contactBusiness.getChatRoom(number);
        setUnknownNumberAvatarSimple(ivAvatar, tvAvatar, entry, number, size);
    }

    /**
     * Applies the same state and naming rules as setUnknownNumberAvatarSimple: state 4 shows the
     * default, state 1 supplies the avatar id, and the last three characters name the placeholder.
     */
    public void setUnknownNumberAvatarWithCallback(ImageView ivAvatar, TextView tvAvatar,
                                                   String number, int size, ImageLoader.ImageLoadCallback callback) {
        LogHelper.logVerbose(TAG, "setUnknownNumberAvatar: " + number);
        ChatRoom entry = contactBusiness.getChatRoom(number);
        if (entry != null && entry.getState() == 4) {
            setSystemBlockAvatar(ivAvatar, tvAvatar);
        } else {
            String urlAvatar = null;
            if (entry != null) {
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    urlAvatar = entry.getLastChangeAvatar();
            }
            if (number != null && number.length() >= 3) {
                String name = number.substring(number.length() - 3);
                setAvatar(ivAvatar, tvAvatar, name, number, urlAvatar, size, 1, 5);
            } else {
                if (number != null) {
                    setAvatar(ivAvatar, tvAvatar, number, number, urlAvatar, size, 1, 5);
                }
            }
        }

    }

    /**
     * Differs from setUnknownNumberAvatar in that a group-supplied avatar id is used whenever the
     * room is absent or not in state 1.
     */
    public void setUnknownNumberAvatarGroup(ImageView ivAvatar, TextView tvAvatar,
                                            String number, String groupAvatarUrlFromServer, int size) {
        LogHelper.logVerbose(TAG, "setUnknownNumberAvatarGroup: " + number);
        ChatRoom entry = contactBusiness.getChatRoom(number);
        setStrangerAvatar(ivAvatar, tvAvatar, entry, number, groupAvatarUrlFromServer, size);
    }

    /**
     * Compares the latest group avatar value with the last one known for the thread, read from the
     * model or else from the worker's saved value. On a change, or when nothing was known, the
     * composed file for the thread is deleted so it is built again, and the new value is stored in
     * both the worker and the model. For example, a saved "a" and a latest "b" give true and drop
     * the file; "b" again gives false.
     */
    public boolean updateAvatarIfChanged(app.helper.AvatarLoader avatarManager, String latestAvatarUrl, ThreadModel model, int currentPagePosition) {
        String url = model.getLastAvatarUrl();
        int threadId = model.getId();

        if (url == null) {
            url = avatarManager.getSavedAvatar(threadId);
            model.setLastAvatarUrl(url);
        }

        if (url == null || !url.equals(latestAvatarUrl)) {
            // Avatar has changed — delete the old cached file
            String filePath = ImageCache.getAvatarPath(threadId);
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            avatarManager.saveAvatarPath(threadId, latestAvatarUrl);
            model.setLastAvatarUrl(latestAvatarUrl);
            return true; // Avatar has changed
        }

        return false; // No changes
    }


    void loadSmallAvatar(Contact contact) {
        int size = (int) app.getResources().getDimension(R.dimen.avatar_small_size);
        String security = contact.getAvatarToken();
        buildAvatarUrl(contact.getLastChangeAvatar(), contact.getJidNumber(), size, security);
    }

    /**
     * Accepts a Contact, ChatRoom, StrangerChatInfo or String number and reduces it to a name,
     * number, avatar id and colour index for setAvatar. Null shows slot 4's placeholder with empty
     * text. Contact ids must parse as decimal ints, because Integer.parseInt runs outside
     * setAvatar's catch and would throw.
     */
    public void setAvatarForObject(Object phoneNumber, ImageView ivAvatar, TextView tvAvatar, int height) {

        // set only for avatars of strangers from other apps, which are loaded directly
        String strangerAvatarUrl = null;
        String displayName = "";
        String friend_avata = null;
        String phoneNumberFromMsg = "";
        int position;
        if (phoneNumber == null) {
            position = 4;
        } else {
            // The default index 5 matters only when no avatar id is found, since setAvatar picks
            // the number's slot for a download.
            position = 5;
            if (phoneNumber instanceof Contact) {
                Contact data = (Contact) phoneNumber;
                if (data.hasAvatar() && data.getLastChangeAvatar() != null && data.getLastChangeAvatar().length() > 0) {
                    friend_avata = data.getLastChangeAvatar();
                }
                phoneNumberFromMsg = data.getJidNumber();
                if (data.getContactId() != null) {
                    // The contact id becomes the colour index, folded into 0..9 later in
                    // setAvatar.
                    position = Integer.parseInt(data.getContactId());
                    displayName = data.getName();
                } else {
                    ChatRoom entry = contactBusiness.getChatRoom(phoneNumberFromMsg);
                    if(entry!=null){
                        int stateBlock = entry.getState();
                        if (stateBlock == 1)
                            friend_avata = entry.getLastChangeAvatar();
                    }
                    // Contacts without a contact id show the last three digits, as unknown numbers
                    // do.
                    if (phoneNumberFromMsg != null && phoneNumberFromMsg.length() >= 3) {
                        displayName = phoneNumberFromMsg.substring(phoneNumberFromMsg.length() - 3);
                    }

                }

            } else if(phoneNumber instanceof ChatRoom){
                ChatRoom entry = (ChatRoom) phoneNumber;
                phoneNumberFromMsg = entry.getJidNumber();
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    friend_avata = entry.getLastChangeAvatar();
                if (phoneNumberFromMsg != null && phoneNumberFromMsg.length() >= 3) {
                    displayName = phoneNumberFromMsg.substring(phoneNumberFromMsg.length() - 3);
                }

            }else if(phoneNumber instanceof StrangerChatInfo){
                StrangerChatInfo entry = (StrangerChatInfo) phoneNumber;
                phoneNumberFromMsg = entry.getFriendJid();
                int stateBlock = -1;
                // A stranger from another app brings a full URL that is loaded directly, bypassing
                // the signed-URL path.
                if(entry.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger){
                    strangerAvatarUrl = entry.getFriendAvatarUrl();
                }else{
                    ChatRoom entryChatRoom = contactBusiness.getChatRoom(phoneNumberFromMsg);
                    if(entryChatRoom!=null){
                        stateBlock = entryChatRoom.getState();
                        if (stateBlock == 1)
                            friend_avata = entryChatRoom.getLastChangeAvatar();
                    }else{
                       // Without a room, the stranger's own avatar value serves as the avatar id.
                       friend_avata = entry.getFriendAvatarUrl();
                    }
                }
                // Stranger slots always come from the number, whatever default was set above.
                position = getColorIndex(phoneNumberFromMsg);
                displayName = entry.getFriendName();
            }else if(phoneNumber instanceof String){
                phoneNumberFromMsg = (String)phoneNumber;
                Contact data = contactBusiness.getContact(phoneNumberFromMsg);
                if(data!=null){
                    if (data.hasAvatar() && data.getLastChangeAvatar() != null && data.getLastChangeAvatar().length() > 0) {
                        friend_avata = data.getLastChangeAvatar();
                    }
                    if (data.getContactId() != null) {
                        position = Integer.parseInt(data.getContactId());
                    }
                    displayName = data.getName();
                }else{
                    ChatRoom entry = contactBusiness.getChatRoom(phoneNumberFromMsg);
                    int stateBlock;
                    if (entry != null) {
                        stateBlock = entry.getState();
                        if (stateBlock == 1)
                            friend_avata = entry.getLastChangeAvatar();
                    }
                    if (phoneNumberFromMsg != null && phoneNumberFromMsg.length() >= 3) {
                        displayName = phoneNumberFromMsg.substring(phoneNumberFromMsg.length() - 3);
                    }
                }

            }
        }

        if (!TextUtils.isEmpty(strangerAvatarUrl)) {
            // Slot 4's options give direct stranger loads their placeholder and error image.
            RequestOptions options = colorOptions[4].override(height, height);
            Glide.with(app)
                    .load(strangerAvatarUrl)
                    .apply(options)
                    .into(ivAvatar);
        } else {
            setAvatar(ivAvatar, tvAvatar, displayName, phoneNumberFromMsg,friend_avata, height, 1, position);
        }
    }


    /**
     * Receives the own avatar bitmap from loadMyAvatar, or null when there is no active user, no
     * picture, or the load fails.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Loads any URL with the keeng drawable as placeholder and error image.
     */
    public void setAvatarWithOption(ImageView ivAvatar, String url) {

        Glide.with(app)
                .load(url)
                .apply(keengOptions)
                .into(ivAvatar);
    }

    /**
     * Resolves one member's avatar in a group thread. Strangers from another app give a direct
     * URL. Other strangers take the room's avatar id in state 1, or their own value when there is
     * no room, wrapped by getAvatarUrl. Non-strangers prefer groupAvatarUrlFromServer and fall
     * back to the room in state 1. A state 4 room overrides everything with the default. For a
     * stranger whose room is in state 2, getAvatarUrl returns "" and the slot placeholder shows
     * the friend's name.
     */
    public void setThreadMemberAvatar(ImageView ivAvatar, TextView tvAvatar, StrangerChatInfo strangerChatInfo, String jidNumber, String phoneNumberFromMsg, String groupAvatarUrlFromServer, int size) {
        String name = null;
        int position = getColorIndex(jidNumber);
        setTextColorOn(tvAvatar, position);
        String userAvatarUrlFromServer = null;
        ChatRoom entry = contactBusiness.getChatRoom(jidNumber);
        if (strangerChatInfo != null) {
            if(strangerChatInfo.getStrangerType() == StrangerChatInfo.StrangerType.other_app_stranger){
                userAvatarUrlFromServer = strangerChatInfo.getFriendAvatarUrl();
            }else {
                if (entry != null) {
                    int stateBlock = entry.getState();
                    if (stateBlock == 1)
                        userAvatarUrlFromServer = entry.getLastChangeAvatar();
                } else if (entry == null) {
                    userAvatarUrlFromServer = strangerChatInfo.getFriendAvatarUrl();
                }
                userAvatarUrlFromServer = getAvatarUrl(userAvatarUrlFromServer, jidNumber, size);
            }
            name = strangerChatInfo.getFriendName();
        } else {
            name = ContactManager.getInstance().getPrettyNumber(phoneNumberFromMsg);
            if (!TextUtils.isEmpty(groupAvatarUrlFromServer)) {
                userAvatarUrlFromServer = getAvatarUrl(groupAvatarUrlFromServer, jidNumber, size);
            } else if (entry != null) {
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    userAvatarUrlFromServer = getAvatarUrl(entry.getLastChangeAvatar(), jidNumber, size);
            }
        }
        if (entry != null && entry.getState() == 4) {
            setSystemBlockAvatar(ivAvatar, tvAvatar);
        } else {
            if (!TextUtils.isEmpty(userAvatarUrlFromServer)) {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.GONE);
                }
                RequestOptions options = colorOptions[position].override(size, size);
                // toGlideModel turns the signed JSON into a request carrying its security header
                // and passes a direct stranger URL through unchanged.
                Glide.with(app).load(toGlideModel(userAvatarUrlFromServer)).apply(options).into(ivAvatar);
            } else {
                if (tvAvatar != null) {
                    tvAvatar.setVisibility(View.VISIBLE);
                    tvAvatar.setText(name);
                }
                Glide.with(app).clear(ivAvatar);
                ivAvatar.setImageBitmap(placeholderBitmaps[position]);
            }
        }

    }

    public void setAvatarWithContentOptions(ImageView ivAvatar, String avatarUrl) {
        Glide.with(app)
                .load(avatarUrl)
                .apply(contentItemOptions)
                .into(ivAvatar);
    }

    /**
     * State 4 gets the default avatar; only state 1 supplies an avatar id. The last three
     * characters name the placeholder, or the whole number when it is shorter (e.g. 42 stays 42);
     * a null number changes nothing. With no avatar id, the placeholder is always slot 5; with
     * one, the download uses the number's slot.
     */
    public void setUnknownNumberAvatarSimple(ImageView ivAvatar, TextView tvAvatar, ChatRoom entry, String phoneNumber, int size) {
        if (entry != null && entry.getState() == 4) {
            setSystemBlockAvatar(ivAvatar, tvAvatar);
        } else {
            String user_avata = null;
            if (entry != null) {
                int stateBlock = entry.getState();
                if (stateBlock == 1)
                    user_avata = entry.getLastChangeAvatar();
            }
            if (phoneNumber != null && phoneNumber.length() >= 3) {
                String name = phoneNumber.substring(phoneNumber.length() - 3);
                setAvatar(ivAvatar, tvAvatar, name, phoneNumber, user_avata, size, 1, 5);
            } else {
                if (phoneNumber != null) {
                    setAvatar(ivAvatar, tvAvatar, phoneNumber, phoneNumber, user_avata, size, 1, 5);
                }
            }
        }
    }

    /**
     * Returns the friend avatar URL for a number as the UrlInfo JSON that buildAvatarUrl produces,
     * handing it a token made from the encoded number. Returns "" when either the avatar id or the
     * number is empty.
     */
    public String getAvatarUrl(String currentViewstring, String userNumberString, int height) {
        String user = PinHasher.createToken(SecurityUtils.encode(userNumberString));
        return buildAvatarUrl(currentViewstring, userNumberString, height, user);
    }

    /**
     * For the own and friends' avatars, which pass the gender: the URL and its token depend only
     * on the avatar id, the number and the size, so the gender does not change the result.
     */
    public String buildAvatarUrl(String currentView, String userNumber, int height, int gender) {
        return buildAvatarUrl(currentView, userNumber, height, (String) null);
    }

    /**
     * Returns "" when the avatar id or the number is empty. Sizes above the pixel size of
     * avatar_small_size use the original download path, with the encoded number and the avatar id,
     * and hash the encoded number plus the device id. Smaller sizes use the v4 path, whose query
     * holds the encoded number encoded again, the encoded own number and the avatar id, and hash
     * with the own number in front. Either way the result is UrlInfo serialised to JSON, not a
     * plain URL.
     */
    public String buildAvatarUrl(String currentView, String userNumber, int height, String security) {
        if (TextUtils.isEmpty(currentView) || TextUtils.isEmpty(userNumber)) {
            return "";
        }
        String currentViewStr = SecurityUtils.encode(userNumber);
        String deviceId = app.getAccountManager().getDeviceId();
        String userAvatarStr = app.getAccountManager().getJidNumber();
        String url = "";
        // Example: if that dimension is 40 pixels, a height of 40 takes the small path and 41 the
        // original one.
        if (height > app.getResources().getDimensionPixelSize(R.dimen.avatar_small_size)) {
            url = PinHasher.hash(currentViewStr + deviceId);
            String path = "/api/thumbnail/download-original-v2?ac=%1$s&t=%2$s";
            path = DomainConfig.getInstance(app).getDomainFile() + path;
            path = String.format(path, currentViewStr, currentView);
            UrlInfo urlInfo = new UrlInfo(path, url);
            Gson gson = new Gson();
            path = gson.toJson(urlInfo);
            return path;
        } else {
            url = PinHasher.hash(userAvatarStr + currentViewStr + deviceId);
            String path = "/api/thumbnail/download-v4?ac=%1$s&u=%2$s&t=%3$s";
            path = DomainConfig.getInstance(app).getDomainFile() + path;
            path = String.format(path, SecurityUtils.encode(currentViewStr), SecurityUtils.encode(userAvatarStr), currentView);
            UrlInfo urlInfo = new UrlInfo(path, url);
            Gson gson = new Gson();
            path = gson.toJson(urlInfo);
            return path;
        }


    }

    /**
     * Loads at the avatar_small2_size dimension with the thread drawable as placeholder and error
     * image. An empty URL shows that drawable directly.
     */
    public void setSmallThreadAvatar(ImageView imgAvatar, String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            int px = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions options = this.threadMochaOptions.override(px, px);
            Glide.with(app).load(imgUrl).apply(options).into(imgAvatar);
        } else {
            imgAvatar.setImageResource(R.drawable.ic_thread_mocha);
            Glide.with(app).clear(imgAvatar);
        }
    }

    /**
     * The official account's own URL wins; without an account, the search manager looks one up by
     * key. The picture loads at the avatar_small2_size dimension, and no URL shows one of two
     * drawables chosen by isAb.
     */
    public void setOfficialAccountAvatar(ImageView imgAvatar, int type, String key, OfficialAccount official, boolean isAb) {
        String imgUrl;
        if (official != null) {
            imgUrl = official.getAvatarUrl();
        } else {
            imgUrl = app.getSearchManager().findAvatarUrl(key);
        }

        if (!TextUtils.isEmpty(imgUrl)) {
            int px = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions options = this.threadMochaOptions.override(px, px);
            Glide.with(app)
                    .load(imgUrl)
                    .apply(options)
                    .into(imgAvatar);
        } else {
            Glide.with(app).clear(imgAvatar);
            if (isAb) {
                imgAvatar.setImageResource(R.drawable.ic_ab_mocha);
            } else {
                imgAvatar.setImageResource(R.drawable.ic_thread_mocha);
            }
        }
    }

    /**
     * Loads at the avatar_small2_size dimension with the thread drawable, which an empty URL also
     * shows.
     */
    public void setOfficialThreadAvatar(ImageView imgAvatar, String avatarUrl, int type) {
        LogHelper.logDebug(TAG, "setOfficialThreadAvatar:avatarUrl " + avatarUrl);
        if (!TextUtils.isEmpty(avatarUrl)) {
            int px = (int) app.getResources().getDimension(R.dimen.avatar_small2_size);
            RequestOptions options = this.threadMochaOptions.override(px, px);
            Glide.with(app)
                    .load(avatarUrl)
                    .apply(options)
                    .into(imgAvatar);
        } else {
            imgAvatar.setImageResource(R.drawable.ic_thread_mocha);
            Glide.with(app).clear(imgAvatar);
        }
    }

    /**
     * Opens the image viewer on one profile picture. An imagePath is shown as given; otherwise a
     * signed URL for the friend's avatar id is built, sized to the screen width less 40 pixels.
     * Nothing opens when neither exists. The picture's server id is the avatar id when present,
     * else the image path.
     */
    public void sendAvatarMessage(String msisdn, String friend_lovehcat_id, String friend_gender, String imagePath, String caption) {
        String imgUrl = null;
        if (imagePath == null || imagePath.isEmpty()) {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                Display display = wm.getDefaultDisplay();
                display.getMetrics(metrics);
            }
            // For example, a 1080-pixel-wide screen asks for 1040 pixels, which takes
            // buildAvatarUrl's original-size path whenever that exceeds the small avatar size.
            int w = metrics.widthPixels - 40;
            if (TextUtils.isEmpty(friend_lovehcat_id))
                imgUrl = null;
            else
                imgUrl = getAvatarUrl(friend_lovehcat_id, msisdn, w);
        } else {
            imgUrl = imagePath;
        }
        if (!TextUtils.isEmpty(imgUrl)) {
            ArrayList<ImageProfile> listImages = new ArrayList<ImageProfile>();
            ImageProfile image = new ImageProfile();
            image.setImageUrl(imgUrl);
            if (!TextUtils.isEmpty(friend_lovehcat_id))
                image.setIdServer(friend_lovehcat_id);
            else
                image.setIdServer(imagePath);
            image.setCaption(caption);
            listImages.add(image);
            OnMediaClickHandler.openImageViewerFromController(app, friend_gender, msisdn, listImages, 0, "profile_avatar",
                    -1, true);

        }
    }

    /**
     * The avatar bitmap of the url when Glide already holds it in a cache, else null; never
     * downloads. Blocks, so call it off the main thread.
     */
    public Bitmap getCachedAvatar(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            // A cache miss comes back as an exception from get(), which the catch turns into null.
            return Glide.with(app).asBitmap().load(url)
                    .apply(new RequestOptions().onlyRetrieveFromCache(true)).submit().get();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The worker that composes and stores group avatars. Reached through a static import, as the
     * field "app" hides the package of the same name in expressions.
     */
    public app.helper.AvatarLoader groupAvatarManager() {
        return getInstance(app);
    }

    /** Same as getThreadAvatarUrl. */
    public String getGroupAvatarUrl(ThreadModel threadModel, String groupAvatarUrl) {
        return getThreadAvatarUrl(threadModel, groupAvatarUrl);
    }

    /** Same as getCachedAvatar. */
    public Bitmap getBitmapFromCache(String url) {
        return getCachedAvatar(url);
    }

    /** The image at this url if it is already cached (as getCachedAvatar), else null. */
    public Bitmap getImageBitmap(String url) {
        return getCachedAvatar(url);
    }

    /**
     * Returns the live array, so a caller that writes into it changes the placeholders for every
     * later view.
     */
    public Bitmap[] getPlaceholderBitmaps() {
        return placeholderBitmaps;
    }

    /**
     * Returns the live array that the request options also reference.
     */
    public Drawable[] getPlaceholderDrawables() {
        return placeholderDrawables;
    }

    /**
     * Returns the placeholder for a number's slot, chosen as getColorIndex does.
     */
    public Bitmap getPlaceholderBitmap(String number) {
        int position = getColorIndex(number);
        return placeholderBitmaps[position];
    }

    public Bitmap getEmptyBitmap(String text) {
        TextUtils.isEmpty(text);
        return null;
    }

    /**
     * Uses the thread's server id as the group id and the item avatar height, then defers to
     * buildGroupAvatarJson, so the result is JSON, or "" when either id is empty.
     */
    public String getThreadAvatarUrl(ThreadModel threadModel, String groupAvatarUrl) {
        int height = (int) app.getResources().getDimension(R.dimen.item_thread_avatar_height);
        String security = PinHasher.hash(app.getAccountManager().getJidNumber() + threadModel.getServerId());
        return buildGroupAvatarJson(threadModel.getServerId(), groupAvatarUrl, height, security);
    }

    /**
     * Reuses the list stored on the model unless a member avatar changed or the list is null or
     * empty. A rebuilt list is stored back, and collectMemberAvatars clears the changed flag.
     * Callers share that list object, so changing it changes what the model holds.
     */
    public ArrayList<Object> getThreadMembers(ThreadModel threadModel) {
        ArrayList<Object> listAvatar;
        if (!threadModel.isMemberAvatarChanged() && threadModel.getObjects() != null && !threadModel.getObjects().isEmpty()) {
            listAvatar = threadModel.getObjects();
        } else {
            listAvatar = collectMemberAvatars(threadModel);
            threadModel.setObjects(listAvatar);
        }
        return listAvatar;
    }

    /**
     * The order matters: the contact manager and resources are read first, then the placeholder
     * images are made, then the request options built on them. Calling it again rebuilds every
     * option object.
     */
    public void init() {
        contactBusiness = app.getContactManager();
        resources = app.getResources();
        initPlaceholders();
    }

    /**
     * Only a size override applies here, with no placeholder or error image.
     */
    public void loadAvatarToCallback(String url, ImageLoader.ImageLoadListener listener, int size) {
        RequestOptions options = new RequestOptions().override(size, size);
        new ImageLoader(listener).loadBitmapTransformed(url, options);
    }

    /**
     * Hands the group avatar JSON string to the loader as is, with no options.
     */
    public void loadThreadAvatar(ThreadModel threadModel, String groupAvatarUrl, ImageLoader.ImageLoadListener callback) {
        String avatarUrl = getThreadAvatarUrl(threadModel, groupAvatarUrl);
        new ImageLoader(callback).loadBitmap(avatarUrl);
    }

    /**
     * Produces the own avatar bitmap at the avatar_call size for the callback. No user or an
     * inactive one gives null at once. An existing local file is preferred, else a signed URL from
     * the avatar id is used. No number or no picture gives null, and a failed load gives null too.
     */
    public void loadMyAvatar(final BitmapCallback callback) {
        UserInfo2 userInfo = app.getAccountManager().getCurrentUser();
        if (userInfo == null || !userInfo.isActive()) {
            callback.onResult(null);
            return;
        }

        final int size = resources.getDimensionPixelOffset(R.dimen.avatar_call);
        String userAvatar = userInfo.getJidNumber();
        String avatarPath = userInfo.getAvatarPath();
        String friendLoveId = userInfo.getLastChangeAvatar();

        String path = null;
        if (userAvatar != null) {
            if (!TextUtils.isEmpty(avatarPath) && new File(avatarPath).exists()) {
                if (new File("file://" + avatarPath).exists()){
                    path = "file://" + avatarPath;
                }else {
                    path = avatarPath;
                }
            } else if (friendLoveId != null && friendLoveId.length() > 0) {
                path = buildAvatarUrl(friendLoveId, userAvatar, size, userInfo.getGender());
            }
        }

        LogHelper.logDebug(TAG, "loadMyAvatar");

        if (path != null) {
            new ImageLoader(new ImageLoader.ImageLoadListener() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Bitmap bitmap) {
                    callback.onResult(bitmap);
                }

                @Override
                public void onFailure(String url, GlideException e) {
                    callback.onResult(null);
                }
            }).loadBitmapTransformed(path, new RequestOptions().override(size, size));
        } else {
            callback.onResult(null);
        }
    }

    /**
     * A contact id becomes the colour index, and the name's initials the placeholder's text.
     * Contacts without one are treated as unknown numbers.
     */
    public void setAvatarFromContact(ImageView ivAvatar, TextView tvAvatar, Contact contact, int size) {
        String friendAvatarUrl = null;

        if (contact.hasAvatar()) {
            friendAvatarUrl = contact.getLastChangeAvatar();
        }

        String phoneNumber = contact.getJidNumber();
        int genderType = contact.getGender();
        String colorIndexStr = contact.getContactId();

        if (colorIndexStr != null) {
            // Example: contact id "12" gives colour index 12, which setAvatar folds to slot 2 when
            // it draws the placeholder. A non-numeric id makes Integer.parseInt throw here.
            setAvatar(ivAvatar, tvAvatar, initials(contact.getName()), phoneNumber, friendAvatarUrl, size, genderType, Integer.parseInt(colorIndexStr));
        } else {
            setUnknownNumberAvatar(ivAvatar, tvAvatar, phoneNumber, size);
        }
    }

    /** The name's initials on a colour slot the name picks, for rows without a number (official accounts). */
    public void setNameAvatar(ImageView ivAvatar, TextView tvAvatar, String name, int size) {
        // Masking with Integer.MAX_VALUE clears the sign bit, so the index is never negative; a
        // negative one would make setAvatar use getColorIndex of the null number, slot 3. With no
        // number, setAvatar always takes the placeholder branch, and a null name gives slot 0.
        setAvatar(ivAvatar, tvAvatar, initials(name), null, null, size, 1, name == null ? 0 : name.hashCode() & Integer.MAX_VALUE);
    }

    /** The first letters of a name's first and last words, e.g. "Anh Tuan" gives "AT", "Lan" gives "L". */
    private static String initials(String name) {
        // A null or blank name is returned unchanged, so the text view shows it as it came.
        if (name == null || name.trim().isEmpty()) return name;
        String[] words = name.trim().split("\\s+");
        String last = words.length > 1 ? words[words.length - 1].substring(0, 1) : "";
        return (words[0].substring(0, 1) + last).toUpperCase();
    }

    /**
     * Downloads the Facebook Graph API profile picture of facebookId, decoded at 800 by 800
     * pixels, and stores it as a JPEG under the storage root. It records the path under the
     * avatar_facebook preference and hands it to a LoginActivity or ProfileActivity. A null bitmap
     * or a failed load does nothing. The app parameter hides the field of the same name within
     * this method.
     */
    @TargetApi(11)
    public void loadFacebookProfile(final ApplicationController app,
                                       final BaseSlidingFragmentActivity activity,
                                       String facebookId) {
        String url = String.format("https://graph.facebook.com/%s/picture?width=1000&height=1000", facebookId);

        ImageLoader.ImageLoadListener listener = new ImageLoader.ImageLoadListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                if (bitmap != null) {
                    SharedPreferences prefs = app.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
                    String filePath = AppConstants.StoragePaths.root + "/.Profile" + "avatar_facebook.jpg";

                    // The path is recorded in preferences before the file is written.
                    prefs.edit().putString("avatar_facebook", filePath).apply();

                    File folder = new File(AppConstants.StoragePaths.root + "/.Profile");
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }

                    ImageCache.getInstance(app);
                    ImageCache.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);

                    if (activity instanceof LoginActivity) {
                        ((LoginActivity) activity).applyAvatarPath(filePath);
                    } else if (activity instanceof ProfileActivity) {
                        ((ProfileActivity) activity).setAvatarEditProfile(filePath);
                    }

                    LogHelper.logDebug(TAG, "downloadAndSaveAvatar onCompleted: " + filePath);
                }
            }

            @Override
            public void onFailure(String url, GlideException e) {
            }
        };

        RequestOptions options = new RequestOptions().override(800, 800);
        new ImageLoader(listener).loadBitmapTransformed(url, options);
    }

}
