// Stand-in for Google Play services' ObjectWrapper, with the public constructor the ads set-up calls.
package com.google.android.gms.dynamic;

public class ObjectWrapper<T> {
    /**
     * A public field here; Play services reads the wrapped object through unwrap().
     */
    public final T wrapped;

    public ObjectWrapper(T wrapped) {
        this.wrapped = wrapped;
    }
}
