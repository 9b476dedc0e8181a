// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

/** Reads a flag's value. */
public class zzzg {
    public <T> T zzd(zzzk<T> flag) {
        return flag.value;
    }
}
