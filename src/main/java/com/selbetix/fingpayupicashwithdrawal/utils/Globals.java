/*
 * Static fields shared across the process: login data, the latest QR response, status-check
 * results and the last error text. Values persist until reassigned or the process ends, and access
 * isn't synchronized.
 */
package com.selbetix.fingpayupicashwithdrawal.utils;

import com.selbetix.fingpayupicashwithdrawal.models.MerchantLoginData;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponse;
import com.selbetix.fingpayupicashwithdrawal.models.StatusCheckResponseDataModel;
import com.selbetix.fingpayupicashwithdrawal.models.UpiCollectQrResponse;

public class Globals {
    public static MerchantLoginData merchantLoginData;
    public static UpiCollectQrResponse upiResponseQr;
    public static StatusCheckResponse statusCheckResponse;
    public static StatusCheckResponseDataModel statusCheckResponseDataModel;
    public static String lastErrMsg;
    /**
     * Starts as "759", the same string as Constants.GRAMEEN_ID, until some code reassigns it.
     */
    public static String supermerchantId = "759";
}
