/*
 * Checks RSA signing against the JDK's own Signature verifier, using one 2048-bit key pair
 * generated once for the class. RsaSigner signs with SHA256withRSA when its flag is true and with
 * SHA1withRSA when it is false, and returns base64 text. A key it cannot use gives an empty string
 * rather than an exception. AlipayParams.signParams must sign the parameters joined as key=value
 * pairs with & in sorted key order, and it returns sign= followed by the URL-encoded signature.
 */
package app.common.encoding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SigningTest {
    private static final KeyPair KEYS = keys();

    private static KeyPair keys() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            // If no RSA generator is available, the whole class fails when it loads.
            throw new AssertionError(e);
        }
    }

    private static boolean verifies(String algorithm, String content, String sign) throws Exception {
        Signature signature = Signature.getInstance(algorithm);
        signature.initVerify(KEYS.getPublic());
        signature.update(content.getBytes("UTF-8"));
        return signature.verify(Base64.decode(sign));
    }

    @Test
    public void signsWithSha256OrSha1ThatThePublicKeyVerifies() throws Exception {
        String key = Base64.encode(KEYS.getPrivate().getEncoded());
        assertTrue(verifies("SHA256withRSA", "a=1&b=2", RsaSigner.sign("a=1&b=2", key, true)));
        assertTrue(verifies("SHA1withRSA", "a=1&b=2", RsaSigner.sign("a=1&b=2", key, false)));
        assertEquals("", RsaSigner.sign("a=1", "not a key", true));
    }

    @Test
    public void signParamsSignsTheKeysInSortedOrder() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("method", "alipay.trade.app.pay");
        params.put("app_id", "id");
        params.put("charset", "utf-8");
        String signed = AlipayParams.signParams(params, Base64.encode(KEYS.getPrivate().getEncoded()), true);
        String sign = URLDecoder.decode(signed.substring("sign=".length()), "UTF-8");
        assertTrue(verifies("SHA256withRSA", "app_id=id&charset=utf-8&method=alipay.trade.app.pay", sign));
    }
}
