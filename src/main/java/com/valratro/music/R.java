package com.valratro.music;

public final class R {
  private R() {
  }

  public static final class array {
    public static int data = 0x7f030000;

    private array() {
    }
  }

  public static final class attr {
    public static int darkModeEnabled = 0x7f040198;

    public static int is24HourViewEnabled = 0x7f04029c;

    public static int offset = 0x7f0403e8;

    public static int pickerMode = 0x7f04040d;

    public static int textSize = 0x7f04054b;

    private attr() {
    }
  }

  public static final class color {
    public static int app_grey_text = 0x7f06001d;

    public static int backgroundColor = 0x7f06001e;

    public static int black = 0x7f060023;

    public static int black10 = 0x7f060024;

    public static int black30 = 0x7f060025;

    public static int blue = 0x7f060026;

    public static int colorAccent = 0x7f060035;

    public static int colorPrimary = 0x7f060036;

    public static int colorPrimaryDark = 0x7f060037;

    public static int color_grey = 0x7f060038;

    public static int color_grey1 = 0x7f060039;

    public static int color_grey2 = 0x7f06003a;

    public static int color_text = 0x7f06003b;

    public static int ic_launcher_background = 0x7f06007e;

    public static int purple_200 = 0x7f0603c3;

    public static int purple_500 = 0x7f0603c4;

    public static int purple_700 = 0x7f0603c5;

    public static int teal_200 = 0x7f0603d2;

    public static int teal_700 = 0x7f0603d3;

    public static int transparent = 0x7f0603d6;

    public static int wbcf_custom_auth_back_tint = 0x7f0603dd;

    public static int wbcf_custom_auth_bg = 0x7f0603de;

    public static int wbcf_custom_auth_btn_checked_bg = 0x7f0603df;

    public static int wbcf_custom_auth_btn_text = 0x7f0603e0;

    public static int wbcf_custom_auth_btn_unchecked_bg = 0x7f0603e3;

    public static int wbcf_custom_auth_name_text = 0x7f0603e5;

    public static int wbcf_custom_auth_text = 0x7f0603e6;

    public static int wbcf_custom_auth_title = 0x7f0603e7;

    public static int wbcf_custom_auth_title_bar = 0x7f0603e8;

    public static int wbcf_custom_border = 0x7f0603e9;

    public static int wbcf_custom_border_error = 0x7f0603ea;

    public static int wbcf_custom_customer_tip_text = 0x7f0603eb;

    public static int wbcf_custom_dialog_bg = 0x7f0603ec;

    public static int wbcf_custom_dialog_left_text = 0x7f0603ed;

    public static int wbcf_custom_dialog_right_text = 0x7f0603ee;

    public static int wbcf_custom_dialog_text = 0x7f0603ef;

    public static int wbcf_custom_dialog_title_text = 0x7f0603f0;

    public static int wbcf_custom_initial_border = 0x7f0603f1;

    public static int wbcf_custom_long_tip_bg = 0x7f0603f2;

    public static int wbcf_custom_long_tip_text = 0x7f0603f3;

    public static int wbcf_custom_tips_text = 0x7f0603f4;

    public static int wbcf_custom_tips_text_error = 0x7f0603f5;

    public static int wbcf_custom_verify_back_tint = 0x7f0603f6;

    public static int wbcf_custom_verify_bg = 0x7f0603f7;

    public static int wbcf_demo_base_blue = 0x7f0603fb;

    public static int wbcf_demo_bg = 0x7f0603fc;

    public static int wbcf_demo_button_color_press = 0x7f0603fd;

    public static int wbcf_demo_edit_text_hint = 0x7f0603fe;

    public static int wbcf_demo_setting_area_bg = 0x7f0603ff;

    public static int wbcf_demo_setting_line = 0x7f060400;

    public static int wbcf_demo_setting_text_color = 0x7f060401;

    public static int wbcf_demo_version_text = 0x7f060402;

    public static int wbcf_demo_white = 0x7f060403;

    public static int white = 0x7f060416;

    private color() {
    }
  }

  public static final class dimen {
    public static int activity_horizontal_margin = 0x7f070051;

    public static int activity_vertical_margin = 0x7f070052;

    public static int wp_pmwh005 = 0x7f070439;

    private dimen() {
    }
  }

  public static final class drawable {
    public static int ic_account = 0x7f0800ee;

    public static int ic_account_login = 0x7f0800ef;

    public static int ic_add_play_list = 0x7f0800f0;

    public static int ic_cancel_account_cancel_account = 0x7f0800f8;

    public static int ic_check = 0x7f0800f9;

    public static int ic_check_circle = 0x7f0800fa;

    public static int ic_classification = 0x7f0800fb;

    public static int ic_clear = 0x7f0800fc;

    public static int ic_clear_circle = 0x7f0800fe;

    public static int ic_collection = 0x7f080100;

    public static int ic_empty_data = 0x7f080101;

    public static int ic_exit_login = 0x7f080102;

    public static int ic_favorite = 0x7f080105;

    public static int ic_head_phones = 0x7f080106;

    public static int ic_home = 0x7f080107;

    public static int ic_home_active = 0x7f080108;

    public static int ic_home_inactivated = 0x7f080109;

    public static int ic_home_pause_icon = 0x7f08010a;

    public static int ic_home_play_icon = 0x7f08010b;

    public static int ic_id_card_upload_back = 0x7f08010c;

    public static int ic_id_card_upload_foreground = 0x7f08010d;

    public static int ic_image_error = 0x7f08010e;

    public static int ic_logo = 0x7f080110;

    public static int ic_mine_active = 0x7f080114;

    public static int ic_mine_inactivated = 0x7f080115;

    public static int ic_music_cloud_upload = 0x7f08011b;

    public static int ic_next = 0x7f08011c;

    public static int ic_order_already_pay = 0x7f08011d;

    public static int ic_order_closed = 0x7f08011e;

    public static int ic_order_list = 0x7f08011f;

    public static int ic_order_random = 0x7f080120;

    public static int ic_order_single = 0x7f080121;

    public static int ic_order_wait_pay = 0x7f080122;

    public static int ic_outlined_circle = 0x7f080123;

    public static int ic_passwd = 0x7f080124;

    public static int ic_pause = 0x7f080125;

    public static int ic_pending = 0x7f080126;

    public static int ic_play = 0x7f080127;

    public static int ic_play_disk = 0x7f080128;

    public static int ic_play_pointer = 0x7f080129;

    public static int ic_previous = 0x7f08012a;

    public static int ic_rejected = 0x7f08012b;

    public static int ic_review_music = 0x7f08012c;

    public static int ic_review_upload = 0x7f08012d;

    public static int ic_scan = 0x7f08012e;

    public static int ic_search = 0x7f08012f;

    public static int ic_share = 0x7f080131;

    public static int ic_verify_code = 0x7f080132;

    public static int ic_vip_item_bg = 0x7f080133;

    public static int ic_wechat = 0x7f080134;

    public static int ic_wechat_login = 0x7f080135;

    public static int icon = 0x7f080136;

    public static int img_splash_bg = 0x7f080138;

    public static int ic_scene = 0x7f0801dd;

    public static int round_account_box_24 = 0x7f0801ce;

    public static int wbcf_custom_auth_btn_checked = 0x7f0801d3;

    public static int wbcf_custom_auth_btn_unchecked = 0x7f0801d4;

    public static int wbcf_custom_long_tip_bg = 0x7f0801d6;

    public static int wbcf_demo_button_bg = 0x7f0801d9;

    public static int wbcf_demo_round_corner_bg = 0x7f0801da;

    public static int wbcf_demo_round_corner_bg_cancel_white = 0x7f0801db;

    public static int wbcf_demo_round_corner_bg_press = 0x7f0801dc;

    private drawable() {
    }
  }

  public static final class id {
    public static int attention = 0x7f0a0058;

    public static int cloud_face_logo = 0x7f0a0081;

    public static int color_choose_tv = 0x7f0a0084;

    public static int complete_button = 0x7f0a0086;

    public static int dayFirst = 0x7f0a009c;

    public static int et_idNo = 0x7f0a00cb;

    public static int et_name = 0x7f0a00cc;

    public static int exit_button = 0x7f0a00ce;

    public static int faceIdModeLl = 0x7f0a0103;

    public static int faceVerifyLight = 0x7f0a0104;

    public static int fail_info = 0x7f0a0106;

    public static int iv_banner = 0x7f0a0141;

    public static int langguage_choose_spinner = 0x7f0a0145;

    public static int langguage_choose_tv = 0x7f0a0146;

    public static int monthFirst = 0x7f0a0171;

    public static int popup_container = 0x7f0a01cb;

    public static int reason = 0x7f0a01d3;

    public static int reason2 = 0x7f0a01d4;

    public static int reason3 = 0x7f0a01d5;

    public static int reasonLl = 0x7f0a01d6;

    public static int sit_env_logo = 0x7f0a0201;

    public static int text_cancel = 0x7f0a023e;

    public static int text_confirm = 0x7f0a023f;

    public static int tip_type = 0x7f0a024b;

    public static int title_bar_bg = 0x7f0a024e;

    public static int tv_title = 0x7f0a0260;

    public static int verify_result_fail = 0x7f0a0266;

    public static int verify_result_sucess = 0x7f0a0267;

    public static int wbcf_demo_black_btn = 0x7f0a027d;

    public static int wbcf_demo_color_choose_rg = 0x7f0a027e;

    public static int wbcf_demo_color_ll = 0x7f0a027f;

    public static int wbcf_demo_custom_btn = 0x7f0a0280;

    public static int wbcf_demo_follow_sys_btn = 0x7f0a0281;

    public static int wbcf_demo_landscape_btn = 0x7f0a0282;

    public static int wbcf_demo_play_voice_btn = 0x7f0a0283;

    public static int wbcf_demo_record_btn = 0x7f0a0284;

    public static int wbcf_demo_result_rl = 0x7f0a0285;

    public static int wbcf_demo_setting = 0x7f0a0286;

    public static int wbcf_demo_setting_back = 0x7f0a0287;

    public static int wbcf_demo_setting_list = 0x7f0a0288;

    public static int wbcf_demo_show_fail_slip_btn = 0x7f0a0289;

    public static int wbcf_demo_show_success_slip_btn = 0x7f0a028a;

    public static int wbcf_demo_title_bar = 0x7f0a028b;

    public static int wbcf_demo_white_btn = 0x7f0a028c;

    private id() {
    }
  }

  public static final class layout {
    public static int activity_demo = 0x7f0d001c;

    public static int activity_result = 0x7f0d001d;

    public static int activity_setting = 0x7f0d001e;

    public static int activity_spinner = 0x7f0d001f;

    public static int activity_spinner_drop = 0x7f0d0020;

    public static int item_banner = 0x7f0d003d;

    public static int picker_popup_layout = 0x7f0d008a;

    private layout() {
    }
  }

  public static final class mipmap {
    public static int cloud_face_logo = 0x7f0f0000;

    public static int face_verify_left_back = 0x7f0f0001;

    public static int ic_launcher = 0x7f0f0002;

    public static int ic_launcher_foreground = 0x7f0f0003;

    public static int ic_launcher_round = 0x7f0f0004;

    public static int wbcf_custom_auth_image = 0x7f0f0007;

    public static int wbcf_demo_setting = 0x7f0f000b;

    public static int wbcf_demo_slip_bg_close = 0x7f0f000c;

    public static int wbcf_demo_slip_bg_open = 0x7f0f000d;

    public static int wbcf_demo_slip_button = 0x7f0f000e;

    public static int wbcf_verify_fail = 0x7f0f0014;

    public static int wbcf_verify_fail_white = 0x7f0f0015;

    public static int wbcf_verify_success = 0x7f0f0016;

    public static int wbcf_verify_success_white = 0x7f0f0017;

    private mipmap() {
    }
  }

  public static final class raw {
    public static int hua_xin = 0x7f110000;

    public static int hua_xin_1 = 0x7f110001;

    public static int play_status = 0x7f110002;

    private raw() {
    }
  }

  public static final class string {
    public static int app_name = 0x7f12001c;

    public static int demo_error_msg = 0x7f120046;

    public static int demo_no_try = 0x7f120047;

    public static int demo_quit_verify = 0x7f120048;

    public static int demo_sure = 0x7f120049;

    public static int demo_verify_failed = 0x7f12004a;

    public static int demo_verify_success = 0x7f12004b;

    public static int minor_enable = 0x7f12004c;

    public static int minor_not_now = 0x7f12004d;

    public static int minor_page_complaint = 0x7f12004e;

    public static int minor_page_usage = 0x7f12004f;

    private string() {
    }
  }

  public static final class style {
    public static int AppTheme = 0x7f13000b;

    public static int NoBackGroundDialog = 0x7f13016b;

    public static int StartAppTheme = 0x7f1301e6;

    public static int Theme_Music = 0x7f1302eb;

    public static int Theme_RemoveSplashScreenTheme = 0x7f1302ec;

    public static int Theme_Splash = 0x7f1302ed;

    public static int WeEditText = 0x7f130369;

    public static int black_text_14sp_style = 0x7f130507;

    public static int gray_text_14sp_style = 0x7f130508;

    private style() {
    }
  }

  public static final class styleable {
    public static int[] Picker = new int[] {
      0x7f040198,
      0x7f04029c,
      0x7f0403e8,
      0x7f04040d,
      0x7f04054b
    };

    public static int Picker_darkModeEnabled = 0;

    public static int Picker_is24HourViewEnabled = 1;

    public static int Picker_offset = 2;

    public static int Picker_pickerMode = 3;

    public static int Picker_textSize = 4;

    private styleable() {
    }
  }

  public static final class xml {
    public static int backup_rules = 0x7f150000;

    public static int data_extraction_rules = 0x7f150001;

    public static int file_paths = 0x7f150002;

    private xml() {
    }
  }
}
