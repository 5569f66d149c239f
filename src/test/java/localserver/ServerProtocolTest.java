package localserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.math.BigInteger;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;

/**
 * The parts of the stand-in server that the client relies on, spoken as /work/protocol-contract.md
 * has it: registration, then an AUTH with a wrong password, refused with the server's message.
 */
public class ServerProtocolTest {
    private static final String APP_SECRET = "cop-ea-local-app-secret-0123456789abcdef";
    private final StandInServer server;
    private final HttpClient http = HttpClient.newHttpClient();

    public ServerProtocolTest() throws Exception {
        server = StandInServer.startOnFreePort();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void registersTheDeviceThenRefusesAWrongPassword() throws Exception {
        String nonce = String.valueOf(System.currentTimeMillis());
        String identity = aes((nonce + APP_SECRET).substring(0, 32), true, "DECIMAL~COPEA~device-1:app:" + nonce);
        HttpResponse<String> registered = post("/register", "PR_PR", "26121601550012345678901234567890",
                "Basic " + identity, Base64.getEncoder().encodeToString(nonce.getBytes(StandardCharsets.UTF_8)),
                "{\"interfaces\":{},\"services\":{\"REGISTERAPP\":[]}}");
        assertEquals(200, registered.statusCode());
        String registrationId = registered.headers().firstValue("Authorization").orElse("");
        assertFalse(registrationId.isEmpty());
        Map<?, ?> rsa = Json.object((String) firstRow(registered.body(), "REGISTERAPP").get("rsa"));
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
                new BigInteger((String) rsa.get("public-modules")), new BigInteger((String) rsa.get("public-exponent"))));

        String txnKey = "26121601550098765432109876543210";
        Cipher rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsaCipher.init(Cipher.ENCRYPT_MODE, key);
        StringBuilder hex = new StringBuilder();
        for (byte b : rsaCipher.doFinal(txnKey.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02X", b));
        String auth = "{\"interfaces\":{},\"services\":{\"AUTH\":[{\"LOGIN_ID\":\"9876543210\",\"password\":\"not-it\",\"authType\":\"P\"}]}}";
        HttpResponse<String> refused = post("/auth", "ER_ER", hex.toString(), registrationId, null,
                "{\"request\":\"" + aes(txnKey, true, auth) + "\"}");

        assertEquals(200, refused.statusCode());
        String answer = aes(txnKey, false, (String) Json.object(refused.body()).get("response"));
        Map<?, ?> service = (Map<?, ?>) ((Map<?, ?>) Json.object(answer).get("services")).get("AUTH");
        assertEquals("Invalid user id or password", ((Map<?, ?>) service.get("error")).get("message"));
        assertFalse(refused.headers().firstValue("Authorization").isPresent());
    }

    private HttpResponse<String> post(String path, String type, String txnKey, String authorization, String nonce,
                                      String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + path))
                .header("Content-Type", "application/json; charset=utf-8")
                .header("clientid", "DECIMAL~COPEA").header("requesttype", type)
                .header("txnkey", txnKey).header("Authorization", authorization)
                .POST(HttpRequest.BodyPublishers.ofString(body));
        if (nonce != null) request.header("nounce", nonce);
        return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static Map<?, ?> firstRow(String body, String service) {
        Map<?, ?> answer = (Map<?, ?>) ((Map<?, ?>) Json.object(body).get("services")).get(service);
        Map<?, ?> record = (Map<?, ?>) ((List<?>) answer.get("records")).get(0);
        return (Map<?, ?>) ((List<?>) record.get("data")).get(0);
    }

    /** The contract's AES: CBC, PKCS5, the key's UTF-8 bytes, the fixed IV, Base64 text. */
    private static String aes(String key, boolean encrypt, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec("d1553cdbef4d0b8c".getBytes(StandardCharsets.UTF_8)));
        if (encrypt) return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
