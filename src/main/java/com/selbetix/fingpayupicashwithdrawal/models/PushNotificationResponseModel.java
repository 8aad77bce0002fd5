/*
 * The envelope of a push notification: an int type, a message string, and a data payload left
 * untyped.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class PushNotificationResponseModel {

    /**
     * A primitive int, so a missing key reads as 0.
     */
    @SerializedName("type")
    private int type;
    @SerializedName("pushMessage")
    private String pushMessage;
    /**
     * Declared as Object, so Gson fills it with its own generic maps, lists or primitive values,
     * and callers must convert it to a specific model themselves.
     */
    @SerializedName("data")
    private Object data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPushMessage() {
        return pushMessage;
    }

    public void setPushMessage(String pushMessage) {
        this.pushMessage = pushMessage;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
