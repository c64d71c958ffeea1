/*
 * Hosts one feature screen, picked by an integer type code from the launching Intent, and answers
 * feed callbacks by opening links, media and chat screens. onCreate caches the application and
 * sets the layout that holds the tabContent container. It then calls openModule, which builds the
 * fragment, merges any extra Bundle into its arguments and posts commitFragment to the UI thread.
 * The first fragment is added without a back-stack entry, while addFragment stacks later screens
 * so Back pops them. The landscape flag set by setLandscape is shared with onBackPressed, so the
 * web home fragment can close a full-screen custom view before normal back handling.
 */
package com.jalrolix.mocha.module;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.MediaModel;
import com.jalrolix.mocha.database.model.onmedia.FeedModelOnMedia;
import com.jalrolix.mocha.fragment.home.WapHomeFragment;
import com.jalrolix.mocha.module.melrotor.fragment.MelroTorFragment;
import com.jalrolix.mocha.module.security.fragment.SecurityFragment;
import com.jalrolix.mocha35.R;

import java.io.Serializable;

import app.folders.ManageFoldersFragment;

import app.util3.AppUtils;

import app.callbacks.FeedCallback;

import app.helper.ActivityNavigator;

import app.common.imageutil.AppLogger;

public class ModuleActivity extends BaseSlidingFragmentActivity implements FeedCallback {
    protected int moduleType;
    protected Fragment currentFragment;
    protected final String tag = getClass().getSimpleName();
    private ApplicationController app;
    private boolean landscape = false;

    /**
     * Launches this activity on the web home module (type 22), passing the deeplink in the "id"
     * extra; onCreate reads it back as the moduleId.
     */
    public static void start(BaseSlidingFragmentActivity activity, String deeplink) {
        Intent intent = new Intent(activity, ModuleActivity.class);
        intent.putExtra("TYPE", 22);
        intent.putExtra("id", deeplink);
        activity.startActivity(intent);
    }

    @Override
    public void onPlayMedia(FeedModelOnMedia feed) {

    }

    @Override
    public void onOpenLink(FeedModelOnMedia newFeed) {
        // Hands the feed content's link and the cached application to AppUtils.processOpenLink.
        // onPlayVideo does the same, while onOpenMovie first checks the feed and its content for
        // null.
        AppUtils.processOpenLink(app, this, newFeed.getFeedContent().getLink());
    }

    @Override
    public void onFeedLinkClick(String url) {
        ActivityNavigator.navigateEmpty(this, url, false);
    }

    /**
     * Adds the fragment over the tabContent container with a back-stack entry named after its
     * class, so Back removes it. commitAllowingStateLoss commits even after the state is saved,
     * but the change may then not be restored. Other runtime failures are only logged.
     */
    public void addFragment(Fragment newFragment) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter, R.anim.activity_right_to_left_exit)
                    .add(R.id.tabContent, newFragment, newFragment.getClass().getName())
                    .addToBackStack(newFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } catch (RuntimeException e) {
            AppLogger.logError(tag, e);
        } catch (Exception ex) {
            AppLogger.logError(tag, ex);
        }
    }

    @Override
    public void onFeedOpen(FeedModelOnMedia feed) {
        boolean isDeleted = app.getInviteManager().isFeedDeleted(feed);
        ActivityNavigator.openOnMedia(this, feed.getFeedContent().getUrl(), 9, 0, isDeleted);
    }

    /**
     * Type codes: 22 web home, 18 security, 25 MelroTor, 29 folders; any other code opens nothing
     * and leaves moduleType unchanged. position is accepted but not used.
     */
    public void openModule(int type, String moduleId, Bundle data, int position) {
        switch (type) {
            case 22:
                currentFragment = WapHomeFragment.newInstance(moduleId);
                break;
            case 18:
                currentFragment = SecurityFragment.newInstance();
                break;
            case 25:
                currentFragment = MelroTorFragment.newInstance();
                break;
            case 29:
                currentFragment = ManageFoldersFragment.newInstance();
                break;
            default:
                currentFragment = null;
                break;
        }
        if (currentFragment != null) {
            this.moduleType = type;
            try {
                // Arguments can only be set before the fragment is attached, so the Bundle is
                // merged only when the fragment is not yet added. Keys in data replace same-named
                // keys already set by newInstance.
                if (!currentFragment.isAdded() && data != null) {
                    if (currentFragment.getArguments() == null) {
                        currentFragment.setArguments(data);
                    } else {
                        currentFragment.getArguments().putAll(data);
                    }
                }
            } catch (IllegalStateException e) {
                AppLogger.logError(tag, e);
            } catch (RuntimeException e) {
                AppLogger.logError(tag, e);
            } catch (Exception e) {
                AppLogger.logError(tag, e);
            }
            // moduleType was just set to type, so the fragment is tagged with the requested code,
            // for example "18" for the security screen.
            showFragmentOnUiThread(moduleType, currentFragment);
        }
    }

    /**
     * runOnUiThread runs the commit at once when already on the UI thread and otherwise queues it,
     * so openModule can be called from any thread.
     */
    public void showFragmentOnUiThread(final int type, final Fragment fragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitFragment(type, fragment);
            }
        });
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public void setLandscape(boolean landscape) {
        // onBackPressed reads the stored flag. Sensor orientation lets the device rotate freely
        // while the status bar is hidden; leaving landscape locks the screen to portrait and shows
        // the bar again.
        this.landscape = landscape;
        // landscape
        if (landscape) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            setStatusBarVisible(false);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setStatusBarVisible(true);
        }
    }

    /**
     * Tags the fragment with its type code and keeps it off the back stack, so Back does not
     * remove this base screen by itself. Failures are logged, not thrown.
     */
    public void commitFragment(int type, Fragment fragment) {
        try {
            getSupportFragmentManager()
                    .beginTransaction()
                    .disallowAddToBackStack()
                    .setCustomAnimations(R.anim.activity_right_to_left_enter, R.anim.activity_right_to_left_exit)
                    .add(R.id.tabContent, fragment, String.valueOf(type))
                    .commitAllowingStateLoss();
        } catch (RuntimeException e) {
            AppLogger.logError(tag, e);
        } catch (Exception e) {
            AppLogger.logError(tag, e);
        }
    }

    @Override
    public void onOpenMovie(FeedModelOnMedia newFeed) {
        if (newFeed != null && newFeed.getFeedContent() != null) {
            AppUtils.processOpenLink(app, this, newFeed.getFeedContent().getLink());
        }
    }

    @Override
    public void onOpenContent(FeedModelOnMedia newFeed) {
        ActivityNavigator.openFeedLink(this, newFeed, false);
    }

    @Override
    public void onPlayVideo(FeedModelOnMedia newFeed) {
        AppUtils.processOpenLink(app, this, newFeed.getFeedContent().getLink());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Clears the base activity's pending-result flag first, so it is reset even when the
        // result is not OK or carries no data.
        setActivityForResult(false);
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 1027:
                    boolean isEdit = data.getBooleanExtra("EDIT_SUCCESS", false);
                    boolean isPost = data.getBooleanExtra("POST_SUCCESS", false);
                    // Only a successful edit passes false as the second argument. A post, or
                    // neither extra, passes true.
                    if (isEdit) {
                        app.getInviteManager().refreshFeed(true, false);
                    } else if (isPost) {
                        app.getInviteManager().refreshFeed(true, true);
                    } else
                        app.getInviteManager().refreshFeed(true, true);

                    break;
                case 21:
                case 31:
                case 39:
                    // All three chat-related request codes open the chat detail for the returned
                    // thread_id. If the extra is missing, the id is -1.
                    int roomId = data.getIntExtra("thread_id", -1);
                    ActivityNavigator.openChatDetail(this, roomId, 1);
                    break;
                case 1035:
                    Serializable object = data.getSerializableExtra("song_object");
                    if (object instanceof MediaModel) {
                        MediaModel songModelPick = (MediaModel) object;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In landscape the web home fragment gets the first chance to close its custom view.
        // Normal back handling runs only when it reports that nothing was dismissed.
        if (WapHomeFragment.getInstance() != null && landscape)
            if (WapHomeFragment.getInstance().dismissCustomView())
                return;
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = (ApplicationController) getApplication();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // Below API level M the light status bar flag is still set, and the window also draws
            // the bar background and colors it bg_mocha.
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.bg_mocha));
        }
        // The layout with the tabContent container must be set before openModule, so the fragment
        // transaction has a container to add into.
        setContentView(R.layout.activity_module);
        Intent intent = getIntent();
        int type = intent.getIntExtra("TYPE", 0);
        int position = intent.getIntExtra("POSITION", 0);
        String moduleId = intent.getStringExtra("id");
        // No extra Bundle is passed, so the fragment keeps the arguments from newInstance. A
        // missing TYPE extra gives 0, which opens no module.
        openModule(type, moduleId, null, position);
    }
}
