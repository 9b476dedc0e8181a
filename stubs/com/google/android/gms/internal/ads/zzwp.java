// Stand-in for a Google Mobile Ads internal class (not served here) that CameraActivity's ads set-up touches.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import com.google.android.gms.dynamic.ObjectWrapper;

/** The ads client: it has no server to talk to, so each call does nothing. */
public class zzwp {
    public void zza(zzalm adapterCreator) throws RemoteException {
    }

    public void initialize() throws RemoteException {
    }

    public void zza(String appId, ObjectWrapper<?> wrapper) throws RemoteException {
    }

    public void zza(zzyy configuration) throws RemoteException {
    }
}
