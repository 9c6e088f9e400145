package app.files;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Text comparison, shortening and highlighting, and the encryption of saved settings text.
 */
public abstract class StringEquality {

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** Equal ignoring case (paths on servers that ignore case). */
    public static boolean isSame(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** text cut to max characters with suffix added when it is longer. */
    public static String ellipsize(String text, int max, String suffix) {
        if (text == null || text.length() <= max) {
            return text;
        }
        return text.substring(0, max) + suffix;
    }

    /** text with every occurrence of match (ignoring case) in color. */
    public static CharSequence highlight(String text, String match, int color) {
        if (text == null) {
            return null;
        }
        SpannableString s = new SpannableString(text);
        if (match == null || match.length() == 0) {
            return s;
        }
        String lower = text.toLowerCase(Locale.ROOT);
        String m = match.toLowerCase(Locale.ROOT);
        int i = lower.indexOf(m);
        while (i >= 0) {
            s.setSpan(new ForegroundColorSpan(color), i, i + m.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            i = lower.indexOf(m, i + m.length());
        }
        return s;
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        byte[] k = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(k, 0, 16, "AES");
    }

    /** AES of text with a key made from key, as Base64 of the IV followed by the cipher text. */
    public static String encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] body = c.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    public static String decrypt(String data, String key) throws Exception {
        byte[] in = Base64.decode(data.trim(), Base64.NO_WRAP);
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
