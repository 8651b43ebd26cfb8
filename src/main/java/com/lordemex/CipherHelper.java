/*
 * Thin wrapper over FingerprintSupport: encrypt draws a fresh salt on every call, derives a key
 * from that salt and the password, keeps the key in secretKey and encrypts with it, while decrypt
 * passes the password straight to FingerprintSupport and never uses secretKey.
 */
package com.lordemex;

import javax.crypto.SecretKey;

class CipherHelper {
    SecretKey secretKey;

    public SecretKey deriveKey(final String password, final byte[] salt) {
        return FingerprintSupport.deriveSecretKey(salt, password);
    }

    public String encrypt(final String plaintextToEncrypt, final String password) {
        byte[] salt = FingerprintSupport.generateSalt();
        secretKey = deriveKey(password, salt);
        return FingerprintSupport.encryptWithKey(plaintextToEncrypt, secretKey, salt);
    }

    public String decrypt(final String IvAndCipherText, final String password) {
        return FingerprintSupport.decryptWithPassword(IvAndCipherText, password);
    }
}
