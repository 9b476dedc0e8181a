// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.RequestConfiguration;

/** The mobile ads settings: one per process. */
public class zzxw {
    public static final Object lock = new Object();
    private static zzxw instance;
    public zzwp zzchf;
    public RequestConfiguration zzchh = new RequestConfiguration();
    public zzyb zzchi;

    public static synchronized zzxw zzqq() {
        if (instance == null) instance = new zzxw();
        return instance;
    }

    public String getVersionString() {
        return "0.0.0";
    }
}
