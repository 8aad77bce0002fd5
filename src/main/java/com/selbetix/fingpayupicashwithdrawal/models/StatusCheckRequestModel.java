/*
 * The request body for a transaction status check, which names the transaction by eldevexTxnId and
 * partnerRequestId.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class StatusCheckRequestModel {
    @SerializedName("eldevexTxnId")
    private String eldevexTxnId;
    /**
     * Without a SerializedName annotation, Gson uses the field name, so the JSON key is also
     * partnerRequestId.
     */
    private String partnerRequestId;

    public String getEldevexTxnId() {
        return eldevexTxnId;
    }

    public void setEldevexTxnId(String eldevexTxnId) {
        this.eldevexTxnId = eldevexTxnId;
    }

    public String getPartnerRequestId() {
        return partnerRequestId;
    }

    public void setPartnerRequestId(String partnerRequestId) {
        this.partnerRequestId = partnerRequestId;
    }

    @Override
    public String toString() {
        return "StatusCheckRequestModel{" +
                "eldevexTxnId='" + eldevexTxnId + '\'' +
                "partnerRequestId='" + partnerRequestId + '\'' +
                '}';
    }
}
