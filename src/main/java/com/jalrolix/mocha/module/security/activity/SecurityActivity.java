/*
 * Hosts one security screen fragment under a title bar with a back button. The integer "TYPE"
 * intent extra chooses the fragment. onCreate binds the views and copies the intent extras, plus
 * TYPE, into a bundle. On a first start, showFragmentForType maps the type to a fragment, merges
 * the bundle into its arguments and adds it to tabContent, tagged with the type. On recreation,
 * onCreate only finds that fragment again by its tag. Child fragments change the bar through
 * setToolbarTitle, setLineVisible and setTitle.
 */
package com.jalrolix.mocha.module.security.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.module.security.fragment.NewsDetailFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityCenterFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityDetailFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityPagerFragment;
import com.jalrolix.mocha.module.security.fragment.VulnerabilityFragment;
import com.jalrolix.mocha35.R;

import app.common.imageutil.AppLogger;

public class SecurityActivity extends BaseSlidingFragmentActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.line)
    View line;

    protected Fragment currentFragment;
    protected int fragmentType;
    protected final String logTag = getClass().getSimpleName();

    // type values come from the "TYPE" intent extra
    public void showFragmentForType(int type, Bundle bundle) {
        // Types 230 and 231 both give a SecurityPagerFragment, and 233 and 234 both give a
        // SecurityDetailFragment. Any unlisted value, including the 0 that onCreate falls back to,
        // leaves currentFragment null, and nothing is added.
        switch (type) {
            case 228:
                currentFragment = VulnerabilityFragment.newInstance();
                break;
            case 229:
                currentFragment = SecurityCenterFragment.newInstance();
                break;
            case 230:
                currentFragment = SecurityPagerFragment.newInstance();
                break;
            case 231:
                currentFragment = SecurityPagerFragment.newInstance();
                break;
            case 232:
                currentFragment = NewsDetailFragment.newInstance();
                break;
            case 233:
            case 234:
                currentFragment = SecurityDetailFragment.newInstance();
                break;
            default:
                currentFragment = null;
                break;
        }
        if (currentFragment != null) {
            fragmentType = type;
            try {
                // Arguments are only touched while the fragment is not yet added. If newInstance
                // already set a bundle, the extras are merged into it with putAll, so keys the
                // fragment set itself survive unless the intent repeats them.
                if (!currentFragment.isAdded() && bundle != null) {
                    if (currentFragment.getArguments() == null) {
                        currentFragment.setArguments(bundle);
                    } else {
                        currentFragment.getArguments().putAll(bundle);
                    }
                }
            } catch (IllegalStateException e) {
                AppLogger.logError(logTag, e);
            } catch (RuntimeException e) {
                AppLogger.logError(logTag, e);
            } catch (Exception e) {
                AppLogger.logError(logTag, e);
            }
            commitFragmentOnUi(fragmentType, currentFragment);
        }
    }

    public void commitFragmentOnUi(final int type, final Fragment fragment) {
        // runOnUiThread runs the transaction at once when called on the main thread and otherwise
        // posts it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                addFragmentToContainer(type, fragment);
            }
        });
    }

    public void setToolbarTitle(String title) {
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public void setLineVisible(boolean isVisible) {
        if (line != null) {
            // INVISIBLE keeps the line's space in the layout, so hiding it does not shift the
            // content below.
            line.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void addFragmentToContainer(int type, Fragment fragment) {
        try {
            // The tag is the type as text, so 232 becomes "232", the tag onCreate searches for
            // after recreation. Nothing is put on the back stack, so back leaves the activity.
            // commitAllowingStateLoss commits even after state was saved, but then the transaction
            // may not be restored.
            getSupportFragmentManager().beginTransaction()
                    .disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter,
                            R.anim.activity_right_to_left_exit)
                    .add(R.id.tabContent, fragment, String.valueOf(type)).commitAllowingStateLoss();
        } catch (RuntimeException e) {
            AppLogger.logError(logTag, e);
        } catch (Exception e) {
            AppLogger.logError(logTag, e);
        }
    }

    @OnClick(R.id.button_back)
    public void onBackClick() {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        ButterKnife.bind(this);
        int fragmentType = getIntent().getIntExtra("TYPE", 0);
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // TYPE is written into the bundle so the fragment's arguments carry it even when the
        // intent had no extras.
        bundle.putInt("TYPE", fragmentType);
        // After recreation the fragment manager restores the added fragment itself, so calling
        // showFragmentForType here would add a second copy.
        if (savedInstanceState == null) {
            showFragmentForType(fragmentType, bundle);
        } else {
            this.fragmentType = fragmentType;
            currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(fragmentType));
        }
    }

    @Override
    public void setTitle(int string) {
        // Writes into the bar's text view instead of the window title; the null check covers calls
        // made before binding.
        if (tvTitle != null) {
            tvTitle.setText(string);
        }
    }
}
