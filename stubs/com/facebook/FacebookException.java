// Stand-in for the Facebook SDK's FacebookException (the SDK needs an app id we may not make).
package com.facebook;

/**
 * Only the message constructor here; the SDK's class also takes a cause.
 */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
