package com.netease.ntunisdk.ngadvert;

public final class R {
    public static final class attr {
    }
    public static final class bool {
        public static final int unisdk_common_isTablet = 0x7f0c0000;
    }
    public static final class color {
        public static final int unisdk_protocol_color_dark_green = 0x7f07000c;
        public static final int unisdk_protocol_color_dark_red = 0x7f07000e;
        public static final int unisdk_protocol_color_light_green = 0x7f07000b;
        public static final int unisdk_protocol_color_light_red = 0x7f07000d;
        public static final int unisdk_protocol_color_white = 0x7f07000a;
    }
    public static final class dimen {
        public static final int unisdk_protocol_view_bottom_height = 0x7f08000b;
        public static final int unisdk_protocol_view_btn_width = 0x7f08000c;
        public static final int unisdk_protocol_view_top_height = 0x7f08000a;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f020007;
        public static final int unisdk_protocol_green_btn_selector = 0x7f02002a;
        public static final int unisdk_protocol_left = 0x7f02002b;
        public static final int unisdk_protocol_left_white = 0x7f02002c;
        public static final int unisdk_protocol_line = 0x7f02002d;
        public static final int unisdk_protocol_logo = 0x7f02002e;
        public static final int unisdk_protocol_logo_envoy = 0x7f02002f;
        public static final int unisdk_protocol_logo_long = 0x7f020030;
        public static final int unisdk_protocol_red_btn_selector = 0x7f020031;
        public static final int unisdk_protocol_right = 0x7f020032;
        public static final int unisdk_protocol_right_white = 0x7f020033;
        public static final int unisdk_webview_close = 0x7f020034;
    }
    public static final class id {
        public static final int progressBar1 = 0x7f0d0036;
        public static final int protocol_agree_tv = 0x7f0d0031;
        public static final int protocol_center_layout = 0x7f0d0032;
        public static final int unisdk_protocol_accept_btn = 0x7f0d0030;
        public static final int unisdk_protocol_accept_ll = 0x7f0d002f;
        public static final int unisdk_protocol_botttom_layout = 0x7f0d002a;
        public static final int unisdk_protocol_confirm_btn = 0x7f0d002c;
        public static final int unisdk_protocol_confirm_ll = 0x7f0d002b;
        public static final int unisdk_protocol_left_btn = 0x7f0d0033;
        public static final int unisdk_protocol_logo_iv = 0x7f0d0027;
        public static final int unisdk_protocol_page_tv = 0x7f0d0029;
        public static final int unisdk_protocol_reject_btn = 0x7f0d002e;
        public static final int unisdk_protocol_reject_ll = 0x7f0d002d;
        public static final int unisdk_protocol_right_btn = 0x7f0d0034;
        public static final int unisdk_protocol_title_tv = 0x7f0d0028;
        public static final int unisdk_protocol_top_layout = 0x7f0d0026;
        public static final int unisdk_protocol_tv = 0x7f0d0035;
    }
    public static final class layout {
        public static final int unisdk_protocol_view = 0x7f04000d;
        public static final int unisdk_webview_progressdialog = 0x7f04000e;
    }
    public static final class string {
        public static final int app_name = 0x7f09001f;
        public static final int unisdk_protocol_accept = 0x7f090071;
        public static final int unisdk_protocol_confirm = 0x7f090070;
        public static final int unisdk_protocol_reject = 0x7f090072;
        public static final int unisdk_protocol_title = 0x7f09006f;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0182;
        public static final int AppTheme = 0x7f0a0183;
        public static final int unisdk_protocol_dialog = 0x7f0a000f;
        public static final int unisdk_webview_dialog = 0x7f0a0010;
    }
}
