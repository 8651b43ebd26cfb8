/*
 * Encrypts and decrypts strings with AES using a 128-bit key generated from a SHA1PRNG seeded with
 * the seed string's bytes, and encodes the ciphertext as uppercase hex. encrypt and decrypt need
 * the same seed to rebuild the same key. String bytes use the platform default charset.
 * encriptSecure and decryptSecure pass their work to CryptoUtils with the secret moved to the
 * first argument.
 */
package com.lordemex;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/*
 * Just simple AES encryption
 */
public class SecurityHelper {

    /**
     * The character at index i is the hex digit for the nibble value i.
     */
    private final static String HEX = "0123456789ABCDEF";


    //Encrypt
    public static String encrypt(String seed, String cleartext) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(result);
    }

    //for decryption of encrypted string
    public static String decrypt(String seed, String encrypted) throws Exception {
        byte[] rawKey = getRawKey(seed.getBytes());
        byte[] enc = toByte(encrypted);
        byte[] result = decrypt(rawKey, enc);
        return new String(result);
    }

    //getting encryption key
    private static byte[] getRawKey(byte[] seed) throws Exception {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // The generated key depends on the seed fed into this generator; decrypt can reverse
        // encrypt only when it rebuilds the same key from the same seed.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }

    //encryption
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        // Cipher.getInstance("AES") uses the provider's default mode and padding, and the caller
        // hex-encodes the doFinal output.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        byte[] encrypted = cipher.doFinal(clear);
        return encrypted;
    }

    //decryption
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        byte[] decrypted = cipher.doFinal(encrypted);
        return decrypted;
    }


    //converting string to hex string
    public static String toHex(String txt) {
        return toHex(txt.getBytes());
    }

    //converting hex string to string
    public static String fromHex(String hex) {
        return new String(toByte(hex));
    }

    //converting hex string to byte array
    public static byte[] toByte(String hexString) {
        // Two characters make one byte, and an odd trailing character is ignored, so "0A1" yields
        // the single byte 0x0A. byteValue wraps "FF" (255) to -1, and a non-hex pair throws
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    //byte array to hex string
    public static String toHex(byte[] buf) {
        // A null array encodes to the empty string instead of throwing.
        if (buf == null)
            return "";
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {
            appendHex(result, buf[i]);
        }
        return result.toString();
    }

    //appending the 2 hex characters of a byte to string buffer
    private static void appendHex(StringBuffer sb, byte b) {
        // Writes the high nibble, then the low one. Masking with 0x0f undoes sign extension: for
        // byte -1, b >> 4 is -1, the mask gives 15, so the output is "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
    
     /**
      * Note that the argument order is swapped when calling CryptoUtils, and the same swap applies
      * in decryptSecure.
      */
     public static String encriptSecure(String message, String secret){
        return CryptoUtils.encryptSecure(secret, message);
     }

     public static String decryptSecure(String ciphertext, String secret){
         return CryptoUtils.decryptSecure(secret, ciphertext);
     }

}
