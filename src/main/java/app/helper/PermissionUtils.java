/*
 * Wraps Android runtime permission checks and requests for activities and fragments. The request
 * methods sort each permission into granted, rationale available, or neither. They either ask the
 * system directly or first show a PermissionDialogFragment, and an agreeing answer can open the
 * app settings screen followed by PermissionSettingIntroActivity. Because "neither" covers both
 * never asked and permanently denied, per-permission "FirstRequest_" flags in the app's shared
 * preferences tell the two apart. A single static PermissionResultListener, set by setCallback and
 * cleared by removeCallback, receives whatever results an activity forwards through
 * onRequestPermissionsResult. The media helpers choose which permissions to check or request from
 * the SDK level.
 */
package app.helper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.dialog.PermissionDialogFragment;
import app.util3.LogHelper;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import io.reactivex.functions.Consumer;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha.activity.PermissionSettingIntroActivity;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {

    /**
     * Holds only one listener: setCallback replaces any earlier one, and removeCallback clears it
     * only while the caller is still the registered listener.
     */
    private static PermissionResultListener callback;

    /**
     * When VersionHelper.supportsRuntimePermissions() returns false, the result is true without
     * any check.
     */
    public static boolean hasPermission(Context context, String permission) {
        return !VersionHelper.supportsRuntimePermissions() || ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No SettingsReturnListener is passed, so nobody is notified before the settings screen opens.
     */
    public static boolean requestPermissions(BaseSlidingFragmentActivity activity, int requestCode, String[] permissions) {
        return requestPermissionsWithRationale(activity, requestCode, permissions, null);
    }

    /**
     * Requests the missing permissions directly when a rationale can be shown for each of them,
     * otherwise shows an explanation dialog that may lead to the app settings.
     */
    public static boolean requestPermissionsWithRationale(BaseSlidingFragmentActivity activity, int requestCode, String[] permissions, SettingsReturnListener listener) {
        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        boolean needSettings = false;
        // As in requestPermissionWithSettings, a permission never asked before still has its
        // "FirstRequest_" flag; this call asks it, so the flag is cleared here.
        final SharedPreferences preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        // Combined with OR, so one no-rationale permission whose flag is still set (true when
        // absent) marks the whole batch as never asked. Example: CAMERA never asked plus a
        // location permission permanently denied gives neverAsked true, so agreeing in the dialog
        // requests both rather than opening settings.
        boolean firstRequest = false;
        for (int i = 0; i < permissions.length; i++) {
            int s = getPermissionState(activity, permissions[i]);
            if (s != 1) {
                permissionsToRequest.add(permissions[i]);
                // A missing permission with no rationale to show has either never been asked or
                // was denied permanently, so one such permission is enough to send the whole call
                // through the dialog; agreeing there opens the settings only for the latter.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    needSettings = true;
                    firstRequest |= preferences.getBoolean("FirstRequest_" + permissions[i], true);
                }
                // Cleared for every missing permission, including ones with a rationale, so later
                // calls treat them as already asked.
                preferences.edit().putBoolean("FirstRequest_" + permissions[i], false).apply();
            }
        }
        // Copied into a final local because the anonymous callback below can capture only
        // effectively final values, and firstRequest is reassigned in the loop.
        final boolean neverAsked = firstRequest;
        if (permissionsToRequest.size() > 0) {
            if (!needSettings) {
                // The whole permissions array goes to the system request, already granted entries
                // included, not just permissionsToRequest.
                requestPermissionsDirect(activity, permissions, requestCode);
            } else {
                PermissionDialogFragment.newInstanceWithPermissions(requestCode, true,
                        permissionsToRequest, new PermissionDialogFragment.PermissionCallback() {
                    @Override
                    public void onResult(boolean agree, int viewId) {
                        // Dismissed before either branch so the dialog is not left behind the
                        // settings screen or the system prompt.
                        activity.dismissDialogFragment(PermissionDialogFragment.TAG);
                        if (agree && !neverAsked) {
                            // The listener is told before openAppSettings starts the settings
                            // activity.
                            if (listener != null) {
                                listener.onSettingsReturned();
                            }
                            openAppSettings(activity);
                            // The intro activity is started 500 ms later by
                            // showPermissionSettingIntro, so it follows the settings activity
                            // started on the line above.
                            showPermissionSettingIntro(activity, permissionsToRequest, requestCode);
                        } else {
                            // Declining the dialog, or agreeing to a permission never asked
                            // before, leads to the system request prompt.
                            requestPermissionsDirect(activity, permissions, requestCode);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
            }
            // False only means something was missing at call time; the real outcome arrives later
            // through the activity's onRequestPermissionsResult or after the user returns from
            // settings.
            return false; // Permission Not Granted
        } else {
            return true; // Permission Granted
        }
    }

    /**
     * Here check alone decides whether the explanation dialog comes first; with check false the
     * system request is made straight away for the whole array.
     */
    public static boolean requestPermissionsWithFlag(BaseSlidingFragmentActivity activity, int requestCode, String[] permissions, boolean check, SettingsReturnListener listener) {
        ArrayList<String> permissionsToRequest = new ArrayList<String>();
        boolean needSettings = false;
        for (int i = 0; i < permissions.length; i++) {
            int s = getPermissionState(activity, permissions[i]);
            if (s != 1) {
                permissionsToRequest.add(permissions[i]);
                if (s == 3) {
                    ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
                }
            }
        }
        if (permissionsToRequest.size() > 0) {
            if (!check) {
                requestPermissionsDirect(activity, permissions, requestCode);
            } else {
                PermissionDialogFragment.newInstanceWithPermissions(requestCode, true,
                        permissionsToRequest, new PermissionDialogFragment.PermissionCallback() {
                    @Override
                    public void onResult(boolean agree, int viewId) {
                        activity.dismissDialogFragment(PermissionDialogFragment.TAG);
                        if (agree && needSettings) {
                            if (listener != null) {
                                listener.onSettingsReturned();
                            }
                            openAppSettings(activity);
                            showPermissionSettingIntro(activity, permissionsToRequest, requestCode);
                        } else {
                            requestPermissionsDirect(activity, permissions, requestCode);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
            }
            return false; // Permission Not Granted
        } else {
            return true; // Permission Granted
        }
    }

    /**
     * Ask permission from fragment
     *
     * @return true if permission is granted, false if not
     */
    public static boolean requestContactsPermissionFromFragment(Fragment fragment) {
        // Uses request code 104, the same as requestContactsPermission, so a result handler can
        // match on that code.
        return requestPermissionsFromFragment(fragment, 104,
                new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS});
    }

    /**
     * Ask permission CONTACTS
     *
     * @return true if permission is granted, false if not
     */
    public static boolean requestContactsPermission(BaseSlidingFragmentActivity activity) {
        return requestPermissions(activity, 104,
                new String[]{Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS}
        );
    }

    /**
     * Returns 1 if the permission is granted, 2 if a rationale should be shown, otherwise 3.
     */
    public static int getPermissionState(Activity activity, String permission) {
        if (ContextCompat.checkSelfPermission(activity, permission)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission has been granted before
            return 1;

        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            // Permission has been denied before, and the user DID NOT checked the "Never ask again"
            return 2;
        } else {
            // Permission has never been asked yet OR permission has been denied before and the user did check the"Never ask again" check-box
            return 3;
        }
    }

    /**
     * Returns true if runtime permissions apply and the permission is not granted.
     */
    public static boolean isPermissionMissing(Context context, String permission) {
        // The inverse of hasPermission for one permission: false whenever runtime permissions do
        // not apply.
        return VersionHelper.supportsRuntimePermissions() && ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request permission from a fragment.
     */
    @SuppressLint("NewApi")
    public static boolean requestPermissionsFromFragment(final Fragment fragment, final int permissionCode, final String[] permissions) {
        // A null fragment, or one with no activity, reports true, so callers carry on as if
        // granted without any request being made.
        if (fragment == null) return true;
        final FragmentActivity activity = fragment.getActivity();
        if (activity == null) return true;

        ArrayList<String> permissionsToRequest = new ArrayList<>();
        boolean needShowRationale = false;
        // The same "FirstRequest_" flags as in requestPermissionsWithRationale.
        final SharedPreferences preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
        boolean firstRequest = false;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(permissions[i]);
                // Same rule as in requestPermissionsWithRationale: one missing permission without
                // a rationale sends the whole batch through the dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    needShowRationale = true;
                    firstRequest |= preferences.getBoolean("FirstRequest_" + permissions[i], true);
                }
                preferences.edit().putBoolean("FirstRequest_" + permissions[i], false).apply();
            }
        }
        final boolean neverAsked = firstRequest;
        if (permissionsToRequest.size() > 0) {
            if (!needShowRationale) {
                // Not need show rationale => Ask for permission directly
                fragment.requestPermissions(permissions, permissionCode);
            } else {
                // Need show rationale => Open dialog to explain
                final FragmentManager manager = fragment.getFragmentManager();
                // Without a FragmentManager neither a dialog nor a request happens, yet false is
                // still returned.
                if (manager != null) {
                    PermissionDialogFragment.newInstanceWithPermissions(permissionCode, true,
                            permissionsToRequest, new PermissionDialogFragment.PermissionCallback() {
                        @Override
                        public void onResult(boolean agree, int viewId) {
                            // The dialog can outlive the fragment, and a detached fragment can
                            // neither request permissions nor reach its activity, so the answer is
                            // dropped.
                            if (fragment == null || !fragment.isAdded()) {
                                return;
                            }
                            PermissionDialogFragment.dismissByTag(fragment.getFragmentManager());
                            if (agree && !neverAsked) {
                                // Unlike the activity variant, no SettingsReturnListener is
                                // notified before settings open.
                                openAppSettings(fragment.getActivity());
                                showPermissionSettingIntro(fragment.getActivity(), permissionsToRequest, permissionCode);
                            } else {
                                // Results go to the fragment's own onRequestPermissionsResult, not
                                // the activity's.
                                fragment.requestPermissions(permissions, permissionCode);
                            }
                        }
                    }).show(manager, PermissionDialogFragment.TAG);
                }
            }
            // Permission Not Granted
            return false;
        } else {
            // Không cần request.
            return true;
        }
    }

    /**
     * Opens the application details screen in the system settings.
     */
    public static void openAppSettings(Activity activity) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // A package: URI built from the app's own package name makes the settings action open this
        // app's details page.
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        i.setData(uri);
        activity.startActivity(i);
    }

    public static boolean hasBluetoothPermission(Context context) {
        // Checking with this process's pid and uid gives the same answer as checkSelfPermission
        // does for the app itself.
        @SuppressWarnings("ConstantConditions") int ret = context.checkPermission(Manifest.permission.BLUETOOTH,
                android.os.Process.myPid(), android.os.Process.myUid());
        return ret == PackageManager.PERMISSION_GRANTED;
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // Read into a local first so that a removeCallback on another thread between the null
        // check and the call cannot cause a NullPointerException.
        PermissionResultListener listener = callback;
        if (listener != null)
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Both READ_CONTACTS and WRITE_CONTACTS must be granted, and unlike hasPermission there is no
     * API-level shortcut.
     */
    public static boolean hasContactsPermissions(Context context) {
        int check1 = ContextCompat
                .checkSelfPermission(context, Manifest.permission.READ_CONTACTS);
        int check2 = ContextCompat
                .checkSelfPermission(context, Manifest.permission.WRITE_CONTACTS);
        return check1 == PackageManager.PERMISSION_GRANTED
                && check2 == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any one of three grants is enough: READ_MEDIA_IMAGES from API 33, partial
     * READ_MEDIA_VISUAL_USER_SELECTED from API 34, or READ_EXTERNAL_STORAGE at any level. Example:
     * on API 34 with only user-selected photos allowed, the second test passes and true is
     * returned.
     */
    public static boolean hasStorageImagePermission(Context context) {
        // Each result is compared with PERMISSION_GRANTED.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED)
                || (Build.VERSION.SDK_INT >= 34 && ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED)
                || ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasMediaAccess(Context activity) {
        final int sdk = Build.VERSION.SDK_INT;
        // From API 34, partial user-selected access alone is enough; otherwise images and video
        // must both be granted.
        if (sdk >= 34) {
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    == PackageManager.PERMISSION_GRANTED
                    ||
                    (
                            ContextCompat.checkSelfPermission(activity,
                                    Manifest.permission.READ_MEDIA_IMAGES)
                                    == PackageManager.PERMISSION_GRANTED
                                    &&
                                    ContextCompat.checkSelfPermission(activity,
                                            Manifest.permission.READ_MEDIA_VIDEO)
                                            == PackageManager.PERMISSION_GRANTED
                    );
        } else if (sdk >= 33) {
            // On API 33 both are required. Example: images granted but video denied gives false.
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_IMAGES)
                    == PackageManager.PERMISSION_GRANTED
                    &&
                    ContextCompat.checkSelfPermission(activity,
                            Manifest.permission.READ_MEDIA_VIDEO)
                            == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below API 33, the single storage permission covers both images and video.
            return ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
        }
    }

    public synchronized static void removeCallback(PermissionResultListener listener) {
        // Compared by identity, so a stale listener removing itself after a newer one registered
        // leaves the newer one in place.
        if (callback == listener)
            callback = null;
    }

    /**
     * For each SDK level the array matches what hasMediaAccess checks, so granting everything
     * requested makes hasMediaAccess true. The launcher must take a String array, as a
     * multiple-permissions contract does.
     */
    public static void requestMediaPermissions(ActivityResultLauncher launcher) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            launcher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            });
        } else if (sdk >= 33) {
            launcher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_VIDEO,
                    Manifest.permission.READ_MEDIA_IMAGES,
            });
        } else {
            launcher.launch(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
            });
        }
    }

    /**
     * From API 33 only image permissions are asked, matching hasStorageImagePermission. Below
     * that, CAMERA is requested together with storage.
     */
    public static void requestImagePermissions(ActivityResultLauncher launcher) {
        final int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 34) {
            launcher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED,
            });
        } else if (sdk >= 33) {
            launcher.launch(new String[]{
                    Manifest.permission.READ_MEDIA_IMAGES,
            });
        } else {
            launcher.launch(new String[]{
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            });
        }
    }

    /**
     * Invoked just before the user is sent to the app settings screen.
     */
    public interface SettingsReturnListener {
        void onSettingsReturned();
    }

    /**
     * Receives the results that the static onRequestPermissionsResult relays.
     */
    public interface PermissionResultListener {
        void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    }

    public static void requestPermissionWithSettings(final BaseSlidingFragmentActivity activity, final String permission, final int permissionCode) {
        // A null activity or empty permission does nothing at all, with no dialog and no request.
        if (activity == null || TextUtils.isEmpty(permission)) {
            return;
        }
        try {
            final SharedPreferences preferences = activity.getSharedPreferences("com.jalrolix.reeng.app", Context.MODE_PRIVATE);
            ArrayList<String> permissionList = new ArrayList<>();
            permissionList.add(permission);
            // Contacts and location are requested in pairs, and the partner is added only while it
            // is still missing. Example: asking for ACCESS_FINE_LOCATION while coarse is not
            // granted yields [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION].
            if(permission.equals(Manifest.permission.WRITE_CONTACTS) && isPermissionMissing(activity, Manifest.permission.READ_CONTACTS)){
                permissionList.add(Manifest.permission.READ_CONTACTS);
            }
            if(permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION) && isPermissionMissing(activity, Manifest.permission.ACCESS_FINE_LOCATION)){
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if(permission.equals(Manifest.permission.READ_CONTACTS) && isPermissionMissing(activity, Manifest.permission.WRITE_CONTACTS)){
                permissionList.add(Manifest.permission.WRITE_CONTACTS);
            }
            if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && isPermissionMissing(activity, Manifest.permission.ACCESS_COARSE_LOCATION)){
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            final String[] permissionsToRequest = permissionList.toArray(new String[permissionList.size()]);
            // Only the main permission's state picks the path; the added partners follow it. State
            // 2 means the system prompt can still appear, so no dialog is shown first.
            if (PermissionUtils.getPermissionState(activity, permission) == 2) {
                // Quyền đã bị từ chối trước đó: yêu cầu lại trực tiếp
                ActivityCompat.requestPermissions(activity, permissionsToRequest, permissionCode);
                preferences.edit().putBoolean("FirstRequest_" + permission, false).apply();
            } else {
                // Otherwise the explanation dialog is shown, and the decision waits for the user's
                // answer.
                PermissionDialogFragment.newInstanceWithPermissions(permissionCode, true, permissionList, new PermissionDialogFragment.PermissionCallback() {
                    @Override
                    public void onResult(boolean agree, int viewId) {
                        if (agree) {
                            // Read when the user answers, defaulting to true for a permission
                            // never recorded.
                            boolean firstRequest = preferences.getBoolean("FirstRequest_" + permission, true);
                            // các quyền này bỏ qua cờ yêu cầu lần đầu
                            if (permission.contains(Manifest.permission.WRITE_CONTACTS)
                                    || permission.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || permission.contains(Manifest.permission.RECEIVE_SMS)
                                    || permission.contains(Manifest.permission.READ_PHONE_STATE)
                                    || permission.contains(Manifest.permission.READ_PHONE_NUMBERS))
                                firstRequest = false;
                            // The state is checked again because it may have changed while the
                            // dialog was open. Example: READ_CONTACTS asked for the first time is
                            // state 3 with flag true, so the system prompt appears; after a
                            // permanent denial it is state 3 with flag false, so settings open.
                            // For the permissions listed above, the flag is forced false, so state
                            // 3 always leads to settings.
                            if (PermissionUtils.getPermissionState(activity, permission) == 2 || firstRequest) {
                                // Yêu cầu quyền truy cập để cấp lại lần đầu tiên
                                ActivityCompat.requestPermissions(activity, permissionsToRequest, permissionCode);
                                // Cleared only after the request is made, so the next state-3
                                // answer goes to settings.
                                preferences.edit().putBoolean("FirstRequest_" + permission, false).apply();
                            } else {
                                // Opens the settings page the same way openAppSettings does, then
                                // the intro screen follows after its delay.
                                activity.dismissDialogFragment(PermissionDialogFragment.TAG);
                                Intent i = new Intent();
                                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                                i.setData(uri);
                                activity.startActivity(i);
                                showPermissionSettingIntro(activity, permissionList, permissionCode);
                            }
                        } else {
                            // Declining still brings up the system prompt, and the first-request
                            // flag is left unchanged.
                            ActivityCompat.requestPermissions(activity, permissionsToRequest, permissionCode);
                        }
                    }
                }).show(activity.getSupportFragmentManager(), PermissionDialogFragment.TAG);
            }
        } catch (Exception e) {
            // Any exception is logged at info level and swallowed, so the caller gets no signal
            // that nothing was shown.
            LogHelper.logInfo(PermissionUtils.class.getSimpleName(), "Exception !!", e);
        }
    }


    public static void requestPermissionsDirect(BaseSlidingFragmentActivity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }


    /**
     * requestEachCombined emits one Permission for the whole array: granted only if all are
     * granted, with a rationale flag if any denied one can still be explained. Otherwise onDenied
     * is called.
     */
    public static void requestPermissionsRx(BaseSlidingFragmentActivity activity, String[] permissions, PermissionResultCallback callback) {
        RxPermissions permissionHelper = new RxPermissions(activity);
        permissionHelper.setLogging(false);
        permissionHelper.requestEachCombined(permissions).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permissionResult) throws Exception {
                // With a null callback the request still runs and the result is dropped.
                if (callback == null) {
                    return;
                }
                if (permissionResult.granted) {
                    // đã cấp quyền
                    callback.onGranted(permissionResult);
                } else if (permissionResult.shouldShowRequestPermissionRationale) {
                    // bị từ chối, có thể giải thích
                    callback.onRationaleNeeded(permissionResult);
                } else {
                    // bị từ chối vĩnh viễn
                    callback.onDenied(permissionResult);
                }
            }
        });
    }

    public interface PermissionResultCallback {
        void onGranted(Permission permissionResult);

        void onRationaleNeeded(Permission permissionResult);

        void onDenied(Permission permissionResult);
    }

    /** 1 granted, 2 denied before (a rationale can be shown), 3 never asked or never ask again. */
    public static int checkPermission(Activity activity, String permission) {
        return getPermissionState(activity, permission);
    }

    /**
     * Same rules as hasAllPermissions, so an empty list gives false.
     */
    public static boolean hasPermissions(Context context, List<String> permissions) {
        return hasAllPermissions(context, permissions);
    }

    /**
     * Same rules as allGranted, so an empty array gives false.
     */
    public static boolean isGranted(int[] grantResults) {
        return allGranted(grantResults);
    }

    /**
     * Identical to isPermissionMissing: always false when runtime permissions do not apply.
     */
    public static boolean isPermissionDenied(Context context, String permission) {
        return isPermissionMissing(context, permission);
    }

    /**
     * Also identical to isPermissionMissing, so this and isPermissionDenied always agree.
     */
    public static boolean shouldRequestPermission(Context context, String permission) {
        return isPermissionMissing(context, permission);
    }

    /** Asks for one permission, leading to the app settings when it can no longer be asked. */
    public static void requestPermission(BaseSlidingFragmentActivity activity, String permission, int requestCode) {
        requestPermissionWithSettings(activity, permission, requestCode);
    }

    /**
     * Synchronized with removeCallback so its check and clear cannot interleave with a
     * replacement.
     */
    public static synchronized void setCallback(PermissionResultListener l) {
        callback = l;
    }

    public static void showPermissionSettingIntro(final Activity activity, final ArrayList<String> permissionList, final int permissionCode) {
        // The Handler binds to the calling thread's Looper, so this must run on a thread that has
        // one, normally the main thread.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The activity is captured when this is called and is used after the delay, even
                // if it has finished by then.
                if (activity != null) {
                    Intent in = new Intent(activity, PermissionSettingIntroActivity.class);
                    in.putExtra("permissionCode", permissionCode);
                    in.putExtra("permissionList", permissionList);
                    activity.startActivity(in);
                }
            }
        }, 500);
    }

    public static boolean hasAllPermissions(Context context, List<String> permissions) {
        // A null or empty list reports false rather than true.
        if (permissions == null || permissions.size() < 1) return false;
        for (String permission : permissions) if (isPermissionMissing(context, permission)) return false;
        return true;
    }

    public static boolean allGranted(int[] grandResults) {
        // An empty results array, which the system gives when a request is interrupted, counts as
        // not granted.
        if (grandResults.length < 1) return false;
        for (int result : grandResults)
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        return true;
    }
}
