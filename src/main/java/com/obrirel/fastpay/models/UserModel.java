package com.obrirel.fastpay.models;

/**
 * A logged-in user as the server returns it; also stored as JSON under "userModel". Field names are the JSON keys (Gson).
 */
public class UserModel {
    public String cus_id;
    public String cus_name;
    public String cus_mobile;
    public String cus_email;
    public String cus_pin;
    public String cus_pass;
    public String cus_type;
    public String wallet_balance;

    public String getCus_id() {
        return cus_id;
    }

    public String getCus_name() {
        return cus_name;
    }

    public String getCus_mobile() {
        return cus_mobile;
    }

    public String getCus_email() {
        return cus_email;
    }

    public String getCus_pin() {
        return cus_pin;
    }

    public String getCus_pass() {
        return cus_pass;
    }

    public String getCus_type() {
        return cus_type;
    }

    public String getWallet_balance() {
        return wallet_balance;
    }
}
