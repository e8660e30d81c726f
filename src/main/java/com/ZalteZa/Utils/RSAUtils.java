/*
 * Loads an RSA public key from a PEM stream and encrypts byte arrays with it using PKCS#1 v1.5
 * padding.
 */
package com.ZalteZa.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/** RSA encryption of the passwords the app sends, with the server's public key (PEM, X.509). */
public class RSAUtils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    /** Reads a "-----BEGIN PUBLIC KEY-----" PEM; the stream is closed. */
    public static PublicKey loadPublicKey(InputStream in) throws IOException, GeneralSecurityException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Header and footer lines start with dashes and are dropped; the other lines are
                // trimmed and joined into one Base64 string holding the X.509 key.
                if (!line.startsWith("-----")) {
                    sb.append(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64Utils.decode(sb.toString()));
        return KeyFactory.getInstance("RSA").generatePublic(spec);
    }

    public static byte[] encryptData(byte[] data, PublicKey publicKey) throws GeneralSecurityException {
        // A new Cipher is made per call, so no cipher state carries over. With this padding the
        // input may be at most the key size in bytes less 11, for example 245 bytes for a 2048-bit
        // key.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(data);
    }
}
