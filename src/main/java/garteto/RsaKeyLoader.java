/*
 * Decodes the text with Android Base64 DEFAULT flags, wraps the bytes in a PKCS8EncodedKeySpec,
 * and has the RSA KeyFactory build the key, cast to RSAPrivateKey.
 */
package garteto;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Parses a Base64-encoded PKCS#8 RSA private key.
 */
public abstract class RsaKeyLoader {


    public static RSAPrivateKey parsePrivateKey(String rsaKeyStr) throws Exception {
            RSAPrivateKey key;
            // Each caught cause, including the NullPointerException from a null input, is printed
            // and rethrown as a plain Exception with its own fixed message, so the original type
            // is lost; malformed Base64 throws IllegalArgumentException, which propagates
            // unchanged.
            try {
                // decode with BASE64
                byte[] keyData = Base64.decode(rsaKeyStr, Base64.DEFAULT);
                PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(keyData);
                KeyFactory keyFactory = KeyFactory.getInstance("RSA");
                key = (RSAPrivateKey) keyFactory.generatePrivate(spec);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                throw new Exception("无此算法");
            } catch (InvalidKeySpecException e) {
                e.printStackTrace();
                throw new Exception("私钥非法");
            } catch (NullPointerException e) {
                e.printStackTrace();
                throw new Exception("私钥数据为空");
            }

            return key;
    }
}
