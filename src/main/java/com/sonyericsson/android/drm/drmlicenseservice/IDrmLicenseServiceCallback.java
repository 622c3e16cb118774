/*
 * Binder IPC contract for progress reports sent back through a callback. An object of a Stub
 * subclass travels as the callback binder in IDrmLicenseService calls, and the receiving side gets
 * it back through Stub.asInterface, as a Proxy when it lives in another process. Calling
 * onProgressReport then sends one transaction, and its boolean answer returns in the reply. The
 * Parcel layout that Proxy writes (a long, an int, an int for the boolean, then a flagged Bundle)
 * must match what onTransact reads.
 */
package com.sonyericsson.android.drm.drmlicenseservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract interface IDrmLicenseServiceCallback extends IInterface
{
    public abstract boolean onProgressReport(long sessionId, int state, boolean status, Bundle parameters)
        throws RemoteException;

    public static abstract class Stub extends Binder
        implements IDrmLicenseServiceCallback
    {
        /**
         * Must equal the string passed below to attachInterface, queryLocalInterface,
         * writeInterfaceToken and enforceInterface.
         */
        private static final String DESCRIPTOR = "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback";
        /**
         * The only transaction. onTransact and Proxy both use it.
         */
        static final int TRANSACTION_onProgressReport = 1;

        public Stub()
        {
            attachInterface(this, "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback");
        }

        /**
         * Works the same way as the service interface's lookup: null stays null, an in-process
         * Stub is returned as itself, and any other binder is wrapped in a Proxy.
         */
        public static IDrmLicenseServiceCallback asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback");
            if ((localInterface != null) && ((localInterface instanceof IDrmLicenseServiceCallback)))
                return (IDrmLicenseServiceCallback)localInterface;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            case INTERFACE_TRANSACTION:
                reply.writeString("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback");
                return true;
            case TRANSACTION_onProgressReport:
            {
                data.enforceInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback");
                long sessionId = data.readLong();
                int state = data.readInt();
                // The boolean travels as an int, and any non-zero value reads as true.
                boolean status = data.readInt() != 0;
                // A flag of 0 means no bundle. Otherwise the bundle data follows and is rebuilt
                // through Bundle.CREATOR.
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                boolean result = onProgressReport(sessionId, state, status, bundle);
                reply.writeNoException();
                // Encodes the subclass's answer as 1 or 0 for Proxy to decode.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
            implements IDrmLicenseServiceCallback
        {
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return this.mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback";
            }

            @Override
            public boolean onProgressReport(long sessionId, int state, boolean status, Bundle parameters)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseServiceCallback");
                    data.writeLong(sessionId);
                    data.writeInt(state);
                    // Fields are written as a long, an int, the boolean as an int, and then the
                    // bundle flag, matching the reads in onTransact. Swapping any two would
                    // misalign every read after them.
                    data.writeInt(status ? 1 : 0);
                    if (parameters != null)
                    {
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // Blocks until the receiving Stub returns, because flags is 0.
                    this.mRemote.transact(TRANSACTION_onProgressReport, data, reply, 0);
                    reply.readException();
                    // Returns true for any non-zero reply int. readException has already rethrown
                    // any failure reported by the receiving side.
                    return reply.readInt() != 0;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
