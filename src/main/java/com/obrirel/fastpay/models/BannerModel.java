package com.obrirel.fastpay.models;

/**
 * One banner from app/getbannerimages. Field names are the JSON keys (Gson).
 */
public class BannerModel {
    public String bid;
    public String image;

    public String getBid() {
        return bid;
    }

    public String getImage() {
        return image;
    }
}
