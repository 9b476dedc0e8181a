// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

import android.content.Context;

/** Makes the ads client; here one that does nothing. */
public class zzvc {
    public zzvc(zzuu factory, Context context) {
    }

    public Object zzd(Context context, boolean remote) {
        return new zzwp();
    }
}
