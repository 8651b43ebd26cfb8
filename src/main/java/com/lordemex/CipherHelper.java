package com.lordemex;

import javax.crypto.SecretKey;

class CipherHelper {
    SecretKey secretKey;

    public SecretKey deriveKey(final String password, final byte[] salt) {
        SecretKey key = FingerprintSupport.deriveSecretKey(salt, password);
        return key;
    }

    public String encrypt(final String plaintextToEncrypt, final String password) {
        byte[] salt = FingerprintSupport.generateSalt();
        secretKey = deriveKey(password, salt);
        String cipherText = FingerprintSupport.encryptWithKey(plaintextToEncrypt, secretKey, salt);
        return cipherText;
    }

    public String decrypt(final String IvAndCipherText, final String password) {
        String plainText = FingerprintSupport.decryptWithPassword(IvAndCipherText, password);
        return plainText;
    }
}
