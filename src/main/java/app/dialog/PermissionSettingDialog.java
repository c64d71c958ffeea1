/*
 * Builds and shows a dialog that cannot be cancelled and lists, one row per entry with an icon,
 * the permissions a screen still needs. The static show method stores the context, a screen-type
 * code and the requested permission names, then calls createDialog. createDialog inflates the
 * layout, fills the shared items list through populateItems, sets the header through
 * updateHeaderText and attaches a PermissionAdapter to the list view. The adapter holds the same
 * list instance that populateItems fills. Tapping the understood button dismisses the dialog,
 * finishes the host when it is a BaseSlidingFragmentActivity, and drops the stored context.
 */
package app.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.jalrolix.mocha.activity.BaseSlidingFragmentActivity;
import com.jalrolix.mocha35.R;

import java.util.ArrayList;

public class PermissionSettingDialog {
    /**
     * Các loại màn hình check quyền
     */
    public final static int PERMISSION_SPLASH       = 1;
    /**
     * Screen codes passed to show and switched on in populateItems. Any int not matched by a case,
     * such as 11, takes the default branch, which derives the rows from the permission names
     * alone.
     */
    public final static int PERMISSION_LOCATION     = 2;
    public final static int PERMISSION_RECORD_AUDIO = 3;
    public final static int PERMISSION_SEND_GIF     = 4;
    public final static int PERMISSION_SNAP_IMAGE   = 5;
    public final static int PERMISSION_CONTACT      = 6;
    public final static int PERMISSION_SWITCH_INPUT = 7;
    public final static int PERMISSION_SEND_SMS     = 8;
    public final static int PERMISSION_IMAGE_PROFILE = 9;
    public final static int PERMISSION_INFO_CONTACT = 10;
    public final static int PERMISSION_FILE = 14;
    public final static int PERMISSION_EXPORT_FIREBASE = 15;
    public final static int PERMISSION_EXPORT_DETAIL_THREAD_CHAT = 16;
    public final static int PERMISSION_EXPORT_THREAD_CHAT = 17;
    public final static int PERMISSION_VIETTEL_PAY_INTRO_SEND_SMS = 18;
    public final static int PERMISSION_VIETTEL_PAY_INTRO_READ_PHONE_NUMBER = 19;

    /**
     * Codes from 100 upward cover the mini-video screens; each of them has its own case in
     * populateItems.
     */
    public final static int PERMISSION_ONMEDIA_SNAP_MINI_VIDEO = 100;
    public final static int PERMISSION_ONMEDIA_FILTER_MINI_VIDEO = 101;
    public final static int PERMISSION_ONMEDIA_SHARE_MINI_VIDEO = 102;

    /* class member */
    private Context context;

    /**
     * Selects the branch in populateItems. Its initial value of 0 matches no constant and so leads
     * to the default branch.
     */
    int permissionType;

    /**
     * Row model that populateItems clears and refills. The adapter keeps this same reference, so
     * it must not be reassigned after createDialog.
     */
    ArrayList<PermissionItem> items = new ArrayList<>();
    /**
     * Starts empty, but show replaces it with the caller's list, which may be null. Every read in
     * this class checks it for null first.
     */
    ArrayList<String> permissions = new ArrayList<>();

    View understoodButton;
    TextView headerText;
    ListView listView;
    PermissionAdapter adapter;

    /**
     * Stores only the context; show fills the type and the permission list afterwards.
     */
    public PermissionSettingDialog(@NonNull Context context) {
        this.context = context;
    }

    /**
     * The returned dialog is built fresh each time. The button's click listener captures it to
     * dismiss it later.
     */
    private Dialog createDialog() {

        View contentPane = LayoutInflater.from(context).inflate(R.layout.dialog_permission_setting_intro, null);

        this.listView = contentPane.findViewById(R.id.permission_setting_listview);
        this.understoodButton = contentPane.findViewById(R.id.btn_understood_permission);
        this.headerText = contentPane.findViewById(R.id.dialog_permission_settings_header);

        // The adapter is created before populateItems fills the list. It still sees the rows
        // because both share the same ArrayList. setAdapter runs after filling, so the first
        // layout pass already has every row.
        this.adapter = new PermissionAdapter(context, this.items);

        populateItems();

        // This changes the header only when exactly one permission was requested; otherwise the
        // layout's own header text remains.
        updateHeaderText();

        this.listView.setAdapter(adapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentPane);
        // The back key and outside taps are ignored, so the understood button is the only exit.
        builder.setCancelable(false);

        Dialog alertDialog = builder.create();

        this.understoodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // After dismissing, the host is finished and context is set to null. A later
                // updateHeaderText call therefore returns early.
                if (alertDialog != null) {
                    alertDialog.dismiss();

                    if (context != null) {
                        // Only a BaseSlidingFragmentActivity host is finished; with any other
                        // context, the dialog is just dismissed.
                        if (context instanceof BaseSlidingFragmentActivity) {
                            ((BaseSlidingFragmentActivity) context).finish();
                        }
                    }

                    context = null;
                }
            }
        });

        return alertDialog;
    }

    /**
     * The list is cleared first so that a repeated call does not append duplicate rows. Rows are
     * appended in a fixed order per branch, and that order is the display order, which controls
     * the first-row and last-row markers in getView.
     */
    private void populateItems() {
        items.clear();

        switch (this.permissionType) {
            case PERMISSION_SPLASH:
                // The phone row depends on the SDK level: READ_PHONE_NUMBERS is checked from API
                // level R upward and READ_PHONE_STATE below it. The two SDK tests exclude each
                // other, so at most one phone row appears.
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_phone, context.getString(R.string.permission_setting_phone)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_phone, context.getString(R.string.permission_setting_phone)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                }

                // Each storage-type permission present adds its own row. For example, a list
                // holding both WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE yields two storage
                // rows. READ_MEDIA_IMAGES reuses the storage icon with the photo_video text.
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.READ_MEDIA_IMAGES)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage,context.getString(R.string.photo_video)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }
                break;
            // Camera and mic rows appear only for the permissions actually listed; a null or empty
            // list gives no rows.
            case PERMISSION_ONMEDIA_FILTER_MINI_VIDEO:
                if (permissions != null && permissions.contains(Manifest.permission.CAMERA)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_camera, context.getString(R.string.permission_setting_camera)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_mic, context.getString(R.string.permission_setting_mic)));
                }
                break;
            // The camera row is added unconditionally, and storage only if listed. For example,
            // [WRITE_EXTERNAL_STORAGE] gives camera then storage (two rows), while a null list
            // gives camera alone.
            case PERMISSION_ONMEDIA_SNAP_MINI_VIDEO:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_camera, context.getString(R.string.permission_setting_camera)));

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }
                break;
            case PERMISSION_ONMEDIA_SHARE_MINI_VIDEO:
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                }
                break;
            // This case and the other single-row cases below add their row regardless of the
            // permission list.
            case PERMISSION_LOCATION:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_location, context.getString(R.string.permission_setting_location)));
                break;
            case PERMISSION_RECORD_AUDIO:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_mic, context.getString(R.string.permission_setting_mic)));
                break;
            // Same shape as the snap mini-video case: an unconditional camera row, plus storage
            // when WRITE_EXTERNAL_STORAGE is listed.
            case PERMISSION_SEND_GIF:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_camera, context.getString(R.string.permission_setting_camera)));

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }
                break;
            case PERMISSION_SNAP_IMAGE:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_camera, context.getString(R.string.permission_setting_camera)));

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }
                break;
            case PERMISSION_CONTACT:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                break;
            // Only WRITE_CONTACTS produces a row here; a list with just READ_CONTACTS leaves the
            // dialog empty.
            case PERMISSION_INFO_CONTACT:
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                }
                break;
            // SWITCH_INPUT and SEND_SMS both show the contact row.
            case PERMISSION_SWITCH_INPUT:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                break;
            case PERMISSION_SEND_SMS:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                break;
            case PERMISSION_IMAGE_PROFILE:
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }
                break;
            case PERMISSION_EXPORT_FIREBASE:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                break;
            case PERMISSION_EXPORT_DETAIL_THREAD_CHAT:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                break;
            case PERMISSION_EXPORT_THREAD_CHAT:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                break;
            // The two codes below show the SMS row and the phone row; the phone row here has no
            // SDK-level test.
            case PERMISSION_VIETTEL_PAY_INTRO_SEND_SMS:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_sms, context.getString(R.string.permission_setting_sms)));
                break;
            case PERMISSION_VIETTEL_PAY_INTRO_READ_PHONE_NUMBER:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_phone, context.getString(R.string.permission_setting_phone)));
                break;
            case PERMISSION_FILE:
                items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                break;

            // Repeats the phone, contact and write-storage checks of the splash case, without
            // READ_EXTERNAL_STORAGE or READ_MEDIA_IMAGES. It then adds location, mic and camera
            // rows. For example, [ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, CAMERA] gives two
            // rows: location, then camera.
            default:
                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_phone, context.getString(R.string.permission_setting_phone)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_phone, context.getString(R.string.permission_setting_phone)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.WRITE_CONTACTS)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_contact, context.getString(R.string.permission_setting_contact)));
                }
                if (permissions != null && permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_storage, context.getString(R.string.permission_setting_storage)));
                }

                // Coarse and fine location are combined, so having either or both still adds a
                // single location row.
                if (permissions != null && (permissions.contains(Manifest.permission.ACCESS_COARSE_LOCATION)
                        || permissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_location, context.getString(R.string.permission_setting_location)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.RECORD_AUDIO)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_mic, context.getString(R.string.permission_setting_mic)));
                }

                if (permissions != null && permissions.contains(Manifest.permission.CAMERA)) {
                    items.add(new PermissionItem(R.drawable.ic_permission_settings_camera, context.getString(R.string.permission_setting_camera)));
                }
                break;
        }
    }

    /**
     * @param permissionType
     * {@link PermissionSettingDialog#PERMISSION_SPLASH}
     * {@link PermissionSettingDialog#PERMISSION_LOCATION}
     * {@link PermissionSettingDialog#PERMISSION_RECORD_AUDIO}
     * {@link PermissionSettingDialog#PERMISSION_SEND_GIF}
     * {@link PermissionSettingDialog#PERMISSION_SNAP_IMAGE}
     * {@link PermissionSettingDialog#PERMISSION_CONTACT}
     * {@link PermissionSettingDialog#PERMISSION_SWITCH_INPUT}
     * {@link PermissionSettingDialog#PERMISSION_IMAGE_PROFILE}
     * {@link PermissionSettingDialog#PERMISSION_EXPORT_FIREBASE}
     * {@link PermissionSettingDialog#PERMISSION_EXPORT_DETAIL_THREAD_CHAT}
     * {@link PermissionSettingDialog#PERMISSION_EXPORT_THREAD_CHAT}
     * {@link PermissionSettingDialog#PERMISSION_ONMEDIA_SNAP_MINI_VIDEO}
     * {@link PermissionSettingDialog#PERMISSION_ONMEDIA_FILTER_MINI_VIDEO}
     * {@link PermissionSettingDialog#PERMISSION_ONMEDIA_SHARE_MINI_VIDEO}
     */
    public static void show(Context context, ArrayList<String> permissions, int permissionType) {
        // Each call builds a new instance, so nothing is shared between dialogs. The fields are
        // assigned before createDialog because populateItems and updateHeaderText read them.
        PermissionSettingDialog dialog = new PermissionSettingDialog(context);
        dialog.context = context;
        dialog.permissionType = permissionType;
        dialog.permissions = permissions;
        dialog.createDialog().show();
    }

    /**
     * Maps the single requested permission to a label string and formats it into
     * permission_setting_header. For example, [CAMERA] produces a header built from the camera
     * label. [CAMERA, RECORD_AUDIO] has size 2, so content stays empty and the header is left
     * unchanged.
     */
    public void updateHeaderText() {
        if (this.context == null) {
            return;
        }

        String content = "";

        if (permissions != null && permissions.size() == 1) {
            String permission = permissions.get(0);

            // A null entry returns without touching the header.
            if (permission == null) return;

            // The phone checks follow the same SDK rule as populateItems. READ_PHONE_STATE on API
            // R or above matches no branch here, so content stays empty.
            if (permission.equals(Manifest.permission.READ_PHONE_NUMBERS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                content = this.context.getString(R.string.permission_setting_phone);
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                content = this.context.getString(R.string.permission_setting_phone);
            } else if (permission.equals(Manifest.permission.WRITE_CONTACTS) || permission.equals(Manifest.permission.READ_CONTACTS)) {
                content = this.context.getString(R.string.permission_setting_contact);
            } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                content = this.context.getString(R.string.permission_setting_storage);
            } else if (permission.equals(Manifest.permission.CAMERA)) {
                content = this.context.getString(R.string.permission_setting_camera);
            } else if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) || permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
                content = this.context.getString(R.string.permission_setting_location);
            } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                content = this.context.getString(R.string.permission_setting_mic);
            }  else if (permission.equals(Manifest.permission.READ_MEDIA_IMAGES) || permission.equals(Manifest.permission.READ_MEDIA_VIDEO)) {
                content = this.context.getString(R.string.photo_video);
            }
        }

        // headerText stays null until createDialog binds it. Since this method is public, it can
        // be called before that, and this check skips the update in that case.
        if (this.headerText != null && !TextUtils.isEmpty(content)) {
            this.headerText.setText(this.context.getString(R.string.permission_setting_header, content));
        }
    }

    /**
     * One list row: a drawable resource id plus the text already resolved from resources.
     */
    private static class PermissionItem {

        String text;

        int iconRes;

        public PermissionItem(int iconRes, String text) {
            this.text = text;
            this.iconRes = iconRes;
        }
    }

    /**
     * Child views of a row, cached in the row's tag so that a reused row skips findViewById.
     */
    private static class ItemHolder {

        ImageView iconView;

        TextView textView;

        ImageView stepView;

        ImageView handlerView;

    }

    public static class PermissionAdapter extends BaseAdapter {

        LayoutInflater inflater;

        ArrayList<PermissionItem> items;

        PermissionAdapter(Context context, ArrayList<PermissionItem> items) {
            this.inflater = LayoutInflater.from(context);

            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list reports 0 rows.
            if (this.items != null) {
                return this.items.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (this.items != null) {
                // A position at or past the end returns null instead of throwing.
                if (position < this.items.size()) {
                    return this.items.get(position);
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows carry no stable identifiers.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;

            View view = convertView;

            // A row is inflated only when there is no recycled view. A recycled view already
            // carries its holder in its tag.
            if(view == null){
                view = this.inflater.inflate(R.layout.item_permission_setting_intro, parent, false);

                holder = new ItemHolder();

                holder.iconView = view.findViewById(R.id.item_permission_image);

                holder.textView = view.findViewById(R.id.item_permission_text);

                holder.stepView = view.findViewById(R.id.item_permission_step_2);

                holder.handlerView = view.findViewById(R.id.item_permission_image_handler);

                view.setTag(holder);
            } else {
                holder = (ItemHolder)view.getTag();
            }

            // The step marker shows only on the first row and the handler image only on the last.
            // Both are set on every bind because recycled rows keep their old visibility. With one
            // row, position 0 equals getCount() - 1, so both show. With three rows, the step shows
            // on row 0 and the handler on row 2.
            holder.stepView.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            holder.handlerView.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
            // Reads items directly; ListView asks only for positions below getCount, so the index
            // is in range.
            holder.textView.setText(items.get(position).text);
            holder.iconView.setImageResource(items.get(position).iconRes);

            return view;
        }
    }
}
