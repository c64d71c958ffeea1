// Stand-in for the BankPlus payment SDK (com.obritec.sdk): not the real SDK.
package com.obritec.sdk;

/** Drawables of the SDK; the stand-in ships none and points at framework drawables. */
public final class DrawableIds {
    public static final int ic_viettel_pay = android.R.drawable.ic_menu_gallery;
    public static final int ic_close_black_24dp = android.R.drawable.ic_menu_close_clear_cancel;
    public static final int ic_arrow_back_black_24dp = android.R.drawable.ic_media_previous;

    private DrawableIds() {
    }
}
