/*
 * Checks RsaKeyLoader.parsePrivateKey on a Base64 PKCS#8 RSA key and on two kinds of bad input,
 * comparing the exception messages.
 */
package garteto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Private key parsing. */
@RunWith(RobolectricTestRunner.class)
public class RsaKeyLoaderTest {

    /**
     * Returns the message of whatever parsePrivateKey throws. If it parses without an exception,
     * the test fails.
     */
    private static String failure(String keyText) {
        try {
            RsaKeyLoader.parsePrivateKey(keyText);
        } catch (Exception e) {
            return e.getMessage();
        }
        fail("parsed " + keyText);
        return null;
    }

    @Test
    public void parsesAPkcs8KeyAndReportsBadOrMissingData() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String text = Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT);
        // The parsed key must equal the generated private key.
        assertEquals(pair.getPrivate(), RsaKeyLoader.parsePrivateKey(text));

        // Three bytes that are not a key and a null input each throw with a message of their own.
        assertEquals("私钥非法", failure(Base64.encodeToString(new byte[]{1, 2, 3}, Base64.DEFAULT)));
        assertEquals("私钥数据为空", failure(null));
    }
}
