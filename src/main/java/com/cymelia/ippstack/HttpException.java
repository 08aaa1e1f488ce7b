package com.cymelia.ippstack;

/**
 * Thrown when a response head is not valid HTTP or asks for what the client cannot do.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }
}
