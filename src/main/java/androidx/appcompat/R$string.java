/*
 * Maps string resource names to integer identifiers that callers pass to Android's resource APIs
 * to fetch text. Every member is a static constant, and the private constructor keeps the class
 * from being instantiated, so it carries no state.
 */
package androidx.appcompat;

/**
 * Final and free of instance members, serving only as a holder for the ID constants.
 */
public final class R$string {
   /**
    * 2131755009 is 0x7F100001: package byte 0x7F, type byte 0x10 shared by every string ID here,
    * and entry 0x0001. Because the type byte differs from the 0x0D used in R$layout, these IDs
    * cannot collide with the layout IDs.
    */
   public static final int abc_action_bar_home_description = 2131755009;
   public static final int abc_action_bar_up_description = 2131755010;
   public static final int abc_action_menu_overflow_description = 2131755011;
   public static final int abc_action_mode_done = 2131755012;
   public static final int abc_activity_chooser_view_see_all = 2131755013;
   public static final int abc_activitychooserview_choose_application = 2131755014;
   public static final int abc_capital_off = 2131755015;
   public static final int abc_capital_on = 2131755016;
   public static final int abc_font_family_body_1_material = 2131755017;
   public static final int abc_font_family_body_2_material = 2131755018;
   public static final int abc_font_family_button_material = 2131755019;
   public static final int abc_font_family_caption_material = 2131755020;
   public static final int abc_font_family_display_1_material = 2131755021;
   public static final int abc_font_family_display_2_material = 2131755022;
   public static final int abc_font_family_display_3_material = 2131755023;
   public static final int abc_font_family_display_4_material = 2131755024;
   public static final int abc_font_family_headline_material = 2131755025;
   public static final int abc_font_family_menu_material = 2131755026;
   public static final int abc_font_family_subhead_material = 2131755027;
   public static final int abc_font_family_title_material = 2131755028;
   /**
    * These are static final ints set from literals, so the compiler inlines each value at its use
    * sites, and a changed value takes effect only in callers recompiled against it.
    */
   public static final int abc_menu_alt_shortcut_label = 2131755029;
   public static final int abc_menu_ctrl_shortcut_label = 2131755030;
   public static final int abc_menu_delete_shortcut_label = 2131755031;
   public static final int abc_menu_enter_shortcut_label = 2131755032;
   public static final int abc_menu_function_shortcut_label = 2131755033;
   public static final int abc_menu_meta_shortcut_label = 2131755034;
   public static final int abc_menu_shift_shortcut_label = 2131755035;
   public static final int abc_menu_space_shortcut_label = 2131755036;
   public static final int abc_menu_sym_shortcut_label = 2131755037;
   public static final int abc_prepend_shortcut_label = 2131755038;
   public static final int abc_search_hint = 2131755039;
   public static final int abc_searchview_description_clear = 2131755040;
   public static final int abc_searchview_description_query = 2131755041;
   public static final int abc_searchview_description_search = 2131755042;
   public static final int abc_searchview_description_submit = 2131755043;
   public static final int abc_searchview_description_voice = 2131755044;
   public static final int abc_shareactionprovider_share_with = 2131755045;
   public static final int abc_shareactionprovider_share_with_application = 2131755046;
   public static final int abc_toolbar_collapse_description = 2131755047;
   /**
    * The IDs jump here: the previous field is entry 0x27 (2131755047 minus 0x7F100000) and this
    * one is entry 0x86, so neighbouring names do not imply neighbouring numbers.
    */
   public static final int search_menu_title = 2131755142;
   public static final int status_bar_notification_info_overflow = 2131755146;

   /**
    * The private constructor prevents instances; all access goes through the static fields.
    */
   private R$string() {
   }
}
