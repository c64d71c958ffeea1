/*
 * A card for one data package. The constructor fixes the card width from the screen's short side.
 * bindItem fills the title and the HTML descriptions, picks one of nine background and button
 * styles from the position, and stores the package. The submit click then reads the stored package
 * and, if the activity is a BaseSlidingFragmentActivity, either opens its URL through
 * DeepLinkHandler or opens an SMS composer with its codes and command, depending on its type.
 */
package com.jalrolix.mocha.holder;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import adapter.BaseRecyclerAdapter;
import com.jalrolix.mocha.app.ApplicationController;
import app.helper.ActivityNavigator;
import app.helper.DeepLinkHandler;
import app.util3.AppUtils;
import app.util3.LogHelper;
import data.packages.DataPackagesResponse;
import com.jalrolix.mocha35.R;

public class DataPackageDetailHolder extends BaseRecyclerAdapter.BaseViewHolder {
    @Nullable
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @Nullable
    @BindView(R.id.tv_short_desc)
    TextView tvShortDesc;
    @Nullable
    @BindView(R.id.tv_desc)
    TextView tvDesc;
    @Nullable
    @BindView(R.id.button_submit)
    TextView btnSubmit;
    @Nullable
    @BindView(R.id.layout_root)
    View viewRoot;
    /**
     * Used only by onClickItem; a click does anything only when this is a
     * BaseSlidingFragmentActivity.
     */
    private final Activity activity;
    /**
     * Set by bindItem and read by onClickItem. It stays null, so clicks are ignored, until a
     * DataPackageInfo is bound, and it keeps the last package when an object of another type is
     * bound.
     */
    private DataPackagesResponse.DataPackageInfo packageItem;

    public DataPackageDetailHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
        // viewRoot is used here without a null check, so it has to be set by this point and the
        // layout needs layout_root.
        ViewGroup.LayoutParams layoutParams = viewRoot.getLayoutParams();
        // The computed width replaces the layout's own width, so every card of this kind is
        // equally wide.
        layoutParams.width = computeItemWidth();
        viewRoot.setLayoutParams(layoutParams);
        viewRoot.requestLayout();
    }

    /**
     * Computes (short screen side minus 16 dp in pixels) / 1.2, truncated to int. For example, if
     * the short side is 1080 px and dpToPx(16) gives 48, the result is (1080 - 48) / 1.2 = 860. It
     * is static and public, so it can be called without a holder.
     */
    public static int computeItemWidth() {
        return (int) ((ApplicationController.getInstance().getScreenShortSide() - AppUtils.dpToPx(16.0F)) / 1.2);
    }

    @Override
    public void bindItem(Object object, int position) {
        if (object instanceof DataPackagesResponse.DataPackageInfo) {
            packageItem = (DataPackagesResponse.DataPackageInfo) object;
            if (tvTitle != null) {
                tvTitle.setText(packageItem.getName());
            }
            if (tvShortDesc != null) {
                // A null or empty text clears the view instead of keeping text from a recycled
                // item; otherwise the text is parsed as HTML.
                if (TextUtils.isEmpty(packageItem.getShortDesc())) {
                    tvShortDesc.setText("");
                } else {
                    tvShortDesc.setText(Html.fromHtml(packageItem.getShortDesc()));
                }
            }
            if (tvDesc != null) {
                if (TextUtils.isEmpty(packageItem.getDesc())) {
                    tvDesc.setText("");
                } else {
                    tvDesc.setText(Html.fromHtml(packageItem.getDesc()));
                }
            }
            // Each style sets the root background and the button together, so both views must be
            // present.
            if (viewRoot != null && btnSubmit != null) {
                // Styles repeat every nine positions. Remainders 1 to 8 pick the numbered
                // drawables, and remainder 0 falls to default. For example, positions 0, 9 and 18
                // use the unnumbered drawables, while 10 uses style 1. A negative position gives a
                // negative remainder and also lands in default.
                switch (position % 9) {
                    case 1:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_1);
                        // In every style an inactive package disables the button and gets the
                        // shared disabled drawable; only the active drawable differs per style.
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_1);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 2:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_2);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_2);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 3:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_3);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_3);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 4:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_4);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_4);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 5:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_5);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_5);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 6:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_6);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_6);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 7:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_7);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_7);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    case 8:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail_8);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_8);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                    default:
                        viewRoot.setBackgroundResource(R.drawable.bg_data_package_detail);
                        if (packageItem.isActive()) {
                            btnSubmit.setEnabled(true);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail);
                        } else {
                            btnSubmit.setEnabled(false);
                            btnSubmit.setBackgroundResource(R.drawable.bg_button_data_package_detail_disable);
                        }
                        break;
                }
                // Set after the switch, so the label applies whatever style was chosen.
                btnSubmit.setText(packageItem.getLabelButton());
            }
        }
    }

    @OnClick(R.id.button_submit)
    public void onClickItem() {
        // Does nothing before a package has been bound or when the activity has another type.
        if (packageItem != null && activity instanceof BaseSlidingFragmentActivity) {
            // Type 1 hands the package URL to DeepLinkHandler, and type 2 opens an SMS composer
            // with the package's codes and command.
            if (packageItem.getType() == 1) {
                DeepLinkHandler.getInstance().tryOpenLink((BaseSlidingFragmentActivity) activity, packageItem.getUrl());
            } else if (packageItem.getType() == 2) {
                ActivityNavigator.openSmsComposer((BaseSlidingFragmentActivity) activity,
                        packageItem.getSmsCodes(), packageItem.getSmsCommand());
            } else {
                // Any other type is only written to the debug log, so the click has no visible
                // effect.
                LogHelper.logDebug("DataPackagesInfoHolder", "type " + packageItem.getType() + " chua duoc dinh nghia");
            }
        }
    }
}
