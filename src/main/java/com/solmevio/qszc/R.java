package com.solmevio.qszc;

public final class R {
    private R() {
    }

    public static final class color {
        public static final int mob_notification_subtitle_font = 2130837532;
        public static final int mob_notification_title_font = 2130837533;

        private color() {
        }
    }

    public static final class dimen {
        public static final int mobpush_notification_appname_size = 2130903045;
        public static final int mobpush_notification_close_margin = 2130903046;
        public static final int mobpush_notification_close_size = 2130903047;
        public static final int mobpush_notification_padding_rl = 2130903048;
        public static final int mobpush_notification_padding_tb = 2130903049;
        public static final int mobpush_notification_small_icon_margin = 2130903050;
        public static final int mobpush_notification_small_icon_size = 2130903051;
        public static final int mobpush_notification_subtitle_size = 2130903052;
        public static final int mobpush_notification_title_margin = 2130903053;
        public static final int mobpush_notification_title_size = 2130903054;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int expand = 2130968580;
        public static final int ic_baseline_expand_less_24 = 2130968585;
        public static final int ic_baseline_expand_more_24 = 2130968586;
        public static final int mobpush_ic_notification_close = 2130968625;
        public static final int oppo_ad_bg = 2130968627;

        private drawable() {
        }
    }

    public static final class id {
        public static final int app_name_tv = 2131034115;
        public static final int content_layout = 2131034150;
        public static final int flipper = 2131034174;
        public static final int ivBanner = 2131034186;
        public static final int ivIcon = 2131034187;
        public static final int notification_close_iv = 2131034216;
        public static final int notification_item = 2131034217;
        public static final int notification_subtitle_tv = 2131034218;
        public static final int notification_time_tv = 2131034219;
        public static final int notification_title_tv = 2131034220;
        public static final int notification_unfold_iv = 2131034221;
        public static final int place_hold = 2131034225;
        public static final int small_icon = 2131034232;
        public static final int tvContent = 2131034250;
        public static final int tvTitle = 2131034251;

        private id() {
        }
    }

    public static final class layout {
        public static final int mobpush_ad_banner = 2131099670;
        public static final int mobpush_ad_banner_huawei = 2131099671;
        public static final int mobpush_ad_banner_item_vivo = 2131099672;
        public static final int mobpush_ad_banner_meizu = 2131099673;
        public static final int mobpush_ad_banner_oppo = 2131099674;
        public static final int mobpush_ad_banner_ui10_xiaomi = 2131099675;
        public static final int mobpush_ad_banner_ui3_huawei = 2131099676;
        public static final int mobpush_ad_banner_ui3_oppo = 2131099677;
        public static final int mobpush_ad_banner_ui7_meizu = 2131099678;
        public static final int mobpush_ad_banner_vivo = 2131099679;
        public static final int mobpush_ad_banner_xiaomi = 2131099680;
        public static final int mobpush_ad_gif_banner = 2131099681;
        public static final int mobpush_ad_gif_banner_huawei = 2131099682;
        public static final int mobpush_ad_gif_banner_meizu = 2131099683;
        public static final int mobpush_ad_gif_banner_oppo = 2131099684;
        public static final int mobpush_ad_gif_banner_vivo = 2131099685;
        public static final int mobpush_ad_gif_banner_xiaomi = 2131099686;
        public static final int mobpush_ad_icon_content = 2131099687;
        public static final int mobpush_ad_icon_content_huawei = 2131099688;
        public static final int mobpush_ad_icon_content_meizu = 2131099689;
        public static final int mobpush_ad_icon_content_oppo = 2131099690;
        public static final int mobpush_ad_icon_content_ui3_huawei = 2131099691;
        public static final int mobpush_ad_icon_content_vivo = 2131099692;
        public static final int mobpush_ad_icon_content_xiaomi = 2131099693;
        public static final int mobpush_ad_titlecontent = 2131099694;
        public static final int mobpush_ad_titlecontent_huawei = 2131099695;
        public static final int mobpush_ad_titlecontent_meizu = 2131099696;
        public static final int mobpush_ad_titlecontent_n_meizu = 2131099697;
        public static final int mobpush_ad_titlecontent_oppo = 2131099698;
        public static final int mobpush_ad_titlecontent_ui10_xiaomi = 2131099699;
        public static final int mobpush_ad_titlecontent_ui3_huawei = 2131099700;
        public static final int mobpush_ad_titlecontent_vivo = 2131099701;
        public static final int mobpush_ad_titlecontent_xiaomi = 2131099702;
        public static final int mobpush_notification_layout = 2131099703;

        private layout() {
        }
    }

    public static final class string {
        public static final int app_name = 2131296289;
        public static final int args_invalid;
        public static final int cancel;
        public static final int connect_failed;
        public static final int continue1;
        public static final int fcm_topic_invalid = 2131296299;
        public static final int hw_api_unavailable = 2131296333;
        public static final int hw_bindfail_resolution_required = 2131296334;
        public static final int hw_canceled = 2131296335;
        public static final int hw_developer_error = 2131296336;
        public static final int hw_internal_error = 2131296337;
        public static final int hw_invalid_account = 2131296338;
        public static final int hw_license_check_failed = 2131296339;
        public static final int hw_network_error = 2131296340;
        public static final int hw_service_disabled = 2131296341;
        public static final int hw_service_invalid = 2131296342;
        public static final int hw_service_missing = 2131296343;
        public static final int hw_service_missing_permission = 2131296344;
        public static final int hw_service_unsupported = 2131296345;
        public static final int hw_service_version_update_required = 2131296346;
        public static final int hw_sign_in_required = 2131296347;
        public static final int hw_timeout = 2131296348;
        public static final int mob_notify_time_h = 2131296442;
        public static final int mob_notify_time_min = 2131296443;
        public static final int new_version;
        public static final int notification_error_ssl_cert_invalid;
        public static final int ok = 2131296447;
        public static final int success = 2131296470;
        public static final int xm_autherication_error = 2131296497;
        public static final int xm_internal_error = 2131296498;
        public static final int xm_invalid_payload = 2131296499;
        public static final int xm_service_unavailable = 2131296500;

        static {
            args_invalid = 2131296290;
            cancel = 2131296293;
            connect_failed = 2131296295;
            continue1 = 2131296296;
            new_version = 2131296444;
            notification_error_ssl_cert_invalid = 2131296445;
        }

        private string() {
        }
    }
}
