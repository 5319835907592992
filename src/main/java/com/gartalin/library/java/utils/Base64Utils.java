/*
 * Thin wrappers over Commons Codec Base64; decoding returns null, after printing the stack trace,
 * when the decoder throws IllegalArgumentException.
 */
package com.gartalin.library.java.utils;

import org.apache.commons.codec.binary.Base64;

public class Base64Utils {

    public static final String Encode(byte[] input) {
        return Base64.encodeBase64String(input);
    }

    public static final byte[] Decode(final byte[] input) {
        // The bytes become text using the platform default charset before decoding.
        return Decode(new String(input));
    }

    public static final byte[] Decode(final String input) {
        byte[] output = null;
        try {
            output = Base64.decodeBase64(input);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        return output;
    }

}
