/*
 * Stand-in for lite-http 1.x (com.litesuits), which no registry serves. Only the members
 * the app calls, written from its callers.
 */
package com.litesuits.http.exception;

public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
