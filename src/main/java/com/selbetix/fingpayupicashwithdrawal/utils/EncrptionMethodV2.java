/*
 * Request and response crypto, all carried as Base64 text. generateSessionKey makes a 16-byte AES
 * key. encryptUsingSessionKey encrypts bytes with that key through Bouncy Castle's AES engine with
 * PKCS7 padding. encryptUsingPublicKey encrypts bytes with the RSA key of a certificate stored in
 * the app's assets. aesGcmDecrypt opens a reply whose first 12 bytes are the GCM nonce. Both
 * encrypt methods strip CRLF from their output. The public-key and decrypt methods return null on
 * any error instead of throwing.
 */
package com.selbetix.fingpayupicashwithdrawal.utils;

import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public abstract class EncrptionMethodV2 {
    public static final int DEFAULT_MODE = 0;
    static {
        // Registers Bouncy Castle when the class loads, so the "BC" provider name resolves later.
        // addProvider ignores a provider that is already installed.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * A fresh 128-bit AES key for one request.
     */
    public static byte[] generateSessionKey() throws NoSuchAlgorithmException {
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(128);
        return keyGenerator.generateKey().getEncoded();
    }

    public static String encryptUsingSessionKey(byte[] iKey, byte[] inpData) throws InvalidCipherTextException {
        // PKCS7 always adds 1 to 16 bytes of padding. A 20-byte input therefore encrypts to 32
        // bytes, and a 32-byte input to 48 bytes.
        PaddedBufferedBlockCipher aesCipher = new PaddedBufferedBlockCipher(new AESEngine(), new PKCS7Padding());
        aesCipher.init(true, new KeyParameter(iKey));  // true for encryption

        int maxOutLength = aesCipher.getOutputSize(inpData.length);
        byte[] encryptionBuf = new byte[maxOutLength];

        int encryptionLength = aesCipher.processBytes(inpData, 0, inpData.length, encryptionBuf, 0);
        // doFinal writes the padded last block after what processBytes wrote. The buffer is then
        // trimmed to the real length that these two calls return.
        encryptionLength += aesCipher.doFinal(encryptionBuf, encryptionLength);
        byte[] encryptedBuf = new byte[encryptionLength];
        System.arraycopy(encryptionBuf, 0, encryptedBuf, 0, encryptionLength);

        String encryption = new String(org.bouncycastle.util.encoders.Base64.encode(encryptedBuf));
        encryption = encryption.replace("\r\n", "");

        return encryption;
    }

    public static String encryptUsingPublicKey(byte[] inpData, Context context) {
        try {
            String generatedSecuredKey = null;
            SecureRandom r = new SecureRandom();
            Security.addProvider(new BouncyCastleProvider());
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "BC");
            InputStream inStream = context.getAssets().open("eldevex_public_production.cer");
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            Certificate cert = cf.generateCertificate(inStream);

            inStream.close();

            RSAPublicKey pubKey = (RSAPublicKey) cert.getPublicKey();

            // The random source feeds the PKCS#1 v1.5 padding, so the same input encrypts
            // differently on each call. The input may be at most the key size in bytes minus 11.
            cipher.init(Cipher.ENCRYPT_MODE, pubKey, r);
            byte[] cipherText = cipher.doFinal(inpData);
            generatedSecuredKey = new String(org.bouncycastle.util.encoders.Base64.encode(cipherText));

            generatedSecuredKey = generatedSecuredKey.replace("\r\n", "");

            return generatedSecuredKey;
        } catch (IOException ex) {
            Utils.logE(ex);
        } catch (CertificateException ex) {
            Utils.logE(ex);
        } catch (NoSuchAlgorithmException ex) {
            Utils.logE(ex);
        } catch (Exception ex) {
            Utils.logE(ex);
        }
        // Reached only after one of the catch blocks has logged the error.
        return null;
    }



    public static String aesGcmDecrypt(String encryptedResponse, String password) {
        try {
            byte[] decryptedResponseDecoded = Base64.decode(encryptedResponse, Base64.DEFAULT);
            ByteBuffer buffer = ByteBuffer.wrap(decryptedResponseDecoded);
            // The decoded reply is a 12-byte nonce followed by ciphertext that ends in the 16-byte
            // tag. Input shorter than 12 bytes throws here and ends in null.
            byte[] iv = new byte[12];
            buffer.get(iv);
            byte[] cipherBytes = new byte[buffer.remaining()];
            buffer.get(cipherBytes);

            // The password's UTF-8 bytes are used directly as the key, so they must be 16, 24 or
            // 32 bytes long or init throws.
            SecretKeySpec keySpec = new SecretKeySpec(password.getBytes("UTF-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // If the tag does not match, doFinal throws; the method then also returns null and
            // sets Globals.lastErrMsg.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new GCMParameterSpec(128, iv));
            byte[] plainBytes = cipher.doFinal(cipherBytes);
            return new String(plainBytes, "UTF-8");
        } catch (Exception e) {
            Utils.logD("Exception occured");
            Globals.lastErrMsg = "Error occurred. Please try again later";
            return null;
        }
    }
}
