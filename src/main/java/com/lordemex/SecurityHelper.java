/*
 * Converts text and a seed into an uppercase hex string laid out as salt, then IV, then GCM
 * ciphertext with its tag, and reverses it; toHex, toByte and fromHex do the hex work.
 * encriptSecure and decryptSecure forward to CryptoUtils with the message and secret arguments
 * swapped in order.
 */
package com.lordemex;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/*
 * AES/GCM encryption with a key derived from the seed by PBKDF2 (FingerprintSupport); the hex output carries the salt and the IV
 */
public class SecurityHelper {

    private final static String HEX = "0123456789ABCDEF";


    //Encrypt
    public static String encrypt(String seed, String cleartext) throws Exception {
        // A new salt per call gives each encryption its own key, so identical inputs produce
        // different outputs.
        byte[] salt = FingerprintSupport.generateSalt();
        byte[] rawKey = getRawKey(seed, salt);
        // getBytes uses the platform default charset, as does new String in decrypt, so a round
        // trip depends on both sides sharing that charset.
        byte[] result = encrypt(rawKey, cleartext.getBytes());
        return toHex(salt) + toHex(result);
    }

    //for decryption of encrypted string
    public static String decrypt(String seed, String encrypted) throws Exception {
        // The first 16 bytes are taken as the salt, which matches encrypt's output only when
        // generateSalt yields 16 bytes.
        byte[] enc = toByte(encrypted);
        byte[] rawKey = getRawKey(seed, Arrays.copyOfRange(enc, 0, 16));
        byte[] result = decrypt(rawKey, Arrays.copyOfRange(enc, 16, enc.length));
        return new String(result);
    }

    //getting encryption key
    private static byte[] getRawKey(String seed, byte[] salt) throws Exception {
        return FingerprintSupport.deriveSecretKey(salt, seed).getEncoded();
    }

    //encryption
    private static byte[] encrypt(byte[] raw, byte[] clear) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // A fresh random 12-byte IV is placed before the ciphertext; doFinal appends the 128-bit
        // tag.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
        byte[] encrypted = cipher.doFinal(clear);
        byte[] ivAndEncrypted = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, ivAndEncrypted, iv.length, encrypted.length);
        return ivAndEncrypted;
    }

    //decryption
    private static byte[] decrypt(byte[] raw, byte[] encrypted) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read back from the first 12 bytes; doFinal throws if the tag check fails on a
        // wrong seed or altered data.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, encrypted, 0, 12));
        byte[] decrypted = cipher.doFinal(encrypted, 12, encrypted.length - 12);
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
        // An odd-length input silently drops its last character, and a non-hex pair throws
        // NumberFormatException.
        int len = hexString.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = Integer.valueOf(hexString.substring(2 * i, 2 * i + 2), 16).byteValue();
        return result;
    }

    //byte array to hex string
    public static String toHex(byte[] buf) {
        // A null array gives an empty string.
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
        // Masking after the shift cancels sign extension: byte -1 (0xFF) gives index 15 twice,
        // producing "FF".
        sb.append(HEX.charAt((b >> 4) & 0x0f)).append(HEX.charAt(b & 0x0f));
    }
    
     public static String encriptSecure(String message, String secret){
        return CryptoUtils.encryptSecure(secret, message);
     }

     public static String decryptSecure(String ciphertext, String secret){
         return CryptoUtils.decryptSecure(secret, ciphertext);
     }

}
