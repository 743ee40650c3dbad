/*
 * Stand-in for the identity server that the auth SDK (cn.priderex.authsdk) calls over HTTP at
 * SDKConfig.serverUrl. A small HTTP server on this machine (the JDK's com.sun.net.httpserver) that
 * answers the SDK's requests from authserver/data.json: merchants (appId, appKey, package, whether
 * the face service is granted), card BINs (bank, card type) and known people with their ID card and
 * bank cards. It checks each request's merchant and signature, "recognises" a card picture by the
 * first pixel row that the camera stand-in (com.priderex.ocr.ui.camera.CameraActivity) writes, and
 * keeps fingerprint bindings (public key, server part of the encrypted private key) and login
 * challenges in memory. Replies: {"code": 0 or an error code, "message", "data": {...}}.
 * Start: AuthServer.start(port) (0: any free port), then point SDKConfig.serverUrl at
 * "http://localhost:" + getPort() + "/".
 */
package cn.priderex.authserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthServer {
    private final HttpServer server;
    private final JSONObject data;
    /** appId/userKey -> {public key, server part of the encrypted private key} */
    private final Map<String, String[]> bindings = new HashMap<>();
    /** session id -> {public key, challenge} */
    private final Map<String, String[]> sessions = new HashMap<>();

    private AuthServer(int port) throws IOException, JSONException {
        try (InputStream in = AuthServer.class.getClassLoader().getResourceAsStream("authserver/data.json")) {
            data = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static AuthServer start(int port) throws IOException, JSONException {
        return new AuthServer(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        try {
            JSONObject request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            JSONObject answer = answer(exchange.getRequestURI().getPath(), request);
            if (answer == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            reply = result(10000, "请求无效：" + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The reply to a request on path, or null for an unknown path. */
    private JSONObject answer(String path, JSONObject request) throws Exception {
        JSONObject merchant = find("merchants", "appId", request.optString("appId"));
        if (merchant == null) {
            return result(10001, "商户不存在");
        }
        if (!signOf(request, merchant.getString("appKey")).equals(request.optString("sign"))) {
            return result(10002, "签名验证失败");
        }
        switch (path) {
            case "/face/authorize":
                return merchant.getBoolean("face") && merchant.getString("packageName").equals(request.optString("packageName"))
                        ? result(0, "授权成功") : result(10010, "该应用未开通人脸识别服务");
            case "/idcard/recognize":
                return idCard(request);
            case "/bankcard/ocr":
                String read = readStrip(request.getString("image"));
                return read.startsWith("bankCard:") ? cardInfo(read.substring(9)) : result(20003, "未识别到银行卡，请重拍");
            case "/bankcard/info":
                return cardInfo(request.getString("cardNo"));
            case "/bankcard/auth":
                return realName(request);
            case "/fingerprint/bind":
                return bind(request);
            case "/fingerprint/check":
                return check(request);
            case "/fingerprint/auth":
                return auth(request);
            default:
                return null;
        }
    }

    private JSONObject idCard(JSONObject request) throws Exception {
        String front = readStrip(request.getString("frontImage"));
        JSONObject person = front.startsWith("IDCardFront:") ? find("people", "idcard", front.substring(12)) : null;
        if (person == null) {
            return result(20001, "未识别到身份证人像面，请重拍");
        }
        if (!readStrip(request.getString("backImage")).equals("IDCardBack:" + person.getString("idcard"))) {
            return result(20002, "国徽面与人像面不是同一张身份证，请重拍");
        }
        JSONObject fields = new JSONObject();
        for (String key : new String[]{"name", "idcard", "validateFrom", "validateTo"}) {
            fields.put(key, person.getString(key));
        }
        return result(0, "识别成功").put("data", fields);
    }

    /** Bank and card type of the card number by its longest known BIN. */
    private JSONObject cardInfo(String cardNo) throws JSONException {
        String number = cardNo.replace(" ", "");
        JSONObject best = null;
        JSONArray bins = data.getJSONArray("bins");
        for (int i = 0; i < bins.length(); i++) {
            String prefix = bins.getJSONObject(i).getString("prefix");
            if (number.startsWith(prefix) && (best == null || prefix.length() > best.getString("prefix").length())) {
                best = bins.getJSONObject(i);
            }
        }
        if (best == null || number.length() < 16 || number.length() > 19) {
            return result(20004, "暂不支持该银行卡");
        }
        JSONObject fields = new JSONObject().put("cardNo", number)
                .put("bankName", best.getString("bankName")).put("cardType", best.getString("cardType"));
        return result(0, "查询成功").put("data", fields);
    }

    /** Does the card belong to the person with this name and ID number (and, if given, this phone)? */
    private JSONObject realName(JSONObject request) throws JSONException {
        JSONObject person = find("people", "idcard", request.getString("idcard"));
        if (person != null && person.getString("name").equals(request.getString("name"))) {
            JSONArray cards = person.getJSONArray("cards");
            for (int i = 0; i < cards.length(); i++) {
                JSONObject card = cards.getJSONObject(i);
                if (card.getString("cardNo").equals(request.getString("cardNo").replace(" ", ""))
                        && (!request.has("phone") || card.getString("phone").equals(request.getString("phone")))) {
                    return result(0, "认证成功");
                }
            }
        }
        return result(20005, "银行卡与身份信息不一致");
    }

    private JSONObject bind(JSONObject request) throws Exception {
        String publicKey = request.getString("publicKey");
        if (!verify(publicKey, publicKey, request.getString("keySignature"))) {
            return result(30003, "指纹密钥签名无效");
        }
        bindings.put(request.getString("appId") + "/" + request.getString("userKey"),
                new String[]{publicKey, request.getString("keySuffix")});
        return result(0, "绑定成功");
    }

    private JSONObject check(JSONObject request) throws JSONException {
        String[] binding = bindings.get(request.getString("appId") + "/" + request.getString("userKey"));
        if (binding == null) {
            return result(30001, "该用户未绑定指纹");
        }
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        String challenge = Base64.getEncoder().encodeToString(random);
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, new String[]{binding[0], challenge});
        JSONObject fields = new JSONObject().put("challenge", challenge).put("keyPart", binding[1]).put("sessionId", sessionId);
        return result(0, "请签名").put("data", fields);
    }

    private JSONObject auth(JSONObject request) throws Exception {
        String[] session = sessions.remove(request.getString("sessionId"));
        if (session == null) {
            return result(30002, "会话已失效，请重新验证");
        }
        return verify(session[0], session[1], request.getString("signedHash"))
                ? result(0, "指纹认证成功") : result(30004, "指纹认证失败");
    }

    private static boolean verify(String publicKey, String text, String signature) throws Exception {
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
        Signature check = Signature.getInstance("SHA256withRSA");
        check.initVerify(key);
        check.update(text.getBytes(StandardCharsets.UTF_8));
        try {
            return check.verify(Base64.getDecoder().decode(signature));
        } catch (IllegalArgumentException | java.security.SignatureException e) {
            return false;
        }
    }

    /** The text in the picture's first pixel row, a character a pixel up to a black one ("" if none). */
    private static String readStrip(String image) throws IOException {
        BufferedImage picture = ImageIO.read(new ByteArrayInputStream(Base64.getDecoder().decode(image)));
        StringBuilder text = new StringBuilder();
        for (int x = 0; picture != null && x < picture.getWidth() && (picture.getRGB(x, 0) & 0xFFFFFF) != 0; x++) {
            text.append((char) (picture.getRGB(x, 0) & 0xFFFFFF));
        }
        return text.toString();
    }

    /** SHA-256 hex of the request's fields but "sign", sorted by name, as "a=1&b=2&key=<appKey>". */
    private static String signOf(JSONObject request, String appKey) throws Exception {
        List<String> names = new ArrayList<>();
        for (java.util.Iterator<String> it = request.keys(); it.hasNext(); ) {
            names.add(it.next());
        }
        names.remove("sign");
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append('=').append(request.getString(name)).append('&');
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((text + "key=" + appKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%064x", new java.math.BigInteger(1, digest));
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private static JSONObject result(int code, String message) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("code", code);
        fields.put("message", message);
        return new JSONObject(fields);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
