package com.lanrato.riversdk.common.encrypt;

/**
 * Thrown when text is not valid Base64.
 */
public class Base64DecoderException extends Exception {

    public Base64DecoderException(String message, Throwable cause) {
        super(message, cause);
    }
}
