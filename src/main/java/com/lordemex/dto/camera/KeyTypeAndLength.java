/*
 * Turns a key encoding name into a type string and a length through a static factory; there are no
 * setters, so only the factory assigns the fields.
 */
package com.lordemex.dto.camera;

public class KeyTypeAndLength {

	private static final String TYPE_ASCII = "ascii";
	private static final String TYPE_HEX = "hex";

	private int length;
	private String type;

	/**
	 * Compares keyEnc case-insensitively with four names: for example "hex128" gives type hex and
	 * length 128. A null keyEnc matches nothing, because equalsIgnoreCase returns false for null,
	 * and an unmatched name keeps the defaults set below, with length 0.
	 */
	public static KeyTypeAndLength keyEncToKeyTypeAndKeyLength(String keyEnc) {
		KeyTypeAndLength keyTypeAndLength = new KeyTypeAndLength();
		keyTypeAndLength.type = "";
		keyTypeAndLength.length = 0;

		if ("ASCII64".equalsIgnoreCase(keyEnc)) {
			keyTypeAndLength.type = TYPE_ASCII;
			keyTypeAndLength.length = 64;
		} else if ("ASCII128".equalsIgnoreCase(keyEnc)) {
			keyTypeAndLength.type = TYPE_ASCII;
			keyTypeAndLength.length = 128;
		} else if ("HEX64".equalsIgnoreCase(keyEnc)) {
			keyTypeAndLength.type = TYPE_HEX;
			keyTypeAndLength.length = 64;
		} else if ("HEX128".equalsIgnoreCase(keyEnc)) {
			keyTypeAndLength.type = TYPE_HEX;
			keyTypeAndLength.length = 128;
		}

		return keyTypeAndLength;
	}

	public String getType() {
		return type;
	}

	public int getLength() {
		return length;
	}

}
