package com.zalbelio;

public final class R {
    private R() {
    }

    public static final class color {
        public static int colorAccent = 0x7f060038;
        public static int colorBlack = 0x7f060039;
        public static int colorButtonNormal = 0x7f06003a;
        public static int colorMessageDialog = 0x7f06003b;
        public static int colorPrimary = 0x7f06003c;
        public static int colorPrimaryDark = 0x7f06003d;
        public static int colorRed = 0x7f06003e;
        public static int colorText = 0x7f06003f;
        public static int colorWhite = 0x7f060040;
        public static int gourab = 0x7f06007b;
        public static int ic_launcher_background = 0x7f060082;

        private color() {
        }
    }

    public static final class dimen {
        public static int btn_neg_height = 0x7f0702eb;
        public static int dimen_20dp = 0x7f07032a;
        public static int dimen_dialog_radios = 0x7f07032b;
        public static int margin_10_dp = 0x7f0704c8;
        public static int margin_15_dp = 0x7f0704c9;
        public static int margin_20_dp = 0x7f0704ca;
        public static int margin_2_dp = 0x7f0704cb;
        public static int margin_5_dp = 0x7f0704cc;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int border_black_1dp = 0x7f08008d;
        public static int gramin = 0x7f0800bc;
        public static int ic_check = 0x7f0800c5;
        public static int ic_close = 0x7f0800c8;
        public static int ic_icon = 0x7f0800cb;
        public static int ic_icon1 = 0x7f0800cc;
        public static int ic_launcher_background = 0x7f0800ce;
        public static int ic_launcher_foreground = 0x7f0800cf;
        public static int ic_logo_light = 0x7f0800d0;
        public static int ic_logo_light1 = 0x7f0800d1;
        public static int splash = 0x7f080135;

        private drawable() {
        }
    }

    public static final class id {
        public static int btnNegative = 0x7f0a0061;
        public static int btnPositive = 0x7f0a0062;
        public static int fab = 0x7f0a00d4;
        public static int ll_fundApprove = 0x7f0a0139;
        public static int logo = 0x7f0a013a;
        public static int paired_devices = 0x7f0a01a9;
        public static int progress = 0x7f0a01bb;
        public static int relativeView = 0x7f0a01d0;
        public static int title_paired_devices = 0x7f0a025f;
        public static int txtDialogTitle = 0x7f0a029d;
        public static int txtMsgDialog = 0x7f0a02a1;
        public static int webView = 0x7f0a02c0;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_main = 0x7f0d0021;
        public static int activity_splash_screen = 0x7f0d0025;
        public static int device_list = 0x7f0d003a;
        public static int layout_alert_dialog = 0x7f0d004e;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f100000;
        public static int ic_launcher_foreground = 0x7f100001;
        public static int ic_launcher_round = 0x7f100002;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f130022;
        public static int appbar_scrolling_view_behavior = 0x7f130024;
        public static int com_crashlytics_android_build_id = 0x7f13003e;
        public static int default_web_client_id = 0x7f130054;
        public static int firebase_database_url = 0x7f13009e;
        public static int gcm_defaultSenderId = 0x7f1300a1;
        public static int google_api_key = 0x7f1300a5;
        public static int google_app_id = 0x7f1300a6;
        public static int google_crash_reporting_api_key = 0x7f1300a7;
        public static int google_storage_bucket = 0x7f1300a8;
        public static int notNow = 0x7f13012a;
        public static int project_id = 0x7f13013a;
        public static int textview = 0x7f130149;
        public static int upgradeNow = 0x7f130161;

        private string() {
        }
    }

    public static final class style {
        public static int AppTheme = 0x7f14000b;
        public static int normalButtonStyle = 0x7f140477;
        public static int normalButtonStyleNegative = 0x7f140478;
        public static int txtMessageDialogStyle = 0x7f14047a;
        public static int txtTitleDialogStyle = 0x7f14047b;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 0x7f160002;
        public static int network_security_config = 0x7f160003;

        private xml() {
        }
    }
}
