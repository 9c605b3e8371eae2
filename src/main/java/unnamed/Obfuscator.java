package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import tiny.lib.misc.utils.ByteEncoder;

/**
 * Reversible, keyed obfuscation of stored strings. An AES key and a MAC key come from the key
 * text and salt (PBKDF2); the IV is the MAC of the plain text, so equal texts give equal output
 * and unobfuscate can check that what it decrypted is what was obfuscated. Output is Base64.
 */
public class Obfuscator {

    private static final int BLOCK = 16;

    private final SecretKeySpec aesKey;
    private final SecretKeySpec macKey;

    public Obfuscator(byte[] salt, String key) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] keys = factory.generateSecret(new PBEKeySpec(key.toCharArray(), salt, 1024, 256)).getEncoded();
            aesKey = new SecretKeySpec(keys, 0, BLOCK, "AES");
            macKey = new SecretKeySpec(keys, BLOCK, BLOCK, "HmacSHA256");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no key derivation", e);
        }
    }

    /** The obfuscated form of original; null gives null. */
    public String obfuscate(String original) {
        if (original == null) {
            return null;
        }
        try {
            byte[] plain = original.getBytes(StandardCharsets.UTF_8);
            byte[] iv = mac(plain);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, BLOCK + body.length);
            System.arraycopy(body, 0, out, BLOCK, body.length);
            return ByteEncoder.encode(out);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("encryption failed", e);
        }
    }

    /** The original of an obfuscated text; null gives null. */
    public String unobfuscate(String obfuscated) throws ValidationException {
        if (obfuscated == null) {
            return null;
        }
        try {
            byte[] in = Base64.decode(obfuscated, Base64.NO_WRAP);
            if (in.length < 2 * BLOCK || in.length % BLOCK != 0) {
                throw new ValidationException("bad length");
            }
            byte[] iv = Arrays.copyOf(in, BLOCK);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] plain = cipher.doFinal(in, BLOCK, in.length - BLOCK);
            if (!MessageDigest.isEqual(iv, mac(plain))) {
                throw new ValidationException("integrity check failed");
            }
            return new String(plain, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            throw new ValidationException("not Base64", e);
        } catch (GeneralSecurityException e) {
            throw new ValidationException("decryption failed", e);
        }
    }

    /** The first block of the plain text's HMAC. */
    private byte[] mac(byte[] plain) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(macKey);
        return Arrays.copyOf(mac.doFinal(plain), BLOCK);
    }
}
