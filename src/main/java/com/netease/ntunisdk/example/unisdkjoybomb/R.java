package com.netease.ntunisdk.example.unisdkjoybomb;

public final class R
{
    public static final class attr
    {
    }

    public static final class bool
    {
        public static final int unisdk_common_isTablet = 2131492864;
    }

    public static final class color
    {
        public static final int unisdk_protocol_color_dark_green = 2131165196;
        public static final int unisdk_protocol_color_dark_red = 2131165198;
        public static final int unisdk_protocol_color_light_green = 2131165195;
        public static final int unisdk_protocol_color_light_red = 2131165197;
        public static final int unisdk_protocol_color_white = 2131165194;
    }

    public static final class dimen
    {
        public static final int unisdk_protocol_view_bottom_height = 2131230731;
        public static final int unisdk_protocol_view_btn_width = 2131230732;
        public static final int unisdk_protocol_view_top_height = 2131230730;
    }

    public static final class drawable
    {
        public static final int unisdk_protocol_green_btn_selector = 2130837546;
        public static final int unisdk_protocol_left = 2130837547;
        public static final int unisdk_protocol_left_white = 2130837548;
        public static final int unisdk_protocol_line = 2130837549;
        public static final int unisdk_protocol_logo = 2130837550;
        public static final int unisdk_protocol_red_btn_selector = 2130837553;
        public static final int unisdk_protocol_right = 2130837554;
        public static final int unisdk_protocol_right_white = 2130837555;
        public static final int unisdk_webview_close = 2130837556;
    }

    public static final class id
    {
        public static final int progressBar1 = 2131558454;
        public static final int protocol_agree_tv = 2131558449;
        public static final int protocol_center_layout = 2131558450;
        public static final int unisdk_protocol_accept_btn = 2131558448;
        public static final int unisdk_protocol_accept_ll = 2131558447;
        public static final int unisdk_protocol_botttom_layout = 2131558442;
        public static final int unisdk_protocol_confirm_btn = 2131558444;
        public static final int unisdk_protocol_confirm_ll = 2131558443;
        public static final int unisdk_protocol_left_btn = 2131558451;
        public static final int unisdk_protocol_logo_iv = 2131558439;
        public static final int unisdk_protocol_page_tv = 2131558441;
        public static final int unisdk_protocol_reject_btn = 2131558446;
        public static final int unisdk_protocol_reject_ll = 2131558445;
        public static final int unisdk_protocol_right_btn = 2131558452;
        public static final int unisdk_protocol_title_tv = 2131558440;
        public static final int unisdk_protocol_top_layout = 2131558438;
        public static final int unisdk_protocol_tv = 2131558453;
    }

    public static final class integer
    {
        public static final int google_play_services_version = 2131623936;
    }

    public static final class layout
    {
        public static final int unisdk_protocol_view = 2130968589;
        public static final int unisdk_webview_progressdialog = 2130968590;
    }

    public static final class string
    {
        public static final int google_sc_app_id = 2131296531;
        public static final int google_web_app_client_id = 2131296532;
        public static final int unisdk_protocol_accept = 2131296369;
        public static final int unisdk_protocol_confirm = 2131296368;
        public static final int unisdk_protocol_reject = 2131296370;
        public static final int unisdk_protocol_title = 2131296367;
    }

    public static final class style
    {
        public static final int unisdk_protocol_dialog = 2131361807;
        public static final int unisdk_webview_dialog = 2131361808;
    }
}
