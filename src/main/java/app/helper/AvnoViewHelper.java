/*
 * Fills profile-screen views. showMultiPicAvatars lays up to three profile images into three slot
 * views and marks the third with a "+N" count of extra images. showAvnoInfo shows or hides the
 * block for the user's avno number based on account-manager state. Both methods are stateless and
 * touch only the views passed in.
 */
package app.helper;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import app.message.ImageProfileBusiness;
import app.util3.LogHelper;
import com.jalrolix.mocha.database.model.ImageProfile;
import com.jalrolix.mocha.database.model.UserInfo2;
import com.jalrolix.mocha.ui.imageview.roundedimageview.RoundedImageView;
import com.jalrolix.mocha.ui.roundview.RoundTextView;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class AvnoViewHelper {
    private static final String TAG = "AvnoViewHelper";

    /**
     * An empty list returns without touching the slots, so they keep whatever visibility they had.
     * In friend mode each slot's list position comes from computeImageOffset(size, slot);
     * otherwise the slots map to positions 0, 1 and 2. Unused slots become INVISIBLE, which keeps
     * their layout space.
     */
    public static void showMultiPicAvatars(ApplicationController app, ArrayList<ImageProfile> listImgProfile, View pic1, View pic2, View pic3, boolean isFriend) {
        ImageProfileBusiness mImageProfileBusiness = app.getAppMessageManager();
        if (!listImgProfile.isEmpty()) {
            if (listImgProfile.size() >= 1) {
                pic1.setVisibility(View.VISIBLE);
                RoundedImageView iv1 = (RoundedImageView) pic1.findViewById(R.id.ivPic1);
                if (isFriend) {
                    int p1 = mImageProfileBusiness.computeImageOffset(listImgProfile.size(), 0);
                    mImageProfileBusiness.displayImageProfileFriend(iv1, listImgProfile.get(p1), false);
                } else {
                    mImageProfileBusiness.displayImageProfile(iv1, listImgProfile.get(0), true);
                }

            } else {
                pic1.setVisibility(View.INVISIBLE);
            }
            if (listImgProfile.size() >= 2) {
                pic2.setVisibility(View.VISIBLE);
                RoundedImageView iv2 = (RoundedImageView) pic2.findViewById(R.id.ivPic2);
                if (isFriend) {
                    int p2 = mImageProfileBusiness.computeImageOffset(listImgProfile.size(), 1);
                    mImageProfileBusiness.displayImageProfileFriend(iv2, listImgProfile.get(p2), false);
                } else {
                    mImageProfileBusiness.displayImageProfile(iv2, listImgProfile.get(1), true);
                }
            } else {
                pic2.setVisibility(View.INVISIBLE);
            }

            if (listImgProfile.size() >= 3) {
                pic3.setVisibility(View.VISIBLE);
                RoundedImageView iv3 = (RoundedImageView) pic3.findViewById(R.id.ivPic3);
                if (isFriend) {
                    int p3 = mImageProfileBusiness.computeImageOffset(listImgProfile.size(), 2);
                    mImageProfileBusiness.displayImageProfileFriend(iv3, listImgProfile.get(p3), false);
                } else {
                    mImageProfileBusiness.displayImageProfile(iv3, listImgProfile.get(2), true);
                }

                View rlMask = pic3.findViewById(R.id.rlMaskMultiPic);
                // Example: 5 images fill all three slots and the mask on the third shows "+2";
                // exactly 3 images hide the mask.
                if (listImgProfile.size() > 3) {
                    rlMask.setVisibility(View.VISIBLE);
                    AppCompatTextView tvMore = (AppCompatTextView) pic3.findViewById(R.id.tvMultiPic);
                    tvMore.setText("+" + (listImgProfile.size() - 3));

                } else {
                    rlMask.setVisibility(View.GONE);
                }
            } else {
                pic3.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Both views start hidden and are shown only when avno is enabled, user info exists and the
     * account is not anonymous; with avno disabled they stay hidden.
     */
    public static void showAvnoInfo(ApplicationController application, BaseSlidingFragmentActivity activity, View rlAvnoInfo, View viewLine, TextView tvAvnoTitle, TextView tvAvnoInfo, RoundTextView rttvAvnoNotice) {
        rlAvnoInfo.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
        LogHelper.logDebug(TAG, "avno: " + application.getAccountManager().isAvnoEnabled());
        if (application.getAccountManager().isAvnoEnabled()) {
            UserInfo2 userInfo = application.getAccountManager().getUserInfo();
            if (userInfo != null && !application.getAccountManager().isAnonymous()) {
                rlAvnoInfo.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                String avnoCode = userInfo.getAvnoNumber();
                // Without an avno number only the generic title is shown. With one, the title
                // depends on isVietnam and the number goes into tvAvnoInfo. The notice view is
                // hidden in both cases.
                if (TextUtils.isEmpty(avnoCode)) {
                    rttvAvnoNotice.setVisibility(View.GONE);
                    tvAvnoInfo.setVisibility(View.GONE);
                    tvAvnoTitle.setText(R.string.avno_title);
                } else {
                    rttvAvnoNotice.setVisibility(View.GONE);
                    tvAvnoInfo.setVisibility(View.VISIBLE);
                    if (application.getAccountManager().isVietnam()) {
                        tvAvnoTitle.setText(R.string.avno_info_label);
                    } else {
                        tvAvnoTitle.setText(R.string.avno_info_label_not_vn);
                    }
                    tvAvnoInfo.setText(avnoCode);

                }
            } else {
                rlAvnoInfo.setVisibility(View.GONE);
                viewLine.setVisibility(View.GONE);
            }
        }
    }
}
