/*
 * Builds the group-invite screen entirely in code: a title bar, a QR image, a share button and a
 * button for members awaiting approval. The group id comes from the arguments in `onCreate`. The
 * same id drives the title lookup, the QR content and the shared link. The QR code is drawn once
 * while the view is created. The pending-members button asks the host `QRAddGroupActivity` to add
 * `MemberWaitJoinFragment` with this fragment's arguments.
 */
package com.jalrolix.mocha.module.chat.qr_add_member.qr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jalrolix.mocha.app.ApplicationController;
import com.jalrolix.mocha.database.model.ThreadModel;
import com.jalrolix.mocha.module.chat.qr_add_member.QRAddGroupActivity;
import com.jalrolix.mocha.module.chat.qr_add_member.qr.list_member.MemberWaitJoinFragment;
import com.jalrolix.mocha35.R;

import app.util3.AppUtils;
import app.util3.LogHelper;

/**
 * The group's invite QR code: it encodes the group's join link, which can also be shared as
 * text. From here the admin opens the list of people waiting to be let in.
 */
public class QRGroupFragment extends Fragment {

    private static final String TAG = "QRGroupFragment";
    /** The join link put in the QR code; the group id is its only parameter. */
    private static final String JOIN_LINK = "mocha://join_group?groupId=";
    private static final int PENDING_MEMBERS_TAG = 3;

    /**
     * Read from the arguments in `onCreate`; when it is empty, the QR code and sharing are
     * skipped.
     */
    private String groupId;
    private ImageView qrView;

    public static QRGroupFragment newInstance(Bundle bundle) {
        QRGroupFragment fragment = new QRGroupFragment();
        // The caller's bundle is copied, so later changes to it do not reach this fragment; a null
        // bundle becomes an empty one.
        fragment.setArguments(bundle == null ? new Bundle() : new Bundle(bundle));
        return fragment;
    }

    public static String buildJoinLink(String groupId) {
        // `Uri.encode` escapes reserved characters, for example a space becomes %20, so the id
        // stays a single query value.
        return JOIN_LINK + Uri.encode(groupId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            groupId = getArguments().getString("key_groupid");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackgroundColor(Color.WHITE);
        int padding = AppUtils.dpToPx(16);
        root.setPadding(padding, padding, padding, padding);
        // A clickable root consumes touches, so they do not reach views underneath when this
        // fragment sits on top of another.
        root.setClickable(true);

        View titleBar = inflater.inflate(R.layout.ab_title_center, root, false);
        TextView titleView = titleBar.findViewById(R.id.ab_title);
        titleView.setText(getGroupName());
        // Back follows the activity's normal back handling.
        titleBar.findViewById(R.id.ab_back_btn).setOnClickListener(v -> requireActivity().onBackPressed());
        root.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        // 240 dp converted to pixels; the view and the bitmap share this size, so the code is
        // shown without scaling.
        int qrSize = AppUtils.dpToPx(240);
        qrView = new ImageView(getContext());
        LinearLayout.LayoutParams qrParams = new LinearLayout.LayoutParams(qrSize, qrSize);
        qrParams.topMargin = padding;
        root.addView(qrView, qrParams);

        Button shareButton = new Button(getContext());
        shareButton.setText(R.string.share);
        shareButton.setOnClickListener(this::shareLink);
        root.addView(shareButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        Button pendingButton = new Button(getContext());
        pendingButton.setText(R.string.waiting);
        pendingButton.setOnClickListener(this::openPendingMembers);
        root.addView(pendingButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        showQrCode(qrSize);
        return root;
    }

    private String getGroupName() {
        // An empty id skips the lookup; a group not found gives an empty title.
        ThreadModel thread = TextUtils.isEmpty(groupId) ? null
                : ApplicationController.getInstance().getMessageManager().findGroupThread(groupId);
        return thread != null ? thread.getThreadName() : "";
    }

    private void showQrCode(int size) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        try {
            qrView.setImageBitmap(encode(buildJoinLink(groupId), size));
        } catch (WriterException e) {
            LogHelper.logInfo(TAG, "qr encode", e);
        }
    }

    /** A black-on-white QR code of the text, size x size pixels. */
    public static Bitmap encode(String text, int size) throws WriterException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size);
        // The size is read from the matrix, not from `size`, because the writer can return a
        // larger matrix when the code needs more modules than requested.
        int width = matrix.getWidth();
        int height = matrix.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Row-major index: with width 240, pixel (5, 2) goes to 2 × 240 + 5 = 485.
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The stride equals the width, because the array holds rows back to back.
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private void shareLink(View view) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        // The link is sent as plain text through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, buildJoinLink(groupId));
        startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    private void openPendingMembers(View view) {
        // The button does nothing unless the host is `QRAddGroupActivity`. The same arguments are
        // passed on, so the member list gets the same group id.
        if (getActivity() instanceof QRAddGroupActivity) {
            ((QRAddGroupActivity) getActivity()).addFragment(PENDING_MEMBERS_TAG,
                    MemberWaitJoinFragment.newInstance(getArguments()));
        }
    }
}
