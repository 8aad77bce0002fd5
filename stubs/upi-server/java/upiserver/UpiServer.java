/*
 * Stand-in for the UPI cash-withdrawal server (login, initiate payment, check status under
 * /fpaepsservice/), which can't be had here. It listens on 127.0.0.1, decrypts each request the way
 * the app's HttpRequest encrypts it (the "eskey" header is the AES session key RSA-encrypted with
 * the certificate the app ships, whose private key is server_key.pem; the body is AES under that
 * key; the "hash" header is the Base64 SHA-256 of the plain body), checks merchants against
 * merchants.csv and keeps the transactions in memory. The payer (the customer's UPI app) is the
 * pay method, or POST /payer.
 */
package upiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class UpiServer {
    static final String BASE = "/fpaepsservice/";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final SecureRandom RANDOM = new SecureRandom();

    static class Merchant {
        String loginId, passwordMd5, superMerchantId, vpa, name;
        int merchantId;
    }

    static class Txn {
        String id, partnerRequestId, status = "PENDING", message = "Transaction pending";
        String payerVpa, payerName, bankRrn, transactionDate;
        Merchant merchant;
        double amount;
    }

    private final Map<String, Merchant> merchants = new HashMap<>();
    private final Map<String, Merchant> sessions = new ConcurrentHashMap<>();
    private final Map<String, Txn> txns = new ConcurrentHashMap<>();
    private final AtomicLong txnCounter = new AtomicLong();
    private final PrivateKey privateKey;
    private final HttpServer server;

    /** Starts on 127.0.0.1 at the port (0 picks a free one), with the files in dir. */
    public UpiServer(int port, Path dir) throws Exception {
        for (String line : Files.readAllLines(dir.resolve("merchants.csv"))) {
            if (line.startsWith("#") || line.isBlank()) continue;
            String[] f = line.split(",");
            Merchant m = new Merchant();
            m.loginId = f[0];
            m.passwordMd5 = f[1];
            m.superMerchantId = f[2];
            m.merchantId = Integer.parseInt(f[3]);
            m.vpa = f[4];
            m.name = f[5];
            merchants.put(m.loginId, m);
        }
        String pem = Files.readString(dir.resolve("server_key.pem")).replaceAll("-----[A-Z ]+-----|\\s", "");
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(BASE + "auth/authenticate/login/upi/v2", ex -> handle(ex, this::login));
        server.createContext(BASE + "api/upicw/initiate/payment", ex -> handle(ex, this::initiate));
        server.createContext(BASE + "api/upicw/check/status", ex -> handle(ex, this::status));
        server.createContext("/payer", this::payer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        JsonObject answer(JsonObject body, HttpExchange ex);
    }

    private void handle(HttpExchange ex, Handler handler) throws IOException {
        JsonObject body;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] sessionKey = rsa.doFinal(Base64.getDecoder().decode(ex.getRequestHeaders().getFirst("eskey")));
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sessionKey, "AES"));
            byte[] plain = aes.doFinal(Base64.getDecoder().decode(ex.getRequestBody().readAllBytes()));
            String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(plain));
            if (!hash.equals(ex.getRequestHeaders().getFirst("hash"))) {
                send(ex, 400, "hash does not match the body");
                return;
            }
            body = GSON.fromJson(new String(plain, StandardCharsets.UTF_8), JsonObject.class);
        } catch (Exception e) {
            send(ex, 400, "cannot decrypt the request: " + e);
            return;
        }
        send(ex, 200, GSON.toJson(handler.answer(body, ex)));
    }

    private static void send(HttpExchange ex, int code, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static JsonObject answer(boolean status, long statusCode, String message, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("statusCode", statusCode);
        o.addProperty("message", message);
        if (data != null) o.add("data", GSON.toJsonTree(data));
        return o;
    }

    /** An amount as the intent link and the status answer write it, e.g. "100.00". */
    private static String amountText(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static String text(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private JsonObject login(JsonObject body, HttpExchange ex) {
        Merchant m = merchants.get(text(body, "merchantId"));
        if (m == null) return answer(false, 10002, "Merchant not found", null);
        String superMerchantId = ex.getRequestHeaders().getFirst("superMerchantId");
        if (superMerchantId != null && !superMerchantId.equals(m.superMerchantId))
            return answer(false, 10002, "Merchant is not registered under super merchant " + superMerchantId, null);
        if (!m.passwordMd5.equalsIgnoreCase(text(body, "merchantPin")))
            return answer(false, 10002, "Invalid merchant PIN", null);
        String token = UUID.randomUUID().toString();
        sessions.put(token, m);
        ex.getResponseHeaders().set("token", token);
        ex.getResponseHeaders().set("Set-Cookie", "JSESSIONID=" + UUID.randomUUID().toString().replace("-", "") + "; Path=/; HttpOnly");
        Map<String, Object> data = new HashMap<>();
        data.put("merchantId", m.merchantId);
        data.put("serviceEnabled", "true");
        return answer(true, 10000, "Login successful", data);
    }

    private Merchant session(HttpExchange ex) {
        String token = ex.getRequestHeaders().getFirst("token");
        return token == null ? null : sessions.get(token);
    }

    private JsonObject initiate(JsonObject body, HttpExchange ex) {
        Merchant m = session(ex);
        if (m == null) return answer(false, 10018, "Session expired. Please login again.", null);
        double amount = body.has("amount") ? body.get("amount").getAsDouble() : 0;
        if (amount <= 0) return answer(false, 10002, "Amount must be greater than zero", null);
        Txn t = new Txn();
        t.id = String.format(Locale.ROOT, "FPUPICW%d%04d", System.currentTimeMillis(), txnCounter.incrementAndGet());
        t.merchant = m;
        t.amount = amount;
        t.partnerRequestId = text(body, "partnerRequestId");
        txns.put(t.id, t);
        Map<String, Object> data = new HashMap<>();
        data.put("fpTxnId", t.id);
        data.put("intentLink", "upi://pay?pa=" + m.vpa + "&pn=" + URLEncoder.encode(m.name, StandardCharsets.UTF_8)
                + "&am=" + amountText(amount) + "&tr=" + t.id + "&cu=INR");
        data.put("expiryDate", LocalDateTime.now().plusMinutes(10).withNano(0).toString());
        data.put("vpa", m.vpa);
        data.put("pn", m.name);
        data.put("amount", amount);
        return answer(true, 10000, "Request Completed", data);
    }

    private JsonObject status(JsonObject body, HttpExchange ex) {
        Merchant m = session(ex);
        if (m == null) return answer(false, 10018, "Session expired. Please login again.", null);
        Txn t = txns.get(text(body, "eldevexTxnId"));
        if (t == null || t.merchant != m) return answer(false, 10002, "Transaction not found", null);
        Map<String, Object> data = new HashMap<>();
        data.put("responseCode", "SUCCESS".equals(t.status) ? "00" : "FAILED".equals(t.status) ? "U30" : "");
        data.put("payerAmount", amountText(t.amount));
        data.put("eldevexTransactionId", t.id);
        data.put("txnStatus", t.status);
        data.put("bankRrn", t.bankRrn);
        data.put("payerVpa", t.payerVpa);
        data.put("payerName", t.payerName);
        data.put("transactionDate", t.transactionDate);
        data.put("partnerRequestId", t.partnerRequestId);
        data.put("merchantLoginId", m.loginId);
        data.put("superMerchantId", m.superMerchantId);
        data.put("bankResponseMessage", t.message);
        return answer(true, 10000, t.message, data);
    }

    /**
     * The payer acts on the intent link read from the QR code: approve pays it from payerVpa,
     * decline fails it with the reason.
     */
    public synchronized void pay(String intentLink, boolean approve, String payerVpa, String payerName, String reason) {
        Map<String, String> q = new HashMap<>();
        for (String pair : intentLink.substring(intentLink.indexOf('?') + 1).split("&")) {
            String[] kv = pair.split("=", 2);
            q.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        Txn t = txns.get(q.get("tr"));
        if (!intentLink.startsWith("upi://pay?") || t == null || !t.merchant.vpa.equals(q.get("pa"))
                || !amountText(t.amount).equals(q.get("am")))
            throw new IllegalArgumentException("not a payment request of this server: " + intentLink);
        if (!"PENDING".equals(t.status)) throw new IllegalStateException("transaction " + t.id + " is " + t.status);
        t.transactionDate = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        if (approve) {
            t.payerVpa = payerVpa;
            t.payerName = payerName;
            t.bankRrn = String.format(Locale.ROOT, "%012d", Math.floorMod(RANDOM.nextLong(), 1_000_000_000_000L));
            t.message = "Transaction successful";
            t.status = "SUCCESS";
        } else {
            t.message = reason;
            t.status = "FAILED";
        }
    }

    private void payer(HttpExchange ex) throws IOException {
        try {
            JsonObject b = GSON.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
            pay(text(b, "intentLink"), b.get("approve").getAsBoolean(), text(b, "payerVpa"), text(b, "payerName"), text(b, "reason"));
            send(ex, 200, "{\"status\":true}");
        } catch (RuntimeException e) {
            send(ex, 400, GSON.toJson(Map.of("status", false, "message", String.valueOf(e.getMessage()))));
        }
    }

    public static void main(String[] args) throws Exception {
        UpiServer s = new UpiServer(Integer.parseInt(System.getProperty("upi.server.port", "8089")),
                Paths.get(System.getProperty("upi.server.dir", "stubs/upi-server")));
        System.out.println("UPI server stand-in at " + s.baseUrl());
    }
}
