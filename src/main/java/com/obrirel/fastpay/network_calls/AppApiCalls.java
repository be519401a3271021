/*
 * Turns each API action of the app into a form-encoded Volley POST and routes the server's reply
 * back to one caller-supplied listener. A caller builds an instance with a flag and a listener,
 * then calls an endpoint method. That method reads its address from AppApiUrl, wraps its arguments
 * in a matching request class and passes the request to send, which fixes the timeout and queues
 * it. All instances share one static queue, built on first use, whose HTTP stack sends each
 * address through rewrite. Success and failure both reach the listener as a string tagged with
 * this instance's flag.
 */
package com.obrirel.fastpay.network_calls;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's API requests. Each instance carries the caller's flag and listener; every
 * request goes through one Volley queue shared by the app, and its answer (or, on a network error,
 * {"status":"false","message":"..."}) is handed to the listener with that flag.
 */
public class AppApiCalls {

    /**
     * Receives the response body of a call together with the flag the call was made with.
     */
    public interface OnAPICallCompleteListener {
        /**
         * Called once per request, and this class always passes null for item. result is the raw
         * body on success or the JSON built in onError on failure, so a caller can parse both with
         * the same code.
         */
        void onAPICallCompleteListner(Object item, String flag, String result);
    }

    /** The origin every AppApiUrl endpoint starts with. */
    private static final String API_ORIGIN = "https://payments.example/";

    /** When set (e.g. "http://127.0.0.1:8080/"), requests to API_ORIGIN go to this base instead. */
    private static final String BASE_URL_PROPERTY = "fastpay.base.url";

    /**
     * Static and created lazily, so every instance and every screen shares one queue; only
     * getRequestQueue, which is synchronized, reads or sets it.
     */
    private static RequestQueue requestQueue;

    /**
     * Public because the request classes read it to look up the authorization header's name from
     * string resources, so it must still be usable when Volley builds a request's headers.
     */
    public Context mContext;
    /**
     * Passed back unchanged with each reply, success or failure, so a listener that serves several
     * calls can tell them apart.
     */
    private final String flag;
    private final OnAPICallCompleteListener listener;

    /**
     * One instance may send any number of calls, and they all share this flag and listener, so a
     * caller that needs to tell calls apart creates one instance per flag.
     */
    public AppApiCalls(Context context, String flag, OnAPICallCompleteListener listener) {
        this.mContext = context;
        this.flag = flag;
        this.listener = listener;
    }

    /**
     * Builds the queue on the first call only; synchronized so that two threads calling send at
     * the same moment cannot build two queues.
     */
    private static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The HTTP stack hands each request's address to rewrite just before it opens the
            // connection, so no request bypasses the override.
            HurlStack stack = new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            });
            // Uses the application context, so the long-lived queue keeps no reference to the
            // activity that made the first call.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext(), stack);
        }
        return requestQueue;
    }

    /** Read on every request, so the property may be set after the queue exists; AppApiUrl.IMAGE_URL uses it too. */
    static String rewrite(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // Three cases leave the address as it is: the property is unset, the property is empty, or
        // the address does not begin with API_ORIGIN.
        if (base == null || base.isEmpty() || !url.startsWith(API_ORIGIN)) {
            return url;
        }
        if (!base.endsWith("/")) {
            base = base + "/";
        }
        // Only the origin is swapped; the path and any query after it are kept exactly.
        return base + url.substring(API_ORIGIN.length());
    }

    /**
     * Builds a new listener for each request, capturing this instance's flag and listener; Volley
     * delivers it on the main thread, so the callback may update views directly.
     */
    private Response.Listener<String> onResponse() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The body is passed on unparsed; working out success or failure from its contents
                // is left to the listener.
                listener.onAPICallCompleteListner(null, flag, response);
            }
        };
    }

    /**
     * Turns any Volley failure, such as a timeout, no connection or an HTTP error status, into a
     * JSON string whose status is "false", so callers can parse failures the same way as replies.
     */
    private Response.ErrorListener onError() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Some Volley errors carry no message, and toString then gives the class name, so
                // a timeout reports "com.android.volley.TimeoutError".
                String text = error.getMessage() != null ? error.getMessage() : error.toString();
                JSONObject failure = new JSONObject();
                // status is the string "false", not a JSON boolean, so a caller comparing types
                // must expect a string.
                try {
                    failure.put("status", "false");
                    failure.put("message", text);
                } catch (JSONException e) {
                    // JSONObject.put throws only for a null name or a non-finite number, and
                    // neither can occur with these string values, so the checked exception is
                    // rethrown unchecked.
                    throw new IllegalStateException(e);
                }
                // Failures also go to onAPICallCompleteListner, never to a separate callback,
                // tagged with the same flag a success would carry.
                listener.onAPICallCompleteListner(null, flag, failure.toString());
            }
        };
    }

    /** No retries: a POST must never reach the server twice. */
    private void send(Request<String> request) {
        // 15000 ms is the timeout for the single attempt. With a retry count of 0, the backoff
        // multiplier never applies, and a timeout goes straight to onError.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding only queues the request: this method returns at once, and the reply arrives later
        // through the listener.
        getRequestQueue(mContext).add(request);
    }

    // ---- Account ----

    public void loginByPassword(String mobile, String password, String deviceId, String deviceName) {
        // Every endpoint method follows this pattern. It reads the address from AppApiUrl and
        // passes it twice to the request class, once as its stored url and once as the address
        // Volley opens. It then queues the request through send.
        String url = AppApiUrl.INSTANCE.getLOGIN_BY_PASSWORD();
        send(new LoginByPasswordRequest(this, mobile, password, deviceId, deviceName,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void forgotPassword(String mobile, String pin, String deviceId, String deviceName) {
        String url = AppApiUrl.INSTANCE.getFORGOT_PASS();
        send(new ForgotPasswordRequest(this, mobile, pin, deviceId, deviceName,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void registerApi(String name, String mobile, String email, String deviceId, String deviceName) {
        String url = AppApiUrl.INSTANCE.getREGISTER_URL();
        // The request class takes mobile before name, the reverse of this method's parameter
        // order, so the two must stay swapped when either signature is edited.
        send(new RegisterApiRequest(this, mobile, name, email, deviceId, deviceName,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * From here on, every method except forgetpin also takes the signed-in user's pin, pass,
     * cus_mobile and cus_type and hands them to its request class together with the device fields.
     */
    public void userLogout(String cus_id, String deviceId, String deviceName, String pin, String pass,
                           String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getLOGOUT_USER();
        send(new UserLogoutRequest(this, cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void changePassword(String cus_id, String current_pass, String new_pass, String deviceId,
                               String deviceName, String pin, String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getCHANGE_PASWORD();
        send(new ChangePasswordRequest(this, cus_id, current_pass, new_pass, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void changePin(String cus_id, String current_pin, String new_pin, String deviceId,
                          String deviceName, String pin, String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getCHANGE_PIN();
        send(new ChangePinRequest(this, cus_id, current_pin, new_pin, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void getpinotp(String mobile, String otp, String deviceId, String deviceName, String pin,
                          String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getGETPINOTP();
        send(new GetPinOtpRequest(this, mobile, otp, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Unlike the account calls around it, this sends no pin or pass: only the customer id, the
     * device fields, cus_type and the OTP.
     */
    public void forgetpin(String cus_id, String deviceId, String deviceName, String cus_type, String otp) {
        String url = AppApiUrl.INSTANCE.getFORGETPIN();
        send(new ForgetPinRequest(this, cus_id, deviceId, deviceName, cus_type, otp,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    // ---- Wallet ----

    public void getWalletBalance(String cus_id, String deviceId, String deviceName, String pin, String pass,
                                 String cus_mobile, String cus_type) {
        // The balance reaches the listener only as the raw body; this method stores nothing
        // itself.
        String url = AppApiUrl.INSTANCE.getWALLET_BALANCE_API();
        send(new GetWalletBalanceRequest(this, cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Takes no cus_id, so the server has only the login fields to identify the user.
     */
    public void getBanner(String deviceId, String deviceName, String pin, String pass, String cus_mobile,
                          String cus_type) {
        String url = AppApiUrl.INSTANCE.getGET_BANNER();
        send(new GetBannerRequest(this, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void fundRequestApi(String cus_id, String req_to, String amount, String mode, String remarks,
                               String deviceId, String deviceName, String pin, String pass, String cus_mobile,
                               String cus_type) {
        String url = AppApiUrl.INSTANCE.getFUND_REQUEST_URL();
        send(new FundRequestApiRequest(this, cus_id, req_to, amount, mode, remarks, deviceId, deviceName, pin,
                pass, cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /** The UPI payee sends the same fields as the support contacts. */
    public void getUpi(String cus_id, String deviceId, String deviceName, String pin, String pass,
                       String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getGET_UPIDETAILS();
        send(new ContactUsRequest(this, cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Because send allows no retries, a timed-out wallet update is reported as a failure even
     * though the server may already have applied it. The listener's failure branch therefore
     * cannot assume nothing happened.
     */
    public void addFundsApi(String cus_id, String amount, String bank, String transactionId, String txnRef,
                            String deviceId, String deviceName, String pin, String pass, String cus_mobile,
                            String cus_type) {
        String url = AppApiUrl.INSTANCE.getUPDATE_WALLET();
        send(new AddFundsRequest(this, cus_id, amount, bank, transactionId, txnRef, deviceId, deviceName, pin,
                pass, cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    // ---- Recharges ----

    public void operatornames(String op_type, String deviceId, String deviceName, String pin, String pass,
                              String cus_mobile, String cus_type) {
        // op_type picks which operator list the server returns; the reply holds rows shaped like
        // MobileRechargeModal.
        String url = AppApiUrl.INSTANCE.getOPERATOR_LIST();
        send(new OperatorNamesRequest(this, op_type, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Here pin comes second, right after mobile, rather than among the login fields at the end as
     * in the other calls.
     */
    public void confirmPin(String mobile, String pin, String deviceId, String deviceName, String pass,
                           String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getCONFIRM_PIN();
        send(new ConfirmPinRequest(this, mobile, pin, deviceId, deviceName, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * checkSameRecharge and mobileRecharge are separate requests, and nothing here links them, so
     * the caller must keep the order between them.
     */
    public void checkSameRecharge(String cus_id, String mobile, String amount, String deviceId,
                                  String deviceName, String pin, String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getSAME_MOBILE();
        send(new CheckSameRechargeRequest(this, cus_id, mobile, amount, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * cus_type comes fifth here, after operator, not with the login fields at the end; the request
     * class takes it in the same position.
     */
    public void mobileRecharge(String cus_id, String mobile, String amount, String operator, String cus_type,
                               String deviceId, String deviceName, String pin, String pass, String cus_mobile) {
        String url = AppApiUrl.INSTANCE.getRECHARGE_URL();
        send(new MobileRechargeRequest(this, cus_id, mobile, amount, operator, cus_type, deviceId, deviceName,
                pin, pass, cus_mobile, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * mobileOffers and dthInfo build the same request class and differ only in their address. The
     * mobile reply holds rows shaped like OfferSModel.
     */
    public void mobileOffers(String mobile, String operator, String deviceId, String deviceName, String pin,
                             String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getBROWSE_PLANS();
        send(new MobileOffersRequest(this, mobile, operator, deviceId, deviceName, pin, pass, cus_mobile,
                cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /** mobile is the DTH number; operator the operator name shown on the form. Same fields as the plans. */
    public void dthInfo(String mobile, String operator, String deviceId, String deviceName, String pin,
                        String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getBROWSE_PLANS_DTH();
        send(new MobileOffersRequest(this, mobile, operator, deviceId, deviceName, pin, pass, cus_mobile,
                cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    // ---- Reports and support ----

    public void rechargeHistory(String cus_id, String fromdate, String todate, String deviceId,
                                String deviceName, String pin, String pass, String cus_mobile, String cus_type) {
        // fromdate and todate are sent exactly as the caller formats them; nothing here checks or
        // converts them.
        String url = AppApiUrl.INSTANCE.getRECHARGE_HISTORY();
        send(new RechargeHistoryRequest(this, cus_id, fromdate, todate, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void userDayBook(String cus_id, String deviceId, String deviceName, String pin, String pass,
                            String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getUSER_DAYBOOK();
        send(new UserDayBookRequest(this, cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Uses the same request class as getUpi, so the two calls differ only in their address.
     */
    public void contactUs(String cus_id, String deviceId, String deviceName, String pin, String pass,
                          String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getGET_SUPPORT();
        send(new ContactUsRequest(this, cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    // ---- Distributor and master ----

    public void getUserList(String dis_cus_id, String deviceId, String deviceName, String pin, String pass,
                            String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getUSER_LIST();
        send(new GetUserListRequest(this, dis_cus_id, deviceId, deviceName, pin, pass, cus_mobile, cus_type,
                url, Request.Method.POST, url, onResponse(), onError()));
    }

    public void searchUser(String dis_cus_id, String mobileorname, String deviceId, String deviceName,
                           String pin, String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getUSER_SEARCH();
        send(new SearchUserRequest(this, dis_cus_id, mobileorname, deviceId, deviceName, pin, pass, cus_mobile,
                cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * new_mobile and password are for the account being created, while cus_mobile and pass go with
     * the signed-in user's other login fields.
     */
    public void createUser(String new_mobile, String dis_cus_id, String name, String password, String email,
                           String deviceId, String deviceName, String pin, String pass, String cus_mobile,
                           String cus_type) {
        String url = AppApiUrl.INSTANCE.getNEWUSER_URL();
        send(new CreateUserRequest(this, new_mobile, dis_cus_id, name, password, email, deviceId, deviceName,
                pin, pass, cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /**
     * Takes the same fields as createUser, except that the parent id is mst_cus_id instead of
     * dis_cus_id.
     */
    public void createDistributor(String new_mobile, String mst_cus_id, String name, String password,
                                  String email, String deviceId, String deviceName, String pin, String pass,
                                  String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getNEW_DISTRIBUTOR_URL();
        send(new CreateDistributorRequest(this, new_mobile, mst_cus_id, name, password, email, deviceId,
                deviceName, pin, pass, cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(),
                onError()));
    }

    /**
     * Differs from fundTransfer only in its address. If both calls share one flag, the listener
     * cannot tell which one answered.
     */
    public void checkSameFundTransfer(String cus_id, String to_id, String amount, String deviceId,
                                      String deviceName, String pin, String pass, String cus_mobile,
                                      String cus_type) {
        String url = AppApiUrl.INSTANCE.getCHECKSAME_FUND_TRANSFER();
        send(new CheckIfSameFundTransferRequest(this, cus_id, to_id, amount, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }

    /** The transfer sends the same fields as its repeat check. */
    public void fundTransfer(String cus_id, String to_id, String amount, String deviceId, String deviceName,
                             String pin, String pass, String cus_mobile, String cus_type) {
        String url = AppApiUrl.INSTANCE.getFUND_TRANSFER();
        send(new CheckIfSameFundTransferRequest(this, cus_id, to_id, amount, deviceId, deviceName, pin, pass,
                cus_mobile, cus_type, url, Request.Method.POST, url, onResponse(), onError()));
    }
}
