package com.selbetix.fingpayupicashwithdrawal.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a request's plain body, sent Base64-encoded in the "hash" header.
 */
public class HashGenerator {

    public byte[] generateSha256Hash(byte[] data) throws NoSuchAlgorithmException {
        return MessageDigest.getInstance("SHA-256").digest(data);
    }
}
