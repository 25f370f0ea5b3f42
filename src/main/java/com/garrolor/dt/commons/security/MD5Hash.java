/*
 * Computes MD5 digests as uppercase hex strings. Strings are hashed through their bytes in the
 * platform default charset, with a null string hashed as the text "null". Varargs objects are
 * first joined into one string, with arrays rendered by their contents. Every overload ends in
 * hash(byte[]), which gets a fresh MessageDigest on each call, so no digest state is shared.
 */
package com.garrolor.dt.commons.security;

import com.garrolor.dt.commons.exceptions.WrappedRuntimeException;
import com.garrolor.dt.commons.logging.LogHelper;
import com.garrolor.dt.commons.verifier.Verify;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class MD5Hash {

    private MD5Hash() {
        // no instances
    }

    public static String hash(byte[] data) throws WrappedRuntimeException, NullPointerException {
        Verify.notNull("data", data);

        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ex) {
            LogHelper.error(MD5Hash.class, "Could not calculate the MD5 Hash.", ex);
            // A missing MD5 provider is logged and then rethrown as an unchecked exception.
            throw new WrappedRuntimeException(ex);
        }

        md.update(data);
        byte[] result = md.digest();

        return asHex(result);
    }

    public static String hash(Object... args) throws WrappedRuntimeException {
        StringBuilder stringBuilder = new StringBuilder();

        // A null args array adds nothing, so the result is the digest of the empty string.
        if (args != null) {
            for (Object o : args) {
                // A null element adds the text "null", so hash(null, "a") and hash("nulla") give
                // the same digest.
                if (o == null) {
                    LogHelper.warn(MD5Hash.class, "found null value in argument list");
                    stringBuilder.append("null");
                    continue;
                }
                if (o.getClass().isArray()) {
                    // Arrays are rendered element by element, for example "[1, 2]", rather
                    // than by identity.
                    if (o instanceof Object[]) {
                        stringBuilder.append(Arrays.toString((Object[]) o));
                    } else {
                        // Wrapping a primitive array lets deepToString render its elements, and
                        // cutting the first and last characters turns "[[1, 2]]" into "[1, 2]".
                        String s = Arrays.deepToString(new Object[] {o});
                        stringBuilder.append(s, 1, s.length() - 1);
                    }
                } else {
                    stringBuilder.append(o);
                }
            }
        }
        return hash(stringBuilder.toString());
    }

    public static String hash(String s) throws WrappedRuntimeException {
        if (s == null) {
            return hash("null".getBytes());
        } else {
            return hash(s.getBytes());
        }
    }

    private static String asHex(byte[] hash) throws NullPointerException {
        Verify.notNull("hash", hash);

        StringBuffer buf = new StringBuffer(hash.length * 2);
        for (int i = 0; i < hash.length; i++) {
            // %02X writes each byte as two hex digits, and a negative byte such as -1 comes out as
            // FF because it is formatted as an unsigned value.
            buf.append(String.format("%02X", hash[i]));
        }
        return buf.toString().toUpperCase();
    }

}
