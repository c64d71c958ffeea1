/*
 * Maps string names to int ids through a flat set of static final fields that have no behavior.
 * Every entry whose name starts with bp_, plus bankplus, takes its value from the same-named field
 * of R.string. Every other entry holds a literal number. The R-backed entries track whatever R
 * holds when they are compiled or loaded, while the literal entries stay at the numbers written
 * here.
 */
package com.obritec.sdk;

/**
 * All fields are public static final int, so any code that can see the class may read them and
 * none can reassign them. Apart from these fields the class declares nothing.
 */
public final class StringIds {
    /**
     * The literal block at the top has no gaps from 2131886090 through 2131886097, so each value
     * is one more than the one before it. Even the smallest literal here is above 2131559254, the
     * largest literal in LayoutIds, so literal ids in the two classes never coincide.
     */
    public static final int abc_action_bar_home_description = 2131886090;
    public static final int abc_action_bar_up_description = 2131886091;
    public static final int abc_action_menu_overflow_description = 2131886092;
    public static final int abc_action_mode_done = 2131886093;
    public static final int abc_activity_chooser_view_see_all = 2131886094;
    public static final int abc_activitychooserview_choose_application = 2131886095;
    public static final int abc_capital_off = 2131886096;
    public static final int abc_capital_on = 2131886097;
    /**
     * The sequence jumps here from 2131886097 to 2131886108, leaving ten values that no entry in
     * this class holds. A new literal placed in this gap must keep the ascending order and must
     * not repeat a number.
     */
    public static final int abc_search_hint = 2131886108;
    public static final int abc_searchview_description_clear = 2131886109;
    public static final int abc_searchview_description_query = 2131886110;
    public static final int abc_searchview_description_search = 2131886111;
    public static final int abc_searchview_description_submit = 2131886112;
    public static final int abc_searchview_description_voice = 2131886113;
    public static final int abc_shareactionprovider_share_with = 2131886114;
    public static final int abc_shareactionprovider_share_with_application = 2131886115;
    public static final int abc_toolbar_collapse_description = 2131886116;
    /**
     * Another jump follows, from 2131886116 to 2131886238. Across the whole class the literal
     * values still rise with the alphabetical order of the names, which gives a quick check on
     * where a newly added literal belongs.
     */
    public static final int appbar_scrolling_view_behavior = 2131886238;
    /**
     * bankplus is the only R-backed entry whose name lacks the bp_ prefix. It and every bp_ entry
     * below need a same-named field in R.string, and compilation fails on the line of any entry
     * whose field is renamed or removed.
     */
    public static final int bankplus = R.string.bankplus;
    /**
     * bottom_sheet_behavior sits among the R-backed entries because the fields follow alphabetical
     * order and are not grouped by source. Its literal 2131886341 lies between 2131886238 of
     * appbar_scrolling_view_behavior and 2131886720 of character_counter_pattern, so the ascending
     * order still holds.
     */
    public static final int bottom_sheet_behavior = 2131886341;
    /**
     * Every entry from here to bp_wrong_info is R-backed. R is named without qualification and the
     * file has no imports, so it resolves to com.obritec.sdk.R, and moving that class to another
     * package breaks all of these lines at once.
     */
    public static final int bp_account = R.string.bp_account;
    /**
     * The R.string fields may be compile-time constants. If so, these entries are constants too
     * and their values are inlined into every class that reads them, so a changed R means those
     * readers must be rebuilt. If the R fields are plain static fields, each value is copied once
     * when StringIds is initialized.
     */
    public static final int bp_account_only = R.string.bp_account_only;
    public static final int bp_active_bank_prompt = R.string.bp_active_bank_prompt;
    public static final int bp_active_complete = R.string.bp_active_complete;
    public static final int bp_amount = R.string.bp_amount;
    public static final int bp_bank_not_supported = R.string.bp_bank_not_supported;
    public static final int bp_bankplus_number = R.string.bp_bankplus_number;
    public static final int bp_cancel = R.string.bp_cancel;
    public static final int bp_close = R.string.bp_close;
    public static final int bp_confirm = R.string.bp_confirm;
    public static final int bp_confirm_otp = R.string.bp_confirm_otp;
    public static final int bp_connect_3g_viettel = R.string.bp_connect_3g_viettel;
    public static final int bp_content = R.string.bp_content;
    public static final int bp_continue = R.string.bp_continue;
    public static final int bp_copy_to_clipboard = R.string.bp_copy_to_clipboard;
    public static final int bp_create_pin_vtt = R.string.bp_create_pin_vtt;
    public static final int bp_des_splash = R.string.bp_des_splash;
    public static final int bp_description_error_internet = R.string.bp_description_error_internet;
    public static final int bp_dialog_otp_title = R.string.bp_dialog_otp_title;
    public static final int bp_dialog_pin_title = R.string.bp_dialog_pin_title;
    public static final int bp_dif_connect_internet = R.string.bp_dif_connect_internet;
    public static final int bp_digits_text = R.string.bp_digits_text;
    public static final int bp_download_bp = R.string.bp_download_bp;
    public static final int bp_enter_pin_to_pay = R.string.bp_enter_pin_to_pay;
    public static final int bp_enter_pin_to_pay_card = R.string.bp_enter_pin_to_pay_card;
    public static final int bp_enter_pin_to_pay_vtt = R.string.bp_enter_pin_to_pay_vtt;
    public static final int bp_error_connection = R.string.bp_error_connection;
    public static final int bp_error_empty_field = R.string.bp_error_empty_field;
    public static final int bp_error_empty_name = R.string.bp_error_empty_name;
    public static final int bp_error_failed = R.string.bp_error_failed;
    public static final int bp_error_no_account = R.string.bp_error_no_account;
    public static final int bp_error_not_registered = R.string.bp_error_not_registered;
    public static final int bp_error_pending = R.string.bp_error_pending;
    public static final int bp_error_phone_not_vt = R.string.bp_error_phone_not_vt;
    public static final int bp_error_phone_number = R.string.bp_error_phone_number;
    public static final int bp_error_timeout = R.string.bp_error_timeout;
    public static final int bp_error_wrong_pin_again = R.string.bp_error_wrong_pin_again;
    public static final int bp_failed_target = R.string.bp_failed_target;
    public static final int bp_feature_require_bp = R.string.bp_feature_require_bp;
    public static final int bp_fee = R.string.bp_fee;
    public static final int bp_free = R.string.bp_free;
    public static final int bp_from = R.string.bp_from;
    public static final int bp_from_account_or_card = R.string.bp_from_account_or_card;
    public static final int bp_from_internet_banking = R.string.bp_from_internet_banking;
    public static final int bp_from_phone = R.string.bp_from_phone;
    public static final int bp_gift = R.string.bp_gift;
    public static final int bp_gift_bank_unsupported = R.string.bp_gift_bank_unsupported;
    public static final int bp_gift_sender_bank = R.string.bp_gift_sender_bank;
    public static final int bp_gift_success_content = R.string.bp_gift_success_content;
    public static final int bp_gift_success_title = R.string.bp_gift_success_title;
    public static final int bp_gift_to = R.string.bp_gift_to;
    public static final int bp_guide = R.string.bp_guide;
    public static final int bp_hint_account_with_bank = R.string.bp_hint_account_with_bank;
    public static final int bp_hint_card = R.string.bp_hint_card;
    public static final int bp_hint_name_bank = R.string.bp_hint_name_bank;
    public static final int bp_hint_name_with_bank = R.string.bp_hint_name_with_bank;
    public static final int bp_hint_phone_viettel = R.string.bp_hint_phone_viettel;
    public static final int bp_hint_phone_viettel2 = R.string.bp_hint_phone_viettel2;
    public static final int bp_hint_register_bp = R.string.bp_hint_register_bp;
    public static final int bp_how_to_add_money = R.string.bp_how_to_add_money;
    public static final int bp_id_last_4 = R.string.bp_id_last_4;
    public static final int bp_input_pin_again = R.string.bp_input_pin_again;
    public static final int bp_internet_banking_step_1 = R.string.bp_internet_banking_step_1;
    public static final int bp_internet_banking_step_2 = R.string.bp_internet_banking_step_2;
    public static final int bp_internet_banking_step_3 = R.string.bp_internet_banking_step_3;
    public static final int bp_loading_failed_try_again_later = R.string.bp_loading_failed_try_again_later;
    public static final int bp_login = R.string.bp_login;
    public static final int bp_logout = R.string.bp_logout;
    public static final int bp_logout_no_underline = R.string.bp_logout_no_underline;
    public static final int bp_logout_prompt = R.string.bp_logout_prompt;
    public static final int bp_name_phone_bank = R.string.bp_name_phone_bank;
    public static final int bp_new_pin_prompt = R.string.bp_new_pin_prompt;
    public static final int bp_next = R.string.bp_next;
    public static final int bp_no_card_number = R.string.bp_no_card_number;
    public static final int bp_no_internet_connection = R.string.bp_no_internet_connection;
    public static final int bp_or = R.string.bp_or;
    public static final int bp_otp = R.string.bp_otp;
    public static final int bp_otp_login_prompt = R.string.bp_otp_login_prompt;
    public static final int bp_payment = R.string.bp_payment;
    public static final int bp_payment_long = R.string.bp_payment_long;
    public static final int bp_payment_success_content = R.string.bp_payment_success_content;
    public static final int bp_payment_success_title = R.string.bp_payment_success_title;
    public static final int bp_phone = R.string.bp_phone;
    public static final int bp_phone_only = R.string.bp_phone_only;
    public static final int bp_pin = R.string.bp_pin;
    public static final int bp_please_go_to_store = R.string.bp_please_go_to_store;
    public static final int bp_provide_information = R.string.bp_provide_information;
    public static final int bp_provided_by = R.string.bp_provided_by;
    public static final int bp_real_cash = R.string.bp_real_cash;
    /**
     * Entries that share a stem, such as bp_register, bp_register_long and bp_register_longer, are
     * separate R.string fields with no link between them in this class. Removing one leaves the
     * others compiling, and nothing here chooses among them.
     */
    public static final int bp_register = R.string.bp_register;
    public static final int bp_register_long = R.string.bp_register_long;
    public static final int bp_register_longer = R.string.bp_register_longer;
    public static final int bp_register_note_bidv = R.string.bp_register_note_bidv;
    public static final int bp_register_note_other = R.string.bp_register_note_other;
    public static final int bp_register_note_vtt = R.string.bp_register_note_vtt;
    public static final int bp_save_account = R.string.bp_save_account;
    public static final int bp_service_name = R.string.bp_service_name;
    public static final int bp_setup_complete = R.string.bp_setup_complete;
    public static final int bp_setup_pin_prompt = R.string.bp_setup_pin_prompt;
    public static final int bp_store_working_time = R.string.bp_store_working_time;
    public static final int bp_term = R.string.bp_term;
    public static final int bp_timeout = R.string.bp_timeout;
    public static final int bp_title_dialog_select_bank = R.string.bp_title_dialog_select_bank;
    public static final int bp_title_error_cmnd_empty = R.string.bp_title_error_cmnd_empty;
    public static final int bp_title_error_name_empty = R.string.bp_title_error_name_empty;
    public static final int bp_title_error_phone = R.string.bp_title_error_phone;
    public static final int bp_title_error_phone_empty = R.string.bp_title_error_phone_empty;
    public static final int bp_title_error_so_tk_empty = R.string.bp_title_error_so_tk_empty;
    public static final int bp_title_information = R.string.bp_title_information;
    public static final int bp_title_payment_bank = R.string.bp_title_payment_bank;
    public static final int bp_title_payment_bank2 = R.string.bp_title_payment_bank2;
    public static final int bp_title_receiver_bank = R.string.bp_title_receiver_bank;
    public static final int bp_title_register_with_bank = R.string.bp_title_register_with_bank;
    public static final int bp_title_select_bank = R.string.bp_title_select_bank;
    public static final int bp_title_select_method = R.string.bp_title_select_method;
    public static final int bp_title_sender_bank = R.string.bp_title_sender_bank;
    public static final int bp_title_service = R.string.bp_title_service;
    public static final int bp_transaction_on_going = R.string.bp_transaction_on_going;
    public static final int bp_transfer = R.string.bp_transfer;
    public static final int bp_transfer_long = R.string.bp_transfer_long;
    public static final int bp_transfer_success_content_account = R.string.bp_transfer_success_content_account;
    public static final int bp_transfer_success_content_phone = R.string.bp_transfer_success_content_phone;
    public static final int bp_transfer_success_title = R.string.bp_transfer_success_title;
    public static final int bp_transfer_to = R.string.bp_transfer_to;
    public static final int bp_unsupported = R.string.bp_unsupported;
    public static final int bp_use_term = R.string.bp_use_term;
    public static final int bp_welcome = R.string.bp_welcome;
    public static final int bp_welcome_content = R.string.bp_welcome_content;
    public static final int bp_wrong_info = R.string.bp_wrong_info;
    /**
     * The literal entries resume here and run to the end, still in ascending order. The values
     * need not be consecutive: the jump from 2131886720 to 2131888488 is simply skipped, and what
     * the listing keeps is that each literal is larger than the one before it.
     */
    public static final int character_counter_pattern = 2131886720;
    public static final int password_toggle_content_description = 2131888488;
    /**
     * Between 2131888488 of password_toggle_content_description and 2131888490 here, one value is
     * skipped. The four path_ entries then run without gaps up to 2131888493.
     */
    public static final int path_password_eye = 2131888490;
    public static final int path_password_eye_mask_strike_through = 2131888491;
    public static final int path_password_eye_mask_visible = 2131888492;
    public static final int path_password_strike_through = 2131888493;
    public static final int search_menu_title = 2131889100;
    /**
     * This entry holds the largest value in the class, 2131889407. It is still below the int
     * maximum of 2147483647 by 15594240, so every literal here is a positive int.
     */
    public static final int status_bar_notification_info_overflow = 2131889407;
}
