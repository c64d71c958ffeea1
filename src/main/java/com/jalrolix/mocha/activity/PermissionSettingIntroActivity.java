package com.jalrolix.mocha.activity;

import android.os.Bundle;

import java.util.ArrayList;

import app.dialog.PermissionSettingDialog;

/**
 * Opened over the system app settings to tell the user which permissions to turn on: it only
 * hosts the permission dialog for the "permissionList" and "permissionCode" extras, and the
 * dialog's understood button closes it.
 */
public class PermissionSettingIntroActivity extends BaseSlidingFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<String> permissions = getIntent().getStringArrayListExtra("permissionList");
        int permissionCode = getIntent().getIntExtra("permissionCode", -1);
        PermissionSettingDialog.show(this, permissions, permissionCode);
    }
}
