/*
 * Maps string resource names to the int IDs that Android resource calls take, held as constants on
 * a final class that cannot be instantiated. Callers read a field such as app_name and pass it to
 * calls like Context.getString to fetch the text from the packaged resources. The class keeps no
 * other state and has no behavior. Most fields are compile-time constants. The nine top_on_ fields
 * are blank finals, assigned once in the static initializer when the class is first initialized.
 */
package com.ixtafen.ad;

/**
 * The class is final and its only constructor is private, so it serves purely as a namespace for
 * static int fields; no instance or subclass can exist. Every field is public static final int and
 * nothing here is mutable, so any thread reads the same values once class initialization has
 * finished.
 */
public final class R$string {
  /**
   * Each value follows the standard Android resource ID layout. The top byte 0x7f marks the
   * application's own package, and the next byte 0x11 is the resource type, which every field in
   * this class shares. The low 16 bits are the entry index. Here 0x7f110000 gives entry 0, the
   * first index of that type.
   */
  public static final int abc_action_bar_home_description = 0x7f110000;

  /**
   * The initializer is a constant expression, so javac copies the number 0x7f110001 straight into
   * every class that reads this field. If the value here changes, a class compiled against the old
   * value keeps the old number until it is recompiled as well.
   */
  public static final int abc_action_bar_up_description = 0x7f110001;

  public static final int abc_action_menu_overflow_description = 0x7f110002;

  /**
   * Names are ordered by raw character codes, and the IDs rise in the same order.
   * abc_action_mode_done (entry 3) follows abc_action_menu_overflow_description (entry 2) because,
   * at the first differing character, 'o' sorts after 'e'.
   */
  public static final int abc_action_mode_done = 0x7f110003;

  public static final int abc_activity_chooser_view_see_all = 0x7f110004;

  /**
   * abc_activity_chooser_view_see_all (entry 4) comes before this field (entry 5). Comparing
   * "activity_" with "activitych", the underscore 0x5F is lower than 'c' at 0x63, so the name with
   * the underscore lands first.
   */
  public static final int abc_activitychooserview_choose_application = 0x7f110005;

  public static final int abc_capital_off = 0x7f110006;

  public static final int abc_capital_on = 0x7f110007;

  public static final int abc_menu_alt_shortcut_label = 0x7f110008;

  public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;

  public static final int abc_menu_delete_shortcut_label = 0x7f11000a;

  public static final int abc_menu_enter_shortcut_label = 0x7f11000b;

  public static final int abc_menu_function_shortcut_label = 0x7f11000c;

  public static final int abc_menu_meta_shortcut_label = 0x7f11000d;

  public static final int abc_menu_shift_shortcut_label = 0x7f11000e;

  public static final int abc_menu_space_shortcut_label = 0x7f11000f;

  public static final int abc_menu_sym_shortcut_label = 0x7f110010;

  /**
   * abc_prepend_shortcut_label is 0x7f110011, entry 17. It follows the run of
   * abc_menu_*_shortcut_label entries, 8 through 16, because 'p' sorts after 'm'.
   */
  public static final int abc_prepend_shortcut_label = 0x7f110011;

  public static final int abc_search_hint = 0x7f110012;

  public static final int abc_searchview_description_clear = 0x7f110013;

  public static final int abc_searchview_description_query = 0x7f110014;

  public static final int abc_searchview_description_search = 0x7f110015;

  public static final int abc_searchview_description_submit = 0x7f110016;

  public static final int abc_searchview_description_voice = 0x7f110017;

  public static final int abc_shareactionprovider_share_with = 0x7f110018;

  /**
   * A name that extends another with a suffix sorts directly after it.
   * abc_shareactionprovider_share_with is entry 24 (0x18), and this longer name is entry 25
   * (0x19).
   */
  public static final int abc_shareactionprovider_share_with_application = 0x7f110019;

  public static final int abc_toolbar_collapse_description = 0x7f11001a;

  /**
   * The numbering jumps here. abc_toolbar_collapse_description is 0x7f11001a (26) and this field
   * is 0x7f11001e (30), so IDs in this class are not dense. No ID can be computed by adding an
   * offset to a neighbour's value; always refer to the field by name.
   */
  public static final int adjust_ad_ltv = 0x7f11001e;

  public static final int adjust_banner = 0x7f11001f;

  public static final int adjust_interstitial = 0x7f110020;

  public static final int adjust_native = 0x7f110021;

  public static final int adjust_splash = 0x7f110022;

  public static final int adjust_video_close = 0x7f110024;

  public static final int adjust_video_error = 0x7f110025;

  public static final int adjust_video_reward = 0x7f110026;

  public static final int adjust_video_show = 0x7f110027;

  /**
   * The anythink_ group starts at 0x7f11002a, entry 42. Calls such as Resources.getString throw
   * Resources.NotFoundException for an ID that the packaged resource table does not contain. These
   * numbers must therefore stay in step with the resource table built alongside them.
   */
  public static final int anythink_basead_ad_text = 0x7f11002a;

  public static final int anythink_basead_click_empty = 0x7f11002b;

  public static final int anythink_basead_click_fail = 0x7f11002c;

  public static final int anythink_confirm_dialog_application_permission = 0x7f11002d;

  public static final int anythink_confirm_dialog_download_now = 0x7f11002e;

  public static final int anythink_confirm_dialog_give_up = 0x7f11002f;

  public static final int anythink_confirm_dialog_privacy_agreement = 0x7f110030;

  public static final int anythink_confirm_dialog_publisher = 0x7f110031;

  public static final int anythink_confirm_dialog_version = 0x7f110032;

  public static final int anythink_myoffer_cta_install_now = 0x7f110033;

  public static final int anythink_myoffer_cta_learn_more = 0x7f110034;

  public static final int anythink_myoffer_feedback_abnormal = 0x7f110035;

  public static final int anythink_myoffer_feedback_black_white_screen = 0x7f110036;

  public static final int anythink_myoffer_feedback_can_not_close = 0x7f110037;

  public static final int anythink_myoffer_feedback_fraud_ads = 0x7f110038;

  public static final int anythink_myoffer_feedback_hint = 0x7f110039;

  public static final int anythink_myoffer_feedback_induce_click = 0x7f11003a;

  public static final int anythink_myoffer_feedback_not_interesting = 0x7f11003b;

  public static final int anythink_myoffer_feedback_plagiarism = 0x7f11003c;

  public static final int anythink_myoffer_feedback_report = 0x7f11003d;

  public static final int anythink_myoffer_feedback_submit = 0x7f11003e;

  public static final int anythink_myoffer_feedback_suggestion = 0x7f11003f;

  public static final int anythink_myoffer_feedback_text = 0x7f110040;

  public static final int anythink_myoffer_feedback_video_freeze = 0x7f110041;

  public static final int anythink_myoffer_feedback_violation_of_laws = 0x7f110042;

  public static final int anythink_myoffer_feedback_vulgar_porn = 0x7f110043;

  public static final int anythink_myoffer_panel_permission = 0x7f110044;

  public static final int anythink_myoffer_panel_privacy = 0x7f110045;

  public static final int anythink_myoffer_panel_version = 0x7f110046;

  public static final int anythink_myoffer_reward_exit_confirm_continue = 0x7f110047;

  public static final int anythink_myoffer_reward_exit_confirm_give_up = 0x7f110048;

  public static final int anythink_myoffer_reward_exit_confirm_msg = 0x7f110049;

  public static final int anythink_myoffer_splash_skip_text = 0x7f11004a;

  /**
   * anythink_plugin_splash_skip_text (0x7f11004b) follows anythink_myoffer_splash_skip_text
   * (0x7f11004a) only because "plugin" sorts after "myoffer". The two fields are separate IDs, and
   * reading one never yields the other's text.
   */
  public static final int anythink_plugin_splash_skip_text = 0x7f11004b;

  public static final int anythink_reward_appdesc = 0x7f11004c;

  public static final int anythink_reward_apptitle = 0x7f11004d;

  public static final int anythink_reward_clickable_cta_btntext = 0x7f11004e;

  public static final int anythink_reward_endcard_ad = 0x7f11004f;

  public static final int anythink_reward_endcard_vast_notice = 0x7f110050;

  public static final int anythink_reward_install = 0x7f110051;

  /**
   * 0x7f110052 is entry 82. Like every field here, this int is only a key: it is passed to
   * Context.getString or Resources.getText, which return the text for the current locale and
   * configuration.
   */
  public static final int app_name = 0x7f110052;

  public static final int appbar_scrolling_view_behavior = 0x7f110053;

  /**
   * bottom_sheet_behavior (0x7f110057) sorts before bottomsheet_action_expand_halfway
   * (0x7f110058). The underscore at 0x5F is lower than 's' at 0x73, which matches the IDs
   * ascending by one.
   */
  public static final int bottom_sheet_behavior = 0x7f110057;

  public static final int bottomsheet_action_expand_halfway = 0x7f110058;

  public static final int character_counter_content_description = 0x7f110059;

  public static final int character_counter_overflowed_content_description = 0x7f11005a;

  public static final int character_counter_pattern = 0x7f11005b;

  public static final int chip_text = 0x7f11005e;

  public static final int clear_text_end_icon_content_description = 0x7f11005f;

  /**
   * error_icon_content_description is 0x7f11006e (110), while
   * clear_text_end_icon_content_description just above is 0x7f11005f (95). The gap of 15 is
   * another reason never to derive IDs arithmetically.
   */
  public static final int error_icon_content_description = 0x7f11006e;

  /**
   * 0x7f11009f is entry 159, a jump of 49 from the previous field's 110. Adjacent fields in this
   * listing give no bound on the distance between their values.
   */
  public static final int exposed_dropdown_menu_content_description = 0x7f11009f;

  public static final int fab_transformation_scrim_behavior = 0x7f1100a0;

  public static final int fab_transformation_sheet_behavior = 0x7f1100a1;

  public static final int format_feedback_info = 0x7f1100a7;

  /**
   * haid_third_ad_info (0x7f1100b1, 177) precedes the whole hiad_ group, which begins at
   * 0x7f1100b2 (178), because 'a' sorts before 'i' in the second character.
   */
  public static final int haid_third_ad_info = 0x7f1100b1;

  public static final int hiad_account_list_scope = 0x7f1100b2;

  /**
   * hiad_adInfoPath (0x7f1100b3) comes before hiad_ad_label (0x7f1100b5) because the comparison
   * uses raw codes: uppercase 'I' is 0x49, below the underscore at 0x5F. The matching Tv name then
   * takes the next slot, 0x7f1100b4.
   */
  public static final int hiad_adInfoPath = 0x7f1100b3;

  public static final int hiad_adInfoPathTv = 0x7f1100b4;

  public static final int hiad_ad_label = 0x7f1100b5;

  public static final int hiad_ad_label_new = 0x7f1100b6;

  /**
   * hiad_adxServer is 0x7f1100b7. It lands after hiad_ad_label_new (0x7f1100b6) because lowercase
   * 'x' at 0x78 is above the underscore, the reverse of the uppercase case just before it.
   */
  public static final int hiad_adxServer = 0x7f1100b7;

  public static final int hiad_adxServerTv = 0x7f1100b8;

  public static final int hiad_analyticsServer = 0x7f1100b9;

  public static final int hiad_analyticsServerTv = 0x7f1100ba;

  public static final int hiad_appDataServer = 0x7f1100bb;

  public static final int hiad_appInsListConfigServer = 0x7f1100bc;

  public static final int hiad_app_detail_version = 0x7f1100bd;

  public static final int hiad_app_installed = 0x7f1100be;

  public static final int hiad_app_open_notification = 0x7f1100bf;

  public static final int hiad_app_permission = 0x7f1100c0;

  public static final int hiad_calender_add = 0x7f1100c1;

  public static final int hiad_calender_already_appoint = 0x7f1100c2;

  public static final int hiad_calender_appoint_dialog_message = 0x7f1100c3;

  public static final int hiad_calender_appoint_failed = 0x7f1100c4;

  public static final int hiad_calender_appoint_success = 0x7f1100c5;

  public static final int hiad_calender_cancel_dialog_message = 0x7f1100c6;

  public static final int hiad_calender_cancel_failed = 0x7f1100c7;

  public static final int hiad_calender_cancel_success = 0x7f1100c8;

  public static final int hiad_calender_delete = 0x7f1100c9;

  public static final int hiad_calender_description_new = 0x7f1100ca;

  public static final int hiad_calender_dialog = 0x7f1100cb;

  public static final int hiad_calender_permission_appoint_message = 0x7f1100cc;

  public static final int hiad_calender_permission_cancel_message = 0x7f1100cd;

  public static final int hiad_calender_permission_description = 0x7f1100ce;

  public static final int hiad_calender_permission_dialog = 0x7f1100cf;

  public static final int hiad_calender_set = 0x7f1100d0;

  public static final int hiad_camera_permission_description = 0x7f1100d1;

  public static final int hiad_choices_ad_closed = 0x7f1100d2;

  public static final int hiad_choices_ad_no_interest = 0x7f1100d3;

  public static final int hiad_choices_hide = 0x7f1100d4;

  public static final int hiad_choices_whythisad = 0x7f1100d5;

  public static final int hiad_click_to_try_again = 0x7f1100d6;

  public static final int hiad_configServer = 0x7f1100d7;

  public static final int hiad_configServerTv = 0x7f1100d8;

  public static final int hiad_confirm_download_app = 0x7f1100d9;

  public static final int hiad_consentConfigServer = 0x7f1100da;

  public static final int hiad_consume_data_to_play_video = 0x7f1100db;

  public static final int hiad_consume_data_to_play_video_no_data_size = 0x7f1100dc;

  public static final int hiad_consuming_data_to_play_video = 0x7f1100dd;

  public static final int hiad_continue_download = 0x7f1100de;

  public static final int hiad_continue_download_new = 0x7f1100df;

  public static final int hiad_continue_to_play = 0x7f1100e0;

  public static final int hiad_copy_link = 0x7f1100e1;

  public static final int hiad_data_size_prompt = 0x7f1100e2;

  public static final int hiad_default_app_name = 0x7f1100e3;

  public static final int hiad_default_skip_text = 0x7f1100e4;

  public static final int hiad_default_skip_text_time = 0x7f1100e5;

  public static final int hiad_detail = 0x7f1100e6;

  public static final int hiad_detail_download_now = 0x7f1100e7;

  public static final int hiad_device_list_scope = 0x7f1100e8;

  public static final int hiad_dialog_accept = 0x7f1100e9;

  public static final int hiad_dialog_allow = 0x7f1100ea;

  public static final int hiad_dialog_cancel = 0x7f1100eb;

  public static final int hiad_dialog_close = 0x7f1100ec;

  public static final int hiad_dialog_continue = 0x7f1100ed;

  public static final int hiad_dialog_dismiss = 0x7f1100ee;

  public static final int hiad_dialog_install_desc = 0x7f1100ef;

  public static final int hiad_dialog_install_source = 0x7f1100f0;

  public static final int hiad_dialog_ok = 0x7f1100f1;

  public static final int hiad_dialog_open = 0x7f1100f2;

  public static final int hiad_dialog_reject = 0x7f1100f3;

  public static final int hiad_dialog_title = 0x7f1100f4;

  public static final int hiad_dialog_title_tip = 0x7f1100f5;

  public static final int hiad_download_app_via_mobile_data = 0x7f1100f6;

  public static final int hiad_download_download = 0x7f1100f7;

  public static final int hiad_download_download_with_size = 0x7f1100f8;

  public static final int hiad_download_downloading = 0x7f1100f9;

  public static final int hiad_download_failed_toast_content = 0x7f1100fa;

  public static final int hiad_download_file_corrupted = 0x7f1100fb;

  public static final int hiad_download_file_not_exist = 0x7f1100fc;

  public static final int hiad_download_install = 0x7f1100fd;

  public static final int hiad_download_installing = 0x7f1100fe;

  public static final int hiad_download_no_space = 0x7f1100ff;

  public static final int hiad_download_open = 0x7f110100;

  public static final int hiad_download_resume = 0x7f110101;

  public static final int hiad_download_retry_toast_content = 0x7f110102;

  public static final int hiad_download_use_mobile_network = 0x7f110103;

  /**
   * The _zh variant takes the slot right after its base name, 0x7f110103 and then 0x7f110104. Each
   * is a separate ID, and choosing between them is up to the caller.
   */
  public static final int hiad_download_use_mobile_network_zh = 0x7f110104;

  public static final int hiad_eventServer = 0x7f110105;

  public static final int hiad_eventServerTv = 0x7f110106;

  public static final int hiad_exSplashConfig = 0x7f110107;

  public static final int hiad_go_to_settings = 0x7f110108;

  public static final int hiad_installAuthServer = 0x7f110109;

  public static final int hiad_install_completed = 0x7f11010a;

  public static final int hiad_installed_description = 0x7f11010b;

  public static final int hiad_jump_desc = 0x7f11010c;

  public static final int hiad_kitConfigServer = 0x7f11010d;

  public static final int hiad_kitConfigServerTv = 0x7f11010e;

  public static final int hiad_landing_page_open_app = 0x7f11010f;

  public static final int hiad_link_already_copied = 0x7f110110;

  public static final int hiad_loading_tips = 0x7f110111;

  public static final int hiad_mobile_download_prompt = 0x7f110112;

  public static final int hiad_net_error = 0x7f110113;

  public static final int hiad_network_disconnect_to_try = 0x7f110114;

  public static final int hiad_network_error = 0x7f110115;

  public static final int hiad_network_no_available = 0x7f110116;

  public static final int hiad_no_more_remind = 0x7f110117;

  public static final int hiad_non_wifi_download_prompt = 0x7f110118;

  public static final int hiad_non_wifi_download_prompt_zh = 0x7f110119;

  public static final int hiad_oaidPath = 0x7f11011a;

  public static final int hiad_oaidPathTv = 0x7f11011b;

  public static final int hiad_oaidServer = 0x7f11011c;

  public static final int hiad_oaidServerTv = 0x7f11011d;

  public static final int hiad_open_in_browser = 0x7f11011e;

  public static final int hiad_page_load_failed = 0x7f11011f;

  public static final int hiad_permissionServer = 0x7f110120;

  public static final int hiad_permission_camera = 0x7f110121;

  public static final int hiad_permission_dialog_title = 0x7f110122;

  public static final int hiad_preorder_download = 0x7f110123;

  public static final int hiad_prepare_download = 0x7f110124;

  public static final int hiad_prepare_download_title = 0x7f110125;

  /**
   * hiad_prepare_download_zh (0x7f110126) follows hiad_prepare_download_title (0x7f110125) because
   * 'z' sorts after 't'. The suffix variant is therefore not always adjacent to its base name.
   */
  public static final int hiad_prepare_download_zh = 0x7f110126;

  public static final int hiad_privacyOverseaPath = 0x7f110127;

  public static final int hiad_privacyOverseaPathTv = 0x7f110128;

  public static final int hiad_privacyPath = 0x7f110129;

  public static final int hiad_privacyPathTv = 0x7f11012a;

  public static final int hiad_privacyServer = 0x7f11012b;

  public static final int hiad_privacyServerTv = 0x7f11012c;

  /**
   * hiad_privacyServer_host (0x7f11012d) follows hiad_privacyServerTv (0x7f11012c). Uppercase 'T'
   * at 0x54 sorts below the underscore at 0x5F, so the Tv name gets the lower ID.
   */
  public static final int hiad_privacyServer_host = 0x7f11012d;

  public static final int hiad_privacyServer_hostTv = 0x7f11012e;

  public static final int hiad_privacyThirdPath = 0x7f11012f;

  public static final int hiad_privacyThirdPathTv = 0x7f110130;

  public static final int hiad_privacy_policy = 0x7f110131;

  public static final int hiad_refresh = 0x7f110132;

  public static final int hiad_reminder_app_over_size = 0x7f110133;

  public static final int hiad_reward_abort_download = 0x7f110134;

  public static final int hiad_reward_app_developer = 0x7f110135;

  public static final int hiad_reward_app_version = 0x7f110136;

  public static final int hiad_reward_close_dialog_close = 0x7f110137;

  public static final int hiad_reward_close_dialog_continue = 0x7f110138;

  public static final int hiad_reward_close_dialog_message = 0x7f110139;

  public static final int hiad_setting_location_based_ad_new = 0x7f11013a;

  public static final int hiad_splash_pro_desc = 0x7f11013b;

  public static final int hiad_start_ownload_failed_downloading = 0x7f11013c;

  public static final int hiad_statisticsPath = 0x7f11013d;

  public static final int hiad_statisticsPathTv = 0x7f11013e;

  public static final int hiad_statisticsServer = 0x7f11013f;

  /**
   * hiad_str_2 is 0x7f110140 (320) and hiad_str_3 is 0x7f110141 (321). The numeric suffixes in the
   * names do not appear in the entry indices.
   */
  public static final int hiad_str_2 = 0x7f110140;

  public static final int hiad_str_3 = 0x7f110141;

  public static final int hiad_swipe_screen = 0x7f110142;

  public static final int hiad_tmsServer = 0x7f110143;

  public static final int hiad_tmsServerTv = 0x7f110144;

  public static final int hiad_twist_screen = 0x7f110145;

  public static final int hiad_whether_download = 0x7f110146;

  public static final int hiad_wifi_loaded_already = 0x7f110147;

  public static final int hiad_wifi_loaded_already_zh = 0x7f110148;

  public static final int hide_bottom_view_on_scroll_behavior = 0x7f110149;

  public static final int icon_content_description = 0x7f110150;

  public static final int item_view_role_description = 0x7f11016d;

  /**
   * keywords_ad_checker at 0x7f11016e (366) directly follows item_view_role_description at
   * 0x7f11016d (365). Consecutive IDs can cross from one name prefix to another.
   */
  public static final int keywords_ad_checker = 0x7f11016e;

  public static final int klevin_ad_sign = 0x7f11016f;

  public static final int klevin_apk_install_receiver_info = 0x7f110170;

  public static final int klevin_apknotification_delete_task = 0x7f110171;

  public static final int klevin_apknotification_download_complete = 0x7f110172;

  public static final int klevin_apknotification_progress_info = 0x7f110173;

  public static final int klevin_apknotification_receiver_pause_info = 0x7f110174;

  public static final int klevin_apknotification_receiver_restart_info = 0x7f110175;

  public static final int klevin_begin_download_task = 0x7f110176;

  public static final int klevin_download = 0x7f110177;

  public static final int klevin_download_complete = 0x7f110178;

  public static final int klevin_download_init_complete_not_delete_taskname = 0x7f110179;

  public static final int klevin_download_init_complete_taskname = 0x7f11017a;

  public static final int klevin_download_notification_message = 0x7f11017b;

  public static final int klevin_download_notification_title_prefix = 0x7f11017c;

  public static final int klevin_download_now = 0x7f11017d;

  public static final int klevin_init_apknotification = 0x7f11017e;

  public static final int klevin_init_rewardpage_apk_installed = 0x7f11017f;

  public static final int klevin_init_rewardpage_task_complete = 0x7f110180;

  public static final int klevin_notification_message = 0x7f110181;

  public static final int klevin_notification_pause_message = 0x7f110182;

  public static final int klevin_rewardpage_task_complete = 0x7f110183;

  /**
   * The ksad_ group begins at 0x7f110184 (388), one past klevin_rewardpage_task_complete at
   * 0x7f110183 (387), since "kl" sorts before "ks".
   */
  public static final int ksad_ad_default_username_normal = 0x7f110184;

  public static final int ksad_data_error_toast = 0x7f110185;

  public static final int ksad_deep_link_dialog_content = 0x7f110186;

  public static final int ksad_default_no_more_tip_or_toast_txt = 0x7f110187;

  public static final int ksad_download_kwai_waiting = 0x7f110188;

  public static final int ksad_half_page_loading_error_tip = 0x7f110189;

  public static final int ksad_half_page_loading_no_comment_tip = 0x7f11018a;

  public static final int ksad_half_page_loading_no_related_tip = 0x7f11018b;

  public static final int ksad_install_tips = 0x7f11018c;

  public static final int ksad_launch_tips = 0x7f11018d;

  public static final int ksad_network_error_toast = 0x7f11018e;

  public static final int ksad_no_title_common_dialog_negativebtn_title = 0x7f11018f;

  public static final int ksad_no_title_common_dialog_positivebtn_title = 0x7f110190;

  public static final int ksad_page_load_more_tip = 0x7f110191;

  public static final int ksad_page_load_no_more_tip = 0x7f110192;

  public static final int ksad_page_loading_data_error_sub_title = 0x7f110193;

  public static final int ksad_page_loading_data_error_title = 0x7f110194;

  public static final int ksad_page_loading_data_limit_error_title = 0x7f110195;

  public static final int ksad_page_loading_error_retry = 0x7f110196;

  public static final int ksad_page_loading_network_error_sub_title = 0x7f110197;

  public static final int ksad_page_loading_network_error_title = 0x7f110198;

  public static final int ksad_page_loading_no_more_data_error_title = 0x7f110199;

  public static final int ksad_request_install_content = 0x7f11019a;

  public static final int ksad_request_install_nagative = 0x7f11019b;

  public static final int ksad_request_install_positive = 0x7f11019c;

  public static final int ksad_request_install_title = 0x7f11019d;

  public static final int ksad_return_back = 0x7f11019e;

  public static final int ksad_reward_default_tip = 0x7f11019f;

  public static final int ksad_reward_success_tip = 0x7f1101a0;

  public static final int loading = 0x7f1101a1;

  /**
   * loading is 0x7f1101a1 (417), and the material_ group starts at 0x7f1101aa (426), a step of 9
   * between neighbours.
   */
  public static final int material_clock_display_divider = 0x7f1101aa;

  public static final int material_clock_toggle_content_description = 0x7f1101ab;

  public static final int material_hour_selection = 0x7f1101ac;

  public static final int material_hour_suffix = 0x7f1101ad;

  public static final int material_minute_selection = 0x7f1101ae;

  public static final int material_minute_suffix = 0x7f1101af;

  public static final int material_motion_easing_accelerated = 0x7f1101b0;

  public static final int material_motion_easing_decelerated = 0x7f1101b1;

  public static final int material_motion_easing_emphasized = 0x7f1101b2;

  public static final int material_motion_easing_linear = 0x7f1101b3;

  public static final int material_motion_easing_standard = 0x7f1101b4;

  public static final int material_slider_range_end = 0x7f1101b5;

  public static final int material_slider_range_start = 0x7f1101b6;

  public static final int material_timepicker_am = 0x7f1101b7;

  public static final int material_timepicker_clock_mode_description = 0x7f1101b8;

  public static final int material_timepicker_hour = 0x7f1101b9;

  public static final int material_timepicker_minute = 0x7f1101ba;

  public static final int material_timepicker_pm = 0x7f1101bb;

  public static final int material_timepicker_select_time = 0x7f1101bc;

  public static final int material_timepicker_text_input_mode_description = 0x7f1101bd;

  /**
   * The mbridge_ group runs from 0x7f1101be (446) to 0x7f1101e5 (485). Its entries rise by exactly
   * one each, with no jumps inside the group.
   */
  public static final int mbridge_cm_feedback_btn_text = 0x7f1101be;

  public static final int mbridge_cm_feedback_dialog_close_close = 0x7f1101bf;

  public static final int mbridge_cm_feedback_dialog_close_submit = 0x7f1101c0;

  public static final int mbridge_cm_feedback_dialog_content_balck_screen = 0x7f1101c1;

  public static final int mbridge_cm_feedback_dialog_content_cnr = 0x7f1101c2;

  public static final int mbridge_cm_feedback_dialog_content_other = 0x7f1101c3;

  public static final int mbridge_cm_feedback_dialog_content_stuck = 0x7f1101c4;

  public static final int mbridge_cm_feedback_dialog_title = 0x7f1101c5;

  public static final int mbridge_cm_progress_status_descri_default = 0x7f1101c6;

  public static final int mbridge_cm_progress_status_descri_ins = 0x7f1101c7;

  public static final int mbridge_cm_progress_status_descri_open = 0x7f1101c8;

  public static final int mbridge_cm_progress_status_descri_pause = 0x7f1101c9;

  public static final int mbridge_download_notify_cancel = 0x7f1101ca;

  public static final int mbridge_download_notify_continue = 0x7f1101cb;

  public static final int mbridge_download_notify_download_failed = 0x7f1101cc;

  public static final int mbridge_download_notify_download_finish_to_install = 0x7f1101cd;

  public static final int mbridge_download_notify_download_interrupt = 0x7f1101ce;

  public static final int mbridge_download_notify_downloading = 0x7f1101cf;

  public static final int mbridge_download_notify_ins = 0x7f1101d0;

  public static final int mbridge_download_notify_ins_progress_des = 0x7f1101d1;

  public static final int mbridge_download_notify_network_error = 0x7f1101d2;

  public static final int mbridge_download_notify_open = 0x7f1101d3;

  public static final int mbridge_download_notify_open_progress_des = 0x7f1101d4;

  public static final int mbridge_download_notify_pause = 0x7f1101d5;

  public static final int mbridge_download_notify_prefix_download = 0x7f1101d6;

  public static final int mbridge_download_notify_prefix_pause = 0x7f1101d7;

  public static final int mbridge_download_notify_start_download = 0x7f1101d8;

  public static final int mbridge_download_notify_update_finish_to_install = 0x7f1101d9;

  public static final int mbridge_download_notify_update_package = 0x7f1101da;

  public static final int mbridge_reward_appdesc = 0x7f1101db;

  public static final int mbridge_reward_apptitle = 0x7f1101dc;

  public static final int mbridge_reward_clickable_cta_btntext = 0x7f1101dd;

  public static final int mbridge_reward_endcard_ad = 0x7f1101de;

  public static final int mbridge_reward_endcard_vast_notice = 0x7f1101df;

  public static final int mbridge_reward_install = 0x7f1101e0;

  public static final int mbridge_reward_video_view_reward_time_complete = 0x7f1101e1;

  public static final int mbridge_reward_video_view_reward_time_left = 0x7f1101e2;

  public static final int mbridge_splash_count_time_can_skip = 0x7f1101e3;

  public static final int mbridge_splash_count_time_can_skip_not = 0x7f1101e4;

  /**
   * mbridge_splash_count_time_can_skip_s (0x7f1101e5) follows the _not variant (0x7f1101e4)
   * because 's' sorts after 'n'. The base name without a suffix takes the lowest of the three,
   * 0x7f1101e3.
   */
  public static final int mbridge_splash_count_time_can_skip_s = 0x7f1101e5;

  /**
   * mtrl_badge_numberless_content_description is 0x7f1101ff (511), a jump of 26 from mbridge's
   * last value of 485.
   */
  public static final int mtrl_badge_numberless_content_description = 0x7f1101ff;

  public static final int mtrl_chip_close_icon_content_description = 0x7f110200;

  public static final int mtrl_exceed_max_badge_number_content_description = 0x7f110201;

  public static final int mtrl_exceed_max_badge_number_suffix = 0x7f110202;

  public static final int mtrl_picker_a11y_next_month = 0x7f110203;

  public static final int mtrl_picker_a11y_prev_month = 0x7f110204;

  public static final int mtrl_picker_announce_current_selection = 0x7f110205;

  public static final int mtrl_picker_cancel = 0x7f110206;

  public static final int mtrl_picker_confirm = 0x7f110207;

  public static final int mtrl_picker_date_header_selected = 0x7f110208;

  public static final int mtrl_picker_date_header_title = 0x7f110209;

  public static final int mtrl_picker_date_header_unselected = 0x7f11020a;

  public static final int mtrl_picker_day_of_week_column_header = 0x7f11020b;

  public static final int mtrl_picker_invalid_format = 0x7f11020c;

  public static final int mtrl_picker_invalid_format_example = 0x7f11020d;

  public static final int mtrl_picker_invalid_format_use = 0x7f11020e;

  public static final int mtrl_picker_invalid_range = 0x7f11020f;

  public static final int mtrl_picker_navigate_to_year_description = 0x7f110210;

  public static final int mtrl_picker_out_of_range = 0x7f110211;

  public static final int mtrl_picker_range_header_only_end_selected = 0x7f110212;

  public static final int mtrl_picker_range_header_only_start_selected = 0x7f110213;

  public static final int mtrl_picker_range_header_selected = 0x7f110214;

  public static final int mtrl_picker_range_header_title = 0x7f110215;

  public static final int mtrl_picker_range_header_unselected = 0x7f110216;

  public static final int mtrl_picker_save = 0x7f110217;

  public static final int mtrl_picker_text_input_date_hint = 0x7f110218;

  public static final int mtrl_picker_text_input_date_range_end_hint = 0x7f110219;

  public static final int mtrl_picker_text_input_date_range_start_hint = 0x7f11021a;

  public static final int mtrl_picker_text_input_day_abbr = 0x7f11021b;

  public static final int mtrl_picker_text_input_month_abbr = 0x7f11021c;

  public static final int mtrl_picker_text_input_year_abbr = 0x7f11021d;

  public static final int mtrl_picker_toggle_to_calendar_input_mode = 0x7f11021e;

  public static final int mtrl_picker_toggle_to_day_selection = 0x7f11021f;

  public static final int mtrl_picker_toggle_to_text_input_mode = 0x7f110220;

  public static final int mtrl_picker_toggle_to_year_selection = 0x7f110221;

  public static final int no_browser_tips = 0x7f110223;

  /**
   * The opendevice_ group starts at 0x7f110225 (549), two above no_browser_tips at 0x7f110223
   * (547).
   */
  public static final int opendevice_ad_info = 0x7f110225;

  public static final int opendevice_ad_privacy_statement = 0x7f110226;

  public static final int opendevice_all_advertisers = 0x7f110227;

  public static final int opendevice_bt_cancel = 0x7f110228;

  public static final int opendevice_bt_reset = 0x7f110229;

  public static final int opendevice_dlg_msg_ad_reset = 0x7f11022a;

  public static final int opendevice_dlg_title_reset_ad = 0x7f11022b;

  public static final int opendevice_here = 0x7f11022c;

  public static final int opendevice_hw_ad_service = 0x7f11022d;

  public static final int opendevice_hw_ad_service_new = 0x7f11022e;

  public static final int opendevice_item_ad_reset_desc = 0x7f11022f;

  public static final int opendevice_item_collection_ad_desc_more_info = 0x7f110230;

  public static final int opendevice_item_disable_collection_ad = 0x7f110231;

  public static final int opendevice_item_disable_collection_ad_desc = 0x7f110232;

  public static final int opendevice_item_disable_collection_ad_desc_new = 0x7f110233;

  public static final int opendevice_item_more_settings = 0x7f110234;

  public static final int opendevice_item_oaid_desc = 0x7f110235;

  public static final int opendevice_item_reset_ad = 0x7f110236;

  public static final int opendevice_item_reset_ad_des = 0x7f110237;

  public static final int opendevice_item_reset_ad_des_new = 0x7f110238;

  public static final int opendevice_item_your_oaid = 0x7f110239;

  public static final int opendevice_item_your_oaid_desc = 0x7f11023a;

  public static final int opendevice_limit_ad_tracking = 0x7f11023b;

  public static final int opendevice_limit_ad_tracking_detail = 0x7f11023c;

  public static final int opendevice_network_no_available = 0x7f11023d;

  public static final int opendevice_privacy_desc = 0x7f11023e;

  public static final int opendevice_privacy_desc_new = 0x7f11023f;

  public static final int opendevice_privacy_oversea_desc = 0x7f110240;

  public static final int opendevice_privacy_oversea_desc_new = 0x7f110241;

  public static final int opendevice_setting_network = 0x7f110242;

  public static final int opendevice_title_oaid = 0x7f110243;

  public static final int opendevice_title_oaid_statement = 0x7f110244;

  public static final int opendevice_title_stattistics_statement = 0x7f110245;

  public static final int opendevice_view_ad_info = 0x7f110246;

  public static final int password_toggle_content_description = 0x7f110248;

  /**
   * The path_password_ names show the ordering within one prefix: path_password_eye (0x249), then
   * _eye_mask_strike_through (0x24a), then _eye_mask_visible (0x24b), then
   * path_password_strike_through (0x24c). "eye" comes before "strike" because 'e' is below 's'.
   */
  public static final int path_password_eye = 0x7f110249;

  public static final int path_password_eye_mask_strike_through = 0x7f11024a;

  public static final int path_password_eye_mask_visible = 0x7f11024b;

  public static final int path_password_strike_through = 0x7f11024c;

  public static final int permission_setting = 0x7f110253;

  public static final int search_menu_title = 0x7f11025a;

  public static final int sig_ad = 0x7f110265;

  public static final int sig_back = 0x7f110266;

  public static final int sig_close = 0x7f110267;

  public static final int sig_close_ad_cancel = 0x7f110268;

  public static final int sig_close_ad_message = 0x7f110269;

  public static final int sig_close_ad_ok = 0x7f11026a;

  public static final int sig_close_ad_title = 0x7f11026b;

  public static final int sig_close_args = 0x7f11026c;

  /**
   * sig_skip_ad_args (0x7f11026d) sorts before sig_skip_args_1 (0x7f11026e). After the shared
   * "sig_skip_a", 'd' is below 'r'.
   */
  public static final int sig_skip_ad_args = 0x7f11026d;

  public static final int sig_skip_args_1 = 0x7f11026e;

  public static final int sig_skip_args_2 = 0x7f11026f;

  public static final int sp_tag = 0x7f110271;

  public static final int status_bar_notification_info_overflow = 0x7f110272;

  /**
   * This field is declared without an initializer, so it is a blank final whose value comes only
   * from the static initializer. It is therefore not a compile-time constant. Each read loads the
   * field at run time instead of being inlined, and the field cannot serve as a switch case label
   * or an annotation element value.
   */
  public static final int top_on_app_id;

  public static final int top_on_app_key;

  public static final int top_on_banner_id;

  public static final int top_on_interstitial_id;

  public static final int top_on_native_id;

  /**
   * native_id, native_id_2 and native_id_3 receive three distinct consecutive IDs in the static
   * initializer: 0x7f1102b0, 0x7f1102b1 and 0x7f1102b2.
   */
  public static final int top_on_native_id_2;

  public static final int top_on_native_id_3;

  public static final int top_on_splash_id;

  public static final int top_on_video_id;

  /**
   * 0x7f1102b5 (693) is one above top_on_video_id's 0x7f1102b4 (692). "top" sorts before "tt"
   * because 'o' is below 't', so the values assigned in the static block fit into the same
   * ascending run.
   */
  public static final int tt_appdownloader_button_cancel_download = 0x7f1102b5;

  public static final int tt_appdownloader_button_queue_for_wifi = 0x7f1102b6;

  public static final int tt_appdownloader_button_start_now = 0x7f1102b7;

  public static final int tt_appdownloader_download_percent = 0x7f1102b8;

  public static final int tt_appdownloader_download_remaining = 0x7f1102b9;

  public static final int tt_appdownloader_download_unknown_title = 0x7f1102ba;

  public static final int tt_appdownloader_duration_hours = 0x7f1102bb;

  /**
   * The three duration entries, hours, minutes and seconds, are 0x7f1102bb, 0x7f1102bc and
   * 0x7f1102bd, ordered alphabetically rather than by unit size.
   */
  public static final int tt_appdownloader_duration_minutes = 0x7f1102bc;

  public static final int tt_appdownloader_duration_seconds = 0x7f1102bd;

  public static final int tt_appdownloader_jump_unknown_source = 0x7f1102be;

  public static final int tt_appdownloader_label_cancel = 0x7f1102bf;

  public static final int tt_appdownloader_label_cancel_directly = 0x7f1102c0;

  public static final int tt_appdownloader_label_ok = 0x7f1102c1;

  public static final int tt_appdownloader_label_reserve_wifi = 0x7f1102c2;

  public static final int tt_appdownloader_notification_download = 0x7f1102c3;

  public static final int tt_appdownloader_notification_download_complete_open = 0x7f1102c4;

  public static final int tt_appdownloader_notification_download_complete_with_install = 0x7f1102c5;

  public static final int tt_appdownloader_notification_download_complete_without_install = 0x7f1102c6;

  public static final int tt_appdownloader_notification_download_continue = 0x7f1102c7;

  public static final int tt_appdownloader_notification_download_delete = 0x7f1102c8;

  public static final int tt_appdownloader_notification_download_failed = 0x7f1102c9;

  public static final int tt_appdownloader_notification_download_install = 0x7f1102ca;

  public static final int tt_appdownloader_notification_download_open = 0x7f1102cb;

  public static final int tt_appdownloader_notification_download_pause = 0x7f1102cc;

  public static final int tt_appdownloader_notification_download_restart = 0x7f1102cd;

  public static final int tt_appdownloader_notification_download_resume = 0x7f1102ce;

  public static final int tt_appdownloader_notification_download_space_failed = 0x7f1102cf;

  public static final int tt_appdownloader_notification_download_waiting_net = 0x7f1102d0;

  public static final int tt_appdownloader_notification_download_waiting_wifi = 0x7f1102d1;

  public static final int tt_appdownloader_notification_downloading = 0x7f1102d2;

  public static final int tt_appdownloader_notification_install_finished_open = 0x7f1102d3;

  public static final int tt_appdownloader_notification_insufficient_space_error = 0x7f1102d4;

  public static final int tt_appdownloader_notification_need_wifi_for_size = 0x7f1102d5;

  public static final int tt_appdownloader_notification_no_internet_error = 0x7f1102d6;

  public static final int tt_appdownloader_notification_no_wifi_and_in_net = 0x7f1102d7;

  public static final int tt_appdownloader_notification_paused_in_background = 0x7f1102d8;

  public static final int tt_appdownloader_notification_pausing = 0x7f1102d9;

  public static final int tt_appdownloader_notification_prepare = 0x7f1102da;

  public static final int tt_appdownloader_notification_request_btn_no = 0x7f1102db;

  public static final int tt_appdownloader_notification_request_btn_yes = 0x7f1102dc;

  public static final int tt_appdownloader_notification_request_message = 0x7f1102dd;

  public static final int tt_appdownloader_notification_request_title = 0x7f1102de;

  public static final int tt_appdownloader_notification_waiting_download_complete_handler = 0x7f1102df;

  public static final int tt_appdownloader_resume_in_wifi = 0x7f1102e0;

  public static final int tt_appdownloader_tip = 0x7f1102e1;

  public static final int tt_appdownloader_wifi_recommended_body = 0x7f1102e2;

  public static final int tt_appdownloader_wifi_recommended_title = 0x7f1102e3;

  public static final int tt_appdownloader_wifi_required_body = 0x7f1102e4;

  /**
   * 0x7f1102e5 (741) is the highest value in the class. A new entry whose name sorts later would
   * receive a larger index.
   */
  public static final int tt_appdownloader_wifi_required_title = 0x7f1102e5;

  static {
    // The language requires each blank final to be assigned exactly once here. Dropping an
    // assignment or adding a second one is a compile error. This block runs during class
    // initialization, which the first read of any top_on_ field triggers, so a reader outside the
    // class gets the assigned value rather than the default 0.
    top_on_app_id = 0x7f1102ac;
    top_on_app_key = 0x7f1102ad;
    top_on_banner_id = 0x7f1102ae;
    top_on_interstitial_id = 0x7f1102af;
    top_on_native_id = 0x7f1102b0;
    top_on_native_id_2 = 0x7f1102b1;
    top_on_native_id_3 = 0x7f1102b2;
    top_on_splash_id = 0x7f1102b3;
    // The nine values run from 0x7f1102ac (684) to 0x7f1102b4 (692) without gaps, in the same
    // order the fields are declared.
    top_on_video_id = 0x7f1102b4;
  }

  /**
   * The constructor is private, so outside code cannot create instances and every use goes through
   * the static fields.
   */
  private R$string() {}
}
