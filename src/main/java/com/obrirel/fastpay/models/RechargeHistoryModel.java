/*
 * Holds one row of the recharge history as Gson fills it: the recharge id, number, amount,
 * operator, status and date. Each is kept as the string the server sent and is read back through a
 * plain getter.
 */
package com.obrirel.fastpay.models;

/**
 * One recharge from app/rechargehistoryfromto. Field names are the JSON keys (Gson).
 */
public class RechargeHistoryModel {
    public String rec_id;
    public String rec_mobile;
    public String rec_amount;
    public String operatorname;
    public String rec_status;
    public String rec_date;

    public String getRec_id() {
        return rec_id;
    }

    public String getRec_mobile() {
        return rec_mobile;
    }

    public String getRec_amount() {
        return rec_amount;
    }

    public String getOperatorname() {
        return operatorname;
    }

    public String getRec_status() {
        return rec_status;
    }

    public String getRec_date() {
        return rec_date;
    }
}
