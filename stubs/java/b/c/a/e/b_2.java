package b.c.a.e;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Stand-in for the maker's obfuscated digest helper (not available here): MD5 of a text, in hex. */
public class b_2 {
    public static String d(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
