// PaymentsApiStub: a stand-in for the FastPay app's payments API (https://payments.example/appapi/index.php/),
// for tests and local runs. It is NOT the real server: plain JDK (com.sun.net.httpserver), 127.0.0.1 only,
// all state in memory and lost on stop. It serves only the endpoints the app calls, reads the form fields its
// request classes send and answers in the JSON shapes its screens parse. Each image it names (operator logos,
// banners, the banners at its own address) it serves by GET as a plain PNG of one solid colour of its own.
//   Run:   java stubs/payments/PaymentsApiStub.java 8080      (then -Dfastpay.base.url=http://127.0.0.1:8080/)
//   Tests: PaymentsApiStub stub = PaymentsApiStub.start(0); stub.url(); stub.sms("9000000003"); stub.stop();
// Seeded users (mobile / password / PIN): master 9000000001 / master123 / 1111, distributor 9000000002 /
// dist123 / 2222 (under the master), retailer 9000000003 / ret123 / 3333 (under the distributor).
package payments;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PaymentsApiStub {

    private static final String PREFIX = "/appapi/index.php/";
    private static final Set<String> ENDPOINTS = Set.of("app/loginuser", "app/forgetpassword",
            "app/register_retailer_api", "app/changepassword", "app/changepin", "app/userlogout", "app/getpinotp",
            "app/forgetpin", "app/verifypin", "app/walletbalance", "app/getbannerimages", "app/fundreq",
            "app/getupidetails", "app/add_wallet_balance", "app/operatorlist", "app/roffer", "app/Dthinfo",
            "app/check_if_same_recharge", "recharge/rechg", "app/rechargehistoryfromto", "app/userdaybook",
            "app/support", "app/user_list", "app/user_list_byname_or_mobile", "app/create_retailer_api",
            "app/create_distributor_api", "app/check_if_same_fundtransfer", "app/direct_credit");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Duration REPEAT_WINDOW = Duration.ofMinutes(10);

    private static final class User {
        final String id, name, mobile, email, type, parentId;
        String pass, pin;
        User(String id, String name, String mobile, String email, String type, String parentId, String pass, String pin) {
            this.id = id; this.name = name; this.mobile = mobile; this.email = email; this.type = type;
            this.parentId = parentId; this.pass = pass; this.pin = pin;
        }
    }
    private record Entry(String userId, BigDecimal amount, String note, LocalDateTime time) {}      // + credit, - debit
    private record Recharge(int id, String userId, String mobile, BigDecimal amount, Operator op, String status, LocalDateTime time) {}
    private record FundRequest(int id, String fromId, String toId, BigDecimal amount, String mode, String remarks, LocalDateTime time) {}
    private record Transfer(int id, String fromId, String toId, BigDecimal amount, LocalDateTime time) {}
    private record Operator(String type, String name, String code, String image) {}
    private record Plan(String operator, String rs, String desc) {}

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();          // by cus_id
    private final List<Entry> ledger = new ArrayList<>();
    private final List<Recharge> recharges = new ArrayList<>();
    private final List<FundRequest> fundRequests = new ArrayList<>();
    private final List<Transfer> transfers = new ArrayList<>();
    private final Set<String> upiTransactionIds = new HashSet<>();
    private final Map<String, List<String>> outbox = new LinkedHashMap<>();  // mobile -> texts, newest last
    private final Map<String, String> pinOtps = new LinkedHashMap<>();       // cus_id -> the PIN OTP last texted
    private final List<Operator> operators = List.of(
            new Operator("mobile", "Airtel", "AT", "assets/operators/airtel.png"),
            new Operator("mobile", "Jio", "JIO", "assets/operators/jio.png"),
            new Operator("mobile", "Vi", "VI", "assets/operators/vi.png"),
            new Operator("postpaid", "Airtel Postpaid", "ATP", "assets/operators/airtelpostpaid.png"),
            new Operator("postpaid", "Jio Postpaid", "JIOP", "assets/operators/jiopostpaid.png"),
            new Operator("postpaid", "Vi Postpaid", "VIP", "assets/operators/vipostpaid.png"),
            new Operator("dth", "Tata Play", "TTP", "assets/operators/tataplay.png"),
            new Operator("dth", "Dish TV", "DTV", "assets/operators/dishtv.png"),
            new Operator("dth", "Airtel Digital TV", "ADTV", "assets/operators/airteldtv.png"),
            new Operator("electricity", "MSEDCL", "MSEB", "assets/operators/msedcl.png"),
            new Operator("electricity", "BSES Rajdhani", "BSESR", "assets/operators/bses.png"),
            new Operator("electricity", "Tata Power Delhi", "TPDDL", "assets/operators/tatapower.png"),
            new Operator("gas", "Indraprastha Gas", "IGL", "assets/operators/igl.png"),
            new Operator("gas", "Mahanagar Gas", "MGL", "assets/operators/mgl.png"),
            new Operator("landline", "BSNL Landline", "BSNLL", "assets/operators/bsnl.png"),
            new Operator("landline", "Airtel Landline", "ATLL", "assets/operators/airtellandline.png"),
            new Operator("water", "Delhi Jal Board", "DJB", "assets/operators/djb.png"),
            new Operator("water", "MCGM Water", "MCGMW", "assets/operators/mcgm.png"),
            new Operator("insurance", "LIC", "LIC", "assets/operators/lic.png"),
            new Operator("insurance", "HDFC Life", "HDFCL", "assets/operators/hdfclife.png"));
    private final List<Plan> plans = List.of(
            new Plan("Airtel", "155", "Unlimited calls, 1GB data, 300 SMS, validity 24 days"),
            new Plan("Airtel", "299", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 28 days"),
            new Plan("Airtel", "719", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 84 days"),
            new Plan("Jio", "149", "Unlimited calls, 1GB/day, 100 SMS/day, validity 20 days"),
            new Plan("Jio", "239", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 28 days"),
            new Plan("Jio", "666", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 84 days"),
            new Plan("Vi", "179", "Unlimited calls, 2GB data, 300 SMS, validity 28 days"),
            new Plan("Vi", "299", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 28 days"),
            new Plan("Vi", "719", "Unlimited calls, 1.5GB/day, 100 SMS/day, validity 84 days"),
            new Plan("Airtel Postpaid", "449", "Monthly rental: unlimited calls, 40GB data, 100 SMS/day"),
            new Plan("Airtel Postpaid", "549", "Monthly rental: unlimited calls, 75GB data, 100 SMS/day"),
            new Plan("Jio Postpaid", "349", "Monthly rental: unlimited calls, 30GB data, 100 SMS/day"),
            new Plan("Jio Postpaid", "449", "Monthly rental: unlimited calls, 75GB data, 100 SMS/day"),
            new Plan("Vi Postpaid", "401", "Monthly rental: unlimited calls, 50GB data, 3000 SMS"),
            new Plan("Vi Postpaid", "501", "Monthly rental: unlimited calls, 90GB data, 3000 SMS"));
    private final List<String> banners = List.of("assets/banners/recharge.png", "assets/banners/cashback.png", "assets/banners/bills.png");
    private final Map<String, Integer> images = new LinkedHashMap<>();      // each image named above, by path: its number
    private final List<Map<String, Object>> supportContacts = List.of(
            obj("name", "Customer Care", "mobile", "9000000100", "email", "care@fastpay.example"),
            obj("name", "Technical Support", "mobile", "9000000101", "email", "tech@fastpay.example"),
            obj("name", "Accounts", "mobile", "9000000102", "email", "accounts@fastpay.example"));
    private final Map<String, Object> upiPayee = obj("upi_id", "fastpay@upi", "minimun_amount", "100");
    private int nextUserId = 104, nextRechargeId = 5001, nextRequestId = 1, nextTransferId = 1;

    private PaymentsApiStub(HttpServer server) {
        this.server = server;
        LocalDateTime opening = LocalDate.now().minusDays(1).atTime(9, 0);   // balances are yesterday's, so today's day book opens with them
        seed(new User("101", "Arjun Mehta", "9000000001", "arjun.mehta@fastpay.example", "master", "", "master123", "1111"), "10000", opening);
        seed(new User("102", "Priya Sharma", "9000000002", "priya.sharma@fastpay.example", "distributor", "101", "dist123", "2222"), "5000", opening);
        seed(new User("103", "Ravi Kumar", "9000000003", "ravi.kumar@fastpay.example", "retailer", "102", "ret123", "3333"), "1000", opening);
        for (Operator o : operators) images.put(o.image, images.size());
        for (String b : banners) images.put(b, images.size());
    }

    private void seed(User u, String balance, LocalDateTime time) {
        users.put(u.id, u);
        ledger.add(new Entry(u.id, new BigDecimal(balance), "Opening balance", time));
    }

    // ---- public surface ------------------------------------------------------------------------------------

    public static PaymentsApiStub start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PaymentsApiStub stub = new PaymentsApiStub(server);
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public static void main(String[] args) throws IOException {
        PaymentsApiStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("FastPay payments API stand-in listening on " + stub.url() + " (API at " + stub.url() + PREFIX.substring(1) + ")");
    }

    public int port() { return server.getAddress().getPort(); }

    /** The origin to give the app as fastpay.base.url, e.g. http://127.0.0.1:8080/ */
    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    /** Texts "sent" to this mobile, oldest first. */
    public synchronized List<String> sms(String mobile) {
        return List.copyOf(outbox.getOrDefault(mobile, List.of()));
    }

    /** Wallet balance of the user with this mobile, e.g. "1000.00"; null if there is no such user. */
    public synchronized String balance(String mobile) {
        User u = byMobile(mobile);
        return u == null ? null : money(balance(u));
    }

    /** The user with this mobile as the login answer gives it (cus_id, cus_name, ..., cus_pin, cus_pass,
     *  cus_type, wallet_balance) plus "parent_id"; null if there is no such user. */
    public synchronized Map<String, String> user(String mobile) {
        User u = byMobile(mobile);
        if (u == null) return null;
        Map<String, String> m = new LinkedHashMap<>();
        userJson(u, true).forEach((k, v) -> m.put(k, (String) v));
        m.put("parent_id", u.parentId);
        return m;
    }

    /** Fund requests received by the user with this mobile, oldest first: from (mobile), amount, mode, remarks. */
    public synchronized List<Map<String, String>> fundRequests(String mobile) {
        User u = byMobile(mobile);
        List<Map<String, String>> out = new ArrayList<>();
        for (FundRequest r : fundRequests)
            if (u != null && r.toId.equals(u.id))
                out.add(Map.of("from", users.get(r.fromId).mobile, "amount", money(r.amount), "mode", r.mode, "remarks", r.remarks));
        return out;
    }

    // ---- HTTP ----------------------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : "";
            Integer image = images.get(path.substring(1));
            if (image != null && "GET".equals(ex.getRequestMethod())) {
                boolean banner = banners.contains(path.substring(1));
                byte[] png = png(image, banner ? 720 : 96, banner ? 300 : 96);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.sendResponseHeaders(200, png.length);
                ex.getResponseBody().write(png);
                return;
            }
            int code = 200;
            String body;
            if (!ENDPOINTS.contains(endpoint)) {
                code = 404; body = fail("Not Found");
            } else if (!"POST".equals(ex.getRequestMethod())) {
                code = 405; body = fail("Method Not Allowed");
            } else {
                Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                try {
                    synchronized (this) { body = route(endpoint, form); }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500; body = fail("Server Error");
                }
            }
            byte[] bytes = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(code, bytes.length);
            ex.getResponseBody().write(bytes);
        } finally {
            ex.close();
        }
    }

    /** a=1&b=2& (Volley ends with '&'), URL-encoded; a repeated key keeps its last value. */
    private static Map<String, String> form(String body) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, UTF_8), URLDecoder.decode(v, UTF_8));
        }
        return m;
    }

    private String route(String endpoint, Map<String, String> p) {
        switch (endpoint) {       // the calls made before login (or, for forgetpin, with the texted OTP instead of credentials)
            case "app/loginuser": return login(p);
            case "app/forgetpassword": return forgetPassword(p);
            case "app/register_retailer_api": return register(p);
            case "app/forgetpin": return forgetPin(p);
        }
        User me = byMobile(p.get("cus_mobile"));
        if (me == null || !me.pass.equals(p.get("pass"))) return fail("Invalid User");
        switch (endpoint) {       // calls about the caller's own account: an id field, when sent, must be the caller's
            case "app/changepassword": case "app/userlogout": case "app/walletbalance": case "app/fundreq":
            case "app/getupidetails": case "app/add_wallet_balance": case "app/check_if_same_recharge":
            case "recharge/rechg": case "app/rechargehistoryfromto": case "app/userdaybook": case "app/support":
            case "app/check_if_same_fundtransfer": case "app/direct_credit":
                if (p.containsKey("cus_id") && !me.id.equals(p.get("cus_id"))) return fail("Invalid User");
                break;
            case "app/changepin":
                if (!me.id.equals(p.get("id"))) return fail("Invalid User");
                break;
            case "app/user_list": case "app/user_list_byname_or_mobile": case "app/create_retailer_api":
                if (!me.id.equals(p.get("dis_cus_id"))) return fail("Invalid User");
                break;
            case "app/create_distributor_api":
                if (!me.id.equals(p.get("mst_cus_id"))) return fail("Invalid User");
                break;
        }
        switch (endpoint) {
            case "app/changepassword": return changePassword(me, p);
            case "app/changepin": return changePin(me, p);
            case "app/userlogout": return ok("Logout Successfully", null);
            case "app/getpinotp": return pinOtp(me, p);
            case "app/verifypin": return verifyPin(me, p);
            case "app/walletbalance": return ok("Wallet Balance", List.of(obj("txn_clbal", money(balance(me)))));
            case "app/getbannerimages": return banners();
            case "app/fundreq": return fundRequest(me, p);
            case "app/getupidetails": return ok("UPI Details", List.of(upiPayee));
            case "app/add_wallet_balance": return addWalletBalance(me, p);
            case "app/operatorlist": return operatorList(p);
            case "app/roffer": return plans(p);
            case "app/Dthinfo": return dthInfo(p);
            case "app/check_if_same_recharge": return sameRecharge(me, p);
            case "recharge/rechg": return recharge(me, p);
            case "app/rechargehistoryfromto": return rechargeHistory(me, p);
            case "app/userdaybook": return dayBook(me);
            case "app/support": return ok("Support Contacts", supportContacts);
            case "app/user_list": return userList(me, "");
            case "app/user_list_byname_or_mobile": return userList(me, p.getOrDefault("mobileorname", ""));
            case "app/create_retailer_api": return createUser(me, p, "distributor", "retailer", "Retailer Created Successfully");
            case "app/create_distributor_api": return createUser(me, p, "master", "distributor", "Distributor Created Successfully");
            case "app/check_if_same_fundtransfer": return sameTransfer(me, p);
            case "app/direct_credit": return transfer(me, p);
            default: throw new IllegalStateException(endpoint);
        }
    }

    // ---- accounts ------------------------------------------------------------------------------------------

    private String login(Map<String, String> p) {      // mobile, password
        User u = byMobile(p.get("mobile"));
        if (u == null || !u.pass.equals(p.get("password"))) return fail("Invalid Mobile or Password");
        return ok("Login Successfully", List.of(userJson(u, true)));
    }

    private String forgetPassword(Map<String, String> p) {      // mobile, pin
        User u = byMobile(p.get("mobile"));
        if (u == null || !u.pin.equals(p.get("pin"))) return fail("Invalid Mobile or Pin");
        u.pass = newPassword();
        text(u.mobile, "Dear " + u.name + ", your new FastPay password is " + u.pass);
        return ok("New password sent to your registered mobile number", null);
    }

    private String register(Map<String, String> p) {      // mobile, name, email: a retailer under the seeded distributor
        String m = "Mobile Number Already Registered";
        if (byMobile(p.get("mobile")) != null) return json(obj("status", "false", "message", m, "result", m));
        User u = newUser(p.get("mobile"), p.get("name"), p.get("email"), "retailer", "102", newPassword());
        m = u == null ? "Invalid Details" : "Registered Successfully. Your password and PIN have been sent to your mobile";
        return json(obj("status", u == null ? "false" : "true", "message", m, "result", m));
    }

    private String createUser(User me, Map<String, String> p, String creatorType, String type, String done) {
        if (!me.type.equals(creatorType)) return fail("Only a " + creatorType + " can create a " + type);
        if (byMobile(p.get("mobile")) != null) return fail("Mobile Number Already Registered");
        String password = p.getOrDefault("password", "");
        if (password.isBlank()) return fail("Invalid Password");
        return newUser(p.get("mobile"), p.get("name"), p.get("email"), type, me.id, password) == null
                ? fail("Invalid Details") : ok(done, null);
    }

    /** Creates the user with a new PIN and texts the password and PIN; null when mobile or name is invalid. */
    private User newUser(String mobile, String name, String email, String type, String parentId, String password) {
        if (mobile == null || !mobile.matches("\\d{10}") || name == null || name.isBlank()) return null;
        User u = new User(String.valueOf(nextUserId++), name.trim(), mobile, email == null ? "" : email.trim(), type,
                parentId, password, newPin());
        users.put(u.id, u);
        text(u.mobile, "Welcome to FastPay, " + u.name + ". Your login password is " + u.pass + " and your PIN is " + u.pin);
        return u;
    }

    private String changePassword(User me, Map<String, String> p) {      // password (current), newpassword
        String next = p.getOrDefault("newpassword", "");
        if (!me.pass.equals(p.get("password")) || next.isEmpty()) return fail("Invalid Password");
        me.pass = next;
        return ok("Password Changed Successfully", List.of(userJson(me, true)));
    }

    private String changePin(User me, Map<String, String> p) {      // id, curr_pin, new_pin
        String next = p.getOrDefault("new_pin", "");
        if (!me.pin.equals(p.get("curr_pin")) || !next.matches("\\d{4,6}")) return fail("Invalid Pin");
        me.pin = next;
        return ok("Pin Changed Successfully", List.of(userJson(me, true)));
    }

    private String pinOtp(User me, Map<String, String> p) {      // mobile, otp (made by the app)
        String otp = p.getOrDefault("otp", "");
        if (!me.mobile.equals(p.get("mobile")) || otp.isEmpty()) return fail("Invalid Mobile");
        pinOtps.put(me.id, otp);
        text(me.mobile, "Your FastPay OTP to reset your PIN is " + otp);
        return ok("OTP Sent Successfully", null);
    }

    private String forgetPin(Map<String, String> p) {      // cus_id, otp: the one texted to that user, once
        User u = users.get(p.get("cus_id"));
        if (u == null) return fail("Invalid User");
        String otp = pinOtps.remove(u.id);
        if (otp == null || !otp.equals(p.get("otp"))) return fail("Invalid OTP");
        u.pin = newPin();
        text(u.mobile, "Dear " + u.name + ", your new FastPay PIN is " + u.pin);
        return ok("Your new PIN has been sent to your registered mobile number " + u.mobile, null);
    }

    private String verifyPin(User me, Map<String, String> p) {      // pin (typed by the user); mobile
        return me.pin.equals(p.get("pin")) ? ok("Pin Verified", null) : fail("Invalid Pin");
    }

    private String userList(User me, String query) {
        String q = query.trim().toLowerCase(Locale.ROOT);
        List<Object> out = new ArrayList<>();
        for (User u : users.values())
            if (u.parentId.equals(me.id) && (u.name.toLowerCase(Locale.ROOT).contains(q) || u.mobile.contains(q)))
                out.add(userJson(u, false));
        return out.isEmpty() ? fail("No User Found") : ok("User List", out);
    }

    // ---- wallet --------------------------------------------------------------------------------------------

    private String fundRequest(User me, Map<String, String> p) {      // req_to, amount, mode, remarks
        User to = users.get(me.parentId);
        BigDecimal amount = amount(p.get("amount"));
        if (to == null || !to.type.equals(p.get("req_to"))) return fail("Invalid Request");
        if (amount == null) return fail("Invalid Amount");
        fundRequests.add(new FundRequest(nextRequestId++, me.id, to.id, amount, p.getOrDefault("mode", ""),
                p.getOrDefault("remarks", ""), LocalDateTime.now()));
        return ok("Fund Requested Successfully", null);
    }

    private String addWalletBalance(User me, Map<String, String> p) {      // amount, bank, transaction_id, transaction_ref
        String txn = p.getOrDefault("transaction_id", "").trim();
        BigDecimal amount = amount(p.get("amount"));
        if (txn.isEmpty() || txn.equals("null")) return fail("Invalid Transaction");
        if (upiTransactionIds.contains(txn)) return fail("Transaction Already Credited");
        if (amount == null) return fail("Invalid Amount");
        upiTransactionIds.add(txn);
        ledger.add(new Entry(me.id, amount, "Added by " + p.getOrDefault("bank", "UPI") + " txn " + txn, LocalDateTime.now()));
        return ok("Wallet Updated Successfully", List.of(obj("txn_clbal", money(balance(me)))));
    }

    private String sameTransfer(User me, Map<String, String> p) {      // to_id, amount
        BigDecimal amount = amount(p.get("amount"));
        LocalDateTime since = LocalDateTime.now().minus(REPEAT_WINDOW);
        for (Transfer t : transfers)
            if (t.fromId.equals(me.id) && t.toId.equals(p.get("to_id")) && t.amount.equals(amount) && t.time.isAfter(since))
                return json(obj("status", "true", "message", "Same Transfer", "result", "A transfer of ₹" + money(amount)
                        + " to " + users.get(t.toId).name + " was made at " + t.time.format(STAMP) + ". Try again after 10 minutes."));
        return fail("No Same Transfer");
    }

    private String transfer(User me, Map<String, String> p) {      // to_id, amount
        User to = users.get(p.get("to_id"));
        BigDecimal amount = amount(p.get("amount"));
        if (to == null || !to.parentId.equals(me.id)) return fail("Invalid Receiver");
        if (amount == null) return fail("Invalid Amount");
        if (balance(me).compareTo(amount) < 0) return fail("Insufficient Balance");
        LocalDateTime now = LocalDateTime.now();
        Transfer t = new Transfer(nextTransferId++, me.id, to.id, amount, now);
        transfers.add(t);
        ledger.add(new Entry(me.id, amount.negate(), "Transfer " + t.id + " to " + to.mobile, now));
        ledger.add(new Entry(to.id, amount, "Transfer " + t.id + " from " + me.mobile, now));
        return ok("Fund Transferred Successfully", null);
    }

    // ---- recharges -----------------------------------------------------------------------------------------

    private String operatorList(Map<String, String> p) {      // op_type
        List<Object> out = new ArrayList<>();
        for (Operator o : operators)
            if (o.type.equals(p.get("op_type"))) out.add(obj("operatorname", o.name, "opcodenew", o.code, "operator_image", o.image));
        return out.isEmpty() ? fail("No Operator Found") : ok("Operator List", out);
    }

    /** The banners, each at this stand-in's own address. */
    private String banners() {
        List<Object> out = new ArrayList<>();
        for (String b : banners) out.add(obj("bid", String.valueOf(out.size() + 1), "image", url() + b));
        return ok("Banner Images", out);
    }

    private String plans(Map<String, String> p) {      // mobile, operator (the operator's name)
        String mobile = p.getOrDefault("mobile", "");
        Operator op = operator(p.get("operator"), null);
        List<Object> records = new ArrayList<>();
        if (op != null && mobile.matches("\\d{10}"))
            for (Plan plan : plans) if (plan.operator.equals(op.name)) records.add(obj("rs", plan.rs, "desc", plan.desc));
        return records.isEmpty() ? fail("No Plans Found") : ok("Plans", obj("records", records));
    }

    private String dthInfo(Map<String, String> p) {      // mobile (the subscriber number), operator (the operator's name)
        String number = p.getOrDefault("mobile", p.getOrDefault("dth_number", "")).trim();
        Operator op = operator(p.get("operator"), "dth");
        if (op == null) return fail("Invalid Operator");
        if (!number.matches("\\d{8,12}")) return fail("Subscriber Not Found");
        long n = Long.parseLong(number);        // the subscriber is derived from the number; recharges add to its balance
        String[] names = {"Amit Verma", "Sunita Rao", "Karan Singh", "Neha Gupta", "Vikram Iyer", "Pooja Nair"};
        String[] packs = {"Hindi Basic", "Family Sports", "South Value", "Premium HD"};
        String[] monthly = {"249", "299", "349", "399"};
        BigDecimal balance = BigDecimal.valueOf(n % 300);
        for (Recharge r : recharges) if (r.mobile.equals(number) && r.op.type.equals("dth")) balance = balance.add(r.amount);
        Map<String, Object> record = obj("customerName", names[(int) (n % names.length)], "status", "Active",
                "planname", op.name + " " + packs[(int) (n / 7 % packs.length)], "Balance", money(balance),
                "NextRechargeDate", LocalDate.now().plusDays(1 + n % 28).toString(), "MonthlyRecharge", monthly[(int) (n / 3 % monthly.length)]);
        return ok("Subscriber Details", obj("records", List.of(record)));
    }

    private String sameRecharge(User me, Map<String, String> p) {      // mobile, amount
        BigDecimal amount = amount(p.get("amount"));
        LocalDateTime since = LocalDateTime.now().minus(REPEAT_WINDOW);
        for (Recharge r : recharges)
            if (r.userId.equals(me.id) && r.mobile.equals(p.get("mobile")) && r.amount.equals(amount) && r.time.isAfter(since))
                return json(obj("status", "true", "message", "Same Recharge", "result", "A recharge of ₹" + money(amount) + " for "
                        + r.mobile + " was made at " + r.time.format(STAMP) + ". Try again after 10 minutes."));
        return fail("No Same Recharge");
    }

    private String recharge(User me, Map<String, String> p) {      // mobile, amount, operator (opcodenew)
        String mobile = p.getOrDefault("mobile", "").trim();
        Operator op = operator(p.get("operator"), null);
        BigDecimal amount = amount(p.get("amount"));
        String error = op == null ? "Invalid Operator" : mobile.isEmpty() ? "Invalid Number" : amount == null ? "Invalid Amount"
                : balance(me).compareTo(amount) < 0 ? "Insufficient Balance" : null;
        if (error != null) return json(obj("status", "false", "message", error, "result", obj("mess", error)));
        LocalDateTime now = LocalDateTime.now();
        Recharge r = new Recharge(nextRechargeId++, me.id, mobile, amount, op, "Success", now);
        recharges.add(r);
        ledger.add(new Entry(me.id, amount.negate(), "Recharge " + r.id + " " + op.name + " " + mobile, now));
        String mess = "Recharge Successful for " + mobile + " (" + op.name + ") of ₹" + money(amount) + ". Txn ID " + r.id;
        return ok("Recharge Successful", obj("mess", mess, "rec_id", String.valueOf(r.id)));
    }

    private String rechargeHistory(User me, Map<String, String> p) {      // fromdate, todate (yyyy-MM-dd, inclusive)
        LocalDate from, to;
        try {
            from = LocalDate.parse(p.getOrDefault("fromdate", ""));
            to = LocalDate.parse(p.getOrDefault("todate", ""));
        } catch (DateTimeParseException e) {
            return fail("Invalid Date");
        }
        List<Object> out = new ArrayList<>();
        for (Recharge r : recharges) {
            LocalDate day = r.time.toLocalDate();
            if (r.userId.equals(me.id) && !day.isBefore(from) && !day.isAfter(to))
                out.add(obj("rec_id", String.valueOf(r.id), "rec_mobile", r.mobile, "rec_amount", money(r.amount),
                        "operatorname", r.op.name, "rec_status", r.status, "rec_date", r.time.format(STAMP)));
        }
        Collections.reverse(out);
        return out.isEmpty() ? fail("No Record Found") : ok("Recharge History", out);
    }

    private String dayBook(User me) {
        LocalDateTime today = LocalDate.now().atStartOfDay();
        BigDecimal opening = BigDecimal.ZERO, credit = BigDecimal.ZERO, debit = BigDecimal.ZERO, recharged = BigDecimal.ZERO;
        for (Entry e : ledger) {
            if (!e.userId.equals(me.id)) continue;
            if (e.time.isBefore(today)) opening = opening.add(e.amount);
            else if (e.amount.signum() > 0) credit = credit.add(e.amount);
            else debit = debit.add(e.amount.negate());
        }
        int count = 0;
        for (Recharge r : recharges)
            if (r.userId.equals(me.id) && !r.time.isBefore(today)) { count++; recharged = recharged.add(r.amount); }
        return ok("Day Book", List.of(obj("opening_balance", money(opening), "total_credit", money(credit),
                "total_debit", money(debit), "recharge_count", String.valueOf(count), "recharge_amount", money(recharged),
                "closing_balance", money(opening.add(credit).subtract(debit)))));
    }

    // ---- helpers -------------------------------------------------------------------------------------------

    private User byMobile(String mobile) {
        for (User u : users.values()) if (u.mobile.equals(mobile)) return u;
        return null;
    }

    private BigDecimal balance(User u) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Entry e : ledger) if (e.userId.equals(u.id)) sum = sum.add(e.amount);
        return sum;
    }

    /** The operator with this name or code (of this type, when given). */
    private Operator operator(String nameOrCode, String type) {
        String s = nameOrCode == null ? "" : nameOrCode.trim();
        for (Operator o : operators)
            if ((type == null || o.type.equals(type)) && (o.name.equalsIgnoreCase(s) || o.code.equalsIgnoreCase(s))) return o;
        return null;
    }

    private Map<String, Object> userJson(User u, boolean withSecrets) {
        Map<String, Object> m = obj("cus_id", u.id, "cus_name", u.name, "cus_mobile", u.mobile, "cus_email", u.email);
        if (withSecrets) { m.put("cus_pin", u.pin); m.put("cus_pass", u.pass); }
        m.put("cus_type", u.type);
        m.put("wallet_balance", money(balance(u)));
        return m;
    }

    private void text(String mobile, String message) {
        outbox.computeIfAbsent(mobile, k -> new ArrayList<>()).add(message);
        System.out.println("[sms to " + mobile + "] " + message);
    }

    private String newPassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) sb.append(chars.charAt(random.nextInt(chars.length())));
        return sb.toString();
    }

    private String newPin() { return String.valueOf(1000 + random.nextInt(9000)); }

    /** A positive amount with at most two decimals, or null. */
    private static BigDecimal amount(String s) {
        try {
            BigDecimal a = new BigDecimal(s == null ? "" : s.trim());
            return a.signum() > 0 && a.scale() <= 2 ? a.setScale(2) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A plain image of one solid colour, the [n]th of a sequence of well-spread hues, as PNG. */
    private static byte[] png(int n, int width, int height) throws IOException {
        int[] row = new int[width];
        Arrays.fill(row, Color.HSBtoRGB(n * 0.618034f % 1f, 0.65f, 0.85f));
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) img.setRGB(0, y, width, 1, row, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    private static String money(BigDecimal a) { return a.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    // ---- JSON ----------------------------------------------------------------------------------------------

    private static String ok(String message, Object result) {
        Map<String, Object> m = obj("status", "true", "message", message);
        if (result != null) m.put("result", result);
        return json(m);
    }

    private static String fail(String message) { return json(obj("status", "false", "message", message)); }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    private static String json(Object v) {
        StringBuilder sb = new StringBuilder();
        write(sb, v);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object v) {
        if (v instanceof Map<?, ?> map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sep);
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (v instanceof List<?> list) {
            sb.append('[');
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) sb.append(',');
                write(sb, list.get(i));
            }
            sb.append(']');
        } else {
            String s = String.valueOf(v);
            sb.append('"');
            for (char c : s.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20 || c == '\u2028' || c == '\u2029') sb.append(String.format("\\u%04x", (int) c));
                        else sb.append(c);
                }
            }
            sb.append('"');
        }
    }
}
