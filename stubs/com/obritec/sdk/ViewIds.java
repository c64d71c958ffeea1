// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/**
 * View ids of the SDK layouts. The stand-in ships no SDK layouts, so these are plain distinct
 * numbers outside the app's resource range and match no view.
 */
public final class ViewIds {
    public static final int btn_0 = 0x0b5d0001;
    public static final int btn_1 = 0x0b5d0002;
    public static final int btn_2 = 0x0b5d0003;
    public static final int btn_3 = 0x0b5d0004;
    public static final int btn_4 = 0x0b5d0005;
    public static final int btn_5 = 0x0b5d0006;
    public static final int btn_6 = 0x0b5d0007;
    public static final int btn_7 = 0x0b5d0008;
    public static final int btn_8 = 0x0b5d0009;
    public static final int btn_9 = 0x0b5d000a;
    public static final int btn_bank = 0x0b5d000b;
    public static final int btn_bidv = 0x0b5d000c;
    public static final int btn_cash = 0x0b5d000d;
    public static final int btn_close = 0x0b5d000e;
    public static final int btn_copy = 0x0b5d000f;
    public static final int btn_del = 0x0b5d0010;
    public static final int btn_ib = 0x0b5d0011;
    public static final int btn_lpb = 0x0b5d0012;
    public static final int btn_mb = 0x0b5d0013;
    public static final int btn_ok = 0x0b5d0014;
    public static final int btn_register = 0x0b5d0015;
    public static final int btn_vcb = 0x0b5d0016;
    public static final int btn_vtt = 0x0b5d0017;
    public static final int edt_account = 0x0b5d0018;
    public static final int edt_id = 0x0b5d0019;
    public static final int edt_name = 0x0b5d001a;
    public static final int edt_phone = 0x0b5d001b;
    public static final int edt_pin = 0x0b5d001c;
    public static final int iv_logo = 0x0b5d001d;
    public static final int layout_cash = 0x0b5d001e;
    public static final int layout_from = 0x0b5d001f;
    public static final int layout_guide = 0x0b5d0020;
    public static final int layout_internet = 0x0b5d0021;
    public static final int layout_register = 0x0b5d0022;
    public static final int layout_select_bank = 0x0b5d0023;
    public static final int rv_own_bank = 0x0b5d0024;
    public static final int til_account = 0x0b5d0025;
    public static final int til_name = 0x0b5d0026;
    public static final int til_pin = 0x0b5d0027;
    public static final int toolbar = 0x0b5d0028;
    public static final int tv_amount = 0x0b5d0029;
    public static final int tv_content = 0x0b5d002a;
    public static final int tv_from = 0x0b5d002b;
    public static final int tv_logout = 0x0b5d002c;
    public static final int tv_merchant_name = 0x0b5d002d;
    public static final int tv_name = 0x0b5d002e;
    public static final int tv_not_supported = 0x0b5d002f;
    public static final int tv_note = 0x0b5d0030;
    public static final int tv_number_card = 0x0b5d0031;
    public static final int tv_phone = 0x0b5d0032;
    public static final int tv_step1 = 0x0b5d0033;
    public static final int tv_step2 = 0x0b5d0034;
    public static final int tv_step3 = 0x0b5d0035;
    public static final int tv_term = 0x0b5d0036;
    public static final int tv_title = 0x0b5d0037;
    public static final int webView = 0x0b5d0038;

    private ViewIds() {
    }
}
