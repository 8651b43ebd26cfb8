/*
 * Checks whether the device can authenticate with a weak-class biometric, and encrypts and
 * decrypts strings with AES keys made from a password. A caller makes a salt with generateSalt,
 * turns salt and password into a key with deriveSecretKey, then passes that same key and salt to
 * encryptWithKey. decryptWithPassword reads the salt back from the data and derives the key again,
 * so the salt given to encryptWithKey must be the one the key came from. Each call makes its own
 * SecureRandom and Cipher, and nothing is shared between calls.
 */
package com.lordemex;

import android.content.Context;
import android.util.Base64;

import androidx.biometric.BiometricManager;

import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Fingerprint availability, and the password-based cipher behind {@link CipherHelper}: a key derived
 * from a password and a random salt (PBKDF2), AES/CBC; the output carries salt and IV, so that the
 * password alone decrypts it.
 */
public final class FingerprintSupport {

    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 16;
    /**
     * Number of PBKDF2 rounds; changing this or KEY_LENGTH makes earlier outputs derive a
     * different key, so they no longer decrypt.
     */
    private static final int ITERATIONS = 1000;
    /**
     * Given in bits: 256 yields a 32-byte key, so the cipher runs as AES-256.
     */
    private static final int KEY_LENGTH = 256;
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private FingerprintSupport() {
    }

    /** Whether the device has biometric hardware with an enrolled fingerprint. */
    public static boolean isAvailable(Context context) {
        return BiometricManager.from(context).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)
                == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static byte[] generateSalt() {
        byte[] salt = new byte[SALT_LENGTH];
        new SecureRandom().nextBytes(salt);
        return salt;
    }

    public static SecretKey deriveSecretKey(byte[] salt, String password) {
        try {
            KeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH);
            // Any failure here, including a null password, comes out wrapped in
            // IllegalStateException.
            byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            return new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Returns Base64(salt | IV | cipher text), or null for a null text. */
    public static String encryptWithKey(String plainText, SecretKey key, byte[] salt) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV on every call makes two encryptions of the same text differ.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plainText.getBytes("UTF-8"));
            // For a 5-byte text the layout is 16 salt bytes, 16 IV bytes and 16 cipher bytes
            // (padding rounds up to one block), 48 bytes in all, which is 64 Base64 characters.
            byte[] out = new byte[salt.length + iv.length + encrypted.length];
            System.arraycopy(salt, 0, out, 0, salt.length);
            System.arraycopy(iv, 0, out, salt.length, iv.length);
            System.arraycopy(encrypted, 0, out, salt.length + iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reverses {@link #encryptWithKey}; null for a null text or one this password does not open. */
    public static String decryptWithPassword(String saltIvAndCipherText, String password) {
        if (saltIvAndCipherText == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(saltIvAndCipherText, Base64.NO_WRAP);
            byte[] salt = new byte[SALT_LENGTH];
            System.arraycopy(in, 0, salt, 0, SALT_LENGTH);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The IV is read in place from bytes 16 to 31 of the decoded input.
            cipher.init(Cipher.DECRYPT_MODE, deriveSecretKey(salt, password), new IvParameterSpec(in, SALT_LENGTH, IV_LENGTH));
            int offset = SALT_LENGTH + IV_LENGTH;
            return new String(cipher.doFinal(in, offset, in.length - offset), "UTF-8");
        } catch (Exception e) {
            // Every failure ends here: input shorter than 32 bytes, bad Base64, a wrong password
            // that breaks the padding check, or an error in key derivation.
            return null;
        }
    }
}
