// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

import com.jalrolix.mocha35.R;

/**
 * View ids of the SDK layouts, which the app's resources hold (bp_*.xml, as LayoutIds names them).
 */
public final class ViewIds {
    public static final int btn_0 = R.id.btn_0;
    public static final int btn_1 = R.id.btn_1;
    public static final int btn_2 = R.id.btn_2;
    public static final int btn_3 = R.id.btn_3;
    public static final int btn_4 = R.id.btn_4;
    public static final int btn_5 = R.id.btn_5;
    public static final int btn_6 = R.id.btn_6;
    public static final int btn_7 = R.id.btn_7;
    public static final int btn_8 = R.id.btn_8;
    public static final int btn_9 = R.id.btn_9;
    public static final int btn_bank = R.id.btn_bank;
    public static final int btn_bidv = R.id.btn_bidv;
    public static final int btn_cash = R.id.btn_cash;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_copy = R.id.btn_copy;
    public static final int btn_del = R.id.btn_del;
    public static final int btn_ib = R.id.btn_ib;
    public static final int btn_lpb = R.id.btn_lpb;
    public static final int btn_mb = R.id.btn_mb;
    public static final int btn_ok = R.id.btn_ok;
    public static final int btn_register = R.id.btn_register;
    public static final int btn_vcb = R.id.btn_vcb;
    public static final int btn_vtt = R.id.btn_vtt;
    public static final int edt_account = R.id.edt_account;
    public static final int edt_id = R.id.edt_id;
    public static final int edt_name = R.id.edt_name;
    public static final int edt_phone = R.id.edt_phone;
    public static final int edt_pin = R.id.edt_pin;
    public static final int iv_logo = R.id.iv_logo;
    public static final int layout_cash = R.id.layout_cash;
    public static final int layout_from = R.id.layout_from;
    public static final int layout_guide = R.id.layout_guide;
    public static final int layout_internet = R.id.layout_internet;
    public static final int layout_register = R.id.layout_register;
    public static final int layout_select_bank = R.id.layout_select_bank;
    public static final int rv_own_bank = R.id.rv_own_bank;
    public static final int til_account = R.id.til_account;
    public static final int til_name = R.id.til_name;
    public static final int til_pin = R.id.til_pin;
    public static final int toolbar = R.id.toolbar;
    public static final int tv_amount = R.id.tv_amount;
    public static final int tv_content = R.id.tv_content;
    public static final int tv_from = R.id.tv_from;
    public static final int tv_logout = R.id.tv_logout;
    public static final int tv_merchant_name = R.id.tv_merchant_name;
    public static final int tv_name = R.id.tv_name;
    public static final int tv_not_supported = R.id.tv_not_supported;
    public static final int tv_note = R.id.tv_note;
    public static final int tv_number_card = R.id.tv_number_card;
    public static final int tv_phone = R.id.tv_phone;
    public static final int tv_step1 = R.id.tv_step1;
    public static final int tv_step2 = R.id.tv_step2;
    public static final int tv_step3 = R.id.tv_step3;
    public static final int tv_term = R.id.tv_term;
    public static final int tv_title = R.id.tv_title;
    public static final int webView = R.id.webView;

    private ViewIds() {
    }
}
