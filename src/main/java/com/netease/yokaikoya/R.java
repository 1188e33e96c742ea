package com.netease.yokaikoya;

public final class R {
    public static final class attr {
        public static final int cardBackgroundColor = 2130771968;
        public static final int cardCornerRadius = 2130771969;
        public static final int cardElevation = 2130771970;
        public static final int cardMaxElevation = 2130771971;
        public static final int cardPreventCornerOverlap = 2130771973;
        public static final int cardUseCompatPadding = 2130771972;
        public static final int contentPadding = 2130771974;
        public static final int contentPaddingBottom = 2130771978;
        public static final int contentPaddingLeft = 2130771975;
        public static final int contentPaddingRight = 2130771976;
        public static final int contentPaddingTop = 2130771977;
        public static final int cropImageStyle = 2130771979;
        public static final int highlightColor = 2130771980;
        public static final int showHandles = 2130771982;
        public static final int showThirds = 2130771981;
    }

    public static final class array {
        public static final int uni_gm_img_pick_dlg_items = 2131427328;
    }

    public static final class bool {
        public static final int unisdk_common_isTablet = 2131492864;
    }

    public static final class color {
        public static final int cardview_dark_background = 2131165185;
        public static final int cardview_light_background = 2131165184;
        public static final int cardview_shadow_end_color = 2131165187;
        public static final int cardview_shadow_start_color = 2131165186;
        public static final int crop__button_bar = 2131165188;
        public static final int crop__button_text = 2131165189;
        public static final int crop__selector_focused = 2131165190;
        public static final int crop__selector_pressed = 2131165191;
        public static final int uni_gm_text_color = 2131165192;
        public static final int uni_gm_text_focus_color = 2131165193;
        public static final int unisdk_protocol_color_dark_green = 2131165196;
        public static final int unisdk_protocol_color_dark_red = 2131165198;
        public static final int unisdk_protocol_color_light_green = 2131165195;
        public static final int unisdk_protocol_color_light_red = 2131165197;
        public static final int unisdk_protocol_color_white = 2131165194;
    }

    public static final class dimen {
        public static final int cardview_compat_inset_shadow = 2131230723;
        public static final int cardview_default_elevation = 2131230722;
        public static final int cardview_default_radius = 2131230721;
        public static final int crop__bar_height = 2131230720;
        public static final int uni_gm_f_confirm_dialog_height = 2131230728;
        public static final int uni_gm_f_confirm_dialog_width = 2131230727;
        public static final int uni_gm_f_expand_item_line_height = 2131230726;
        public static final int uni_gm_f_expand_item_line_width = 2131230725;
        public static final int uni_gm_f_expand_item_margin = 2131230724;
        public static final int uni_gm_top_bar_margin = 2131230729;
        public static final int unisdk_protocol_view_bottom_height = 2131230731;
        public static final int unisdk_protocol_view_btn_width = 2131230732;
        public static final int unisdk_protocol_view_top_height = 2131230730;
    }

    public static final class drawable {
        public static final int black = 2130837504;
        public static final int crop__divider = 2130837505;
        public static final int crop__ic_cancel = 2130837506;
        public static final int crop__ic_done = 2130837507;
        public static final int crop__selectable_background = 2130837508;
        public static final int crop__texture = 2130837509;
        public static final int crop__tile = 2130837510;
        public static final int ic_launcher = 2130837511;
        public static final int init = 2130837512;
        public static final int notification = 2130837513;
        public static final int notify_panel_notification_icon_bg = 2130837514;
        public static final int pic_patch = 2130837515;
        public static final int uni_gm_c = 2130837516;
        public static final int uni_gm_c_p = 2130837517;
        public static final int uni_gm_c_s = 2130837518;
        public static final int uni_gm_f_alert_dialog_bg = 2130837519;
        public static final int uni_gm_f_baoxiang = 2130837520;
        public static final int uni_gm_f_close = 2130837521;
        public static final int uni_gm_f_expand_bg = 2130837522;
        public static final int uni_gm_f_icon = 2130837523;
        public static final int uni_gm_f_icon_press = 2130837524;
        public static final int uni_gm_f_jingling = 2130837525;
        public static final int uni_gm_f_libao = 2130837526;
        public static final int uni_gm_f_luntan = 2130837527;
        public static final int uni_gm_f_red = 2130837528;
        public static final int uni_gm_f_xiaoxi = 2130837529;
        public static final int uni_gm_f_zhuanshu = 2130837530;
        public static final int uni_gm_l_b = 2130837531;
        public static final int uni_gm_l_b_p = 2130837532;
        public static final int uni_gm_l_b_s = 2130837533;
        public static final int uni_gm_l_q = 2130837534;
        public static final int uni_gm_l_q_p = 2130837535;
        public static final int uni_gm_l_q_s = 2130837536;
        public static final int uni_gm_p_b = 2130837537;
        public static final int uni_gm_p_b_p = 2130837538;
        public static final int uni_gm_p_b_s = 2130837539;
        public static final int uni_gm_p_q = 2130837540;
        public static final int uni_gm_p_q_p = 2130837541;
        public static final int uni_gm_p_q_s = 2130837542;
        public static final int uni_gm_r = 2130837543;
        public static final int uni_gm_r_p = 2130837544;
        public static final int uni_gm_r_s = 2130837545;
        public static final int unisdk_protocol_green_btn_selector = 2130837546;
        public static final int unisdk_protocol_left = 2130837547;
        public static final int unisdk_protocol_left_white = 2130837548;
        public static final int unisdk_protocol_line = 2130837549;
        public static final int unisdk_protocol_logo = 2130837550;
        public static final int unisdk_protocol_logo_envoy = 2130837551;
        public static final int unisdk_protocol_logo_long = 2130837552;
        public static final int unisdk_protocol_red_btn_selector = 2130837553;
        public static final int unisdk_protocol_right = 2130837554;
        public static final int unisdk_protocol_right_white = 2130837555;
        public static final int unisdk_webview_close = 2130837556;
    }

    public static final class id {
        public static final int ButtonCancel = 2131558409;
        public static final int ButtonComfirm = 2131558408;
        public static final int ButtonRsyncAll = 2131558457;
        public static final int always = 2131558400;
        public static final int appIcon = 2131558419;
        public static final int back = 2131558434;
        public static final int body = 2131558416;
        public static final int bottom_layout = 2131558427;
        public static final int btn_cancel = 2131558405;
        public static final int btn_done = 2131558406;
        public static final int buttonRsyncScript = 2131558458;
        public static final int buttonStartEngine = 2131558456;
        public static final int cancel_button = 2131558412;
        public static final int cancel_tv = 2131558428;
        public static final int changing = 2131558401;
        public static final int close = 2131558433;
        public static final int confirm1_tv = 2131558426;
        public static final int content_view = 2131558432;
        public static final int crop_image = 2131558404;
        public static final int description = 2131558425;
        public static final int done_cancel_bar = 2131558403;
        public static final int edit_text = 2131558410;
        public static final int forward = 2131558435;
        public static final int icon_iv = 2131558430;
        public static final int icon_red_iv = 2131558431;
        public static final int labelConnectServer = 2131558459;
        public static final int labelDumpText = 2131558407;
        public static final int labelUpdateStatus = 2131558460;
        public static final int message = 2131558417;
        public static final int never = 2131558402;
        public static final int notificationLayout = 2131558418;
        public static final int ok_button = 2131558411;
        public static final int progress = 2131558413;
        public static final int progressBar1 = 2131558454;
        public static final int progress_bar = 2131558424;
        public static final int progress_bar_frame = 2131558423;
        public static final int progress_number = 2131558415;
        public static final int progress_percent = 2131558414;
        public static final int progress_text = 2131558420;
        public static final int protocol_agree_tv = 2131558449;
        public static final int protocol_center_layout = 2131558450;
        public static final int refresh = 2131558436;
        public static final int sure_tv = 2131558429;
        public static final int surfaceView1 = 2131558455;
        public static final int time_remaining = 2131558422;
        public static final int title = 2131558421;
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
        public static final int web = 2131558437;
    }

    public static final class layout {
        public static final int crop__activity_crop = 2130968576;
        public static final int crop__layout_done_cancel = 2130968577;
        public static final int dumpview = 2130968578;
        public static final int inputview = 2130968579;
        public static final int inputview2 = 2130968580;
        public static final int main = 2130968581;
        public static final int neox_alert_dialog_progress = 2130968582;
        public static final int neox_progress_dialog = 2130968583;
        public static final int status_bar_ongoing_event_progress_bar = 2130968584;
        public static final int uni_gm_confirm_dialog = 2130968585;
        public static final int uni_gm_float_view = 2130968586;
        public static final int uni_gm_web_dialog_landscape = 2130968587;
        public static final int uni_gm_web_dialog_portrait = 2130968588;
        public static final int unisdk_protocol_view = 2130968589;
        public static final int unisdk_webview_progressdialog = 2130968590;
        public static final int videoview = 2130968591;
        public static final int welcomeview = 2130968592;
    }

    public static final class mipmap {
        public static final int ic_launcher = 2130903040;
    }

    public static final class raw {
        public static final int pushconfig = 2131099648;
    }

    public static final class string {
        public static final int CFBundleVersion = 2131296358;
        public static final int NEED_CELLULAR_PERMISSION = 2131296337;
        public static final int app_name = 2131296287;
        public static final int crop__cancel = 2131296256;
        public static final int crop__done = 2131296257;
        public static final int crop__pick_error = 2131296258;
        public static final int crop__saving = 2131296259;
        public static final int crop__wait = 2131296260;
        public static final int kilobytes_per_second = 2131296281;
        public static final int neox_abort = 2131296293;
        public static final int neox_available = 2131296296;
        public static final int neox_back = 2131296295;
        public static final int neox_cancel = 2131296289;
        public static final int neox_confirm = 2131296288;
        public static final int neox_dumpview_cancel = 2131296304;
        public static final int neox_dumpview_confirm = 2131296303;
        public static final int neox_dumpview_label = 2131296305;
        public static final int neox_game_file_download_progress = 2131296349;
        public static final int neox_game_file_download_title = 2131296348;
        public static final int neox_game_file_downloading = 2131296350;
        public static final int neox_game_title = 2131296336;
        public static final int neox_hello = 2131296284;
        public static final int neox_ignore = 2131296294;
        public static final int neox_launcher_adjust_res = 2131296311;
        public static final int neox_launcher_asset_size_to_copy = 2131296318;
        public static final int neox_launcher_auto_res = 2131296310;
        public static final int neox_launcher_check_update = 2131296328;
        public static final int neox_launcher_continue = 2131296321;
        public static final int neox_launcher_copy_data = 2131296308;
        public static final int neox_launcher_copying = 2131296309;
        public static final int neox_launcher_data_dir = 2131296307;
        public static final int neox_launcher_data_sd = 2131296316;
        public static final int neox_launcher_device_test = 2131296317;
        public static final int neox_launcher_downloading = 2131296335;
        public static final int neox_launcher_external_sd = 2131296315;
        public static final int neox_launcher_failure = 2131296325;
        public static final int neox_launcher_failure_checkupdate = 2131296327;
        public static final int neox_launcher_failure_engine = 2131296326;
        public static final int neox_launcher_internal_sd = 2131296314;
        public static final int neox_launcher_multithread_gpures = 2131296313;
        public static final int neox_launcher_multithread_render = 2131296312;
        public static final int neox_launcher_network_error = 2131296338;
        public static final int neox_launcher_no_enough_space = 2131296319;
        public static final int neox_launcher_not_wifi = 2131296323;
        public static final int neox_launcher_start_game = 2131296306;
        public static final int neox_launcher_stop = 2131296320;
        public static final int neox_launcher_updating = 2131296324;
        public static final int neox_launcher_warn = 2131296322;
        public static final int neox_message_exit_game = 2131296333;
        public static final int neox_no = 2131296291;
        public static final int neox_permission_deny_msg_get_account = 2131296342;
        public static final int neox_permission_deny_msg_get_camera = 2131296345;
        public static final int neox_permission_deny_msg_get_location = 2131296344;
        public static final int neox_permission_deny_msg_read_external = 2131296341;
        public static final int neox_permission_deny_msg_record_audio = 2131296343;
        public static final int neox_permission_deny_msg_write_external = 2131296340;
        public static final int neox_permission_deny_title = 2131296339;
        public static final int neox_permission_tip_msg_write_external = 2131296353;
        public static final int neox_pick_from_camera = 2131296330;
        public static final int neox_pick_from_library = 2131296331;
        public static final int neox_pick_image = 2131296329;
        public static final int neox_resettings = 2131296352;
        public static final int neox_retry = 2131296292;
        public static final int neox_root = 2131296285;
        public static final int neox_settings = 2131296346;
        public static final int neox_tips = 2131296351;
        public static final int neox_title_exit_game = 2131296332;
        public static final int neox_title_merge_npk = 2131296334;
        public static final int neox_unavailable = 2131296297;
        public static final int neox_version_name = 2131296286;
        public static final int neox_web_back = 2131296356;
        public static final int neox_web_exit = 2131296354;
        public static final int neox_web_forward = 2131296357;
        public static final int neox_web_refresh = 2131296355;
        public static final int neox_welcomeview_rsync_all = 2131296299;
        public static final int neox_welcomeview_rsync_script = 2131296300;
        public static final int neox_welcomeview_start_engine = 2131296298;
        public static final int neox_welcomeview_total_update_file_num = 2131296302;
        public static final int neox_welcomeview_updated_file_num = 2131296301;
        public static final int neox_yes = 2131296290;
        public static final int notification_download_complete = 2131296261;
        public static final int notification_download_failed = 2131296262;
        public static final int protocol_ja_only = 2131296347;
        public static final int state_completed = 2131296268;
        public static final int state_connecting = 2131296266;
        public static final int state_downloading = 2131296267;
        public static final int state_failed = 2131296280;
        public static final int state_failed_cancelled = 2131296279;
        public static final int state_failed_fetching_url = 2131296277;
        public static final int state_failed_sdcard_full = 2131296278;
        public static final int state_failed_unlicensed = 2131296276;
        public static final int state_fetching_url = 2131296265;
        public static final int state_idle = 2131296264;
        public static final int state_paused_by_request = 2131296271;
        public static final int state_paused_network_setup_failure = 2131296270;
        public static final int state_paused_network_unavailable = 2131296269;
        public static final int state_paused_roaming = 2131296274;
        public static final int state_paused_sdcard_unavailable = 2131296275;
        public static final int state_paused_wifi_disabled = 2131296273;
        public static final int state_paused_wifi_unavailable = 2131296272;
        public static final int state_unknown = 2131296263;
        public static final int time_remaining = 2131296282;
        public static final int time_remaining_notification = 2131296283;
        public static final int uni_gm_f_close = 2131296362;
        public static final int uni_gm_f_close_cancel = 2131296365;
        public static final int uni_gm_f_close_confirm1 = 2131296363;
        public static final int uni_gm_f_close_confirm2 = 2131296364;
        public static final int uni_gm_f_close_sure = 2131296366;
        public static final int uni_gm_f_msg = 2131296361;
        public static final int uni_gm_f_private = 2131296360;
        public static final int uni_gm_img_pick_dlg_title = 2131296359;
        public static final int unisdk_protocol_accept = 2131296369;
        public static final int unisdk_protocol_confirm = 2131296368;
        public static final int unisdk_protocol_reject = 2131296370;
        public static final int unisdk_protocol_title = 2131296367;
    }

    public static final class style {
        public static final int ButtonBackground = 2131361801;
        public static final int CardView = 2131361802;
        public static final int CardView_Dark = 2131361804;
        public static final int CardView_Light = 2131361803;
        public static final int Crop = 2131361792;
        public static final int Crop_ActionButton = 2131361793;
        public static final int Crop_ActionButtonText = 2131361794;
        public static final int Crop_ActionButtonText_Cancel = 2131361795;
        public static final int Crop_ActionButtonText_Done = 2131361796;
        public static final int Crop_DoneCancelBar = 2131361797;
        public static final int NotificationText = 2131361798;
        public static final int NotificationTextSecondary = 2131361805;
        public static final int NotificationTextShadow = 2131361799;
        public static final int NotificationTitle = 2131361800;
        public static final int uni_gm_dialog = 2131361806;
        public static final int unisdk_protocol_dialog = 2131361807;
        public static final int unisdk_webview_dialog = 2131361808;
    }

    public static final class styleable {
        public static final int CardView_cardBackgroundColor = 0;
        public static final int CardView_cardCornerRadius = 1;
        public static final int CardView_cardElevation = 2;
        public static final int CardView_cardMaxElevation = 3;
        public static final int CardView_cardPreventCornerOverlap = 5;
        public static final int CardView_cardUseCompatPadding = 4;
        public static final int CardView_contentPadding = 6;
        public static final int CardView_contentPaddingBottom = 10;
        public static final int CardView_contentPaddingLeft = 7;
        public static final int CardView_contentPaddingRight = 8;
        public static final int CardView_contentPaddingTop = 9;
        public static final int CropImageView_highlightColor = 0;
        public static final int CropImageView_showHandles = 2;
        public static final int CropImageView_showThirds = 1;
        public static final int[] CardView = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975, 2130771976, 2130771977, 2130771978 };
        public static final int[] CropImageView = { 2130771980, 2130771981, 2130771982 };
    }

    public static final class xml {
        public static final int gm_provider_paths = 2131034112;
    }
}
