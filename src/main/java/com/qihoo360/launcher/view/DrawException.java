/*
 * Unchecked exception that marks a drawing failure; ViewGroup wraps other runtime exceptions from
 * its draw passes in it.
 */
package com.qihoo360.launcher.view;

public class DrawException extends RuntimeException {
    public DrawException() {
    }

    public DrawException(String message, Throwable cause) {
        super(message, cause);
    }

    public DrawException(String detailMessage) {
        super(detailMessage);
    }

    public DrawException(Throwable throwable) {
        super(throwable);
    }
}
