package com.sysara.rest;

/**
 * Indicates that the server doesn't accept request parameters sent
 * to it. Server should provide information why it can't parse the
 * request/reject it in the Exception message.
 */
public class BadRequestException extends RuntimeException {
    /**
     * Message is the raw response body of a 400 reply, or null when that body could not be read.
     */
    public BadRequestException(String message) {
        super(message);
    }
}
