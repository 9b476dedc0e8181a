// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

import android.content.Context;

public class zzzz {
    public static final zzzk<Boolean> zzcrg = new zzzk<>(Boolean.TRUE);

    public static void initialize(Context context) {
    }
}
