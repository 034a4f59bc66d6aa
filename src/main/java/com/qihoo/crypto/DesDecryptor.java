/*
 * Decrypts DES data in CBC mode with PKCS5 padding under a string key and returns the plaintext
 * decoded as UTF-8.
 */
package com.qihoo.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesDecryptor {
    // The key bytes also serve as the IV.
    public static String decrypt(byte[] data, String key) {
        String result = null;
        // Null data, or any failure such as a bad key or bad padding, gives null after the stack
        // trace is printed.
        if (data != null)
        try {
            // The key must encode to exactly 8 UTF-8 bytes: DESKeySpec rejects fewer, and more
            // would give an IV of the wrong length.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
            SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(key.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
            byte[] decrypted = cipher.doFinal(data);
            result = new String(decrypted, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
