/*
 * STAND-IN, not the real service: a plain stand-in for the SDK's sign-in and billing backend (and
 * the ad-report and notice hosts), so that the project's own request code runs under tests and
 * the start. It is an HTTPS server on this machine's loopback, reached through the host names
 * that the settings and the code use (the build maps them in its hosts file and makes the
 * certificate). Every reply is computed from the request and the state below: accounts that were
 * registered, verify codes and tokens it issued, orders it created. Orders stay unpaid unless a
 * test calls payOrder().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendStub {

    /** One request as it was received: host, path, form and query params, headers (lower-case names). */
    public static final class Request {
        public final String host, method, path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> headers = new HashMap<>();

        Request(String host, String method, String path) {
            this.host = host;
            this.method = method;
            this.path = path;
        }
    }

    private static final class Account {
        String userName, password, phone, userId, idCard;
        boolean guest, verified;
    }

    private static final class Order {
        String id, productId, productName, recordId;
        int amount;
        Account account;
        boolean paid, reported;
    }

    /** A refused request: the reply carries this result code and msg. */
    private static final class Refusal extends RuntimeException {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static BackendStub instance;

    private final SecureRandom random = new SecureRandom();
    private final KeyPair rsa;
    private final Map<String, String> appKeys = new HashMap<>();         // host -> app key
    private final List<Request> requests = new ArrayList<>();
    private final Map<String, Account> accounts = new HashMap<>();       // user name or bound phone
    private final Map<String, String> codes = new HashMap<>();           // sysType:sendTo -> code
    private final Map<String, String> lastCodes = new HashMap<>();       // sendTo -> last code
    private final Map<String, Account> userTokens = new HashMap<>();
    private final Map<String, Account> refreshTokens = new HashMap<>();
    private final Map<String, Account> accessTokens = new HashMap<>();
    private final Map<String, Account> sessions = new HashMap<>();       // Init's extInfo -> account
    private final Map<String, String> weChatCodes = new HashMap<>();     // code -> openId
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Set<String> deductedSources = new HashSet<>();
    private final List<String> crashLogs = new ArrayList<>();
    private int seq = 100000;
    private int initFlag = 0x100 | 0x400;
    private String updateUrl, noticeTitle, noticeMsg, messageTitle, messageUrl;
    private boolean noticeClose, realNameRequired, bindPhoneRequired, payThroughChannel;
    private Object verifyExtData;
    private String failNext;

    private BackendStub() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        rsa = gen.generateKeyPair();
        // each https *_URL setting's host (and its "gd" event host) signs with the *_APPKEY beside it
        File[] files = new File(System.getProperty("user.dir"), "src/main/assets").listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (!f.getName().endsWith(".properties")) continue;
            Properties p = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                p.load(in);
            }
            for (String k : p.stringPropertyNames()) {
                String url = p.getProperty(k).trim(), key = p.getProperty(k.replaceAll("_URL$", "_APPKEY"));
                if (k.endsWith("_URL") && url.startsWith("https://") && key != null) {
                    String host = URI.create(url).getHost();
                    appKeys.put(host, key.trim());
                    appKeys.put("gd" + host, key.trim());
                }
            }
        }
    }

    /** Starts the one server of this JVM on port 443 of the loopback, or returns it. */
    public static synchronized BackendStub start() {
        if (instance != null) return instance;
        try {
            BackendStub stub = new BackendStub();
            char[] pass = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            HttpsServer server = null;
            for (int i = 0; server == null; i++) {
                try {
                    server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                } catch (BindException e) {
                    // another test run on this machine holds the port: wait for it to end
                    if (i == 600) throw e;
                    Thread.sleep(1000);
                }
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.createContext("/", stub::handle);
            server.start();
            instance = stub;
            return stub;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    // ---- what tests read and set ----

    /** The requests received for this path (e.g. "/v2/User/Login"), oldest first. */
    public synchronized List<Request> requests(String path) {
        List<Request> list = new ArrayList<>();
        for (Request r : requests) if (r.path.equals(path)) list.add(r);
        return list;
    }

    /** The crash logs (ULog JSON) that the app posted to /v2/Log, oldest first. */
    public synchronized List<String> crashLogs() {
        return new ArrayList<>(crashLogs);
    }

    /** The last verify code sent to this phone or account, as the phone would show it; null if none. */
    public synchronized String verifyCode(String sendTo) {
        return lastCodes.get(sendTo);
    }

    /** The code that the WeChat app hands to the game after the user agrees (stands in for WeChat). */
    public synchronized String weChatCode(String openId) {
        String code = token("wx");
        weChatCodes.put(code, openId);
        return code;
    }

    /** An account that already exists on the backend. */
    public synchronized void register(String userName, String password) {
        newAccount(userName, password, null);
    }

    /** The id of the last order created, or null. */
    public synchronized String lastOrderId() {
        String id = null;
        for (String k : orders.keySet()) id = k;
        return id;
    }

    /** Marks an order paid: the only way an order gets paid. */
    public synchronized boolean payOrder(String orderId) {
        Order o = orders.get(orderId);
        if (o == null) return false;
        o.paid = true;
        return true;
    }

    /** Init answers 301 with this APK URL (null: no update needed). */
    public synchronized void requireUpdate(String apkUrl) {
        updateUrl = apkUrl;
    }

    /** Ping answers 302 with this notice (null msg: none); closeFlag makes the notice close the game. */
    public synchronized void putNotice(String title, String msg, boolean closeFlag) {
        noticeTitle = title;
        noticeMsg = msg;
        noticeClose = closeFlag;
    }

    /** Ping answers 301 with this message page (null url: none). */
    public synchronized void putMessagePage(String title, String url) {
        messageTitle = title;
        messageUrl = url;
    }

    /** The flag bits that Init hands out (0x100 ping, 0x200 float ball, 0x400 service view ...). */
    public synchronized void setInitFlag(int flag) {
        initFlag = flag;
    }

    public synchronized void requireRealName(boolean required) {
        realNameRequired = required;
    }

    public synchronized void requireBindPhone(boolean required) {
        bindPhoneRequired = required;
    }

    /** Orders answer 200 (the channel's own pay) instead of 301 with the pay page. */
    public synchronized void payThroughChannel(boolean channel) {
        payThroughChannel = channel;
    }

    /** GameDeductAPI answers IsDeduct=true for this package source. */
    public synchronized void deduct(String source) {
        deductedSources.add(source);
    }

    /** VerifyChannel hands out this extData (null: an empty object). */
    public synchronized void verifyExtData(Object extData) {
        verifyExtData = extData;
    }

    /** The next request whose path starts so gets no answer but HTTP 500, as if lost on its way back. */
    public synchronized void failNext(String path) {
        failNext = path;
    }

    // ---- the server ----

    private void handle(HttpExchange ex) throws IOException {
        URI uri = ex.getRequestURI();
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        Request r = new Request(host, ex.getRequestMethod(), uri.getPath());
        ex.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(uri.getRawQuery(), r.params);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
        }
        parseForm(body.toString("UTF-8"), r.params);
        String update;
        synchronized (this) {
            update = updateUrl;
        }
        if (update != null && URI.create(update).getPath().equals(r.path)) {
            // the update package that Init's 301 names: the download manager fetches it
            byte[] apk = ("update package " + update).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            ex.sendResponseHeaders(200, apk.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(apk);
            }
            return;
        }
        JSONObject reply;
        int status = 200;
        synchronized (this) {
            requests.add(r);
            try {
                if (failNext != null && r.path.startsWith(failNext)) {
                    failNext = null;
                    throw new IOException("connection lost");
                }
                reply = answer(r);
                if (reply == null) {
                    status = 404;
                    reply = result(404, "no such endpoint: " + r.path, null);
                }
            } catch (Refusal e) {
                reply = result(e.code, e.getMessage(), null);
            } catch (Exception e) {
                status = 500;
                reply = result(500, String.valueOf(e), null);
            }
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JSONObject answer(Request r) throws Exception {
        String p = r.path;
        if (r.host.equals("api.example")) return report(r);
        if (p.startsWith("/GetGameNotice/")) {
            return noticeMsg == null ? result(404, "no notice", null)
                    : result(200, noticeMsg, json("title", noticeTitle, "content", noticeMsg, "closeFlag", noticeClose));
        }
        if (p.startsWith("/v3/uc/")) return phoneLogin(r, p.substring(7));
        if (p.equals("/Adm/IData/GameDeduct/GameDeductAPI")) {
            return result(200, "ok", json("IsDeduct", deductedSources.contains(need(r, "source"))));
        }
        if (p.equals("/Adm/IData/API/tfuserdata")) {
            Account a = byAccessToken(r);
            int charge = 0;
            for (Order o : orders.values()) if (o.paid && o.account == a) charge += o.amount;
            return result(200, "ok", json("Charge", charge));
        }
        if (p.equals("/test/notice")) return result(200, "received " + need(r, "eventName"), null);
        if (p.equals("/v2/Log")) {
            crashLogs.add(need(r, "log"));
            return result(200, "ok", null);
        }
        if (p.startsWith("/v2/config/")) {
            return result(200, "ok", json("channelId", p.substring(11), "flag", initFlag, "url", updateUrl));
        }
        if (!p.equals("/v2/Init") && !p.startsWith("/v2/User/") && !p.equals("/v2/Pay/Order")
                && !p.equals("/payment/pay/checkorder") && !p.startsWith("/gameEvent/")) {
            return null;
        }
        // these are signed with the app key of the host
        checkSign(r);
        if (p.equals("/v2/Init")) return init(r);
        if (p.startsWith("/v2/User/")) return user(r, p.substring(9));
        if (p.equals("/v2/Pay/Order")) return order(r);
        if (p.equals("/payment/pay/checkorder")) return checkOrder(r);
        return event(r, p.substring(11));
    }

    private JSONObject init(Request r) {
        need(r, "channelId");
        if (updateUrl != null) return result(301, "请更新到最新版本", json("url", updateUrl));
        String session = token("s");
        sessions.put(session, null);
        return result(200, "ok", json("time", System.currentTimeMillis(), "extInfo", session, "flag", initFlag,
                "publicKey", Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded())));
    }

    private JSONObject user(Request r, String op) {
        need(r, "channelId");
        switch (op) {
            case "Login": {
                Account a = accounts.get(need(r, "userName"));
                if (a == null || a.password == null || !a.password.equals(decrypt(need(r, "password")))) {
                    throw new Refusal(402, "账号或密码错误");
                }
                return login(a, "登录成功");
            }
            case "AutoLogin": {
                Account a = refreshTokens.remove(need(r, "refreshToken"));
                if (a == null) throw new Refusal(401, "登录已过期，请重新登录");
                return login(a, "登录成功");
            }
            case "VCodeLogin": {
                String name = need(r, "userName");
                useCode("Login", name, need(r, "vcode"));
                Account a = accounts.get(name);
                return login(a != null ? a : newAccount(name, null, name), "登录成功");
            }
            case "SendVerifyCode": {
                String to = need(r, "sendTo"), type = need(r, "sysType");
                if (type.equals("Register") && accounts.containsKey(to)) throw new Refusal(409, "该账号已注册");
                if ((type.equals("UpdatePassword") || type.equals("Reset")) && !accounts.containsKey(to)) {
                    throw new Refusal(404, "账号不存在");
                }
                sendCode(type, to);
                return result(200, "验证码已发送", null);
            }
            case "Register": {
                String name = need(r, "userName"), pw = decrypt(need(r, "password")), vcode = r.params.get("vcode");
                if (accounts.containsKey(name)) throw new Refusal(409, "该账号已注册");
                boolean byPhone = vcode != null && vcode.length() > 0;
                if (byPhone) useCode("Register", name, vcode);
                Account a = newAccount(name, pw, byPhone ? name : null);
                a.guest = !byPhone;
                return login(a, "注册成功");
            }
            case "FindPassword":
            case "ResetPassword": {
                String name = need(r, "userName");
                String pw = decrypt(need(r, op.equals("FindPassword") ? "passWord" : "npassword"));
                useCode(op.equals("FindPassword") ? "UpdatePassword" : "Reset", name, need(r, "vcode"));
                existing(name).password = pw;
                return result(200, "密码已重置", null);
            }
            case "Passwd": {
                Account a = existing(need(r, "userName"));
                if (a.password == null || !a.password.equals(decrypt(need(r, "password")))) {
                    throw new Refusal(402, "原密码错误");
                }
                a.password = decrypt(need(r, "npassword"));
                return result(200, "密码修改成功", null);
            }
            case "BindUser": {
                Account a = sessions.get(r.headers.get("x-app-extinfo"));
                if (a == null) throw new Refusal(401, "请先登录");
                String phone = need(r, "userName"), pw = decrypt(need(r, "password"));
                useCode("BindUser", phone, need(r, "vcode"));
                Account other = accounts.get(phone);
                if (other != null && other != a) throw new Refusal(409, "该手机号已绑定其他账号");
                a.phone = phone;
                a.password = pw;
                a.guest = false;
                accounts.put(phone, a);
                return result(200, "绑定成功", null);
            }
            case "RealName": {
                Account a = byAccessToken(r);
                need(r, "fullName");
                String id = need(r, "idCard");
                if (!id.matches("\\d{17}[\\dXx]")) throw new Refusal(400, "身份证号码格式错误");
                a.idCard = id;
                return result(200, "实名认证成功", null);
            }
            case "VerifyChannel":
                return verify(r);
            default:
                return null;
        }
    }

    /** Turns a channel login (the user token that Login handed out, or a WeChat code) into a game session. */
    private JSONObject verify(Request r) {
        String userToken = r.params.get("ch_userToken"), code = r.params.get("ch_code");
        Account a;
        if (userToken != null) {
            a = userTokens.get(userToken);
        } else if (code != null) {
            String openId = weChatCodes.remove(code);
            a = openId == null ? null : accounts.get("wx_" + openId);
            if (openId != null && a == null) a = newAccount("wx_" + openId, null, null);
        } else {
            throw new Refusal(400, "缺少参数 ch_userToken");
        }
        if (a == null) throw new Refusal(401, "登录验证失败");
        if (userToken == null) {
            userToken = token("u");
            userTokens.put(userToken, a);
        }
        String access = token("a"), refresh = token("r");
        accessTokens.put(access, a);
        refreshTokens.put(refresh, a);
        String session = r.headers.get("x-app-extinfo");
        if (session != null && sessions.containsKey(session)) sessions.put(session, a);
        JSONObject data = json("userId", a.userId, "chUserId", a.userId, "userToken", userToken,
                "accessToken", access, "refreshToken", refresh, "regFlag", a.verified ? 0 : 1,
                "realNameFlag", realNameRequired && a.idCard == null ? 1 : 0, "guestFlag", a.guest ? 1 : 0,
                "bindPhoneFlag", bindPhoneRequired && a.phone == null, "extData", verifyExtData == null ? new JSONObject() : verifyExtData);
        a.verified = true;
        return result(200, "验证成功", data);
    }

    /** The unsigned phone-code login of /v3/uc. */
    private JSONObject phoneLogin(Request r, String op) {
        if (!op.equals("phoneloginvcode") && !op.equals("login")) return null;
        need(r, "fsu");
        need(r, "userLabel");
        if (op.equals("phoneloginvcode")) {
            sendCode("Login", need(r, "phone"));
            return result(200, "验证码已发送", null);
        }
        String name = need(r, "loginName");
        useCode("Login", name, phoneCode(r, need(r, "phoneCode")));
        Account a = accounts.get(name);
        return login(a != null ? a : newAccount(name, null, name), "登录成功");
    }

    private JSONObject order(Request r) {
        Account a = byAccessToken(r);
        int amount;
        try {
            amount = Integer.parseInt(need(r, "amount"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (amount <= 0) throw new Refusal(400, "金额错误");
        String productId = need(r, "productId");
        need(r, "roleId");
        if (realNameRequired && a.idCard == null) {
            return put(result(200, "请先完成实名认证", null), "realNameFlag", 1);
        }
        Order o = new Order();
        o.id = "ML" + (++seq) + random.nextInt(1000);
        o.account = a;
        o.amount = amount;
        o.productId = productId;
        o.productName = r.params.get("productName");
        orders.put(o.id, o);
        JSONObject data = json("orderId", o.id, "extData", json("orderId", o.id, "amount", amount).toString());
        if (payThroughChannel) return result(200, "下单成功", data);
        return result(301, "下单成功", put(data, "payUrl", "/v2/Pay/Page/" + o.id));
    }

    private JSONObject checkOrder(Request r) {
        need(r, "channelId");
        Order o = orders.get(need(r, "orderId"));
        if (o == null) throw new Refusal(404, "订单不存在");
        if (!o.paid) return result(201, "订单未支付", null);
        JSONObject inner = json("amount", o.amount, "orderId", o.id, "productName", o.productName, "productId", o.productId);
        return result(200, "支付成功", json("data", inner.toString()));
    }

    /** Game events and the ping (with the notice, message page or next ping time). */
    private JSONObject event(Request r, String name) {
        byAccessToken(r);
        if (!name.equals("Ping")) return result(200, "ok", json("eventName", name));
        if (noticeMsg != null) return result(302, noticeMsg, json("title", noticeTitle, "closeFlag", noticeClose));
        if (messageUrl != null) return result(301, messageTitle, json("url", messageUrl, "title", messageTitle));
        return result(200, "ok", json("nextPing", 180000));
    }

    /** The ad-report host: ping (a paid order's report gets a record) and the record's callback. */
    private JSONObject report(Request r) {
        if (r.path.startsWith("/v1/api/callback/")) {
            need(r, "state");
            for (Order o : orders.values()) {
                if (r.path.substring(17).equals(o.recordId)) {
                    o.reported = true;
                    return result(200, "ok", null);
                }
            }
            throw new Refusal(404, "record not found");
        }
        if (!r.path.equals("/v1/ping")) return null;
        need(r, "userId");
        need(r, "channelId");
        JSONObject data = json("amount", 0), ext = new JSONObject();
        Order o = orders.get(r.params.get("orderId"));
        if (o != null && o.paid && !o.reported) {
            if (o.recordId == null) o.recordId = "R" + (++seq);
            data = json("amount", o.amount, "recordId", o.recordId, "orderId", o.id);
        }
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getKey().startsWith("ext_")) put(ext, e.getKey().substring(4), e.getValue());
        }
        return put(result(200, "ok", data), "extData", ext);
    }

    // ---- helpers ----

    private void checkSign(Request r) throws Exception {
        String key = appKeys.get(r.host), sign = r.headers.get("x-app-sign");
        if (key == null) throw new Refusal(403, "unknown app for host " + r.host);
        if (sign == null) throw new Refusal(403, "missing X-App-Sign");
        TreeMap<String, String> all = new TreeMap<>();
        for (Map.Entry<String, String> e : r.params.entrySet()) {
            if (e.getValue().length() > 0) all.put(e.getKey(), e.getValue());
        }
        for (Map.Entry<String, String> e : r.headers.entrySet()) {
            String v = e.getValue().trim();
            if (e.getKey().startsWith("x-app-") && !e.getKey().equals("x-app-sign") && v.length() > 0) all.put(e.getKey(), v);
        }
        StringBuilder s = new StringBuilder();
        for (Map.Entry<String, String> e : all.entrySet()) s.append(e.getKey()).append('=').append(e.getValue()).append('&');
        if (!md5(s.append(key).toString()).equalsIgnoreCase(sign)) throw new Refusal(403, "sign error");
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }

    /** Decrypts a password that was encrypted with Init's public key (Base64, RSA with PKCS#1 or no padding). */
    private String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("RSA/ECB/NoPadding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            byte[] b = c.doFinal(Base64.getMimeDecoder().decode(base64));
            int i = 0;
            if (b[0] == 0 && b[1] == 2) {
                for (i = 2; b[i] != 0; i++) { }
                i++;
            } else {
                while (i < b.length && b[i] == 0) i++;
            }
            return new String(Arrays.copyOfRange(b, i, b.length), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal(400, "密码解密失败");
        }
    }

    /** The SMS code that the client sent AES-encrypted (key SHA-256 of the host's app key, zero IV, Base64). */
    private String phoneCode(Request r, String phoneCode) {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256").digest(appKeys.get(r.host).getBytes(StandardCharsets.UTF_8));
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(phoneCode)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal(400, "验证码解密失败");
        }
    }

    private void sendCode(String type, String to) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(type + ":" + to, code);
        lastCodes.put(to, code);
    }

    private void useCode(String type, String to, String code) {
        if (!code.equals(codes.get(type + ":" + to))) throw new Refusal(403, "验证码错误");
        codes.remove(type + ":" + to);
    }

    private Account newAccount(String name, String password, String phone) {
        Account a = new Account();
        a.userName = name;
        a.password = password;
        a.phone = phone;
        a.userId = String.valueOf(++seq);
        accounts.put(name, a);
        return a;
    }

    private Account existing(String name) {
        Account a = accounts.get(name);
        if (a == null) throw new Refusal(404, "账号不存在");
        return a;
    }

    private Account byAccessToken(Request r) {
        Account a = accessTokens.get(need(r, "accessToken"));
        if (a == null) throw new Refusal(401, "登录已失效，请重新登录");
        return a;
    }

    private JSONObject login(Account a, String msg) {
        String userToken = token("u"), refresh = token("r");
        userTokens.put(userToken, a);
        refreshTokens.put(refresh, a);
        return result(200, msg, json("userId", a.userId, "userName", a.userName, "userToken", userToken,
                "refreshToken", refresh));
    }

    private String token(String prefix) {
        return prefix + new BigInteger(96, random).toString(36);
    }

    private static String need(Request r, String name) {
        String v = r.params.get(name);
        if (v == null || v.length() == 0) throw new Refusal(400, "缺少参数 " + name);
        return v;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private static JSONObject result(int code, String msg, JSONObject data) {
        JSONObject j = json("result", code, "msg", msg);
        return data == null ? j : put(j, "data", data);
    }

    private static JSONObject json(Object... kv) {
        return put(new JSONObject(), kv);
    }

    private static JSONObject put(JSONObject j, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
            return j;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
