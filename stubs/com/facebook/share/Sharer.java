// Stand-in for the Facebook SDK's Sharer (the SDK needs an app id we may not make).
package com.facebook.share;

public interface Sharer {
    /**
     * Empty here; the SDK's Result carries getPostId().
     */
    class Result {
    }
}
