/*
 * String encryption helpers built on AES with a key derived from a string, plus hex encoding for
 * the ciphertext. encryptString derives the key, encrypts the message bytes and hex-encodes the
 * result, and decryptString hex-decodes, derives the same key and decrypts. Both directions must
 * derive an identical key from the same input, which rests on the seeded generator in
 * deriveAesKey. The two Secure methods instead delegate to a new CipherHelper on each call.
 */
package com.lordemex;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class dealing with encryption and decryption of strings.
 */
public class CryptoUtils {

	/**
	 * Derives a 128bit AES key from the given key with a deterministic PRNG
	 * algorithm and then encrypts any string with that key.
	 * 
	 * @param key
	 *            key from which a 128bit AES key is derived
	 * @param message
	 *            message to be encrypted
	 * @return encrypted message
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String encryptString(String key, String message) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		// getBytes here and new String in decryptString both use the platform default charset, so
		// a round trip gives back the original text only when both run with the same default.
		byte[] aesKey = deriveAesKey(key.getBytes());

		return CryptoUtils.bytesToHex(encryptBytes(aesKey, message.getBytes()));
	}

	/**
	 * Derives a 128bit AES key from the given key using a deterministic PRNG
	 * algorithm and then decrypts an encrypted string using that key.
	 * 
	 * @param key
	 * @param encryptedMessage
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	public static String decryptString(String key, String encryptedMessage) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		byte[] aesKey = deriveAesKey(key.getBytes());

		return new String(decryptBytes(aesKey, CryptoUtils.hexToBytes(encryptedMessage)));
	}

	/**
	 * Derives an AES key using the given seed.
	 * 
	 * @param key
	 *            seed to derive the key
	 * @return 128 key derived from given seed
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchProviderException
	 */
	private static byte[] deriveAesKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		// The generator is seeded before any output is drawn, so the 128-bit key from kg.init and
		// generateKey follows from the key bytes alone, which is what lets decryptString recover
		// the key that encryptString used.
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
		sr.setSeed(key);
		kg.init(128, sr);
		return kg.generateKey().getEncoded();
	}

	/**
	 * Encrypts data using 128bit AES with a given key.
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	private static byte[] encryptBytes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		// Plain "AES" selects the provider's default mode and padding, and decryptBytes must
		// request the same transformation for the two to match.
		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
		return cipher.doFinal(data);
	}

	/**
	 * Decrypts data using 128bit AES with a given key.
	 * 
	 * @param key
	 * @param data
	 * @return
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws BadPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws NoSuchPaddingException
	 */
	private static byte[] decryptBytes(byte[] key, byte[] data) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		Cipher cipher = Cipher.getInstance("AES");

		cipher.init(Cipher.DECRYPT_MODE, skeySpec);
		return cipher.doFinal(data);
	}

	/**
	 * Converts hex string to bytes array.
	 * 
	 * @param s
	 *            hex representation of the data
	 * @return byte array representation of the data
	 */
	public static byte[] hexToBytes(String s) {
		// Each pair of characters becomes one byte, so an odd-length input ignores its last
		// character. Integer.valueOf accepts either letter case and throws NumberFormatException
		// on a non-hex pair. Example: "0AFF" gives 10, then 255, which byteValue narrows to -1.
		byte[] arrayOfByte = new byte[s.length() / 2];

		for (int i = 0; i < arrayOfByte.length; i++) {
			arrayOfByte[i] = Integer.valueOf(s.substring(i * 2, 2 + i * 2), 16).byteValue();
		}

		return arrayOfByte;
	}

	/**
	 * Converts byte array to hex representation (i.e. base16).
	 * 
	 * @param bytes
	 *            byte array data
	 * @return hex representation of the given data
	 */
	public static String bytesToHex(byte[] bytes) {
		// Null yields an empty string, which hexToBytes turns back into an empty array, not null.
		if (bytes == null) {
			return "";
		}

		StringBuffer buffer = new StringBuffer(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			appendHexByte(buffer, bytes[i]);
		}

		return buffer.toString();
	}

	/**
	 * Appends given byte to a given string buffer as two hex characters.
	 * 
	 * @param buffer
	 * @param value
	 */
	private static void appendHexByte(StringBuffer buffer, byte value) {
		String hexDigits = "0123456789ABCDEF";

		// Shift binds tighter than &, so this reads 0xF & (value >> 4), and the mask removes the
		// sign bits a negative byte brings in when shifted. Example: -1 (0xFF) >> 4 is -1, masked
		// to 15, giving 'F'; value & 0xF is also 15, so the pair is "FF".
		buffer.append(hexDigits.charAt(0xF & value >> 4));
		buffer.append(hexDigits.charAt(value & 0xF));
	}

	/**
	 * Takes the key first and the value second, the reverse order of CipherHelper.encrypt, and
	 * swaps them on the call. A new helper per call means no derived key is shared between calls.
	 */
	public static String encryptSecure(String fingerprintKey, String value) {
		return new CipherHelper().encrypt(value, fingerprintKey);
	}

	public static String decryptSecure(String fingerprintKey, String value) {
		return new CipherHelper().decrypt(value, fingerprintKey);
	}

}
