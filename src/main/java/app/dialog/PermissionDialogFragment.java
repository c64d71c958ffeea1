/*
 * Explains to the user why the app wants a group of permissions before they are requested, showing
 * one icon-and-text row per use and reporting the user's choice through a PermissionCallback. A
 * factory sets the permission type, the mandatory flag, the callback and, optionally, the
 * permission list. onCreateDialog then inflates the layout, fills the rows through loadItems,
 * binds them to PermissionAdapter and sets the description. The request button reports true and
 * drops the callback. onResume closes the dialog once PermissionUtils reports the listed
 * permissions as held, and onDestroy reports false for a mandatory dialog that was never accepted.
 */
package app.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.helper.PermissionUtils;
import app.util3.LogHelper;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionDialogFragment extends DialogFragment implements DialogInterface.OnKeyListener {

    public static final String TAG = "PermissionDialogFragment";
    /**
     * Row icons; the message and chat entries share one drawable.
     */
    private static final int PERMISSION_ICON_SYNC = R.drawable.ic_permission_sync;
    private static final int PERMISSION_ICON_SHARE_LOCATION = R.drawable.ic_permission_share_location;
    private static final int PERMISSION_ICON_FIND_FRIEND = R.drawable.ic_permission_location_find_friends;
    private static final int PERMISSION_ICON_CALL = R.drawable.ic_permission_call;
    private static final int PERMISSION_ICON_CAMERA = R.drawable.ic_permission_camera;
    private static final int PERMISSION_ICON_MICRO = R.drawable.ic_permission_mic;
    private static final int PERMISSION_ICON_TAKE_PHOTO = R.drawable.ic_permission_take_photo;
    private static final int PERMISSION_ICON_IMG_FILE = R.drawable.ic_permission_file;
    private static final int PERMISSION_ICON_UPLOAD = R.drawable.ic_permission_upload;
    private static final int PERMISSION_ICON_MSG = R.drawable.ic_permission_chat;
    private static final int PERMISSION_ICON_CHAT = R.drawable.ic_permission_chat;
    private static final int PERMISSION_ICON_SMSIN = R.drawable.ic_permission_smsin;
    /**
     * Only set by newInstanceWithPermissions; when null, type 1 shows no rows and onResume never
     * closes the dialog by itself.
     */
    List<String> permissions;
    /**
     * Selects which rows loadItems adds; only type 1 builds its rows and description from the
     * permissions list.
     */
    int permissionType;
    /**
     * Passed to the callback before it is incremented, so the first request reports 0.
     */
    int grantCount = 0;
    /**
     * Cleared after a request, a cancel or onDestroy, so it receives at most one onResult call.
     */
    PermissionCallback callback;
    View cancelButton;
    View requestButton;
    PermissionAdapter adapter;
    ArrayList<PermissionItem> items = new ArrayList<>();
    ListView listView;
    TextView descriptionView;
    /**
     * Filled from the withCancel argument; when true the dialog cannot be cancelled with back or
     * an outside tap, and onDestroy reports a refusal if the user never pressed request.
     */
    boolean mandatory = false;
    /**
     * Set by the request button so that onDestroy does not also report false.
     */
    boolean granted = false;

    /**
     * The values are stored in fields rather than an arguments Bundle, so they are lost if the
     * system recreates the fragment.
     */
    public static PermissionDialogFragment newInstance(int type, boolean withCancel, PermissionCallback callback) {
        PermissionDialogFragment df = new PermissionDialogFragment();
        df.permissionType = type;
        df.callback = callback;
        df.mandatory = withCancel;
        return df;
    }

    /**
     * Dismisses the dialog shown under {@link #TAG}, if any.
     */
    public static void dismissByTag(FragmentManager fragmentManager) {
        // Any exception from the lookup, the cast or the dismissal is ignored.
        if (fragmentManager != null) {
            try {
                DialogFragment dialogFragment = (DialogFragment) fragmentManager.findFragmentByTag(PermissionDialogFragment.TAG);
                if (dialogFragment != null) {
                    dialogFragment.dismissAllowingStateLoss();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same as newInstance, but also stores the permission list that type 1 and onResume depend on.
     */
    public static PermissionDialogFragment newInstanceWithPermissions(int type, boolean withCancel, List<String> permissions, PermissionCallback callback) {
        PermissionDialogFragment df = new PermissionDialogFragment();
        df.permissionType = type;
        df.callback = callback;
        df.mandatory = withCancel;
        df.permissions = permissions;
        return df;
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Exceptions from a dismissal at an awkward lifecycle point are logged instead of
        // propagated; onCreate, onResume and the cancel button all go through here.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            LogHelper.logInfo(PermissionDialogFragment.TAG, "dismissAllowingStateLoss ", e);
        }
    }

    /**
     * For type 1, joins the labels of the requested groups with ", " into the custom description;
     * for example, contacts plus storage gives the two labels joined by a comma, and no matching
     * permission falls back to the generic text.
     */
    private void updateDescription() {
        if (permissionType == 1) {
            if (descriptionView != null) {
                String textPermission = "";
                // Either contacts permission adds the contacts label once.
                if (permissions != null && (permissions.contains(Manifest.permission.READ_CONTACTS) || permissions.contains(Manifest.permission.WRITE_CONTACTS))) {
                    if (!TextUtils.isEmpty(textPermission)) textPermission = textPermission + ", ";
                    textPermission = textPermission + getContext().getString(R.string.permission_setting_contact);
                }
                // The phone label comes from READ_PHONE_STATE below API 30 and from
                // READ_PHONE_NUMBERS from API 30 on, so at most one of these two checks adds it on
                // a given device.
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!TextUtils.isEmpty(textPermission)) textPermission = textPermission + ", ";
                    textPermission = textPermission + getContext().getString(R.string.permission_setting_phone);
                }
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    if (!TextUtils.isEmpty(textPermission)) textPermission = textPermission + ", ";
                    textPermission = textPermission + getContext().getString(R.string.permission_setting_phone);
                }
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!TextUtils.isEmpty(textPermission)) textPermission = textPermission + ", ";
                    textPermission = textPermission + getContext().getString(R.string.permission_setting_storage);
                }

                if (TextUtils.isEmpty(textPermission)) {
                    descriptionView.setText(getString(R.string.permission_allow_access_to));
                } else {
                    descriptionView.setText(
                            getString(R.string.permission_all_description_custom, textPermission)
                    );
                }
            }
        } else if (descriptionView != null) {
            descriptionView.setText(getString(R.string.permission_allow_access_to));
        }
    }

    /**
     * Clears first so that a repeated call does not duplicate rows. The adapter holds this same
     * list, so filling it after the adapter is built still shows the rows.
     */
    private void loadItems() {
        items.clear();
        switch (permissionType) {
            case 10:
            case 104:
                items.add(new PermissionItem(PERMISSION_ICON_SYNC, getString(R.string.permission_sync_and_connect_friend)));
                break;
            case 1:
                // In the row list, the sync row needs WRITE_CONTACTS.
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    items.add(new PermissionItem(PERMISSION_ICON_SYNC, getString(R.string.permission_sync_and_connect_friend)));
                }
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(PERMISSION_ICON_CALL, getString(R.string.permission_send_receive_msg_and_make_call)));
                }
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(R.drawable.ic_permission_call, getString(R.string.permission_send_receive_msg_and_make_call)));
                }
                // Storage adds two rows: files and video upload.
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(PERMISSION_ICON_IMG_FILE, getString(R.string.permission_send_receive_img_and_files)));
                    items.add(new PermissionItem(PERMISSION_ICON_UPLOAD, getString(R.string.permission_to_upload_video)));
                }

                break;
            case 2:
                items.add(new PermissionItem(PERMISSION_ICON_SHARE_LOCATION, getString(R.string.permission_to_share)));
                items.add(new PermissionItem(PERMISSION_ICON_FIND_FRIEND, getString(R.string.permission_to_find_friends)));
                break;
            case 3:
            case 101:
                items.add(new PermissionItem(PERMISSION_ICON_CALL, getString(R.string.permission_to_free_call)));
                items.add(new PermissionItem(PERMISSION_ICON_CAMERA, getString(R.string.permission_to_video_call)));
                items.add(new PermissionItem(PERMISSION_ICON_MICRO, getString(R.string.permission_to_send_voice_msg)));
                break;
            case 4:
            case 5:
            case 14:
                items.add(new PermissionItem(PERMISSION_ICON_CAMERA, getString(R.string.permission_to_video_call)));
                items.add(new PermissionItem(PERMISSION_ICON_TAKE_PHOTO, getString(R.string.permission_to_take_photo)));
                break;
            case 6:
            case 7:
            case 8:
                items.add(new PermissionItem(PERMISSION_ICON_SYNC, getString(R.string.permission_sync_and_connect_friend)));
                items.add(new PermissionItem(PERMISSION_ICON_CHAT, getString(R.string.permission_to_free_msg_call)));
                break;
            case 9:
            case 15:
            case 16:
            case 17:
                items.add(new PermissionItem(PERMISSION_ICON_IMG_FILE, getString(R.string.permission_send_receive_img_and_files)));
                items.add(new PermissionItem(PERMISSION_ICON_UPLOAD, getString(R.string.permission_to_upload_video)));
                break;
            case 18:
                items.add(new PermissionItem(PERMISSION_ICON_MSG, getString(R.string.permission_to_smsout)));
                items.add(new PermissionItem(PERMISSION_ICON_SMSIN, getString(R.string.permission_to_smsin)));
                break;
            case 19:
                items.add(new PermissionItem(PERMISSION_ICON_CALL, getString(R.string.permission_to_free_call)));
                items.add(new PermissionItem(PERMISSION_ICON_CAMERA, getString(R.string.permission_to_video_call)));
                break;
            case 100:
                items.add(new PermissionItem(PERMISSION_ICON_TAKE_PHOTO, getString(R.string.permission_to_take_photo)));
                items.add(new PermissionItem(PERMISSION_ICON_IMG_FILE, getString(R.string.permission_send_receive_img_and_files)));
                break;
            case 102:
                items.add(new PermissionItem(PERMISSION_ICON_SYNC, getString(R.string.permission_sync_and_connect_friend)));
                items.add(new PermissionItem(PERMISSION_ICON_IMG_FILE, getString(R.string.permission_send_receive_img_and_files)));
                items.add(new PermissionItem(PERMISSION_ICON_UPLOAD, getString(R.string.permission_to_upload_video)));
                break;
            // Any other type leaves the list empty, while the description still shows the generic
            // text.
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that Android recreates comes back without its callback, type and permissions,
        // so it closes instead of showing a dialog whose request does nothing.
        if (savedInstanceState != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the fragment to be attached, because getActivity supplies the inflater and the
        // builder's context.
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_permission, null, false);
        listView = (ListView) dialogView.findViewById(R.id.permission_listview);
        cancelButton = dialogView.findViewById(R.id.btn_cancel_permission);
        requestButton = dialogView.findViewById(R.id.btn_request_permission);
        descriptionView = (TextView) dialogView.findViewById(R.id.tv_permission_description);
        if (mandatory)
            cancelButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
        // Clearing the callback before dismissing keeps onDestroy from reporting a refusal.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback = null;
                PermissionDialogFragment.this.dismissAllowingStateLoss();
            }
        });
        requestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reports acceptance with the count before incrementing it; this handler does not
                // dismiss the dialog itself.
                if (null != PermissionDialogFragment.this.callback) {
                    PermissionDialogFragment.this.callback.onResult(true, grantCount);
                    granted = true;
                    grantCount++;
                }
                PermissionDialogFragment.this.callback = null;
            }
        });
        // The adapter is built around the empty list, which loadItems then fills before the list
        // view is bound.
        adapter = new PermissionAdapter(getContext(), items);
        loadItems();
        listView.setAdapter(adapter);
        updateDescription();
        // API 23 gets its own dialog style.
        int styleDialog =Build.VERSION.SDK_INT == 23 ?
                R.style.PermissionDialog_m : R.style.PermissionDialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), styleDialog)
                .setView(dialogView);
        // A mandatory dialog ignores back presses and outside taps, so it closes only through
        // code.
        builder.setCancelable(!mandatory);
        // onKey returns false, so key events keep their default handling.
        builder.setOnKeyListener(this);
        Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        // Stretches the dialog window over the whole screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        window.getAttributes().windowAnimations = R.style.PermissionDialogAnimation;
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Reports false only when the dialog is mandatory, the callback is still set and the
        // request was never pressed.
        if (callback != null && mandatory && !granted) {
            callback.onResult(false, grantCount);
        }
        callback = null;
        super.onDestroy();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requires a non-empty list, so dialogs made with newInstance never close here.
        if (permissions != null && !permissions.isEmpty() && PermissionUtils.hasPermissions(getContext(), permissions)) {
            this.dismissAllowingStateLoss();
        }
    }

    public interface PermissionCallback {
        /**
         * allowed is true from the request button and false from onDestroy.
         */
        public void onResult(boolean allowed, int grantCount);
    }

    private static class PermissionItem {
        int iconRes;
        String title;

        public PermissionItem(int iconRes, String title) {
            this.title = title;
            this.iconRes = iconRes;
        }
    }

    private static class PermissionViewHolder {
        ImageView icon;
        TextView text;
    }

    public static class PermissionAdapter extends BaseAdapter {
        LayoutInflater inflater;
        ArrayList<PermissionItem> items;

        PermissionAdapter(Context content, ArrayList<PermissionItem> items) {
            inflater = LayoutInflater.from(content);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the end return null.
            if (items != null && position < items.size())
                return items.get(position);
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PermissionViewHolder viewHolder;
            // Inflates a row and caches its views in a holder only when no recycled view is
            // offered; recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_request_permission, parent, false);
                viewHolder = new PermissionViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_permission_image);
                viewHolder.text = (TextView) convertView.findViewById(R.id.item_permission_text);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (PermissionViewHolder) convertView.getTag();
            }
            viewHolder.text.setText(items.get(position).title);
            viewHolder.icon.setImageResource(items.get(position).iconRes);
            return convertView;
        }

    }
    // end PermissionAdapter
}
