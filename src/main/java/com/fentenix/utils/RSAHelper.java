/*
 * Verifies signatures only; it holds no keys and keeps no state between calls.
 */
package com.fentenix.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks the pay platform's RSA signatures. */
public class RSAHelper {

    /** True when sign (Base64) is the SHA1withRSA signature of content under the Base64 public key. */
    public static boolean verify(String content, String publicKey, String sign) {
        // The key must be a Base64 DER X.509 public key; bad Base64, a malformed key, a null
        // argument or any other exception all give false rather than throwing, so false cannot
        // tell a bad signature from bad input.
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(content.getBytes("UTF-8"));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
