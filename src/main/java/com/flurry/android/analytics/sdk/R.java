package com.flurry.android.analytics.sdk;

public final class R {
    public static final class styleable {
        public static final int[] ColorStateListItem = {16843173, 16843551, 2130837543};
        public static final int ColorStateListItem_android_color = 0;
        public static final int ColorStateListItem_android_alpha = 1;
        public static final int ColorStateListItem_alpha = 2;
    }

    public static final class string {
        public static final int status_bar_notification_info_overflow = 2131361890;
    }

    public static final class layout {
        public static final int notification_action = 2131296336;
        public static final int notification_action_tombstone = 2131296337;
        public static final int notification_media_action = 2131296338;
        public static final int notification_media_cancel_action = 2131296339;
        public static final int notification_template_big_media = 2131296340;
        public static final int notification_template_big_media_custom = 2131296341;
        public static final int notification_template_big_media_narrow = 2131296342;
        public static final int notification_template_big_media_narrow_custom = 2131296343;
        public static final int notification_template_custom_big = 2131296344;
        public static final int notification_template_icon_group = 2131296345;
        public static final int notification_template_lines_media = 2131296346;
        public static final int notification_template_media = 2131296347;
        public static final int notification_template_media_custom = 2131296348;
        public static final int notification_template_part_chronometer = 2131296349;
        public static final int notification_template_part_time = 2131296350;
    }

    public static final class integer {
        public static final int cancel_button_image_alpha = 2131230722;
        public static final int status_bar_notification_info_maxnum = 2131230727;
    }

    public static final class id {
        public static final int action0 = 2131165184;
        public static final int action_container = 2131165192;
        public static final int action_divider = 2131165194;
        public static final int action_image = 2131165195;
        public static final int action_text = 2131165201;
        public static final int actions = 2131165202;
        public static final int cancel_action = 2131165222;
        public static final int chronometer = 2131165228;
        public static final int end_padder = 2131165250;
        public static final int icon = 2131165267;
        public static final int icon_group = 2131165268;
        public static final int info = 2131165282;
        public static final int line1 = 2131165285;
        public static final int line3 = 2131165286;
        public static final int media_actions = 2131165310;
        public static final int normal = 2131165317;
        public static final int notification_background = 2131165318;
        public static final int notification_main_column = 2131165319;
        public static final int notification_main_column_container = 2131165320;
        public static final int right_icon = 2131165336;
        public static final int right_side = 2131165337;
        public static final int status_bar_latest_event_content = 2131165382;
        public static final int text = 2131165387;
        public static final int text2 = 2131165388;
        public static final int time = 2131165391;
        public static final int title = 2131165392;
    }

    public static final class drawable {
        public static final int notification_action_background = 2131099796;
        public static final int notification_bg = 2131099797;
        public static final int notification_bg_low = 2131099798;
        public static final int notification_bg_low_normal = 2131099799;
        public static final int notification_bg_low_pressed = 2131099800;
        public static final int notification_bg_normal = 2131099801;
        public static final int notification_bg_normal_pressed = 2131099802;
        public static final int notification_icon_background = 2131099803;
        public static final int notification_template_icon_bg = 2131099804;
        public static final int notification_template_icon_low_bg = 2131099805;
        public static final int notification_tile_bg = 2131099806;
        public static final int notify_panel_notification_icon_bg = 2131099807;
    }

    public static final class dimen {
        public static final int notification_action_icon_size = 2131034245;
        public static final int notification_action_text_size = 2131034246;
        public static final int notification_big_circle_margin = 2131034247;
        public static final int notification_content_margin_start = 2131034248;
        public static final int notification_large_icon_height = 2131034249;
        public static final int notification_large_icon_width = 2131034250;
        public static final int notification_main_column_padding_top = 2131034251;
        public static final int notification_media_narrow_margin = 2131034252;
        public static final int notification_right_icon_size = 2131034253;
        public static final int notification_right_side_padding_top = 2131034254;
        public static final int notification_small_icon_background_padding = 2131034255;
        public static final int notification_small_icon_size_as_large = 2131034256;
        public static final int notification_subtext_size = 2131034257;
        public static final int notification_top_pad = 2131034258;
        public static final int notification_top_pad_large_text = 2131034259;
    }

    public static final class color {
        public static final int notification_action_color_filter = 2130968663;
        public static final int notification_icon_bg_color = 2130968664;
        public static final int notification_material_background_media_default_color = 2130968665;
        public static final int primary_text_default_material_dark = 2130968674;
        public static final int ripple_material_light = 2130968682;
        public static final int secondary_text_default_material_dark = 2130968683;
        public static final int secondary_text_default_material_light = 2130968684;
    }

    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 2130903040;
    }

    public static final class attr {
        public static final int alpha = 2130837543;
    }
}
