/*
 * Encrypts and decrypts request bodies with AES, deriving the key from the caller's string on
 * every call. encrypt and decrypt must get the same key string for text to round-trip.
 */
package util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求体加解密：AES（密钥取 key 的 MD5），密文用 Base64 传输
 */
public class CryptUtils {

    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
        byte[] out = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
        // The MIME decoder skips line breaks inside the Base64 text.
        byte[] out = cipher.doFinal(Base64.getMimeDecoder().decode(cipherText));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        // An MD5 digest is always 16 bytes, so the cipher runs as AES-128 whatever the length of
        // the key string.
        byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(digest, "AES");
    }
}
