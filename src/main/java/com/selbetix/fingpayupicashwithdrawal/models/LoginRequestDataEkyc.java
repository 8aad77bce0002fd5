/*
 * Carries a merchant id and a super-merchant id, both strings, which Gson serializes under
 * merchantId and superMerchantId.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class LoginRequestDataEkyc {
    @SerializedName("merchantId")
    private String merchantId;
    @SerializedName("superMerchantId")
    private String superMerchantId;

    /**
     * The no-argument constructor lets Gson build an instance and then fill the fields; on its own
     * it leaves both ids null.
     */
    public LoginRequestDataEkyc() {
    }

    /**
     * Sets both ids at once, for building a request directly in code.
     */
    public LoginRequestDataEkyc(String merchantId, String superMerchantId) {
        this.merchantId = merchantId;
        this.superMerchantId = superMerchantId;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getSuperMerchantId() {
        return superMerchantId;
    }

    public void setSuperMerchantId(String superMerchantId) {
        this.superMerchantId = superMerchantId;
    }

    @Override
    public String toString() {
        return "LoginRequestDataEkyc{" +
                "merchantId='" + merchantId + '\'' +
                ", superMerchantId='" + superMerchantId + '\'' +
                '}';
    }
}
