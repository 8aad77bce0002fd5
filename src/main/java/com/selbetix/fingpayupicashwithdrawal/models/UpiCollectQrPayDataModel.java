/*
 * A Gson-mapped bean holding a login id, location, amount, type, remarks, source, device IMEI and
 * partner request id. Callers fill it through the setters, Gson reads or writes it through the
 * @SerializedName keys, and toString lists every field.
 */
package com.selbetix.fingpayupicashwithdrawal.models;

import com.google.gson.annotations.SerializedName;

public class UpiCollectQrPayDataModel {
    /**
     * Each annotation fixes the JSON key, so a Java field can be renamed without changing the
     * payload. Editing a quoted key, however, changes what is sent or expected on the wire.
     */
    @SerializedName("bcLoginId")
    private String bcLoginId;
    @SerializedName("bcLatitude")
    private double bcLatitude;
    @SerializedName("bcLongitude")
    private double bcLongitude;
    /**
     * Latitude, longitude and amount are primitives. If never set they stay 0.0 and are still
     * written, so a missing value reads the same as zero.
     */
    @SerializedName("amount")
    private double amount;
    /**
     * Boxed Integer, so unlike the doubles it stays null when unset, and Gson with default
     * settings then leaves the key out. The key keeps the spelling transctionType.
     */
    @SerializedName("transctionType")
    private Integer transctionType;
    @SerializedName("remarks")
    private String remarks;
    @SerializedName("initSource")
    private String initSource;
    @SerializedName("deviceImei")
    private String deviceImei;
    @SerializedName("partnerRequestId")
    private String partnerRequestId;


    public String getBcLoginId() {
        return bcLoginId;
    }

    public void setBcLoginId(String bcLoginId) {
        this.bcLoginId = bcLoginId;
    }

    public double getBcLatitude() {
        return bcLatitude;
    }

    public void setBcLatitude(double bcLatitude) {
        this.bcLatitude = bcLatitude;
    }

    public double getBcLongitude() {
        return bcLongitude;
    }

    public void setBcLongitude(double bcLongitude) {
        this.bcLongitude = bcLongitude;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public Integer getTransctionType() {
        return transctionType;
    }

    public void setTransctionType(Integer transctionType) {
        this.transctionType = transctionType;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getInitSource() {
        return initSource;
    }

    public void setInitSource(String initSource) {
        this.initSource = initSource;
    }

    public String getPartnerRequestId() {
        return partnerRequestId;
    }

    public void setPartnerRequestId(String partnerRequestId) {
        this.partnerRequestId = partnerRequestId;
    }

    public String getDeviceImei() {
        return deviceImei;
    }

    public void setDeviceImei(String deviceImei) {
        this.deviceImei = deviceImei;
    }

    @Override
    public String toString() {
        // Strings are wrapped in single quotes and numbers are printed bare. A null String prints
        // as null inside the quotes, e.g. remarks='null'.
        return "UpiCollectQrPayDataModel{" +
                "bcLoginId='" + bcLoginId + '\'' +
                ", bcLatitude=" + bcLatitude +
                ", bcLongitude=" + bcLongitude +
                ", amount=" + amount +
                ", transctionType=" + transctionType +
                ", remarks='" + remarks + '\'' +
                ", initSource='" + initSource + '\'' +
                ", deviceImei='" + deviceImei + '\'' +
                ", partnerRequestId='" + partnerRequestId + '\'' +
                '}';
    }
}
