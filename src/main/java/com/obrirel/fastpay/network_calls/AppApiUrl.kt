/*
 * Collects the server endpoint addresses as strings, each built by appending a path to a base
 * prefix. The val endpoints are concatenated once, when the object is first initialised, so they
 * keep whatever BASE_URL or OFFERS_URL held at that moment. Only IMAGE_URL is recomputed on every
 * read, through AppApiCalls.rewrite. Request classes such as SearchUserRequest receive one of
 * these strings as their requestUrl.
 */
package com.obrirel.fastpay.network_calls

import com.obrirel.fastpay.utils.AppConstants

object AppApiUrl : AppConstants {
    /**
     * Although this is mutable, reassigning it after first access leaves every derived val below
     * unchanged, because each one was concatenated during initialisation.
     */
    var BASE_URL = "https://payments.example/appapi/index.php/"
    /**
     * Prefix for the plan and bill lookup endpoints. It currently holds the same text as BASE_URL,
     * so both groups reach the same host unless one of them is changed before initialisation.
     */
    var OFFERS_URL = "https://payments.example/appapi/index.php/"
    /** Like the API calls, images follow the fastpay.base.url setting when it is set. */
    var IMAGE_URL = "https://payments.example/"
        get() = AppApiCalls.rewrite(field)

    val USER_SEARCH = BASE_URL + "app/user_list_byname_or_mobile"
    val RECHARGE_HISTORY = BASE_URL + "app/rechargehistoryfromto"
    val LOGIN_BY_PASSWORD = BASE_URL + "app/loginuser"
    val CHANGE_PASWORD = BASE_URL + "app/changepassword"
    val CHANGE_PIN = BASE_URL + "app/changepin"
    val FUND_CREDIT = BASE_URL + "app/viewcreditwallet"
    val FUND_DEBIT = BASE_URL + "app/viewdebitwallet"
    val WALLET_BALANCE_API = BASE_URL + "app/walletbalance"
    val RECHARGE_URL = BASE_URL + "recharge/rechg"
    val FORGOT_PASS = BASE_URL + "app/forgetpassword"
    val OPERATOR_LIST = BASE_URL + "app/operatorlist"
    val SAME_MOBILE = BASE_URL + "app/check_if_same_recharge"
    val CHECKSAME_FUNDTRANSFER = BASE_URL + "app/checkifsamefundtransfer"
    val LEDGER_REPORT = BASE_URL + "app/ledgerfromto"

    val COMMISION_REPORT_URL = BASE_URL + "app/getcommslab"
    val BROWSE_PLANS = OFFERS_URL + "app/roffer"
    val BROWSE_PLANS_DTH = OFFERS_URL + "app/Dthinfo"
    val GETBILLDETAILS = OFFERS_URL + "app/ElectricityInfo"
    val DISSPUTE_HISTORY = BASE_URL + "app/disputehistory"


    val NEWUSER_URL = BASE_URL + "app/create_retailer_api"
    val NEW_DISTRIBUTOR_URL = BASE_URL + "app/create_distributor_api"
    val USER_LIST = BASE_URL + "app/user_list"
    val GET_USER_ID = BASE_URL + "app/getcusid"
    val FUND_TRANSFER = BASE_URL + "app/direct_credit"
    val RAISE_DISPUTE = BASE_URL + "app/submitdispute"
    val REGISTER_URL = BASE_URL + "app/register_retailer_api"
    val FUND_REQUEST_URL = BASE_URL + "app/fundreq"
    val GET_BANNER = BASE_URL + "app/getbannerimages"
    val GET_SUPPORT = BASE_URL + "app/support"
    val USER_DAYBOOK = BASE_URL + "app/userdaybook"
    val UPDATE_WALLET = BASE_URL + "app/add_wallet_balance"
    val GET_UPIDETAILS = BASE_URL + "app/getupidetails"
    val LOGOUT_USER = BASE_URL + "app/userlogout"
    val CONFIRM_PIN = BASE_URL + "app/verifypin"
    val GETPINOTP = BASE_URL + "app/getpinotp"
    val FORGETPIN = BASE_URL + "app/forgetpin"
    val SUCCESS_REC_HISTORY = BASE_URL + "app/successhistory"
    val PENDING_REC_HISTORY = BASE_URL + "app/pendinghistory"
    val FAILED_REC_HISTORY = BASE_URL + "app/failedhistory"
    val DIST_RECHARGE_HISTORY = BASE_URL + "app/retailerrechargehistory"
    val FUNDREQUEST_MASTER = BASE_URL + "app/viewfundreqofmaster"
    val UPDATE_FUND_STATUS = BASE_URL + "app/updatereq"
    val CHECKSAME_FUND_TRANSFER = BASE_URL + "app/check_if_same_fundtransfer"
    val FUNDREQUEST_DISTRIBUTOR = BASE_URL + "app/viewfundreq"
    val ALREADY_USER_URL = BASE_URL + "app/verifyuser"
    val SMS_TRANSACTION_URL = BASE_URL + "app/sms_transaction_api.php"
    val NEWS_API = BASE_URL + "/app/news"
    /**
     * A compile-time constant on another host that ends in a query key, so callers append the user
     * id directly after it.
     */
    const val OPERATOR_DETAILS_URL = "https://offers.example/Offer/GetInfo?userid="
    /**
     * This is the same string as FUND_REQUEST_URL; likewise, GET_OPERATOR_URL equals OPERATOR_LIST
     * and FUND_REQ_HISTORY equals FUNDREQUEST_DISTRIBUTOR.
     */
    val FUND_REQUEST = BASE_URL + "app/fundreq"
    val BANK_NAMES_API = BASE_URL + "app/bankreq"
    val FUND_REQ_HISTORY = BASE_URL + "app/viewfundreq"
    val GET_OPERATOR_URL = BASE_URL + "app/operatorlist"
}
