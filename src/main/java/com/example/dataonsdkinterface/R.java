package com.example.dataonsdkinterface;

public final class R {

    public static final class Strings {

        public static final int configuration=2131820640;

        public static final int error_camera_cancel=2131820668;

        public static final int error_null_imagelist=2131820669;

        public static final int abc_action_bar_home_description=2131820552;

        public static final int abc_action_bar_up_description=2131820553;

        public static final int abc_action_menu_overflow_description=2131820554;

        public static final int abc_action_mode_done=2131820555;

        public static final int abc_activity_chooser_view_see_all=2131820556;

        public static final int abc_activitychooserview_choose_application=2131820557;

        public static final int abc_capital_off=2131820558;

        public static final int abc_capital_on=2131820559;

        public static final int abc_font_family_body_1_material=2131820560;

        public static final int abc_font_family_body_2_material=2131820561;

        public static final int abc_font_family_button_material=2131820562;

        public static final int abc_font_family_caption_material=2131820563;

        public static final int abc_font_family_display_1_material=2131820564;

        public static final int abc_font_family_display_2_material=2131820565;

        public static final int abc_font_family_display_3_material=2131820566;

        public static final int abc_font_family_display_4_material=2131820567;

        public static final int abc_font_family_headline_material=2131820568;

        public static final int abc_font_family_menu_material=2131820569;

        public static final int abc_font_family_subhead_material=2131820570;

        public static final int abc_font_family_title_material=2131820571;

        public static final int abc_menu_alt_shortcut_label=2131820572;

        public static final int abc_menu_ctrl_shortcut_label=2131820573;

        public static final int abc_menu_delete_shortcut_label=2131820574;

        public static final int abc_menu_enter_shortcut_label=2131820575;

        public static final int abc_menu_function_shortcut_label=2131820576;

        public static final int abc_menu_meta_shortcut_label=2131820577;

        public static final int abc_menu_shift_shortcut_label=2131820578;

        public static final int abc_menu_space_shortcut_label=2131820579;

        public static final int abc_menu_sym_shortcut_label=2131820580;

        public static final int abc_prepend_shortcut_label=2131820581;

        public static final int abc_search_hint=2131820582;

        public static final int abc_searchview_description_clear=2131820583;

        public static final int abc_searchview_description_query=2131820584;

        public static final int abc_searchview_description_search=2131820585;

        public static final int abc_searchview_description_submit=2131820586;

        public static final int abc_searchview_description_voice=2131820587;

        public static final int abc_shareactionprovider_share_with=2131820588;

        public static final int abc_shareactionprovider_share_with_application=2131820589;

        public static final int abc_toolbar_collapse_description=2131820590;

        public static final int action_settings=2131820592;

        public static final int app_name=2131820594;

        public static final int appbar_scrolling_view_behavior=2131820596;

        public static final int bottom_sheet_behavior=2131820606;

        public static final int camera_error=2131820611;

        public static final int cancel=2131820612;

        public static final int card_content_descriptor=2131820614;

        public static final int character_counter_pattern=2131820618;

        public static final int common_google_play_services_enable_button=2131820622;

        public static final int common_google_play_services_enable_text=2131820623;

        public static final int common_google_play_services_enable_title=2131820624;

        public static final int common_google_play_services_install_button=2131820625;

        public static final int common_google_play_services_install_text=2131820626;

        public static final int common_google_play_services_install_title=2131820627;

        public static final int common_google_play_services_notification_channel_name=2131820628;

        public static final int common_google_play_services_notification_ticker=2131820629;

        public static final int common_google_play_services_unknown_issue=2131820630;

        public static final int common_google_play_services_unsupported_text=2131820631;

        public static final int common_google_play_services_update_button=2131820632;

        public static final int common_google_play_services_update_text=2131820633;

        public static final int common_google_play_services_update_title=2131820634;

        public static final int common_google_play_services_updating_text=2131820635;

        public static final int common_google_play_services_wear_update_text=2131820636;

        public static final int common_open_on_phone=2131820637;

        public static final int common_signin_button_text=2131820638;

        public static final int common_signin_button_text_long=2131820639;

        public static final int count_remaining=2131820643;

        public static final int default_web_client_id=2131820644;

        public static final int description_info=2131820647;

        public static final int detection_error=2131820648;

        public static final int firebase_database_url=2131820677;

        public static final int gcm_defaultSenderId=2131820687;

        public static final int google_api_key=2131820694;

        public static final int google_app_id=2131820695;

        public static final int google_crash_reporting_api_key=2131820696;

        public static final int google_storage_bucket=2131820697;

        public static final int image_capture_done=2131820703;

        public static final int image_load_error=2131820704;

        public static final int is_deleted=2131820714;

        public static final int loginId=2131820729;

        public static final int message_file_overwrite=2131820736;

        public static final int modal_content_descriptor=2131820742;

        public static final int modal_inner_content_descriptor=2131820743;

        public static final int no=2131820752;

        public static final int ok=2131820772;

        public static final int password_toggle_content_description=2131820790;

        public static final int path=2131820791;

        public static final int path_password_eye=2131820792;

        public static final int path_password_eye_mask_strike_through=2131820793;

        public static final int path_password_eye_mask_visible=2131820794;

        public static final int path_password_strike_through=2131820795;

        public static final int picture=2131820803;

        public static final int please_wait=2131820808;

        public static final int preview_text_header=2131820810;

        public static final int project_id=2131820811;

        public static final int request_permission=2131820816;

        public static final int result_data=2131820819;

        public static final int search_menu_title=2131820827;

        public static final int status_bar_notification_info_overflow=2131820860;

        public static final int text_extraction_failure_msg=2131820865;

        public static final int txt_done=2131820883;

        public static final int txt_recapture=2131820890;

        public static final int warning=2131820912;

        public static final int yes=2131820915;

    }

}
