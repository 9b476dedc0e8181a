// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

/** A flag with its value. */
public class zzzk<T> {
    public final T value;

    public zzzk(T value) {
        this.value = value;
    }
}
