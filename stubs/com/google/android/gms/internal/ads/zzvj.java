// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

public class zzvj {
    public static final zzvj zzcfz = new zzvj();
    public final zzuu zzcgb = new zzuu();
    public final zzzg zzcgf = new zzzg();
}
