/*
 * Checked exception carrying a message and, optionally, the underlying cause of a badge update
 * failure.
 */
package com.priterex.nativeplugins.features.notification.badge;

/**
 * Exception thrown by badges
 */
public class BadgeException extends Exception {

    public BadgeException(String message) {
        super(message);
    }

    public BadgeException(String message, Exception e) {
        super(message, e);
    }
}
