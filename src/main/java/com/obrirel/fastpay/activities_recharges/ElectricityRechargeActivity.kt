package com.obrirel.fastpay.activities_recharges

/**
 * Electricity bill: the water bill screen and flow (operator, consumer number, amount, PIN), with
 * the electricity operators.
 */
class ElectricityRechargeActivity : WaterRechargeActivity() {
    override val opType = "electricity"
    override val numberError = "Invalid Consumer Number"
}
