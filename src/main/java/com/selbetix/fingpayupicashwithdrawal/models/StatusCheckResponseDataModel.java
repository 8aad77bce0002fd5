/*
 * Receives a transaction status-check result from JSON through Gson. Its twelve fields cover the
 * response code, amount, identifiers, payer details and the bank's reply. Every field is a String,
 * including payerAmount and transactionDate, so nothing is parsed into a number or a date here and
 * callers must convert them. The fields are public and also have getters and setters, so both
 * paths reach the same value. No defaults are set, so any absent key stays null.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class StatusCheckResponseDataModel {

    @SerializedName("responseCode")
    public String responseCode;
    /**
     * Kept as text, so a value such as "100.50" stays a string. Arithmetic needs an explicit
     * parse, which throws NumberFormatException on malformed input.
     */
    @SerializedName("payerAmount")
    public String payerAmount;
    /**
     * The JSON key here is eldevexTransactionId, while StatusCheckRequestModel and PushDataModel
     * use eldevexTxnId. Each model reads only its own spelling.
     */
    @SerializedName("eldevexTransactionId")
    public String eldevexTransactionId;
    @SerializedName("txnStatus")
    public String txnStatus;
    @SerializedName("bankRrn")
    public String bankRrn;
    @SerializedName("payerVpa")
    public String payerVpa;
    @SerializedName("payerName")
    public String payerName;
    @SerializedName("transactionDate")
    public String transactionDate;
    /**
     * Uses the same JSON key as the field of the same name in StatusCheckRequestModel.
     */
    @SerializedName("partnerRequestId")
    public String partnerRequestId;
    @SerializedName("merchantLoginId")
    public String merchantLoginId;
    @SerializedName("superMerchantId")
    public String superMerchantId;
    @SerializedName("bankResponseMessage")
    public String bankResponseMessage;

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getPayerAmount() {
        return payerAmount;
    }

    public void setPayerAmount(String payerAmount) {
        this.payerAmount = payerAmount;
    }

    public String getEldevexTransactionId() {
        return eldevexTransactionId;
    }

    public void setEldevexTransactionId(String eldevexTransactionId) {
        this.eldevexTransactionId = eldevexTransactionId;
    }

    public String getTxnStatus() {
        return txnStatus;
    }

    public void setTxnStatus(String txnStatus) {
        this.txnStatus = txnStatus;
    }

    public String getBankRrn() {
        return bankRrn;
    }

    public void setBankRrn(String bankRrn) {
        this.bankRrn = bankRrn;
    }

    public String getPayerVpa() {
        return payerVpa;
    }

    public void setPayerVpa(String payerVpa) {
        this.payerVpa = payerVpa;
    }

    public String getPayerName() {
        return payerName;
    }

    public void setPayerName(String payerName) {
        this.payerName = payerName;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getPartnerRequestId() {
        return partnerRequestId;
    }

    public void setPartnerRequestId(String partnerRequestId) {
        this.partnerRequestId = partnerRequestId;
    }

    public String getMerchantLoginId() {
        return merchantLoginId;
    }

    public void setMerchantLoginId(String merchantLoginId) {
        this.merchantLoginId = merchantLoginId;
    }

    public String getSuperMerchantId() {
        return superMerchantId;
    }

    public void setSuperMerchantId(String superMerchantId) {
        this.superMerchantId = superMerchantId;
    }

    public String getBankResponseMessage() {
        return bankResponseMessage;
    }

    public void setBankResponseMessage(String bankResponseMessage) {
        this.bankResponseMessage = bankResponseMessage;
    }

    /**
     * Prints all twelve fields in declaration order, each one quoted, with a missing value shown
     * as null.
     */
    @Override
    public String toString() {
        return "StatusCheckResponseDataModel{" +
                "responseCode='" + responseCode + '\'' +
                ", payerAmount='" + payerAmount + '\'' +
                ", eldevexTransactionId='" + eldevexTransactionId + '\'' +
                ", txnStatus='" + txnStatus + '\'' +
                ", bankRrn='" + bankRrn + '\'' +
                ", payerVpa='" + payerVpa + '\'' +
                ", payerName='" + payerName + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", partnerRequestId='" + partnerRequestId + '\'' +
                ", merchantLoginId='" + merchantLoginId + '\'' +
                ", superMerchantId='" + superMerchantId + '\'' +
                ", bankResponseMessage='" + bankResponseMessage + '\'' +
                '}';
    }
}
