/*
 * Hashes and signs strings into lowercase hex. sha1, sha256 and md5 go through digest, while
 * hmacSHA512 and hmacSHA1 run a javax.crypto Mac over the value. Each converts the resulting bytes
 * with binary2Hex, and text becomes bytes with the platform default charset. On a caught failure
 * the methods print the stack trace and return null instead of throwing. main prints one sample
 * HMAC-SHA1.
 */
package io.cyrerex.library.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {

    private static String SHA_1 = "SHA-1";
    private static String SHA_256 = "SHA-256";
    private static String MD5 = "MD5";

    /**
     * Writes each byte as two lowercase hex digits: & 0xFF turns the signed byte into 0..255, and
     * a one-digit result gets a leading zero, e.g. byte -1 gives ff and byte 10 gives 0a.
     */
    private static String binary2Hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() < 2) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    public static String sha1(String data) {
        return digest(data, SHA_1);
    }

    public static String sha256(String data) {
        return digest(data, SHA_256);
    }

    public static String md5(String data) {
        return digest(data, MD5);
    }

    public static String hmacSHA512(String value,
                                    String encryptKey) {
        byte[] macBytes;
        byte[] byteKey = encryptKey.getBytes();
        final String HMAC_SHA512 = "HmacSHA512";
        // An empty key is given as one zero byte, as in hmacSHA1.
        SecretKeySpec signinKey = new SecretKeySpec(byteKey.length == 0 ? new byte[1] : byteKey, HMAC_SHA512);
        try {
            Mac mac = Mac.getInstance(HMAC_SHA512);
            mac.init(signinKey);
            // A null value throws inside the try and, like an unknown algorithm, ends in the
            // catch, so the method returns null.
            macBytes = mac.doFinal(value.getBytes());
            return SecurityUtils.binary2Hex(macBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String hmacSHA1(String value,
                                    String encryptKey) {
        byte[] byteKey;
        // A null key is handled as an empty one, which then takes the one-zero-byte path below.
        if(encryptKey == null){
            encryptKey = "";
        }
        byteKey = encryptKey.getBytes();
        final String HMAC_SHA1 = "HmacSHA1";
        // SecretKeySpec refuses an empty key; HMAC pads a short key with zero bytes, so a single
        // zero byte gives the empty key's MAC.
        SecretKeySpec signinKey = new SecretKeySpec(byteKey.length == 0 ? new byte[1] : byteKey, HMAC_SHA1);
        byte[] macBytes;
        try {
            Mac mac = Mac.getInstance(HMAC_SHA1);
            mac.init(signinKey);
            macBytes = mac.doFinal(value.getBytes());
            return SecurityUtils.binary2Hex(macBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void main(String[] args) {
        System.out.println(hmacSHA1("1234567", "YOUR_SECRET_KEY"));
    }


    /**
     * Returns null for null data or for an algorithm the runtime does not provide. Otherwise it
     * returns the hex of the hash of data's bytes, e.g. 40 hex digits for SHA-1 and 32 for MD5.
     */
    private static String digest(String data, String alg) {
        String result = null;
        if (data != null) {
            try {
                MessageDigest MD = MessageDigest.getInstance(alg);
                MD.digest();
                result = binary2Hex(MD.digest(data.getBytes()));
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

}
