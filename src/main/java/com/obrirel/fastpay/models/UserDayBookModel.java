/*
 * Holds the day's wallet summary that Gson reads from the server: opening and closing balance,
 * total credit and debit, and the count and sum of recharges. Each value stays the server's
 * string, unparsed, behind a plain getter.
 */
package com.obrirel.fastpay.models;

/**
 * Today's figures from app/userdaybook. Field names are the JSON keys (Gson).
 */
public class UserDayBookModel {
    public String opening_balance;
    public String total_credit;
    public String total_debit;
    public String recharge_count;
    public String recharge_amount;
    public String closing_balance;

    public String getOpening_balance() {
        return opening_balance;
    }

    public String getTotal_credit() {
        return total_credit;
    }

    public String getTotal_debit() {
        return total_debit;
    }

    public String getRecharge_count() {
        return recharge_count;
    }

    public String getRecharge_amount() {
        return recharge_amount;
    }

    public String getClosing_balance() {
        return closing_balance;
    }
}
