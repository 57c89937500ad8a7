/*
 * Exposes drawable resource ids under the in.freecharge.checkout.android package as public static
 * final int fields, each taken from the field of the same name in
 * com.solsatra.android.GloftMC4M.R.drawable, plus one static helper that passes resource-name
 * lookups to AppContextProvider. The fields hold no logic and share no mutable state. The only
 * ordering that matters is class initialization, which evaluates every field initializer, top to
 * bottom, the first time any non-constant member is touched. The helper reads none of the id
 * fields, so the ids and the stream lookup work independently of each other.
 */
package in.freecharge.checkout.android;

import com.solsatra.android.wrapper.AppContextProvider;

import java.io.InputStream;

/**
 * Every field in this class copies the drawable id of the same name from
 * com.solsatra.android.GloftMC4M.R.drawable. Code written against
 * in.freecharge.checkout.android.R$drawable therefore resolves to the resources packaged in that
 * application. Each alias must keep exactly the name of its target field. If a target field is
 * renamed or removed, this class stops compiling. If the referenced field is a compile-time
 * constant, javac copies its value into this class at build time. In that case, regenerating the
 * target R with new ids also requires recompiling this class, or the copied ids will point at the
 * wrong drawables.
 */
public final class R$drawable {
  /**
   * The class is top-level, but its name contains a dollar sign, so the binary name
   * in.freecharge.checkout.android.R$drawable is what a nested R.drawable class in this package
   * would have. Class.forName or reflection using that string therefore finds this class. Java
   * source must still write R$drawable, because the dotted form R.drawable would look for a nested
   * type that does not exist here.
   */
  public static final int abc_ab_share_pack_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ab_share_pack_mtrl_alpha;
  public static final int abc_action_bar_item_background_material = com.solsatra.android.GloftMC4M.R.drawable.abc_action_bar_item_background_material;
  public static final int abc_btn_borderless_material = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_borderless_material;
  public static final int abc_btn_check_material = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_check_material;
  /**
   * Each initializer reads only its own target field, so the fields do not depend on one another.
   * If the target is a plain static int rather than a compile-time constant, this class copies its
   * value when it initializes, and that first access also initializes the target class. For
   * example, a target holding 5 when this class initializes makes this field 5 for the rest of the
   * run.
   */
  public static final int abc_btn_check_to_on_mtrl_000 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_check_to_on_mtrl_000;
  public static final int abc_btn_check_to_on_mtrl_015 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_check_to_on_mtrl_015;
  public static final int abc_btn_colored_material = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_colored_material;
  public static final int abc_btn_default_mtrl_shape = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_default_mtrl_shape;
  public static final int abc_btn_radio_material = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_radio_material;
  public static final int abc_btn_radio_to_on_mtrl_000 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_radio_to_on_mtrl_000;
  public static final int abc_btn_radio_to_on_mtrl_015 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_radio_to_on_mtrl_015;
  public static final int abc_btn_rating_star_off_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_rating_star_off_mtrl_alpha;
  public static final int abc_btn_rating_star_on_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_rating_star_on_mtrl_alpha;
  /**
   * Suffixes such as _00001 and _00012 are part of the target identifiers, not parameters. Each
   * one is a separate field with its own id, and each alias must keep its suffix exactly as
   * written, because the compiler matches the target only by full name.
   */
  public static final int abc_btn_switch_to_on_mtrl_00001 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_switch_to_on_mtrl_00001;
  public static final int abc_btn_switch_to_on_mtrl_00012 = com.solsatra.android.GloftMC4M.R.drawable.abc_btn_switch_to_on_mtrl_00012;
  public static final int abc_cab_background_internal_bg = com.solsatra.android.GloftMC4M.R.drawable.abc_cab_background_internal_bg;
  public static final int abc_cab_background_top_material = com.solsatra.android.GloftMC4M.R.drawable.abc_cab_background_top_material;
  public static final int abc_cab_background_top_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_cab_background_top_mtrl_alpha;
  public static final int abc_control_background_material = com.solsatra.android.GloftMC4M.R.drawable.abc_control_background_material;
  /**
   * Dark and light variants are separate target fields, so they are separate aliases. Removing one
   * here breaks only the callers that use that name; the other variant and the target class are
   * unaffected.
   */
  public static final int abc_dialog_material_background_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_dialog_material_background_dark;
  public static final int abc_dialog_material_background_light = com.solsatra.android.GloftMC4M.R.drawable.abc_dialog_material_background_light;
  public static final int abc_edit_text_material = com.solsatra.android.GloftMC4M.R.drawable.abc_edit_text_material;
  /**
   * Fields are listed in name order, and that order has no effect on their values. A new alias can
   * go at its sorted position without changing any other field, because no initializer reads
   * another field of this class.
   */
  public static final int abc_ic_ab_back_mtrl_am_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_ab_back_mtrl_am_alpha;
  public static final int abc_ic_clear_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_clear_mtrl_alpha;
  public static final int abc_ic_commit_search_api_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_commit_search_api_mtrl_alpha;
  public static final int abc_ic_go_search_api_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_go_search_api_mtrl_alpha;
  public static final int abc_ic_menu_copy_mtrl_am_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_copy_mtrl_am_alpha;
  public static final int abc_ic_menu_cut_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_cut_mtrl_alpha;
  public static final int abc_ic_menu_moreoverflow_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha;
  public static final int abc_ic_menu_paste_mtrl_am_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_paste_mtrl_am_alpha;
  public static final int abc_ic_menu_selectall_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_selectall_mtrl_alpha;
  public static final int abc_ic_menu_share_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_menu_share_mtrl_alpha;
  public static final int abc_ic_search_api_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_search_api_mtrl_alpha;
  /**
   * Size suffixes such as _16dp and _36dp name distinct target fields. Selecting an id here gives
   * only the integer that names the drawable. Loading it, and any scaling, happens wherever the id
   * is passed, not in this class.
   */
  public static final int abc_ic_star_black_16dp = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_star_black_16dp;
  public static final int abc_ic_star_black_36dp = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_star_black_36dp;
  public static final int abc_ic_star_half_black_16dp = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_star_half_black_16dp;
  public static final int abc_ic_star_half_black_36dp = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_star_half_black_36dp;
  public static final int abc_ic_voice_search_api_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_ic_voice_search_api_mtrl_alpha;
  /**
   * The holo_dark and holo_light pairs are plain aliases; this class does not choose between them
   * by theme. A caller picks the field it wants, and the value is whatever the same-named target
   * field holds.
   */
  public static final int abc_item_background_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_item_background_holo_dark;
  public static final int abc_item_background_holo_light = com.solsatra.android.GloftMC4M.R.drawable.abc_item_background_holo_light;
  public static final int abc_list_divider_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_list_divider_mtrl_alpha;
  public static final int abc_list_focused_holo = com.solsatra.android.GloftMC4M.R.drawable.abc_list_focused_holo;
  public static final int abc_list_longpressed_holo = com.solsatra.android.GloftMC4M.R.drawable.abc_list_longpressed_holo;
  public static final int abc_list_pressed_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_list_pressed_holo_dark;
  public static final int abc_list_pressed_holo_light = com.solsatra.android.GloftMC4M.R.drawable.abc_list_pressed_holo_light;
  /**
   * Long names are copied in full on both sides of the assignment. If the target field is renamed,
   * the right-hand side here fails to compile. Callers using the left-hand name keep compiling
   * only once this alias is updated to the new target name.
   */
  public static final int abc_list_selector_background_transition_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_background_transition_holo_dark;
  public static final int abc_list_selector_background_transition_holo_light = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_background_transition_holo_light;
  public static final int abc_list_selector_disabled_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_disabled_holo_dark;
  public static final int abc_list_selector_disabled_holo_light = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_disabled_holo_light;
  public static final int abc_list_selector_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_holo_dark;
  public static final int abc_list_selector_holo_light = com.solsatra.android.GloftMC4M.R.drawable.abc_list_selector_holo_light;
  /**
   * The trailing _mult is part of the identifier, like every other suffix in this list. The type
   * is int because the target fields are read as int. A target field of a wider type such as long
   * would fail to compile here without an explicit cast.
   */
  public static final int abc_menu_hardkey_panel_mtrl_mult = com.solsatra.android.GloftMC4M.R.drawable.abc_menu_hardkey_panel_mtrl_mult;
  public static final int abc_popup_background_mtrl_mult = com.solsatra.android.GloftMC4M.R.drawable.abc_popup_background_mtrl_mult;
  /**
   * Full, indicator and small rating-bar entries are three independent ids. Nothing here groups or
   * validates them. A caller that needs all three reads each field on its own.
   */
  public static final int abc_ratingbar_full_material = com.solsatra.android.GloftMC4M.R.drawable.abc_ratingbar_full_material;
  public static final int abc_ratingbar_indicator_material = com.solsatra.android.GloftMC4M.R.drawable.abc_ratingbar_indicator_material;
  public static final int abc_ratingbar_small_material = com.solsatra.android.GloftMC4M.R.drawable.abc_ratingbar_small_material;
  /**
   * An off entry and two to_pressed entries with _000 and _005 suffixes appear together only
   * because of name ordering. The class has no notion of frames or sequences, and reading one of
   * them does not imply the others exist at run time.
   */
  public static final int abc_scrubber_control_off_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_scrubber_control_off_mtrl_alpha;
  public static final int abc_scrubber_control_to_pressed_mtrl_000 = com.solsatra.android.GloftMC4M.R.drawable.abc_scrubber_control_to_pressed_mtrl_000;
  public static final int abc_scrubber_control_to_pressed_mtrl_005 = com.solsatra.android.GloftMC4M.R.drawable.abc_scrubber_control_to_pressed_mtrl_005;
  public static final int abc_scrubber_primary_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_scrubber_primary_mtrl_alpha;
  public static final int abc_scrubber_track_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_scrubber_track_mtrl_alpha;
  public static final int abc_seekbar_thumb_material = com.solsatra.android.GloftMC4M.R.drawable.abc_seekbar_thumb_material;
  public static final int abc_seekbar_track_material = com.solsatra.android.GloftMC4M.R.drawable.abc_seekbar_track_material;
  public static final int abc_spinner_mtrl_am_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_spinner_mtrl_am_alpha;
  public static final int abc_spinner_textfield_background_material = com.solsatra.android.GloftMC4M.R.drawable.abc_spinner_textfield_background_material;
  public static final int abc_switch_thumb_material = com.solsatra.android.GloftMC4M.R.drawable.abc_switch_thumb_material;
  public static final int abc_switch_track_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_switch_track_mtrl_alpha;
  /**
   * Two tab indicator aliases differ only in suffix and point at two separate target fields.
   * Merging them here would change which id some callers receive.
   */
  public static final int abc_tab_indicator_material = com.solsatra.android.GloftMC4M.R.drawable.abc_tab_indicator_material;
  public static final int abc_tab_indicator_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_tab_indicator_mtrl_alpha;
  public static final int abc_text_cursor_material = com.solsatra.android.GloftMC4M.R.drawable.abc_text_cursor_material;
  public static final int abc_textfield_activated_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_textfield_activated_mtrl_alpha;
  public static final int abc_textfield_default_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_textfield_default_mtrl_alpha;
  public static final int abc_textfield_search_activated_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_textfield_search_activated_mtrl_alpha;
  public static final int abc_textfield_search_default_mtrl_alpha = com.solsatra.android.GloftMC4M.R.drawable.abc_textfield_search_default_mtrl_alpha;
  public static final int abc_textfield_search_material = com.solsatra.android.GloftMC4M.R.drawable.abc_textfield_search_material;
  /**
   * Each entry follows the same one-line pattern: the public field name on the left and the fully
   * qualified target on the right. The qualified form avoids an import of the target R class that
   * could clash with other classes named R.
   */
  public static final int accessibility_freecharge_ic = com.solsatra.android.GloftMC4M.R.drawable.accessibility_freecharge_ic;
  /**
   * The method declared after this field does not split initialization. Static field initializers
   * still run in their textual order, continuing past the method into the juspay_ fields below.
   */
  public static final int fab_shadow = com.solsatra.android.GloftMC4M.R.drawable.fab_shadow;
  
  /**
   * Returns a stream for resourceName by handing the name straight to
   * AppContextProvider.getResourceAsStream and returning its result unchanged. Whether a missing
   * name yields null or throws is decided by AppContextProvider. Invoking this static method
   * initializes this class first, which also evaluates every field initializer that is not a
   * constant.
   */
  public static final InputStream GetResourceAsStream(Class clazz, String resourceName)
  {
    // The lookup uses only the resource name as given, with no prefix or package path added here.
    // A caller passing "a.png" gets exactly what AppContextProvider returns for "a.png".
    return AppContextProvider.getResourceAsStream(resourceName);
  }
  
  /**
   * The juspay_ block continues the same aliasing pattern after the helper method. Every field
   * still reads its same-named target in GloftMC4M.R.drawable, and the method above neither reads
   * nor writes any of them.
   */
  public static final int juspay_allahabad = com.solsatra.android.GloftMC4M.R.drawable.juspay_allahabad;
  public static final int juspay_amex = com.solsatra.android.GloftMC4M.R.drawable.juspay_amex;
  /**
   * The _states, _disabled, _pressed and _unpressed names are four distinct target fields. This
   * class does not link them; any relation between them lives in the resources they identify, not
   * in these integers.
   */
  public static final int juspay_approve_button_states = com.solsatra.android.GloftMC4M.R.drawable.juspay_approve_button_states;
  public static final int juspay_approve_disabled = com.solsatra.android.GloftMC4M.R.drawable.juspay_approve_disabled;
  public static final int juspay_approve_pressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_approve_pressed;
  public static final int juspay_approve_unpressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_approve_unpressed;
  public static final int juspay_arrow_up = com.solsatra.android.GloftMC4M.R.drawable.juspay_arrow_up;
  public static final int juspay_axis = com.solsatra.android.GloftMC4M.R.drawable.juspay_axis;
  public static final int juspay_black_translucent = com.solsatra.android.GloftMC4M.R.drawable.juspay_black_translucent;
  public static final int juspay_boi = com.solsatra.android.GloftMC4M.R.drawable.juspay_boi;
  public static final int juspay_btn_blue = com.solsatra.android.GloftMC4M.R.drawable.juspay_btn_blue;
  /**
   * The keyboard-key aliases with _disabled, _normal and _pressed suffixes are separate ids, each
   * copied once at initialization when not constant. Changing one target id affects only its own
   * alias.
   */
  public static final int juspay_btn_keyboard_key_disabled = com.solsatra.android.GloftMC4M.R.drawable.juspay_btn_keyboard_key_disabled;
  public static final int juspay_btn_keyboard_key_normal = com.solsatra.android.GloftMC4M.R.drawable.juspay_btn_keyboard_key_normal;
  public static final int juspay_btn_keyboard_key_pressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_btn_keyboard_key_pressed;
  public static final int juspay_button_arrow = com.solsatra.android.GloftMC4M.R.drawable.juspay_button_arrow;
  public static final int juspay_canara = com.solsatra.android.GloftMC4M.R.drawable.juspay_canara;
  /**
   * The check_off and check_on entries come in many combinations of disabled, focused and pressed.
   * Each combination is its own field, and a missing combination in the target makes this class
   * fail to compile rather than fall back to another id.
   */
  public static final int juspay_check_off_disabled_focused_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_off_disabled_focused_holo_dark;
  public static final int juspay_check_off_disabled_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_off_disabled_holo_dark;
  public static final int juspay_check_off_focused_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_off_focused_holo_dark;
  public static final int juspay_check_off_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_off_holo_dark;
  public static final int juspay_check_off_pressed_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_off_pressed_holo_dark;
  public static final int juspay_check_on_disabled_focused_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_on_disabled_focused_holo_dark;
  public static final int juspay_check_on_disabled_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_on_disabled_holo_dark;
  public static final int juspay_check_on_focused_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_on_focused_holo_dark;
  public static final int juspay_check_on_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_on_holo_dark;
  public static final int juspay_check_on_pressed_holo_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_check_on_pressed_holo_dark;
  public static final int juspay_checkbox_white = com.solsatra.android.GloftMC4M.R.drawable.juspay_checkbox_white;
  public static final int juspay_citi = com.solsatra.android.GloftMC4M.R.drawable.juspay_citi;
  public static final int juspay_customer_id_frag_button = com.solsatra.android.GloftMC4M.R.drawable.juspay_customer_id_frag_button;
  public static final int juspay_customer_id_frag_pass_field = com.solsatra.android.GloftMC4M.R.drawable.juspay_customer_id_frag_pass_field;
  public static final int juspay_description_background = com.solsatra.android.GloftMC4M.R.drawable.juspay_description_background;
  public static final int juspay_diners_club = com.solsatra.android.GloftMC4M.R.drawable.juspay_diners_club;
  public static final int juspay_discover = com.solsatra.android.GloftMC4M.R.drawable.juspay_discover;
  public static final int juspay_dismiss_border_on_reload_dialog = com.solsatra.android.GloftMC4M.R.drawable.juspay_dismiss_border_on_reload_dialog;
  /**
   * The eye_hide and eye_show entries are two plain ids. Code that toggles between them must read
   * both fields; there is no helper here that maps a state to an id.
   */
  public static final int juspay_eye_hide = com.solsatra.android.GloftMC4M.R.drawable.juspay_eye_hide;
  public static final int juspay_eye_show = com.solsatra.android.GloftMC4M.R.drawable.juspay_eye_show;
  public static final int juspay_fragment_minimize_button = com.solsatra.android.GloftMC4M.R.drawable.juspay_fragment_minimize_button;
  public static final int juspay_fragment_shadow_top = com.solsatra.android.GloftMC4M.R.drawable.juspay_fragment_shadow_top;
  public static final int juspay_hdfc = com.solsatra.android.GloftMC4M.R.drawable.juspay_hdfc;
  public static final int juspay_help_cards = com.solsatra.android.GloftMC4M.R.drawable.juspay_help_cards;
  public static final int juspay_help_rectangle = com.solsatra.android.GloftMC4M.R.drawable.juspay_help_rectangle;
  public static final int juspay_horizontal_gradient_line = com.solsatra.android.GloftMC4M.R.drawable.juspay_horizontal_gradient_line;
  public static final int juspay_hsbc = com.solsatra.android.GloftMC4M.R.drawable.juspay_hsbc;
  public static final int juspay_ic_reload = com.solsatra.android.GloftMC4M.R.drawable.juspay_ic_reload;
  public static final int juspay_icici = com.solsatra.android.GloftMC4M.R.drawable.juspay_icici;
  public static final int juspay_idbi = com.solsatra.android.GloftMC4M.R.drawable.juspay_idbi;
  public static final int juspay_ing = com.solsatra.android.GloftMC4M.R.drawable.juspay_ing;
  public static final int juspay_iob = com.solsatra.android.GloftMC4M.R.drawable.juspay_iob;
  public static final int juspay_jcb = com.solsatra.android.GloftMC4M.R.drawable.juspay_jcb;
  public static final int juspay_jk = com.solsatra.android.GloftMC4M.R.drawable.juspay_jk;
  /**
   * This field and juspay_safe_branding_animation further down mirror two separate target fields,
   * one with a doubled juspay_ prefix. Both must stay, since callers may use either name and each
   * must match its target exactly.
   */
  public static final int juspay_juspay_safe_branding_animation = com.solsatra.android.GloftMC4M.R.drawable.juspay_juspay_safe_branding_animation;
  public static final int juspay_kotak = com.solsatra.android.GloftMC4M.R.drawable.juspay_kotak;
  public static final int juspay_logo_white = com.solsatra.android.GloftMC4M.R.drawable.juspay_logo_white;
  public static final int juspay_logo_with_bold_text = com.solsatra.android.GloftMC4M.R.drawable.juspay_logo_with_bold_text;
  public static final int juspay_logo_without_text = com.solsatra.android.GloftMC4M.R.drawable.juspay_logo_without_text;
  public static final int juspay_maestro = com.solsatra.android.GloftMC4M.R.drawable.juspay_maestro;
  public static final int juspay_manual_otp_edittext_border = com.solsatra.android.GloftMC4M.R.drawable.juspay_manual_otp_edittext_border;
  public static final int juspay_mastercard = com.solsatra.android.GloftMC4M.R.drawable.juspay_mastercard;
  public static final int juspay_nb_waiting_black_bg = com.solsatra.android.GloftMC4M.R.drawable.juspay_nb_waiting_black_bg;
  public static final int juspay_next_button = com.solsatra.android.GloftMC4M.R.drawable.juspay_next_button;
  public static final int juspay_next_button_disabled = com.solsatra.android.GloftMC4M.R.drawable.juspay_next_button_disabled;
  /**
   * The next_button, next_button_disabled and next_button_states entries follow the same pattern
   * as the approve, otp, pass and reload groups. Each name is a standalone alias with no shared
   * logic.
   */
  public static final int juspay_next_button_states = com.solsatra.android.GloftMC4M.R.drawable.juspay_next_button_states;
  public static final int juspay_otp_button_states = com.solsatra.android.GloftMC4M.R.drawable.juspay_otp_button_states;
  public static final int juspay_otp_disabled = com.solsatra.android.GloftMC4M.R.drawable.juspay_otp_disabled;
  public static final int juspay_otp_pressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_otp_pressed;
  public static final int juspay_otp_unpressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_otp_unpressed;
  public static final int juspay_pass_disabled = com.solsatra.android.GloftMC4M.R.drawable.juspay_pass_disabled;
  public static final int juspay_pass_pressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_pass_pressed;
  public static final int juspay_pass_unpressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_pass_unpressed;
  public static final int juspay_password_button_states = com.solsatra.android.GloftMC4M.R.drawable.juspay_password_button_states;
  public static final int juspay_placeholder = com.solsatra.android.GloftMC4M.R.drawable.juspay_placeholder;
  public static final int juspay_pnb = com.solsatra.android.GloftMC4M.R.drawable.juspay_pnb;
  public static final int juspay_powered_by_juspay_safe = com.solsatra.android.GloftMC4M.R.drawable.juspay_powered_by_juspay_safe;
  public static final int juspay_rectangle = com.solsatra.android.GloftMC4M.R.drawable.juspay_rectangle;
  public static final int juspay_reload_button_states = com.solsatra.android.GloftMC4M.R.drawable.juspay_reload_button_states;
  public static final int juspay_reload_pressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_reload_pressed;
  public static final int juspay_reload_unpressed = com.solsatra.android.GloftMC4M.R.drawable.juspay_reload_unpressed;
  /**
   * The names in this row pair keep the exact spelling backgroud, because the right-hand side must
   * match the target identifier character for character, and callers compile against the left-hand
   * name.
   */
  public static final int juspay_row_backgroud_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_row_backgroud_dark;
  public static final int juspay_row_backgroud_light_dark = com.solsatra.android.GloftMC4M.R.drawable.juspay_row_backgroud_light_dark;
  /**
   * Although similar to the doubled-prefix entry above, this is a separate alias of a separate
   * target field. The two names may hold equal or different ids, depending only on the target
   * class.
   */
  public static final int juspay_safe_branding_animation = com.solsatra.android.GloftMC4M.R.drawable.juspay_safe_branding_animation;
  public static final int juspay_safe_cards = com.solsatra.android.GloftMC4M.R.drawable.juspay_safe_cards;
  public static final int juspay_safe_nb = com.solsatra.android.GloftMC4M.R.drawable.juspay_safe_nb;
  public static final int juspay_sbi = com.solsatra.android.GloftMC4M.R.drawable.juspay_sbi;
  public static final int juspay_scb = com.solsatra.android.GloftMC4M.R.drawable.juspay_scb;
  /**
   * The uber_ entries are ordinary drawable ids like the rest. Their values depend only on the
   * same-named target fields in GloftMC4M.R.drawable.
   */
  public static final int juspay_uber_button_icon = com.solsatra.android.GloftMC4M.R.drawable.juspay_uber_button_icon;
  public static final int juspay_uber_float_mini = com.solsatra.android.GloftMC4M.R.drawable.juspay_uber_float_mini;
  public static final int juspay_uber_float_normal = com.solsatra.android.GloftMC4M.R.drawable.juspay_uber_float_normal;
  public static final int juspay_uber_sliding_menu_shadow = com.solsatra.android.GloftMC4M.R.drawable.juspay_uber_sliding_menu_shadow;
  public static final int juspay_vbv = com.solsatra.android.GloftMC4M.R.drawable.juspay_vbv;
  public static final int juspay_vertical_divider = com.solsatra.android.GloftMC4M.R.drawable.juspay_vertical_divider;
  public static final int juspay_vertical_gradient_line = com.solsatra.android.GloftMC4M.R.drawable.juspay_vertical_gradient_line;
  public static final int juspay_vertical_half_translucent = com.solsatra.android.GloftMC4M.R.drawable.juspay_vertical_half_translucent;
  public static final int juspay_waiting_dialog_generic_bg = com.solsatra.android.GloftMC4M.R.drawable.juspay_waiting_dialog_generic_bg;
  public static final int juspay_whoops_border_on_reload_dialog = com.solsatra.android.GloftMC4M.R.drawable.juspay_whoops_border_on_reload_dialog;
  /**
   * Entries without the abc_ or juspay_ prefix follow the same rule: each must exist with the same
   * name in the target drawable class, or this file does not compile.
   */
  public static final int notification_template_icon_bg = com.solsatra.android.GloftMC4M.R.drawable.notification_template_icon_bg;
  /**
   * The names otp_button2 and otp_buttons differ by one character, and name ordering puts the
   * digit first. They are separate fields with separate targets, so a typo between them still
   * compiles and silently selects the other id.
   */
  public static final int otp_button2 = com.solsatra.android.GloftMC4M.R.drawable.otp_button2;
  public static final int otp_buttons = com.solsatra.android.GloftMC4M.R.drawable.otp_buttons;
  public static final int powered_by_juspay_small = com.solsatra.android.GloftMC4M.R.drawable.powered_by_juspay_small;
  /**
   * A short name such as progress can be shadowed by a local variable or parameter of the same
   * name when it is statically imported. In that case the local wins, and the qualified form
   * R$drawable.progress is needed to reach this id.
   */
  public static final int progress = com.solsatra.android.GloftMC4M.R.drawable.progress;
  public static final int refresh_button_pressed = com.solsatra.android.GloftMC4M.R.drawable.refresh_button_pressed;
  /**
   * This is the last initializer, so it runs after all others when the class initializes. An
   * exception while reading the target during initialization would leave this class unusable, and
   * every later access would then throw NoClassDefFoundError.
   */
  public static final int refresh_button_unpressed = com.solsatra.android.GloftMC4M.R.drawable.refresh_button_unpressed;
}
