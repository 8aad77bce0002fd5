/*
 * Gathers shared values: numeric status codes, date and number patterns, preference keys, BBPS
 * selection flags and a few fixed ids. Nearly all are static final, so the String and primitive
 * ones are compile-time constants inlined into callers, and a change needs those callers
 * recompiled. ERROR_MSG and ERROR_CODE are the exceptions and can be reassigned at run time.
 */
package com.selbetix.fingpayupicashwithdrawal.utils;

public class Constants {
    /**
     * Status codes are long, so they can't be switch case labels and must be compared with ==.
     * Values run 10000 to 10006, then jump to 10018.
     */
    public static final long CORRECT_STATUS_CODE = 10000L;
    public static final long ERROR_TRANSACTION_LIMIT_STATUS_CODE = 10001L;
    public static final long INVALID_STATUS_CODE = 10002L;
    public static final long SERVER_TIME_OUT_STATUS_CODE = 10003L;
    public static final long EXCEPTION_IN_SERVER_STATUS_CODE = 10004L;
    public static final long ERROR_INCOMPLETE_DATA_STATUS_CODE = 10005L;
    public static final long ERROR_INVAILD_SESSION_STATUS_CODE = 10006L;
    public static final long ERROR_INVAILD_TOKEN_STATUS_CODE = 10018L;
    /**
     * Not final, unlike their neighbours, so they are not compile-time constants and any code can
     * reassign them for every reader.
     */
    public static String ERROR_MSG = "ERROR_MSG";
    public static String ERROR_CODE = "ERROR_CODE";
    /**
     * As a SimpleDateFormat pattern, single-letter fields are unpadded when formatting and accept
     * one or two digits when parsing. For example, hour 7, minute 5, second 9 prints as 7:5:9.
     */
    public static final String DATE_FORMAT = "d/M/yyyy H:m:s";
    public static final String BILLDATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    public static final String DATE_FORMAT_HISTORY = "dd-MM-yyyy";
    /**
     * Differs from DATE_FORMAT_HISTORY only in the month field: M gives 3 where MM gives 03.
     */
    public static final String DATE_FORMAT_HISTORY2 = "dd-M-yyyy";
    public static final String DATE_FORMAT_MINISTATEMENT = "dd/MM/yyyy";
    /**
     * The two single quotes emit a literal apostrophe, so the year shows as an apostrophe followed
     * by two digits, after the short month name.
     */
    public static final String DATE_FORMAT_MINISTATEMENTUI = "d MMM ''yy";
    public static final String DATE_FORMAT_NEW = "dd/MM/yyyy HH:mm:ss";
    public static final String DATE_FORMAT_NEW_HISTORY = "dd-MM-yyyy HH:mm:ss";

    public static final String PTYPE_DATE_PREF = "PTYPE_DATE_PREF";
    public static final String PUSH_MESSAGE = "PUSH_MESSAGE";
    public static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    public static final String DATE_FORMAT2 = "yyyy-MM-dd";
    /**
     * As a DecimalFormat pattern, the last group size of three applies throughout, so 1234567.5
     * formats as 1,234,567.50.
     */
    public static final String PRICE_FORMAT = "#,##,##,##0.00";
    /**
     * Has no grouping and only optional integer digits: 1234.5 gives 1234.50, while 0.5 gives .50.
     */
    public static final String PRICE_FORMAT2 = "#####.00";
    /**
     * Uses the same grouping rule with no decimals. With DecimalFormat's default half-even
     * rounding, 1234567.6 gives 1,234,568.
     */
    public static final String TOTAL_FORMAT = "#,##,##,###";
    public static final String DATE_PREF = "DATE_PREF";

    public static final String LOG_TAG = "EldeVexUpi";
    // Preferences Name
    public static final String LOGIN = "LOGIN";
    public static final String GZIP_ENABLED = "GZIP_ENABLED";
    public static final String ELDEVEX_TRANSACTION_ID = "ELDEVEX_TRANSACTION_ID";

    //Device
    public static final String DEVICE_ID_PREF = "DEVICE_ID";
    /**
     * Same string as IMEI further down, so both constants name one preference key.
     */
    public static final String IMEI_PREF = "IMEI";
    public static final String FCM_TOKEN = "FCM_TOKEN";
    public static final String LATITUDE = "LATITUDE";
    public static final String LONGITUDE = "LONGITUDE";

    public static final String SUPER_MERCHANTID = "2";
    public static final String TRANSACTION_TYPE = "AUO";
    public static final String TWO_FACTOR_AUTHENTICATION_CODE = "FP069";
    public static final String AEPS_MIN_PREF = "AEPS_MIN_PREF";
    public static final String AEPS_MAX_PREF = "AEPS_MAX_PREF";
    public static final String CASHWITHDRAWAL_MIN_PREF = "CASHWITHDRAWAL_MIN_PREF";
    public static final String CASHWITHDRAWAL_MAX_PREF = "CASHWITHDRAWAL_MAX_PREF";
    public static final String CASHDEPOSIT_MIN_PREF = "CASHDEPOSIT_MIN_PREF";
    public static final String CASHDEPOSIT_MAX_PREF = "CASHDEPOSIT_MAX_PREF";
    public static final String FUNDSTRANSFER_MIN_PREF = "FUNDSTRANSFER_MIN_PREF";
    public static final String FUNDSTRANSFER_MAX_PREF = "FUNDSTRANSFER_MAX_PREF";
    public static final String UPI_MIN_PREF = "UPI_MIN_PREF";
    public static final String UPI_MAX_PREF = "UPI_MAX_PREF";
    public static final String MAX_VERSION = "MAX_VERSION";
    public static final String MIN_VERSION = "MIN_VERSION";
    /**
     * A compile-time false, so any branch on it is fixed when the code is built.
     */
    public static final boolean isUsingFileEncryption = false;
    public static final String RESP_MODEL = "RESP_MODEL";
    public static final String REQ_MODEL = "REQ_MODEL";

    // Preferences Name
    public static final String  USERNAME = "USERNAME";
    public static final String  TOKEN = "TOKEN";
    public static final String SESSION_ID = "SESSION_ID";
    public static final String MPOS_ACTIVATED = "MPOS_ACTIVATED";
    public static final String MPOS_ACTIVATED_MKEY = "MPOS_ACTIVATED_MKEY";
    public static final String MPOS_ACTIVATED_PKEY = "MPOS_ACTIVATED_PKEY";
    public static final String MERCHANT_ID = "MERCHANT_ID";
    public static final String MERCHANT_USERID = "MERCHANT_USERID";
    public static final String MERCHANT_LOGIN_ID = "MERCHANT_LOGIN_ID";
    public static final String MERCHANT_PASSWORD = "MERCHANT_PASSWORD";
    public static final String MERCHANT_DATA = "MERCHANT_DATA";
    public static final String MERCHANT_PERMISSION_DATA = "MERCHANT_PERMISSION_DATA";
    public static final String MPOS_CONSTANTDATA = "MPOS_CONSTANTDATA";
    public static final String UPDATES_DATE_PREF = "UPDATES_DATE_PREF";
    public static final String DEMANDS_DATE_PREF = "DEMANDS_DATE_PREF";
    public static final String NOTIFICATION_DATA = "NOTIFICATION_DATA";
    public static final String IMEI = "IMEI";
    public static final String AMOUNT = "AMOUNT";
    public static final String TRANS_STATUS = "TRANS_STATUS";
    public static final String BBPS_SELECTION = "BBPS_SELECTION";
    public static final String BBPS_ISNAME = "BBPS_ISNAME";
    public static final String TRANS_TIMESTAMP = "TRANS_TIMESTAMP";
    public static final String COMP_TYPE = "COMP_TYPE";
    public static final String CMSDISPOSITION_DATA_DATEPREF = "CMSDISPOSITION_DATA_DATEPREF";
    public static final String BILLER_DATA_DATEPREF = "BILLER_DATA_DATEPREF";

    //BBPS Flags
    public static final String BBPS_SEL = "BBPS_SEL";
    /**
     * Distinct int flags from 1 to 5, so each value selects one case.
     */
    public static final int BBPS_CATEGORY = 1;
    public static final int BBPS_COVERAGE = 2;
    public static final int BBPS_NAME = 3;
    public static final int BBPS_BILLERID = 4;
    public static final int BBPS_HOME_SEL = 5;

    public static final String BBPS_CATEGORY_NAME = "BBPS_CATEGORY_NAME";
    public static final String BBPS_BILLER_NAME = "BBPS_BILLER_NAME";
    public static final String AMOUNT_EDITABLE = "AMOUNT_EDITABLE";
    /**
     * Flags stored as text; compare them with equals, because == on Strings checks identity.
     */
    public static final String TRUE = "TRUE";
    public static final String FALSE = "FALSE";
    public static final String BILL_NO = "BILL_NO";
    public static final String BILLER_ID = "BILLER_ID";
    public static final String BILLER_NAME = "BILLER_NAME";
    public static final String PAYER_NAME = "PAYER_NAME";
    public static final String PAYER_VPA = "PAYER_VPA";

    public static final String ELDEVEX_DISPLAY_MESSAGE_ACTION = "com.selbetix.eldevex.HomeScreen";
    public static final String ELDEVEX_EXTRA_MESSAGE = "message";
    public static final String RRN = "RRN";

    // Transaction Verify Flags
    public static final String EDITABLE_BUTTON="EDITABLE_BUTTON";
    public static final String READ_ONLY_BUTTON="READ_ONLY_BUTTON";
    public static final String EMPTY_BUTTON="EMPTY_BUTTON";

    public static final String SERVICE = "SERVICE";
    public static final String MOBILEPREPAID = "MOBILEPREPAID";
    public static final String DTH = "DTH";
    public static final String ELECTRICITY = "ENERGY";
    public static final String WATER = "WATER";
    public static final String PIPEGAS = "PIPEGAS";
    public static final String CUST_NAME = "CUST_NAME";
    public static final String REF_NO = "REF_NO";
    public static final String NAME = "NAME";
    public static final String MESSAGE = "MESSAGE";
    public static final String MOBILE_NUMBER = "MOBILE_NUMBER";
    public static final String BILL_NUMBER = "BILL_NUMBER";
    /**
     * GRAMEEN_ID has the same value as the default of Globals.supermerchantId.
     */
    public static final String GRAMEEN_ID = "759";
    public static final String SAMASTA_ID = "326";
    public static final String SVATANTRA_ID="410";
    public static final String FOLDER_NAME = "GrameenPay";
    public static final String BANK_RRN ="BANK_RRN";
    /**
     * The value is spelled differently from the constant's name, and stored data is keyed by the
     * value. Go through this constant rather than retyping the name.
     */
    public static final String BC_SUPER_MERCHANT_ID="BC_SUPER_MERCANT_ID";
    public static final String VID_AADHAAR = "999999999999";

    //Upi
    public static final String PARTNER_REQUEST_ID="PARTNER_REQUEST_ID";

    public static final int maxProgressRange = 100;
    public static final int two_Factor_Authentication = 12;
}
