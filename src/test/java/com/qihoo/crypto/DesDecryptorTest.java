/*
 * Encrypts a known text with DES in CBC mode with PKCS5 padding, using the key bytes as the IV
 * too. It then checks that DesDecryptor.decrypt restores the text, and returns null for a wrong
 * key or null data.
 */
package com.qihoo.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DesDecryptorTest {

    private static byte[] encrypt(String text, String key) throws Exception {
        // DESKeySpec needs at least 8 key bytes, and the IV must be exactly 8. "k3y-8byt" is 8,
        // and the 14-byte text pads to 16 bytes of ciphertext.
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8"))),
                new IvParameterSpec(key.getBytes("UTF-8")));
        return cipher.doFinal(text.getBytes("UTF-8"));
    }

    @Test
    public void decryptsWithTheKeyAndGivesNullOtherwise() throws Exception {
        byte[] data = encrypt("360'dd_channel", "k3y-8byt");
        assertEquals("360'dd_channel", DesDecryptor.decrypt(data, "k3y-8byt"));
        // A wrong key gives null, not an exception or garbled text.
        assertNull(DesDecryptor.decrypt(data, "other-ky"));
        assertNull(DesDecryptor.decrypt(null, "k3y-8byt"));
    }
}
