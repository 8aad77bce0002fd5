package com.selbetix.fingpayupicashwithdrawal;

/**
 * Wrapper class for the application resources.
 */
public final class R {

    private R() {}

    public static final class array {

        private array() {}

        public static int com_google_android_gms_fonts_certs = 0x7f030001;

        public static int com_google_android_gms_fonts_certs_dev = 0x7f030002;

        public static int com_google_android_gms_fonts_certs_prod = 0x7f030003;
    }

    public static final class color {

        private color() {}

        public static int app_bg = 0x7f06001d;

        public static int black = 0x7f060023;

        public static int btn_pressed = 0x7f06002b;

        public static int grey = 0x7f06007d;

        public static int header_color = 0x7f06007f;

        public static int red = 0x7f060320;

        public static int white = 0x7f06034a;
    }

    public static final class drawable {

        private drawable() {}

        public static int bg_amount_box = 0x7f08007b;

        public static int bg_disabled = 0x7f08007c;

        public static int bg_dot = 0x7f08007d;

        public static int bg_error_button = 0x7f08007e;

        public static int bg_error_card = 0x7f08007f;

        public static int bg_failed_circle = 0x7f080080;

        public static int bg_gray_button = 0x7f080081;

        public static int bg_note = 0x7f080082;

        public static int bg_outline_button = 0x7f080083;

        public static int bg_red_button = 0x7f080084;

        public static int bg_selected = 0x7f080085;

        public static int bg_success_circle = 0x7f080086;

        public static int bg_timer = 0x7f080087;

        public static int bg_transaction_card = 0x7f080088;

        public static int bg_warning = 0x7f080089;

        public static int btn_bg = 0x7f08008e;

        public static int btn_default = 0x7f080093;

        public static int btn_pressed = 0x7f080094;

        public static int dialog = 0x7f0800b4;

        public static int eldevex_logo = 0x7f0800b8;

        public static int ic_failed = 0x7f0800ca;

        public static int ic_launcher_background = 0x7f0800ce;

        public static int ic_launcher_foreground = 0x7f0800cf;

        public static int ic_qr_code = 0x7f0800d9;

        public static int ic_success = 0x7f0800db;

        public static int merchant_box = 0x7f0800f6;

        public static int pb_progress = 0x7f08012d;

        public static int progress_animation = 0x7f080130;

        public static int tab_selector = 0x7f080136;

        public static int text_selector = 0x7f080138;
    }

    public static final class font {

        private font() {}

        public static int arial = 0x7f090000;

        public static int arial_bold = 0x7f090001;

        public static int inter = 0x7f090002;

        public static int inter_bold = 0x7f090003;

        public static int open_sans = 0x7f090005;
    }

    public static final class id {

        private id() {}

        public static int amount_tv = 0x7f0a004b;

        public static int btnGenerate = 0x7f0a0060;

        public static int btn_eldevex = 0x7f0a0068;

        public static int btn_no = 0x7f0a0069;

        public static int btn_ok = 0x7f0a006a;

        public static int btn_yes = 0x7f0a006f;

        public static int done_btn = 0x7f0a00ad;

        public static int editable_cb = 0x7f0a00bb;

        public static int edtAmount = 0x7f0a00bc;

        public static int empty_cb = 0x7f0a00bf;

        public static int et_amount = 0x7f0a00c9;

        public static int et_merchantid = 0x7f0a00ca;

        public static int et_name = 0x7f0a00cb;

        public static int et_password = 0x7f0a00cc;

        public static int et_remarks = 0x7f0a00cd;

        public static int et_super_merchant_id = 0x7f0a00ce;

        public static int failure_reason = 0x7f0a00d6;

        public static int generate_new_qr = 0x7f0a00eb;

        public static int imgQr = 0x7f0a0110;

        public static int iv_calc = 0x7f0a011f;

        public static int main = 0x7f0a013d;

        public static int rb_be = 0x7f0a01c2;

        public static int rb_cash = 0x7f0a01c3;

        public static int rb_cashless = 0x7f0a01c4;

        public static int rb_customer = 0x7f0a01c5;

        public static int rb_cw = 0x7f0a01c6;

        public static int rb_fos = 0x7f0a01c7;

        public static int rb_rupay = 0x7f0a01c8;

        public static int readonly_cb = 0x7f0a01cc;

        public static int return_of_home = 0x7f0a01d3;

        public static int rg_cash_type = 0x7f0a01d5;

        public static int rg_type = 0x7f0a01d7;

        public static int rrn_tv = 0x7f0a01e0;

        public static int status_tv = 0x7f0a021f;

        public static int trans_tv = 0x7f0a0269;

        public static int tv_alert = 0x7f0a027f;

        public static int tv_message = 0x7f0a028a;

        public static int tv_trans_id = 0x7f0a0296;

        public static int tv_transaction = 0x7f0a0299;

        public static int tv_version = 0x7f0a029a;

        public static int txtAmount = 0x7f0a029b;

        public static int txtAmountLabel = 0x7f0a029c;

        public static int txtEditable = 0x7f0a029e;

        public static int txtEmpty = 0x7f0a029f;

        public static int txtHeader = 0x7f0a02a0;

        public static int txtReadOnly = 0x7f0a02a2;

        public static int txtScan = 0x7f0a02a3;

        public static int txtSubtitle = 0x7f0a02a4;

        public static int txtTimer = 0x7f0a02a5;

        public static int view1 = 0x7f0a02b3;

        public static int view2 = 0x7f0a02b4;

        public static int warning_layout = 0x7f0a02bf;
    }

    public static final class layout {

        private layout() {}

        public static int eldevex_upi_activity_main = 0x7f0d0041;

        public static int eldevex_upi_activity_qr_screen = 0x7f0d0042;

        public static int eldevex_upi_activity_upi_enter_amount_screen = 0x7f0d0043;

        public static int eldevex_upi_activity_upi_failure_screen = 0x7f0d0044;

        public static int eldevex_upi_activity_upi_success_screen = 0x7f0d0045;

        public static int eldevex_upi_blank_screen = 0x7f0d0046;

        public static int eldevex_upi_custom_alert_dialog = 0x7f0d0047;

        public static int eldevex_upi_custom_popup = 0x7f0d0048;
    }

    public static final class mipmap {

        private mipmap() {}

        public static int ic_launcher = 0x7f100000;

        public static int ic_launcher_round = 0x7f100002;
    }

    public static final class raw {

        private raw() {}

        public static int eldevex_public_production = 0x7f120000;

        public static int paytm_payment_tune = 0x7f120002;
    }

    public static final class string {

        private string() {}

        public static int eldevex_cash_withdrawal_Rs = 0x7f130066;

        public static int eldevex_cash_withdrawal_aadhaar_number = 0x7f130067;

        public static int eldevex_cash_withdrawal_aeps = 0x7f130068;

        public static int eldevex_cash_withdrawal_alert_dialog_title = 0x7f130069;

        public static int eldevex_cash_withdrawal_amount = 0x7f13006a;

        public static int eldevex_cash_withdrawal_app_name = 0x7f13006b;

        public static int eldevex_cash_withdrawal_back = 0x7f13006c;

        public static int eldevex_cash_withdrawal_bad_req = 0x7f13006d;

        public static int eldevex_cash_withdrawal_cancel_btn = 0x7f13006e;

        public static int eldevex_cash_withdrawal_confirmation = 0x7f13006f;

        public static int eldevex_cash_withdrawal_default_notification_channel_id = 0x7f130070;

        public static int eldevex_cash_withdrawal_device_connectivity = 0x7f130071;

        public static int eldevex_cash_withdrawal_device_permission = 0x7f130072;

        public static int eldevex_cash_withdrawal_getting_location = 0x7f130073;

        public static int eldevex_cash_withdrawal_goto_permissions = 0x7f130074;

        public static int eldevex_cash_withdrawal_grant = 0x7f130075;

        public static int eldevex_cash_withdrawal_history = 0x7f130076;

        public static int eldevex_cash_withdrawal_internal_error = 0x7f130077;

        public static int eldevex_cash_withdrawal_is_null = 0x7f130078;

        public static int eldevex_cash_withdrawal_launch = 0x7f130079;

        public static int eldevex_cash_withdrawal_loading = 0x7f13007a;

        public static int eldevex_cash_withdrawal_merch_id = 0x7f13007b;

        public static int eldevex_cash_withdrawal_merch_pin = 0x7f13007c;

        public static int eldevex_cash_withdrawal_merchant_master_data_null = 0x7f13007d;

        public static int eldevex_cash_withdrawal_mobile_number = 0x7f13007e;

        public static int eldevex_cash_withdrawal_name = 0x7f13007f;

        public static int eldevex_cash_withdrawal_need_permissions = 0x7f130080;

        public static int eldevex_cash_withdrawal_network_error = 0x7f130081;

        public static int eldevex_cash_withdrawal_no = 0x7f130082;

        public static int eldevex_cash_withdrawal_no_banks = 0x7f130083;

        public static int eldevex_cash_withdrawal_no_payment_types = 0x7f130084;

        public static int eldevex_cash_withdrawal_ok_btn = 0x7f130085;

        public static int eldevex_cash_withdrawal_organization_code = 0x7f130086;

        public static int eldevex_cash_withdrawal_out_of_range = 0x7f130087;

        public static int eldevex_cash_withdrawal_parse_detailed_msg = 0x7f130088;

        public static int eldevex_cash_withdrawal_parse_display_msg = 0x7f130089;

        public static int eldevex_cash_withdrawal_paswword = 0x7f13008a;

        public static int eldevex_cash_withdrawal_problem_with_network = 0x7f13008b;

        public static int eldevex_cash_withdrawal_progress_dialog_msg = 0x7f13008c;

        public static int eldevex_cash_withdrawal_progress_dialog_title = 0x7f13008d;

        public static int eldevex_cash_withdrawal_remarks = 0x7f13008e;

        public static int eldevex_cash_withdrawal_response_null = 0x7f13008f;

        public static int eldevex_cash_withdrawal_secret_key = 0x7f130090;

        public static int eldevex_cash_withdrawal_server_error = 0x7f130091;

        public static int eldevex_cash_withdrawal_server_issue = 0x7f130092;

        public static int eldevex_cash_withdrawal_server_not_reachable = 0x7f130093;

        public static int eldevex_cash_withdrawal_share_text = 0x7f130094;

        public static int eldevex_cash_withdrawal_thank_you = 0x7f130095;

        public static int eldevex_cash_withdrawal_timeout = 0x7f130096;

        public static int eldevex_cash_withdrawal_trade_bal = 0x7f130097;

        public static int eldevex_cash_withdrawal_unable_toget_permission = 0x7f130098;

        public static int eldevex_cash_withdrawal_unique_id = 0x7f130099;

        public static int eldevex_cash_withdrawal_valid_amount = 0x7f13009a;

        public static int eldevex_cash_withdrawal_valid_cust_name = 0x7f13009b;

        public static int eldevex_cash_withdrawal_valid_mobile = 0x7f13009c;

        public static int eldevex_cash_withdrawal_yes = 0x7f13009d;
    }

    public static final class style {

        private style() {}

        public static int Base_Theme_EldevexUpiCashWithdrawalApp = 0x7f14005a;

        public static int CustomAlertDialog = 0x7f140125;

        public static int CustomAlertDialogStyle = 0x7f140126;

        public static int StyledDialog = 0x7f140199;

        public static int Theme_EldevexUpiCashWithdrawalApp = 0x7f140233;

        public static int button = 0x7f140473;

        public static int text = 0x7f140479;
    }

    public static final class xml {

        private xml() {}

        public static int backup_rules = 0x7f160000;

        public static int data_extraction_rules = 0x7f160001;
    }
}
