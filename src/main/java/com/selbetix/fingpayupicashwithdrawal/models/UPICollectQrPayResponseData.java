/*
 * Holds a payment reply that Gson reads from JSON. It carries an intent link and its expiry date
 * as text, the ids fpTxnId and refId, a vpa, an amount, an mccCode and a pn value. No field has a
 * default, so any absent key reads as null.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class UPICollectQrPayResponseData {
    @SerializedName("intentLink")
    private String intentLink;
    /**
     * Kept as the raw string from the JSON; nothing here parses or checks it.
     */
    @SerializedName("expiryDate")
    private String expiryDate;
    @SerializedName("fpTxnId")
    private String fpTxnId;
    @SerializedName("vpa")
    private String vpa;
    @SerializedName("refId")
    private String refId;
    /**
     * A boxed Double: a missing amount is null rather than 0.0, and unboxing it into a double
     * throws NullPointerException.
     */
    @SerializedName("amount")
    private Double amount;
    @SerializedName("mccCode")
    private String mccCode;
    @SerializedName("pn")
    private String pn;

    public String getIntentLink() {
        return intentLink;
    }

    public void setIntentLink(String intentLink) {
        this.intentLink = intentLink;
    }

    public String getFpTxnId() {
        return fpTxnId;
    }

    public void setFpTxnId(String fpTxnId) {
        this.fpTxnId = fpTxnId;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getRefId() {
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getMccCode() {
        return mccCode;
    }

    public void setMccCode(String mccCode) {
        this.mccCode = mccCode;
    }

    public String getPn() {
        return pn;
    }

    public void setPn(String pn) {
        this.pn = pn;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    /**
     * Prints expiryDate last, even though it is declared second.
     */
    @Override
    public String toString() {
        return "UPICollectQrPayResponseData{" +
                "intentLink='" + intentLink + '\'' +
                ", fpTxnId='" + fpTxnId + '\'' +
                ", vpa='" + vpa + '\'' +
                ", refId='" + refId + '\'' +
                ", amount=" + amount +
                ", mccCode='" + mccCode + '\'' +
                ", pn='" + pn + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                '}';
    }
}
