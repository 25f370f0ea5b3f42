package com.garrolor.dt.commons.security;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

public final class PasswordEncoder {

    private PasswordEncoder() {

    }

    /**
     * Encodes a given text as the Base64 form of its SHA-256 digest.
     *
     * @param text The value to encode.
     * @return The encoded value.
     * @throws NullPointerException If text was null.
     */
    public static String encode(String text) throws NullPointerException{
        if (text == null) {
            throw new NullPointerException("text must not be null");
        }
        // DigestUtils hashes the UTF-8 bytes of the text.
        byte[] bytes = DigestUtils.sha256(text);
        // A line length of 0 turns off line breaks, so the 32-byte digest becomes one 44-character
        // string with padding.
        return new Base64(0).encodeToString(bytes);
    }

} // end of class PasswordEncoder
