/*
 * Holds one transaction record delivered in a push message, mapped field by field from JSON by
 * Gson. Every string field starts as "" and amount starts as 0.0. The class has the implicit
 * no-argument constructor, so Gson keeps these defaults for any key missing from the JSON. A
 * getter therefore returns "" rather than null, unless the JSON carries an explicit null for that
 * key.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class PushDataModel {

    @SerializedName("txnStatus")
    private String txnStatus="";
    /**
     * A primitive double: a missing key leaves 0.0, so a zero amount cannot be told apart from an
     * absent one.
     */
    @SerializedName("amount")
    private double amount;
    @SerializedName("payerVa")
    private String payerVa="";
    @SerializedName("mobileNumber")
    private String mobileNumber="";
    @SerializedName("eldevexTxnId")
    private String eldevexTxnId="";
    @SerializedName("textToSpeech")
    private String textToSpeech="";
    @SerializedName("bankRrn")
    private String bankRrn="";
    @SerializedName("retailerName")
    private String retailerName="";
    /**
     * The JSON key is spelled timetsamp here. It must match the sender's key exactly, or the value
     * stays "".
     */
    @SerializedName("timetsamp")
    private String timetsamp="";


    public String getTxnStatus() {
        return txnStatus;
    }

    public void setTxnStatus(String txnStatus) {
        this.txnStatus = txnStatus;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPayerVa() {
        return payerVa;
    }

    public void setPayerVa(String payerVa) {
        this.payerVa = payerVa;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getEldevexTxnId() {
        return eldevexTxnId;
    }

    public void setEldevexTxnId(String eldevexTxnId) {
        this.eldevexTxnId = eldevexTxnId;
    }

    public String getTextToSpeech() {
        return textToSpeech;
    }

    public void setTextToSpeech(String textToSpeech) {
        this.textToSpeech = textToSpeech;
    }

    public String getBankRrn() {
        return bankRrn;
    }

    public void setBankRrn(String bankRrn) {
        this.bankRrn = bankRrn;
    }

    public String getRetailerName() {
        return retailerName;
    }

    public void setRetailerName(String retailerName) {
        this.retailerName = retailerName;
    }

    public String getTimetsamp() {
        return timetsamp;
    }

    public void setTimetsamp(String timetsamp) {
        this.timetsamp = timetsamp;
    }

    /**
     * Lists all nine fields in declaration order, with the strings quoted and amount printed as a
     * bare number.
     */
    @Override
    public String toString() {
        return "PushDataModel{" +
                "txnStatus='" + txnStatus + '\'' +
                ", amount=" + amount +
                ", payerVa='" + payerVa + '\'' +
                ", mobileNumber='" + mobileNumber + '\'' +
                ", eldevexTxnId='" + eldevexTxnId + '\'' +
                ", textToSpeech='" + textToSpeech + '\'' +
                ", bankRrn='" + bankRrn + '\'' +
                ", retailerName='" + retailerName + '\'' +
                ", timetsamp='" + timetsamp + '\'' +
                '}';
    }
}
