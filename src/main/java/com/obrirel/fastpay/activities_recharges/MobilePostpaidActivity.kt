package com.obrirel.fastpay.activities_recharges

/**
 * Mobile postpaid bill: the prepaid screen and flow, with the postpaid operators.
 */
class MobilePostpaidActivity : MobilePrepaidActivity() {
    override val opType = "postpaid"
}
