/*
 * Gson maps a transaction status check reply by the keys status, message, statusCode and data.
 * Unlike the login and QR replies, every field here has a setter, so a reply can be built or
 * altered after parsing.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

/**
 * Status-check response: status flag, server message and code, and the transaction's state.
 */
public class StatusCheckResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private StatusCheckResponseDataModel data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Kept as a long, so a code wider than an int still parses. If the key is absent, Gson leaves
     * this at 0 and status at false.
     */
    public long getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(long statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCheckResponseDataModel getData() {
        return data;
    }

    public void setData(StatusCheckResponseDataModel data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StatusCheckResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}
