/*
 * Holds fixed int identifiers grouped by kind: DrawableIds maps drawable names to ints and
 * ArrayIds holds one array identifier. No methods run and no state changes; callers read the
 * public static final fields directly. Most fields are compile-time constants, which the Java
 * compiler copies into every class that reads them. ic_adchoice and default_disabled_ad_vendors
 * are instead assigned in static initializer blocks, so a read of either one makes its nested
 * class initialize and fetches the value at run time.
 */
package com.welvelix.common.ad;

/**
 * The outer class is final and declares no fields of its own; it only groups the two nested static
 * classes, which callers reach as AdResourceIds.DrawableIds and AdResourceIds.ArrayIds without
 * creating any object.
 */
public final class AdResourceIds {

    /**
     * One int per drawable name, with no two names sharing a value. Across this listing the values
     * rise in the same order as the names sort alphabetically. They are not consecutive, so a
     * value can never be worked out by counting entries from the first one.
     */
    public static final class DrawableIds {

        /**
         * Constants like this one are inlined into each class that reads them at compile time. If
         * a value here changes, every class that uses it must be recompiled, or it keeps the old
         * number.
         */
        public static final int abc_ab_share_pack_mtrl_alpha = 2131230737;

        public static final int abc_action_bar_item_background_material = 2131230738;

        public static final int abc_btn_borderless_material = 2131230739;

        public static final int abc_btn_check_material = 2131230740;

        /**
         * The _000 and _015 entries are neighbours with consecutive values, 2131230741 and
         * 2131230742, so swapping them by mistake would not fail a type check; only the name tells
         * them apart.
         */
        public static final int abc_btn_check_to_on_mtrl_000 = 2131230741;

        public static final int abc_btn_check_to_on_mtrl_015 = 2131230742;

        public static final int abc_btn_colored_material = 2131230743;

        public static final int abc_btn_default_mtrl_shape = 2131230744;

        public static final int abc_btn_radio_material = 2131230745;

        public static final int abc_btn_radio_to_on_mtrl_000 = 2131230746;

        public static final int abc_btn_radio_to_on_mtrl_015 = 2131230747;

        public static final int abc_btn_switch_to_on_mtrl_00001 = 2131230748;

        public static final int abc_btn_switch_to_on_mtrl_00012 = 2131230749;

        public static final int abc_cab_background_internal_bg = 2131230750;

        public static final int abc_cab_background_top_material = 2131230751;

        public static final int abc_cab_background_top_mtrl_alpha = 2131230752;

        public static final int abc_control_background_material = 2131230753;

        public static final int abc_dialog_material_background = 2131230754;

        public static final int abc_edit_text_material = 2131230755;

        public static final int abc_ic_ab_back_material = 2131230756;

        public static final int abc_ic_arrow_drop_right_black_24dp = 2131230757;

        public static final int abc_ic_clear_material = 2131230758;

        public static final int abc_ic_commit_search_api_mtrl_alpha = 2131230759;

        public static final int abc_ic_go_search_api_material = 2131230760;

        public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131230761;

        public static final int abc_ic_menu_cut_mtrl_alpha = 2131230762;

        public static final int abc_ic_menu_overflow_material = 2131230763;

        public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131230764;

        public static final int abc_ic_menu_selectall_mtrl_alpha = 2131230765;

        public static final int abc_ic_menu_share_mtrl_alpha = 2131230766;

        public static final int abc_ic_search_api_material = 2131230767;

        /**
         * The star icons come in three sizes, each with a half variant, and take six consecutive
         * values from 2131230768 to 2131230773.
         */
        public static final int abc_ic_star_black_16dp = 2131230768;

        public static final int abc_ic_star_black_36dp = 2131230769;

        public static final int abc_ic_star_black_48dp = 2131230770;

        public static final int abc_ic_star_half_black_16dp = 2131230771;

        public static final int abc_ic_star_half_black_36dp = 2131230772;

        public static final int abc_ic_star_half_black_48dp = 2131230773;

        public static final int abc_ic_voice_search_api_material = 2131230774;

        public static final int abc_item_background_holo_dark = 2131230775;

        public static final int abc_item_background_holo_light = 2131230776;

        public static final int abc_list_divider_mtrl_alpha = 2131230777;

        public static final int abc_list_focused_holo = 2131230778;

        public static final int abc_list_longpressed_holo = 2131230779;

        public static final int abc_list_pressed_holo_dark = 2131230780;

        public static final int abc_list_pressed_holo_light = 2131230781;

        /**
         * Long names are spelled out in full, as the fields' meaning rests on matching them
         * exactly; a renamed field breaks any caller that refers to it by name.
         */
        public static final int abc_list_selector_background_transition_holo_dark = 2131230782;

        public static final int abc_list_selector_background_transition_holo_light = 2131230783;

        public static final int abc_list_selector_disabled_holo_dark = 2131230784;

        public static final int abc_list_selector_disabled_holo_light = 2131230785;

        public static final int abc_list_selector_holo_dark = 2131230786;

        public static final int abc_list_selector_holo_light = 2131230787;

        public static final int abc_menu_hardkey_panel_mtrl_mult = 2131230788;

        public static final int abc_popup_background_mtrl_mult = 2131230789;

        public static final int abc_ratingbar_indicator_material = 2131230790;

        public static final int abc_ratingbar_material = 2131230791;

        public static final int abc_ratingbar_small_material = 2131230792;

        public static final int abc_scrubber_control_off_mtrl_alpha = 2131230793;

        public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131230794;

        public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131230795;

        public static final int abc_scrubber_primary_mtrl_alpha = 2131230796;

        public static final int abc_scrubber_track_mtrl_alpha = 2131230797;

        public static final int abc_seekbar_thumb_material = 2131230798;

        public static final int abc_seekbar_tick_mark_material = 2131230799;

        public static final int abc_seekbar_track_material = 2131230800;

        public static final int abc_spinner_mtrl_am_alpha = 2131230801;

        public static final int abc_spinner_textfield_background_material = 2131230802;

        public static final int abc_switch_thumb_material = 2131230803;

        public static final int abc_switch_track_mtrl_alpha = 2131230804;

        public static final int abc_tab_indicator_material = 2131230805;

        public static final int abc_tab_indicator_mtrl_alpha = 2131230806;

        public static final int abc_text_cursor_material = 2131230807;

        public static final int abc_text_select_handle_left_mtrl_dark = 2131230808;

        public static final int abc_text_select_handle_left_mtrl_light = 2131230809;

        public static final int abc_text_select_handle_middle_mtrl_dark = 2131230810;

        public static final int abc_text_select_handle_middle_mtrl_light = 2131230811;

        public static final int abc_text_select_handle_right_mtrl_dark = 2131230812;

        public static final int abc_text_select_handle_right_mtrl_light = 2131230813;

        public static final int abc_textfield_activated_mtrl_alpha = 2131230814;

        public static final int abc_textfield_default_mtrl_alpha = 2131230815;

        public static final int abc_textfield_search_activated_mtrl_alpha = 2131230816;

        public static final int abc_textfield_search_default_mtrl_alpha = 2131230817;

        public static final int abc_textfield_search_material = 2131230818;

        /**
         * abc_vector_test is the last abc_ entry at 2131230819; the next field starts at
         * 2131230825, a gap of six values with no field.
         */
        public static final int abc_vector_test = 2131230819;

        /**
         * The two password animation entries sit next to each other, 2131230825 and 2131230826.
         */
        public static final int avd_hide_password = 2131230825;

        public static final int avd_show_password = 2131230826;

        /**
         * The value jumps from 2131230826 to 2131230858 between the previous field and this one,
         * another gap that rules out computing ids by offset.
         */
        public static final int common_full_open_on_phone = 2131230858;

        /**
         * The sign-in button entries cover icon and text forms in dark, light and disabled states,
         * running without gaps from 2131230859 to 2131230876.
         */
        public static final int common_google_signin_btn_icon_dark = 2131230859;

        public static final int common_google_signin_btn_icon_dark_focused = 2131230860;

        public static final int common_google_signin_btn_icon_dark_normal = 2131230861;

        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230862;

        public static final int common_google_signin_btn_icon_disabled = 2131230863;

        public static final int common_google_signin_btn_icon_light = 2131230864;

        public static final int common_google_signin_btn_icon_light_focused = 2131230865;

        public static final int common_google_signin_btn_icon_light_normal = 2131230866;

        public static final int common_google_signin_btn_icon_light_normal_background = 2131230867;

        public static final int common_google_signin_btn_text_dark = 2131230868;

        public static final int common_google_signin_btn_text_dark_focused = 2131230869;

        public static final int common_google_signin_btn_text_dark_normal = 2131230870;

        public static final int common_google_signin_btn_text_dark_normal_background = 2131230871;

        public static final int common_google_signin_btn_text_disabled = 2131230872;

        public static final int common_google_signin_btn_text_light = 2131230873;

        public static final int common_google_signin_btn_text_light_focused = 2131230874;

        public static final int common_google_signin_btn_text_light_normal = 2131230875;

        public static final int common_google_signin_btn_text_light_normal_background = 2131230876;

        /**
         * After the sign-in entries the value skips from 2131230876 to 2131230879.
         */
        public static final int design_bottom_navigation_item_background = 2131230879;

        public static final int design_fab_background = 2131230880;

        public static final int design_ic_visibility = 2131230881;

        public static final int design_ic_visibility_off = 2131230882;

        public static final int design_password_eye = 2131230883;

        public static final int design_snackbar_background = 2131230884;

        /**
         * The two googleg entries differ only by disabled or standard and hold 2131230885 and
         * 2131230886.
         */
        public static final int googleg_disabled_color_18 = 2131230885;

        public static final int googleg_standard_color_18 = 2131230886;

        /**
         * ic_ad_close_gray is 2131230888, two above googleg_standard_color_18, leaving 2131230887
         * unused in this listing.
         */
        public static final int ic_ad_close_gray = 2131230888;

        /**
         * Blank final with no initializer here; it is given its value, 2131230890, in the static
         * block at the end of DrawableIds. Because that is not a constant expression, it cannot
         * appear as a switch case label or an annotation value, and reading it triggers
         * initialization of DrawableIds.
         */
        public static final int ic_adchoice;

        /**
         * img_google_play is 2131231105, a jump of 215 above ic_adchoice, the widest gap between
         * neighbouring fields in this class.
         */
        public static final int img_google_play = 2131231105;

        public static final int mrb_star_border_icon_black_36dp = 2131231163;

        public static final int mrb_star_icon_black_36dp = 2131231164;

        public static final int navigation_empty_icon = 2131231165;

        /**
         * The notification_ entries run without gaps from 2131231166 to 2131231176, followed by
         * notify_panel_notification_icon_bg at 2131231177.
         */
        public static final int notification_action_background = 2131231166;

        public static final int notification_bg = 2131231167;

        public static final int notification_bg_low = 2131231168;

        public static final int notification_bg_low_normal = 2131231169;

        public static final int notification_bg_low_pressed = 2131231170;

        public static final int notification_bg_normal = 2131231171;

        public static final int notification_bg_normal_pressed = 2131231172;

        public static final int notification_icon_background = 2131231173;

        public static final int notification_template_icon_bg = 2131231174;

        public static final int notification_template_icon_low_bg = 2131231175;

        public static final int notification_tile_bg = 2131231176;

        public static final int notify_panel_notification_icon_bg = 2131231177;

        public static final int page_gap = 2131231178;

        /**
         * th_ entries start at 2131231189, eleven above page_gap at 2131231178.
         */
        public static final int th_bg_black_select = 2131231189;

        public static final int th_bg_dialog_list_item_select = 2131231190;

        public static final int th_bg_dialpad_cell_default_select = 2131231191;

        public static final int th_bg_dialpad_cell_primary_select = 2131231192;

        /**
         * 2131231193 is skipped between th_bg_dialpad_cell_primary_select and this field.
         */
        public static final int th_bg_progress_indeterminate_bar = 2131231194;

        public static final int th_bg_ripple_select = 2131231195;

        public static final int th_bg_shape_new_flag = 2131231196;

        /**
         * The value skips from 2131231196 to 2131231199 here.
         */
        public static final int th_btn_cling_button_bg_selector = 2131231199;

        public static final int th_btn_cling_normal = 2131231200;

        public static final int th_btn_cling_pressed = 2131231201;

        public static final int th_btn_disabled = 2131231202;

        public static final int th_btn_gray_border = 2131231203;

        public static final int th_btn_gray_border_h = 2131231204;

        public static final int th_btn_gray_border_selector = 2131231205;

        /**
         * Many th_btn_ colours come as a triple of base, _h and _selector names with consecutive
         * values, for example green at 2131231206, 2131231207 and 2131231208.
         */
        public static final int th_btn_green = 2131231206;

        public static final int th_btn_green_h = 2131231207;

        public static final int th_btn_green_selector = 2131231208;

        public static final int th_btn_light_gray = 2131231209;

        public static final int th_btn_light_gray_h = 2131231210;

        public static final int th_btn_light_gray_selector = 2131231211;

        public static final int th_btn_orange = 2131231212;

        public static final int th_btn_orange_h = 2131231213;

        public static final int th_btn_orange_selector = 2131231214;

        public static final int th_btn_primary_color = 2131231215;

        public static final int th_btn_primary_color_border = 2131231216;

        public static final int th_btn_primary_color_border_h = 2131231217;

        public static final int th_btn_primary_color_border_selector = 2131231218;

        public static final int th_btn_primary_color_h = 2131231219;

        public static final int th_btn_primary_color_selector = 2131231220;

        public static final int th_btn_red = 2131231221;

        public static final int th_btn_red_h = 2131231222;

        public static final int th_btn_red_selector = 2131231223;

        public static final int th_btn_secondary_color = 2131231224;

        public static final int th_btn_secondary_color_h = 2131231225;

        public static final int th_btn_secondary_color_selector = 2131231226;

        public static final int th_btn_transparent_border = 2131231227;

        /**
         * The transparent border group has four names rather than three, adding a button text
         * colour selector between the base and _h entries, so its values run from 2131231227 to
         * 2131231230.
         */
        public static final int th_btn_transparent_border_button_text_color_selector = 2131231228;

        public static final int th_btn_transparent_border_h = 2131231229;

        public static final int th_btn_transparent_border_selector = 2131231230;

        public static final int th_btn_transparent_selector = 2131231231;

        public static final int th_btn_transparent_white_border = 2131231232;

        public static final int th_btn_transparent_white_border_button_text_color_selector = 2131231233;

        public static final int th_btn_transparent_white_border_h = 2131231234;

        public static final int th_btn_transparent_white_border_selector = 2131231235;

        public static final int th_btn_yellow = 2131231236;

        public static final int th_btn_yellow_h = 2131231237;

        public static final int th_btn_yellow_selector = 2131231238;

        public static final int th_circle = 2131231239;

        /**
         * Dialog button entries follow the same triple pattern for the plain, left and right
         * forms, from 2131231241 to 2131231249.
         */
        public static final int th_dialog_bg_white_rounded_rectangle = 2131231240;

        public static final int th_dialog_button_bg = 2131231241;

        public static final int th_dialog_button_bg_h = 2131231242;

        public static final int th_dialog_button_bg_selector = 2131231243;

        public static final int th_dialog_button_left_bg = 2131231244;

        public static final int th_dialog_button_left_bg_h = 2131231245;

        public static final int th_dialog_button_left_selector = 2131231246;

        public static final int th_dialog_button_right_bg = 2131231247;

        public static final int th_dialog_button_right_bg_h = 2131231248;

        public static final int th_dialog_button_right_selector = 2131231249;

        public static final int th_fab_bg_mini = 2131231250;

        public static final int th_fab_bg_normal = 2131231251;

        public static final int th_fab_label_background = 2131231252;

        public static final int th_holder_toggle_button = 2131231253;

        /**
         * 2131231254 is skipped between th_holder_toggle_button and this field.
         */
        public static final int th_ic_pin_whats_new = 2131231255;

        public static final int th_ic_vector_arrow_back = 2131231256;

        public static final int th_ic_vector_checked = 2131231257;

        public static final int th_ic_vector_failed = 2131231258;

        public static final int th_ic_vector_more = 2131231259;

        public static final int th_ic_vector_partial_checked = 2131231260;

        public static final int th_ic_vector_search = 2131231261;

        public static final int th_ic_vector_success = 2131231262;

        public static final int th_ic_vector_title_close = 2131231263;

        public static final int th_ic_vector_unchecked = 2131231264;

        public static final int th_ic_vector_warning = 2131231265;

        /**
         * The five star images take consecutive values, star1 at 2131231266 through star5 at
         * 2131231270, so star n is 2131231265 plus n in this listing only; no code here relies on
         * that.
         */
        public static final int th_img_vector_star1 = 2131231266;

        public static final int th_img_vector_star2 = 2131231267;

        public static final int th_img_vector_star3 = 2131231268;

        public static final int th_img_vector_star4 = 2131231269;

        public static final int th_img_vector_star5 = 2131231270;

        public static final int th_list_bg = 2131231271;

        public static final int th_menu_bg = 2131231272;

        public static final int th_menu_bg_selector = 2131231273;

        /**
         * The value skips from 2131231273 to 2131231277 between th_menu_bg_selector and this
         * field.
         */
        public static final int th_title_button_bg_selector = 2131231277;

        public static final int th_title_button_close = 2131231278;

        /**
         * The tooltip pair ends the drawable list at 2131231279 and 2131231280, the highest values
         * in DrawableIds.
         */
        public static final int tooltip_frame_dark = 2131231279;

        public static final int tooltip_frame_light = 2131231280;

        static {
            // Runs once, when DrawableIds is first initialized, and is the only assignment to
            // ic_adchoice; a final field must be assigned exactly once, so removing this line
            // would not compile.
            ic_adchoice = 2131230890;
        }
    }

    /**
     * Holds a single array identifier, kept apart from the drawable ids so the two kinds are
     * addressed through different nested classes.
     */
    public static final class ArrayIds {

        /**
         * Blank final set in the static block below rather than inline, so like ic_adchoice it is
         * read at run time instead of being copied into callers, and the first read makes ArrayIds
         * initialize.
         */
        public static final int default_disabled_ad_vendors;

        static {
            // Sole assignment of default_disabled_ad_vendors; 2130903040 is far below every
            // drawable value, so the two nested classes never share a number in this listing.
            default_disabled_ad_vendors = 2130903040;
        }
    }
}
