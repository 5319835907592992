package com.gartalin.library.java.utils;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;

/**
 * A character set encoder/decoder class. Handles encoding and decoding of byte streams to Java strings using several of the common built-in charset encodings.
 * Malformed or unmappable input is replaced with spaces instead of causing an error.
 */
public class CharsetEncoderDecoder {

    /**
     * Plain int codes read by the constructor's switch; any other value selects US-ASCII.
     */
    public static final class CHARSETS {
        /**
         * US-ASCII
         */
        public static final int ASCII = 0;

        /**
         * ISO-8859-1
         */
        public static final int ISOLATIN = 1;

        /**
         * UTF-8
         */
        public static final int UTF8 = 2;

        /**
         * UTF-16
         */
        public static final int UTF16 = 3;

        /**
         * UTF-16 big endian
         */
        public static final int UTF16BE = 4;

        /**
         * UTF-16 little endian
         */
        public static final int UTF16LE = 5;
    }



    private final Charset charset;
    private final CharsetDecoder decoder;
    private final CharsetEncoder encoder;

    /**
     * initializes this object with an US-ASCII character encoding.
     */
    public CharsetEncoderDecoder() {
        this(CHARSETS.ASCII);
    }

    /**
     * initializes this object with a character encoding specified in the CHARSETS class; unknown values fall back to US-ASCII
     * @param useCharSet one of the CHARSETS constants
     */
    public CharsetEncoderDecoder(int useCharSet) {
        String charsetName;
        switch (useCharSet) {
            case CHARSETS.ASCII:
                charsetName = "US-ASCII";
                break;
            case CHARSETS.ISOLATIN:
                charsetName = "ISO-8859-1";
                break;
            case CHARSETS.UTF8:
                charsetName = "UTF-8";
                break;
            case CHARSETS.UTF16:
                charsetName = "UTF-16";
                break;
            case CHARSETS.UTF16BE:
                charsetName = "UTF-16BE";
                break;
            case CHARSETS.UTF16LE:
                charsetName = "UTF-16LE";
                break;
            default:
                charsetName = "US-ASCII";
                break;
        }

        // All six names are charsets every Java platform must support, so this lookup does not
        // fail.
        charset = Charset.forName(charsetName);

        //create a decoder for the set - this is how we build strings
        decoder = charset.newDecoder();
        decoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        decoder.onMalformedInput(CodingErrorAction.REPLACE);
        decoder.replaceWith(" ");  //invalid characters come out as spaces instead of replacement characters

        //create an encoder for the set - this is how we serialize data
        encoder = charset.newEncoder();
        encoder.onUnmappableCharacter(CodingErrorAction.REPLACE);
        encoder.onMalformedInput(CodingErrorAction.REPLACE);
        // Encoded in this object's own charset, so the replacement is one byte for US-ASCII and
        // two for UTF-16BE.
        encoder.replaceWith(" ".getBytes(charset));
    }

    /**
     * Encodes the char buffer given into a byte buffer given the character set this object has been configured for
     * @param data The data buffer to encode
     * @return the new ByteBuffer
     * @throws java.nio.charset.CharacterCodingException if encoding fails.
     */
    public ByteBuffer Encode(CharBuffer data) throws CharacterCodingException {
        // CharsetEncoder keeps state between calls and is not safe for concurrent use, so callers
        // on several threads need their own locking.
        return encoder.encode(data);
    }

    /**
     * Decodes the given byte buffer into a char buffer given the character set this object has been configured for
     * @param data the ByteBuffer to decode
     * @return the new CharBuffer
     * @throws CharacterCodingException if decoding fails.
     */
    public CharBuffer Decode(ByteBuffer data) throws CharacterCodingException {
        // Because malformed and unmappable input is replaced, bad bytes become spaces instead of
        // throwing.
        return decoder.decode(data);
    }

    /**
     * sets invalid characters when decoding to replace with the string supplied. do not supply null to this
     * @param replaceWith string to replace invalid chars with
     */
    public void SetDecodingReplaceInvalidWith(String replaceWith) {
        // The decoder throws IllegalArgumentException for null, an empty string or one longer than
        // its per-byte maximum.
        decoder.replaceWith(replaceWith);
    }

    /**
     * gets the string invalid characters will be replaced with when decoding
     * @return a string
     */
    public String GetDecodingReplaceInvalidWith() {
        return decoder.replacement();
    }

    /**
     * sets the bytes invalid characters should be replaced with when encoding. do not supply null to this.
     * @param replaceWith bytes to replace invalid chars with
     */
    public void SetEncodingReplaceInvalidWith(byte[] replaceWith) {
        // The encoder throws IllegalArgumentException unless the bytes are a legal replacement for
        // this charset.
        encoder.replaceWith(replaceWith);
    }

    /**
     * gets the bytes invalid characters will be replaced with when encoding
     * @return a byte array of characters to replace invalid chars with
     */
    public byte[] GetEncodingReplaceInvalidWith() {
        return encoder.replacement();
    }
}
