package com.obrirel.fastpay.models;

/**
 * One plan from app/roffer: its price and description. Field names are the JSON keys (Gson).
 */
public class OfferSModel {
    public String rs;
    public String desc;

    public String getRs() {
        return rs;
    }

    public String getDesc() {
        return desc;
    }
}
