/*
 * Has the same shape as MerchantLoginData and is read by Gson from the same JSON keys,
 * serviceEnabled and merchantId, but kept as a separate type.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class MerchantLoginDatakyc {
    @SerializedName("serviceEnabled")
    private String serviceEnabled;
    /**
     * A boxed Integer, so an absent key leaves null. Unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("merchantId")
    private Integer merchantId;

    public String getServiceEnabled() {
        return serviceEnabled;
    }

    public void setServiceEnabled(String serviceEnabled) {
        this.serviceEnabled = serviceEnabled;
    }

    public Integer getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(Integer merchantId) {
        this.merchantId = merchantId;
    }

    @Override
    public String toString() {
        return "MerchantLoginData{" +
                "serviceEnabled='" + serviceEnabled + '\'' +
                ", merchantId=" + merchantId +
                '}';
    }
}
