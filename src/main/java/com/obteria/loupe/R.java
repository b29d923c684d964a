package com.obteria.loupe;

public final class R {
    private R() {
    }

    public static final class array {
        public static int language_codes = 2130837504;

        private array() {
        }
    }

    public static final class drawable {
        public static int app_icon = 2131165273;
        public static int app_icon_cat = 2131165274;

        private drawable() {
        }
    }

    public static final class string {
        public static int about = 2131492891;
        public static int about_description = 2131492892;
        public static int about_title = 2131492893;
        public static int account_error = 2131492894;
        public static int account_manage = 2131492895;
        public static int account_signed_out = 2131492896;
        public static int ad_privacy = 2131492897;
        public static int admob_app_id = 2131492898;
        public static int admob_banner_unit_id = 2131492899;
        public static int ads_description = 2131492900;
        public static int ads_title = 2131492901;
        public static int ai_cancel = 2131492902;
        public static int ai_correct = 2131492903;
        public static int ai_failed = 2131492904;
        public static int ai_hint = 2131492905;
        public static int ai_original = 2131492906;
        public static int ai_progress = 2131492907;
        public static int ai_result = 2131492908;
        public static int ai_unavailable = 2131492909;
        public static int app_name = 2131492911;
        public static int app_settings = 2131492912;
        public static int back = 2131492913;
        public static int browser_unavailable = 2131492914;
        public static int camera_permission = 2131492922;
        public static int camera_settings = 2131492923;
        public static int capture = 2131492924;
        public static int close = 2131492925;
        public static int correction = 2131492945;
        public static int enhancing = 2131492947;
        public static int error = 2131492948;
        public static int front = 2131492952;
        public static int image_settings = 2131492953;
        public static int language = 2131492954;
        public static int last_preset = 2131492955;
        public static int library_website = 2131492956;
        public static int light = 2131492957;
        public static int login_menu = 2131492958;
        public static int logout_menu = 2131492959;
        public static int menu = 2131492960;
        public static int open_settings = 2131492975;
        public static int privacy = 2131492976;
        public static int privacy_title = 2131492977;
        public static int save = 2131492985;
        public static int saved = 2131492986;
        public static int obteria_account = 2131492988;
        public static int obteria_library = 2131492989;
        public static int startup_front = 2131492990;
        public static int support = 2131492992;
        public static int switch_camera = 2131492993;
        public static int terms = 2131492994;
        public static int unavailable = 2131492995;
        public static int zoom = 2131492997;
        public static int zoom_settings = 2131492998;

        private string() {
        }
    }
}
