/*
 * Stand-in for the ZTE account service AIDL interface (org.zx.AuthComp.IMyService) with its Stub.
 * i() answers the signed-in account as JSON, b() the login screen and a() the account screen, each
 * as an "intent" entry of a Bundle. The service behind it is the stand-in MyService.
 */
package org.zx.AuthComp;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMyService extends IInterface {

    String i() throws RemoteException;

    Bundle b() throws RemoteException;

    Bundle a() throws RemoteException;

    abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "org.zx.AuthComp.IMyService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The service behind an in-process binder, or null for any other binder. */
        public static IMyService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMyService ? (IMyService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
