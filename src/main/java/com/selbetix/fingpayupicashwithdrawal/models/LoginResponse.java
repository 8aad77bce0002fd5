/*
 * Gson maps the reply's four JSON keys onto private fields through @SerializedName. Read-only
 * getters expose the status flag, the message and the merchant data. statusCode is parsed but
 * appears only in toString.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

/**
 * Login response: status flag, server message and code, and the merchant data on success.
 */
public class LoginResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private MerchantLoginData data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public MerchantLoginData getData() {
        return data;
    }

    /**
     * Meant for logging. The data field is printed through MerchantLoginData's own toString, and a
     * missing data key prints as null.
     */
    @Override
    public String toString() {
        return "LoginResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}
