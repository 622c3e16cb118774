/*
 * Binder IPC contract for a DRM license service with four calls, each of which passes or returns a
 * long. Stub is the receiving side: onTransact unpacks each incoming Parcel and calls the abstract
 * method that a subclass implements. Proxy is the sending side: it writes the arguments into a
 * Parcel, sends them synchronously through the remote IBinder, and reads back the result or a
 * rethrown exception. asInterface chooses between the two. Every write order in Proxy must match
 * the read order in onTransact.
 */
package com.sonyericsson.android.drm.drmlicenseservice;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDrmLicenseService extends IInterface
{
    public boolean cancelSession(long sessionId)
        throws RemoteException;

    public long handleWebInitiator(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback)
        throws RemoteException;

    public long renewRights(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback)
        throws RemoteException;

    public void setCallbackListener(IDrmLicenseServiceCallback callback, long sessionId)
        throws RemoteException;

    public static abstract class Stub extends Binder implements IDrmLicenseService
    {
        /**
         * The same descriptor text is passed to attachInterface, queryLocalInterface,
         * writeInterfaceToken, enforceInterface and the INTERFACE_TRANSACTION reply. Changing one
         * copy without the others breaks the match between the two sides.
         */
        private static final String DESCRIPTOR = "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService";
        /**
         * These numbers are the wire contract. onTransact and the Proxy methods use them, and the
         * remote side must use the same values.
         */
        static final int TRANSACTION_cancelSession = 4;
        static final int TRANSACTION_handleWebInitiator = 1;
        static final int TRANSACTION_renewRights = 2;
        static final int TRANSACTION_setCallbackListener = 3;

        /**
         * Registers this object under the descriptor. queryLocalInterface on it then returns the
         * object itself, so asInterface skips the Proxy when caller and implementation share a
         * process.
         */
        public Stub()
        {
            attachInterface(this, "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
        }

        /**
         * Returns null for a null binder. If the binder holds a local object with this descriptor,
         * that object is returned directly. Any other binder is wrapped in a new Proxy that
         * forwards each call as a transaction.
         */
        public static IDrmLicenseService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
            if ((localInterface != null) && ((localInterface instanceof IDrmLicenseService)))
                return (IDrmLicenseService)localInterface;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * For each incoming code, this checks the interface token, reads the arguments in the
         * order Proxy wrote them, and calls the subclass method. It then writes a no-exception
         * marker followed by any result.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch (code)
            {
            // This is the framework's descriptor query. It is answered with the descriptor string
            // before any enforceInterface check.
            case INTERFACE_TRANSACTION:
                reply.writeString("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                return true;
            case TRANSACTION_handleWebInitiator:
            {
                // Throws SecurityException if the sender wrote a different interface token, and
                // does so before any argument is read.
                data.enforceInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                // Each nullable object is preceded by an int flag: 0 means null, and any other
                // value means the object's data follows. The uri is read before the bundle,
                // matching Proxy's write order.
                Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                // The callback binder is read last and converted with the callback interface's
                // asInterface, so a null binder becomes a null callback.
                long result = handleWebInitiator(uri, bundle, IDrmLicenseServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_renewRights:
            {
                data.enforceInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                Uri uri = data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null;
                Bundle bundle = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                long result = renewRights(uri, bundle, IDrmLicenseServiceCallback.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                reply.writeLong(result);
                return true;
            }
            case TRANSACTION_setCallbackListener:
                data.enforceInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                // Java evaluates arguments left to right, so the binder is read before the long,
                // which is the order Proxy writes them.
                setCallbackListener(IDrmLicenseServiceCallback.Stub.asInterface(data.readStrongBinder()), data.readLong());
                reply.writeNoException();
                return true;
            case TRANSACTION_cancelSession:
            {
                data.enforceInterface("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                boolean cancelled = cancelSession(data.readLong());
                reply.writeNoException();
                // The boolean crosses as an int: 1 for true, 0 for false.
                reply.writeInt(cancelled ? 1 : 0);
                return true;
            }
            default:
                // Codes not handled here, such as unknown ones, go to Binder's own handling.
                return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The sending side. It holds the remote IBinder and turns each method into one synchronous
         * transaction.
         */
        private static class Proxy
            implements IDrmLicenseService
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

            @Override
            public boolean cancelSession(long sessionId)
                throws RemoteException
            {
                // Parcels come from a shared pool. The finally block returns both of them even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                    data.writeLong(sessionId);
                    // Flags of 0 make the call wait for the reply, so the reply can be read right
                    // after transact returns.
                    this.mRemote.transact(TRANSACTION_cancelSession, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote in place of
                    // writeNoException, before the result is read.
                    reply.readException();
                    // Any non-zero int reads as true: 1 gives true and 0 gives false.
                    if (reply.readInt() != 0)
                        return true;
                    return false;
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor()
            {
                return "com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService";
            }

            @Override
            public long handleWebInitiator(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                    // A presence flag goes before each nullable object. A null uri writes only 0.
                    // A present uri writes 1 and then its own data, and onTransact reads them back
                    // in that order.
                    if (uri != null)
                    {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    if (parameters != null)
                    {
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    // A null callback is sent as a null binder and arrives as a null callback on
                    // the receiving side.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_handleWebInitiator, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same Parcel layout as handleWebInitiator; only the transaction code
             * differs, and that code routes the call to renewRights in onTransact.
             */
            @Override
            public long renewRights(Uri uri, Bundle parameters, IDrmLicenseServiceCallback callback)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                    if (uri != null)
                    {
                        data.writeInt(1);
                        uri.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    if (parameters != null)
                    {
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    }
                    else
                    {
                        data.writeInt(0);
                    }
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_renewRights, data, reply, 0);
                    reply.readException();
                    return reply.readLong();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the callback binder and then the long, in the order onTransact reads them.
             * There is no result to read, but readException still surfaces a failure thrown on the
             * receiving side.
             */
            @Override
            public void setCallbackListener(IDrmLicenseServiceCallback callback, long sessionId)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken("com.sonyericsson.android.drm.drmlicenseservice.IDrmLicenseService");
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    data.writeLong(sessionId);
                    this.mRemote.transact(TRANSACTION_setCallbackListener, data, reply, 0);
                    reply.readException();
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
