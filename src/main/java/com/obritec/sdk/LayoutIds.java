/*
 * Maps layout names to int ids through a flat set of static final fields that have no behavior.
 * The values come from two sources. Most entries hold a literal number. The bp_ entries other than
 * bp_dialog_payment_new, bp_item_bank_new, bp_keypad and bp_keypad_ok copy their value from the
 * same-named field of R.layout. The only work done when the class loads is reading those R fields;
 * the literal entries are fixed when this class is compiled.
 */
package com.obritec.sdk;

/**
 * The class is final and has only static fields. Java still supplies a public no-argument
 * constructor because none is declared, but an instance carries no state of its own.
 */
public final class LayoutIds {
    /**
     * The literal entries ascend in the alphabetical order of their names, from 2131558415 here to
     * 2131559254 at the end, so no two literal entries share a value. A new literal should keep
     * that order and must not repeat an existing number. The sequence has gaps: 2131558425 is
     * followed by 2131558427, and no entry here holds 2131558426.
     */
    public static final int abc_action_bar_title_item = 2131558415;
    public static final int abc_action_bar_up_container = 2131558416;
    public static final int abc_action_menu_item_layout = 2131558417;
    public static final int abc_action_menu_layout = 2131558418;
    public static final int abc_action_mode_bar = 2131558419;
    public static final int abc_action_mode_close_item_material = 2131558420;
    public static final int abc_activity_chooser_view = 2131558421;
    public static final int abc_activity_chooser_view_list_item = 2131558422;
    public static final int abc_alert_dialog_button_bar_material = 2131558423;
    public static final int abc_alert_dialog_material = 2131558424;
    public static final int abc_alert_dialog_title_material = 2131558425;
    public static final int abc_dialog_title_material = 2131558427;
    public static final int abc_expanded_menu_layout = 2131558428;
    public static final int abc_list_menu_item_checkbox = 2131558429;
    public static final int abc_list_menu_item_icon = 2131558430;
    public static final int abc_list_menu_item_layout = 2131558431;
    public static final int abc_list_menu_item_radio = 2131558432;
    public static final int abc_popup_menu_header_item_layout = 2131558433;
    public static final int abc_popup_menu_item_layout = 2131558434;
    public static final int abc_screen_content_include = 2131558435;
    public static final int abc_screen_simple = 2131558436;
    public static final int abc_screen_simple_overlay_action_mode = 2131558437;
    public static final int abc_screen_toolbar = 2131558438;
    public static final int abc_search_dropdown_item_icons_2line = 2131558439;
    public static final int abc_search_view = 2131558440;
    public static final int abc_select_dialog_material = 2131558441;
    public static final int abc_tooltip = 2131558442;
    /**
     * R is named without qualification and the file imports nothing, so it resolves to the class R
     * in com.obritec.sdk. Each R-backed entry compiles only while that class has a layout field of
     * exactly this name. A caller gets the number inlined only if the R field is itself a
     * compile-time constant. The literal entries always are constants, so callers compiled against
     * an old literal keep the old number until they are recompiled.
     */
    public static final int bp_dialog_active = R.layout.bp_dialog_active;
    public static final int bp_dialog_gift = R.layout.bp_dialog_gift;
    public static final int bp_dialog_guide = R.layout.bp_dialog_guide;
    public static final int bp_dialog_input_pin_old = R.layout.bp_dialog_input_pin_old;
    public static final int bp_dialog_otp = R.layout.bp_dialog_otp;
    public static final int bp_dialog_payment = R.layout.bp_dialog_payment;
    /**
     * Unlike bp_dialog_payment just above, this _new variant holds a literal number rather than an
     * R.layout field, so it does not follow a regenerated R. The same holds for bp_item_bank_new,
     * bp_keypad and bp_keypad_ok below.
     */
    public static final int bp_dialog_payment_new = 2131558516;
    public static final int bp_dialog_pin = R.layout.bp_dialog_pin;
    public static final int bp_dialog_pin_double = R.layout.bp_dialog_pin_double;
    public static final int bp_dialog_register = R.layout.bp_dialog_register;
    public static final int bp_dialog_register_success = R.layout.bp_dialog_register_success;
    public static final int bp_dialog_transfer = R.layout.bp_dialog_transfer;
    public static final int bp_dialog_user_agreement = R.layout.bp_dialog_user_agreement;
    public static final int bp_item_bank = R.layout.bp_item_bank;
    public static final int bp_item_bank_new = 2131558524;
    public static final int bp_item_payment_method = R.layout.bp_item_payment_method;
    public static final int bp_keypad = 2131558526;
    public static final int bp_keypad_ok = 2131558527;
    public static final int design_bottom_navigation_item = 2131558554;
    public static final int design_bottom_sheet_dialog = 2131558555;
    public static final int design_layout_snackbar = 2131558557;
    public static final int design_layout_snackbar_include = 2131558558;
    public static final int design_layout_tab_icon = 2131558559;
    public static final int design_layout_tab_text = 2131558560;
    public static final int design_menu_item_action_area = 2131558561;
    public static final int design_navigation_item = 2131558562;
    public static final int design_navigation_item_header = 2131558563;
    public static final int design_navigation_item_separator = 2131558564;
    public static final int design_navigation_item_subheader = 2131558565;
    public static final int design_navigation_menu = 2131558566;
    public static final int design_navigation_menu_item = 2131558567;
    public static final int notification_action = 2131559183;
    public static final int notification_action_tombstone = 2131559184;
    public static final int notification_media_action = 2131559187;
    public static final int notification_media_cancel_action = 2131559188;
    public static final int notification_template_big_media = 2131559189;
    public static final int notification_template_big_media_custom = 2131559190;
    public static final int notification_template_big_media_narrow = 2131559191;
    public static final int notification_template_big_media_narrow_custom = 2131559192;
    public static final int notification_template_custom_big = 2131559193;
    public static final int notification_template_icon_group = 2131559194;
    public static final int notification_template_lines_media = 2131559195;
    public static final int notification_template_media = 2131559196;
    public static final int notification_template_media_custom = 2131559197;
    public static final int notification_template_part_chronometer = 2131559198;
    public static final int notification_template_part_time = 2131559199;
    public static final int select_dialog_item_material = 2131559249;
    public static final int select_dialog_multichoice_material = 2131559250;
    public static final int select_dialog_singlechoice_material = 2131559251;
    public static final int support_simple_spinner_dropdown_item = 2131559254;
}
