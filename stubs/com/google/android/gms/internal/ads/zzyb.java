// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

public class zzyb {
    public zzyb(zzxw settings) {
    }
}
