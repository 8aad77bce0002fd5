/*
 * Holds the merchant id and PIN that Gson serializes under the names merchantId and merchantPin
 * for a login request.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class LoginRequestData {
    /**
     * The SerializedName values fix the JSON keys, so renaming the Java fields leaves the wire
     * format unchanged.
     */
    @SerializedName("merchantId")
    private String merchantId;
    @SerializedName("merchantPin")
    private String merchantPin;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getMerchantPin() {
        return merchantPin;
    }

    public void setMerchantPin(String merchantPin) {
        this.merchantPin = merchantPin;
    }

    @Override
    public String toString() {
        return "LoginRequestData{" +
                "merchantId='" + merchantId + '\'' +
                ", merchantPin='" + merchantPin + '\'' +
                '}';
    }
}
