/*
 * Gson maps a payment initiation reply: the status flag, the server message and code, and data
 * holding the QR payload. All four fields are exposed through read-only getters.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

/**
 * Initiate-payment response: status flag, server message and code, and the QR data on success.
 */
public class UpiCollectQrResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    @SerializedName("statusCode")
    private long statusCode;
    @SerializedName("data")
    private UPICollectQrPayResponseData data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public long getStatusCode() {
        return statusCode;
    }

    /**
     * This is null when the JSON has no data key, so read isStatus before using it.
     */
    public UPICollectQrPayResponseData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "UpiCollectQrResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", statusCode=" + statusCode +
                ", data=" + data +
                '}';
    }
}
