/*
 * Holds a fixed table of named int constants, split into a custom group and a base group. The
 * class has no methods, so callers only read these static fields by class name.
 */
package com.welsavo.library.chocomedia;

/**
 * Declared final so it can't be subclassed; all members are static.
 */
public final class ColorRes {
    // custom
    public static final int blue                                       = 0x7f0e0012;
    public static final int pink                                       = 0x7f0e0074;
    /**
     * Declared without a value and assigned in the static initializer, so unlike the others it is
     * not a compile-time constant. javac won't inline it into other classes, it can't serve as a
     * switch case label, and it gets its value only when this class is initialized.
     */
    public static final int loading_color;
    public static final int dialog_bg_gray = 0x7f0e004e;
    public static final int dialog_without_bg = 0x7f0e004f;

    // base
    public static final int abc_input_method_navigation_guard         = 0x7f0e0000;
    public static final int abc_search_url_text_normal                = 0x7f0e0001;
    public static final int abc_search_url_text_pressed               = 0x7f0e0002;
    public static final int abc_search_url_text_selected              = 0x7f0e0003;
    public static final int accent_material_dark                      = 0x7f0e0004;
    public static final int accent_material_light                     = 0x7f0e0005;
    public static final int background_floating_material_dark         = 0x7f0e000d;
    public static final int background_floating_material_light        = 0x7f0e000e;
    public static final int background_material_dark                  = 0x7f0e0010;
    public static final int background_material_light                 = 0x7f0e0011;
    public static final int bright_foreground_disabled_material_dark  = 0x7f0e0013;
    public static final int bright_foreground_disabled_material_light = 0x7f0e0014;
    public static final int bright_foreground_inverse_material_dark   = 0x7f0e0015;
    public static final int bright_foreground_inverse_material_light  = 0x7f0e0016;
    public static final int bright_foreground_material_dark           = 0x7f0e0017;
    public static final int bright_foreground_material_light          = 0x7f0e0018;
    public static final int button_material_dark                      = 0x7f0e0019;
    public static final int button_material_light                     = 0x7f0e001a;
    public static final int colorAccent                               = 0x7f0e001b;
    public static final int colorPrimary                              = 0x7f0e001c;
    public static final int colorPrimaryDark                          = 0x7f0e001d;
    public static final int design_fab_shadow_end_color               = 0x7f0e0045;
    public static final int design_fab_shadow_mid_color               = 0x7f0e0046;
    public static final int design_fab_shadow_start_color             = 0x7f0e0047;
    public static final int design_fab_stroke_end_inner_color         = 0x7f0e0048;
    public static final int design_fab_stroke_end_outer_color         = 0x7f0e0049;
    public static final int design_fab_stroke_top_inner_color         = 0x7f0e004a;
    public static final int design_fab_stroke_top_outer_color         = 0x7f0e004b;
    public static final int design_snackbar_background_color          = 0x7f0e004c;
    public static final int design_textinput_error_color              = 0x7f0e004d;
    public static final int dim_foreground_disabled_material_dark     = 0x7f0e0050;
    public static final int dim_foreground_disabled_material_light    = 0x7f0e0051;
    public static final int dim_foreground_material_dark              = 0x7f0e0052;
    public static final int dim_foreground_material_light             = 0x7f0e0053;
    public static final int foreground_material_dark                  = 0x7f0e0054;
    public static final int foreground_material_light                 = 0x7f0e0055;
    public static final int highlighted_text_material_dark            = 0x7f0e0056;
    public static final int highlighted_text_material_light           = 0x7f0e0057;
    public static final int hint_foreground_material_dark             = 0x7f0e0058;
    public static final int hint_foreground_material_light            = 0x7f0e0059;
    public static final int material_blue_grey_800                    = 0x7f0e0061;
    public static final int material_blue_grey_900                    = 0x7f0e0062;
    public static final int material_blue_grey_950                    = 0x7f0e0063;
    public static final int material_deep_teal_200                    = 0x7f0e0064;
    public static final int material_deep_teal_500                    = 0x7f0e0065;
    public static final int material_grey_100                         = 0x7f0e0066;
    public static final int material_grey_300                         = 0x7f0e0067;
    public static final int material_grey_50                          = 0x7f0e0068;
    public static final int material_grey_600                         = 0x7f0e0069;
    public static final int material_grey_800                         = 0x7f0e006a;
    public static final int material_grey_850                         = 0x7f0e006b;
    public static final int material_grey_900                         = 0x7f0e006c;
    public static final int primary_dark_material_dark                = 0x7f0e007b;
    public static final int primary_dark_material_light               = 0x7f0e007c;
    public static final int primary_material_dark                     = 0x7f0e007d;
    public static final int primary_material_light                    = 0x7f0e007e;
    public static final int primary_text_default_material_dark        = 0x7f0e007f;
    public static final int primary_text_default_material_light       = 0x7f0e0080;
    public static final int primary_text_disabled_material_dark       = 0x7f0e0081;
    public static final int primary_text_disabled_material_light      = 0x7f0e0082;
    public static final int ripple_material_dark                      = 0x7f0e0084;
    public static final int ripple_material_light                     = 0x7f0e0085;
    public static final int secondary_text_default_material_dark      = 0x7f0e0086;
    public static final int secondary_text_default_material_light     = 0x7f0e0087;
    public static final int secondary_text_disabled_material_dark     = 0x7f0e0088;
    public static final int secondary_text_disabled_material_light    = 0x7f0e0089;
    public static final int switch_thumb_disabled_material_dark       = 0x7f0e008c;
    public static final int switch_thumb_disabled_material_light      = 0x7f0e008d;
    public static final int switch_thumb_normal_material_dark         = 0x7f0e008e;
    public static final int switch_thumb_normal_material_light        = 0x7f0e008f;
    /**
     * This pair is listed light before dark although the light value is the higher one;
     * declaration order has no effect on the values.
     */
    public static final int abc_background_cache_hint_selector_material_light = 0x7f0e00ac;
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f0e00ab;
    public static final int abc_color_highlight_material = 0x7f0e00ad;
    public static final int abc_primary_text_disable_only_material_dark = 0x7f0e00ae;
    public static final int abc_primary_text_disable_only_material_light = 0x7f0e00af;
    public static final int abc_primary_text_material_dark = 0x7f0e00b0;
    public static final int abc_primary_text_material_light = 0x7f0e00b1;
    public static final int abc_search_url_text = 0x7f0e00b2;
    public static final int abc_secondary_text_material_dark = 0x7f0e00b3;
    public static final int abc_secondary_text_material_light = 0x7f0e00b4;

    /**
     * These three follow the abc block as a group of their own, and their values are not
     * contiguous with it.
     */
    public static final int white                                     = 0x7f0e00aa;
    public static final int switch_thumb_material_dark               = 0x7f0e00c0;
    public static final int switch_thumb_material_light               = 0x7f0e00c1;

    static {
        // The single required write to the blank final above; removing it, or adding a second
        // assignment, is a compile error.
        loading_color = 0x7f0e005f;
    }
}
