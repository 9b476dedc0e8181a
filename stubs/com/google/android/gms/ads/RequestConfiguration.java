// Stand-in for Google Mobile Ads' RequestConfiguration (not served here): -1 means unset.
package com.google.android.gms.ads;

public class RequestConfiguration {
    public int zzacq = -1;
    public int zzacr = -1;
}
