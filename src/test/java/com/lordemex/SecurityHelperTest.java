/*
 * Checks three things about encryption: the same seed and text give a different ciphertext on each
 * call, that seed decrypts both back to the text, and any other seed fails to decrypt.
 */
package com.lordemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class SecurityHelperTest {

    @Test
    public void encryptsWithASaltAndIvAndDecryptsOnlyWithTheSameSeed() throws Exception {
        String first = SecurityHelper.encrypt("seed", "same text");
        String second = SecurityHelper.encrypt("seed", "same text");

        assertNotEquals(first, second);
        assertEquals("same text", SecurityHelper.decrypt("seed", first));
        assertEquals("same text", SecurityHelper.decrypt("seed", second));
        // A wrong seed must make decryption throw rather than return garbled text.
        assertThrows(Exception.class, () -> SecurityHelper.decrypt("other seed", first));
    }
}
