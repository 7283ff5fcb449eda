/*
 * Maps names to fixed int values, grouped into three nested classes, IdRes, LayoutRes and
 * DimenRes. Callers read them by qualified name, such as Resources.IdRes.title, and never need an
 * instance, because every member is a static final int set from a literal. These are compile-time
 * constants, so javac copies each value into the classes that use it. A changed value therefore
 * reaches those callers only once they are recompiled, and reading one does not start
 * initialization of its holder class.
 */
package com.quabetra;

public final class Resources {
    /**
     * Builds an empty object with no fields to fill; all data here is static, so an instance adds
     * nothing, and the class being final rules out subclasses.
     */
    public Resources() {}

    /**
     * Constants here are not in value order: action_bar is 2131755151 while the next one,
     * action_bar_activity_content, is 2131755008. Code must look values up by name rather than by
     * position or by scanning a numeric range.
     */
    public static final class IdRes {
        /**
         * Any edit to one of these literals needs a rebuild of every class that reads it; until
         * then older compiled callers keep the old value inlined.
         */
        public static final int action_bar = 2131755151;
        public static final int action_bar_activity_content = 2131755008;
        public static final int action_bar_container = 2131755150;
        public static final int action_bar_root = 2131755146;
        public static final int action_bar_spinner = 2131755009;
        public static final int action_bar_subtitle = 2131755120;
        public static final int action_bar_title = 2131755119;
        public static final int action_context_bar = 2131755152;
        public static final int action_menu_divider = 2131755010;
        public static final int action_menu_presenter = 2131755011;
        public static final int action_mode_bar = 2131755148;
        public static final int action_mode_bar_stub = 2131755147;
        public static final int action_mode_close_button = 2131755121;
        public static final int activity_chooser_view_content = 2131755122;
        /**
         * Because these are constant ints, they can serve as switch case labels; a switch that
         * lists two names sharing one value would fail to compile.
         */
        public static final int always = 2131755084;
        public static final int beginning = 2131755092;
        public static final int checkbox = 2131755143;
        public static final int collapseActionView = 2131755102;
        public static final int decor_content_parent = 2131755149;
        public static final int default_activity_button = 2131755125;
        public static final int disableHome = 2131755045;
        public static final int edit_query = 2131755153;
        public static final int end = 2131755070;
        public static final int expand_activities_button = 2131755123;
        public static final int expanded_menu = 2131755142;
        public static final int highlight = 2131755099;
        public static final int home = 2131755012;
        public static final int homeAsUp = 2131755046;
        public static final int icon = 2131755127;
        public static final int ifRoom = 2131755103;
        public static final int image = 2131755124;
        public static final int image_preview = 2131755261;
        /**
         * listMode is 2131755042 and tabMode 2131755044, close in value though far apart in the
         * list, which again shows the order carries no meaning.
         */
        public static final int listMode = 2131755042;
        public static final int list_item = 2131755126;
        public static final int middle = 2131755093;
        public static final int never = 2131755086;
        public static final int none = 2131755047;
        public static final int normal = 2131755043;
        public static final int progress_circular = 2131755037;
        public static final int progress_horizontal = 2131755038;
        public static final int radio = 2131755145;
        public static final int search_badge = 2131755155;
        public static final int search_bar = 2131755154;
        public static final int search_button = 2131755156;
        public static final int search_close_btn = 2131755161;
        public static final int search_edit_frame = 2131755157;
        public static final int search_go_btn = 2131755163;
        public static final int search_mag_icon = 2131755158;
        public static final int search_plate = 2131755159;
        public static final int search_src_text = 2131755160;
        public static final int search_voice_btn = 2131755164;
        public static final int shortcut = 2131755144;
        public static final int showCustom = 2131755048;
        public static final int showHome = 2131755049;
        public static final int showTitle = 2131755050;
        public static final int split_action_bar = 2131755039;
        public static final int submit_area = 2131755162;
        /**
         * summary at 2131755978 and v_color_indicator at 2131755979 lie far above the other values
         * near them in the list, so no fixed upper bound holds across this class.
         */
        public static final int summary = 2131755978;
        public static final int tabMode = 2131755044;
        public static final int title = 2131755128;
        public static final int up = 2131755040;
        public static final int useLogo = 2131755051;
        public static final int v_color_indicator = 2131755979;
        public static final int withText = 2131755104;
        public static final int wrap_content = 2131755057;
        /**
         * FLOWER and CIRCLE are upper case unlike the rest; Java names are case-sensitive, so any
         * lookup by name, such as through reflection, must use this exact spelling.
         */
        public static final int FLOWER = 2131755074;
        public static final int CIRCLE = 2131755073;

        /**
         * Same empty constructor as the outer class; nothing here reads or sets instance state.
         */
        public IdRes() {
        }
    }

    /**
     * Here the values rise in step with declaration order, but with gaps:
     * abc_activity_chooser_view_list_item is 2130968584 and the next, abc_expanded_menu_layout, is
     * 2130968588, so adjacent names cannot be taken as adjacent numbers.
     */
    public static final class LayoutRes {
        public static final int abc_action_bar_title_item = 2130968576;
        public static final int abc_action_bar_up_container = 2130968577;
        public static final int abc_action_bar_view_list_nav_layout = 2130968578;
        public static final int abc_action_menu_item_layout = 2130968579;
        public static final int abc_action_menu_layout = 2130968580;
        public static final int abc_action_mode_bar = 2130968581;
        public static final int abc_action_mode_close_item_material = 2130968582;
        public static final int abc_activity_chooser_view = 2130968583;
        public static final int abc_activity_chooser_view_list_item = 2130968584;
        public static final int abc_expanded_menu_layout = 2130968588;
        public static final int abc_list_menu_item_checkbox = 2130968589;
        public static final int abc_list_menu_item_icon = 2130968590;
        public static final int abc_list_menu_item_layout = 2130968591;
        public static final int abc_list_menu_item_radio = 2130968592;
        public static final int abc_popup_menu_item_layout = 2130968593;
        public static final int abc_screen_content_include = 2130968594;
        public static final int abc_screen_simple = 2130968595;
        public static final int abc_screen_simple_overlay_action_mode = 2130968596;
        public static final int abc_screen_toolbar = 2130968597;
        public static final int abc_search_dropdown_item_icons_2line = 2130968598;
        public static final int abc_search_view = 2130968599;
        /**
         * From color_preview at 2130968618 the gaps grow, up to view_color_picker_preference at
         * 2130968924, so no offset rule links one entry to the next.
         */
        public static final int color_preview = 2130968618;
        public static final int color_selector = 2130968619;
        public static final int picker_edit = 2130968797;
        public static final int support_simple_spinner_dropdown_item = 2130968911;
        public static final int view_color_picker_preference = 2130968924;

        /**
         * Empty public constructor; all constants are reachable as LayoutRes.name without creating
         * one.
         */
        public LayoutRes() {
        }
    }

    /**
     * Values are out of order again: abc_action_bar_default_height_material is 2131427329 but the
     * following line holds 2131427365, then 2131427330, so sorted order must not be assumed.
     */
    public static final class DimenRes {
        public static final int abc_action_bar_default_height_material = 2131427329;
        public static final int abc_action_bar_icon_vertical_padding_material = 2131427365;
        public static final int abc_action_bar_progress_bar_size = 2131427330;
        public static final int abc_action_bar_stacked_max_height = 2131427368;
        public static final int abc_action_bar_stacked_tab_max_width = 2131427369;
        public static final int abc_action_bar_subtitle_bottom_margin_material = 2131427370;
        public static final int abc_action_bar_subtitle_top_margin_material = 2131427371;
        public static final int abc_action_button_min_height_material = 2131427372;
        public static final int abc_action_button_min_width_material = 2131427373;
        public static final int abc_action_button_min_width_overflow_material = 2131427374;
        public static final int abc_button_inset_horizontal_material = 2131427375;
        public static final int abc_button_inset_vertical_material = 2131427376;
        public static final int abc_button_padding_horizontal_material = 2131427377;
        public static final int abc_button_padding_vertical_material = 2131427378;
        /**
         * abc_config_prefDialogWidth at 2131427339 sits between entries in the 2131427379 range,
         * another case where position and value do not match.
         */
        public static final int abc_config_prefDialogWidth = 2131427339;
        public static final int abc_control_corner_material = 2131427379;
        public static final int abc_control_inset_material = 2131427380;
        public static final int abc_control_padding_material = 2131427381;
        public static final int abc_dropdownitem_icon_width = 2131427387;
        public static final int abc_dropdownitem_text_padding_left = 2131427388;
        public static final int abc_dropdownitem_text_padding_right = 2131427389;
        public static final int abc_panel_menu_list_width = 2131427395;
        public static final int abc_search_view_preferred_width = 2131427396;
        public static final int abc_search_view_text_min_width = 2131427346;
        public static final int abc_text_size_body_1_material = 2131427400;
        public static final int abc_text_size_body_2_material = 2131427401;
        public static final int abc_text_size_button_material = 2131427402;
        public static final int abc_text_size_caption_material = 2131427403;
        public static final int abc_text_size_display_1_material = 2131427404;
        public static final int abc_text_size_display_2_material = 2131427405;
        public static final int abc_text_size_display_3_material = 2131427406;
        public static final int abc_text_size_display_4_material = 2131427407;
        public static final int abc_text_size_headline_material = 2131427408;
        public static final int abc_text_size_large_material = 2131427409;
        public static final int abc_text_size_medium_material = 2131427410;
        public static final int abc_text_size_menu_material = 2131427411;
        public static final int abc_text_size_small_material = 2131427412;
        public static final int abc_text_size_subhead_material = 2131427413;
        /**
         * The two toolbar text sizes, 2131427331 and 2131427332, are far lower than their body and
         * title neighbours, so grouping by name says nothing about value.
         */
        public static final int abc_text_size_subtitle_material_toolbar = 2131427331;
        public static final int abc_text_size_title_material = 2131427414;
        public static final int abc_text_size_title_material_toolbar = 2131427332;
        /**
         * Each value stays under the int maximum of 2147483647; a literal above it would be a
         * compile error rather than a silent overflow.
         */
        public static final int bottom_ellipsis_height = 2131427424;
        public static final int bottom_text_size = 2131427425;
        public static final int default_padding_bottom = 2131427441;
        public static final int default_padding_side = 2131427442;
        public static final int default_padding_top = 2131427443;
        public static final int default_preview_height = 2131427446;
        public static final int default_preview_image_height = 2131427447;
        public static final int default_slider_bar_height = 2131427448;
        public static final int default_slider_handler_radius = 2131427449;
        public static final int default_slider_height = 2131427450;
        public static final int default_slider_margin = 2131427451;
        /**
         * disabled_alpha_material_dark and disabled_alpha_material_light hold consecutive values,
         * 2131427477 and 2131427478, like several runs in this class.
         */
        public static final int disabled_alpha_material_dark = 2131427477;
        public static final int disabled_alpha_material_light = 2131427478;
        public static final int floating_label_text_size = 2131427495;
        public static final int inner_components_spacing = 2131427506;
        public static final int inner_padding_left = 2131427507;
        public static final int inner_padding_right = 2131427508;

        /**
         * Does nothing; the holder is only a namespace for the static constants above.
         */
        public DimenRes() {
        }
    }
}
