/*
 * Holds endpoint path tags and builds full request URLs by appending a tag to a base URL, which
 * the system property above the base field can override.
 */
package com.selbetix.fingpayupicashwithdrawal;

public class EldeVexUtils {

    public static final String baseUrlStatus = "https://fpuat.selbetix.in/fpaepsservice/";


    public static final String loginUrlTag = "auth/authenticate/login/upi/v2";


    public static final String twoFactorAuthenticationTag = "auth/tfauth/validate/aadhar";

    public static final String corpMasterUrlTag = "api/services/corporates/v2";

    public static final String upiCWInitiatePayment="api/upicw/initiate/payment";
    // The server; the system property "eldevex.base.url" points it elsewhere (for example at a stand-in).
    public static final String baseUrl = System.getProperty("eldevex.base.url", "https://fpuat.selbetix.in/fpaepsservice/");
    public static final String nsdlCheckStatus="api/upicw/check/status";

    /**
     * Each getter joins the two strings with no separator, so the base must end in a slash and the
     * tag must not start with one; the check-status URL is the base followed directly by
     * api/upicw/check/status.
     */
    public static String getNsdlCheckStatus() {
        return baseUrl + nsdlCheckStatus;
    }


    public static String getUpiCWInitiatePayment() {
        return  baseUrl+upiCWInitiatePayment;


    }

    public static String getLoginUrl() {

            return  baseUrl+loginUrlTag;

    }
}
