package com.obrirel.fastpay.models;

/**
 * One operator from app/operatorlist. Field names are the JSON keys (Gson).
 */
public class MobileRechargeModal {
    public String operatorname;
    public String opcodenew;
    public String operator_image;

    public String getOperatorname() {
        return operatorname;
    }

    public String getOpcodenew() {
        return opcodenew;
    }

    public String getOperator_image() {
        return operator_image;
    }
}
