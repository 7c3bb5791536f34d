/*
 * STAND-IN for the vendor's anchor (management) server, which cannot be had. Compiled for tests
 * only. It serves the anchor's paths on a loopback port over plain HTTP with the JSON envelope the
 * app speaks, and does the work from the requests: it signs the anchor URL with the key of its
 * certificate (issued under the app's pinned root and intermediate), checks the PIN proof of an
 * enrollment, encrypts session tokens with the enrollment key and hands out session handles that
 * point at the session URI it is given. It refuses a wrong PIN, an unknown enrollment or token.
 */
package anchor;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AnchorServer implements AutoCloseable {

    /** One enrollment the anchor made at pre-enrollment. */
    public static class Enrollment {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String pin = String.format("%04d", new SecureRandom().nextInt(10000));
        public String deviceIdentifier;
        public String uuid;
        public byte[] key;
        public String deviceInfoXml;
    }

    public final Map<String, Enrollment> byId = new ConcurrentHashMap<>();
    public final Map<String, Enrollment> byUuid = new ConcurrentHashMap<>();
    public final Map<String, Enrollment> byToken = new ConcurrentHashMap<>();
    /** Auth code per session handle, as the sessions' console would read it. */
    public final Map<String, String> authCodes = new ConcurrentHashMap<>();

    /** Signs the anchor URL with a key other than the certificate's. */
    public volatile boolean signWithWrongKey;
    /** Answers an enrollment with a hash over other data than the app's. */
    public volatile boolean wrongHash;
    /** Serves a leaf that carries the issuing CA's name but not its signature. */
    public volatile boolean rogueLeaf;

    private final HttpServer server;
    private final String sessionUri;
    private final PrivateKey key;
    private final SecureRandom random = new SecureRandom();

    /** @param sessionUri the console the handles point at, e.g. stcp://127.0.0.1:4000 */
    public AnchorServer(String sessionUri) throws Exception {
        this.sessionUri = sessionUri;
        this.key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(pem("stubs/test/anchor/leaf.key")));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        int code = 200;
        try {
            JsonObject in = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("Message");
            JsonObject out = new JsonObject();
            code = answer(exchange.getRequestURI().getPath(), in, out);
            if (code == 200) reply.add("Message", out);
        } catch (Exception e) {
            code = 400;
        }
        reply.addProperty("Status", code == 200 ? 0 : -1);
        reply.addProperty("StatusCode", code == 200 ? 200 : 0x8000 | code);
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }

    private int answer(String path, JsonObject in, JsonObject out) throws Exception {
        switch (path) {
            case "/preenrollment/PreEnroll": {
                byte[] nonce = bytes(in, "Random");
                Enrollment e = new Enrollment();
                e.deviceIdentifier = in.get("DeviceIdentifier").getAsString();
                byId.put(e.id, e);
                String anchorUrl = url() + "/" + e.pin + "/" + e.id;
                byte[] url = anchorUrl.getBytes(StandardCharsets.UTF_8);
                Signature signer = Signature.getInstance("SHA256withRSA");
                signer.initSign(signWithWrongKey ? KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate() : key);
                signer.update(nonce);
                signer.update(url);
                signer.update(nonce);
                out.addProperty("AnchorUrl", anchorUrl);
                out.add("UrlSignature", json(signer.sign()));
                return 200;
            }
            case "/pki/GetCert": {
                // Sent root first, not leaf first: the app sorts the chain itself.
                ByteArrayOutputStream chain = new ByteArrayOutputStream();
                for (String f : new String[]{"src/main/res/raw/update_root.pem", rogueLeaf ? "stubs/test/anchor/rogue-leaf.pem" : "stubs/test/anchor/leaf.pem",
                        "src/main/res/raw/update_inter.pem", "stubs/test/anchor/issuing-ca.pem"}) {
                    chain.write(Files.readAllBytes(Paths.get(f)));
                }
                out.add("Certificate", json(chain.toByteArray()));
                return 200;
            }
            case "/enrollment/Enroll": {
                Enrollment e = byId.get(in.get("Id").getAsString());
                if (e == null) return 404;
                byte[] nonce = bytes(in, "Random");
                if (!MessageDigest.isEqual(hmac(nonce, e.pin), bytes(in, "PinHash"))) return 403;
                e.uuid = UUID.randomUUID().toString();
                e.key = new byte[16];
                random.nextBytes(e.key);
                byUuid.put(e.uuid, e);
                out.addProperty("Uuid", e.uuid);
                out.add("Key", json(e.key));
                out.add("Hash", json(hmac(nonce, e.pin + e.id + (wrongHash ? "?" : ""))));
                out.addProperty("AlternateIdentifier", e.deviceIdentifier);
                return 200;
            }
            case "/enrollment/Revoke": {
                Enrollment e = byUuid.remove(in.get("Uuid").getAsString());
                out.addProperty("Revoked", e != null);
                return 200;
            }
            case "/management/SessionToken": {
                Enrollment e = byUuid.get(in.get("Uuid").getAsString());
                if (e == null) return 403;
                byte[] token = new byte[32];
                byte[] iv = new byte[16];
                random.nextBytes(token);
                random.nextBytes(iv);
                byToken.put(Base64.getEncoder().encodeToString(token), e);
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(e.key, "AES"), new IvParameterSpec(iv));
                out.add("EncryptedToken", json(cipher.doFinal(token)));
                out.add("Random", json(iv));
                return 200;
            }
            case "/management/SessionHandle": {
                if (!byToken.containsKey(Base64.getEncoder().encodeToString(bytes(in, "Token")))) return 401;
                out.addProperty("Handle", sessionUri + "/" + UUID.randomUUID());
                return 200;
            }
            case "/management/SessionAuthCode": {
                if (!byToken.containsKey(Base64.getEncoder().encodeToString(bytes(in, "Token")))) return 401;
                authCodes.put(in.get("SessionHandle").getAsString(), in.get("AuthCode").getAsString());
                out.addProperty("Updated", true);
                return 200;
            }
            case "/management/UpdateDeviceInfoXml": {
                Enrollment e = byToken.get(Base64.getEncoder().encodeToString(bytes(in, "Token")));
                if (e == null) return 401;
                e.deviceInfoXml = in.get("DeviceInfo").getAsString();
                out.addProperty("Updated", true);
                return 200;
            }
            default:
                return 404;
        }
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] bytes(JsonObject in, String name) {
        JsonArray array = in.getAsJsonArray(name);
        byte[] b = new byte[array.size()];
        for (int i = 0; i < b.length; i++) b[i] = (byte) array.get(i).getAsInt();
        return b;
    }

    private static JsonElement json(byte[] b) {
        JsonArray array = new JsonArray();
        for (byte x : b) array.add(x & 0xFF);
        return array;
    }

    public static byte[] pem(String file) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.US_ASCII);
        return Base64.getMimeDecoder().decode(text.replaceAll("-----[A-Z ]+-----", ""));
    }
}
