// Stands in for the carrier music app's AIDL download service interface, as DownloadByLismo binds
// and calls it. Results come back through IEmdResultListener.
package com.kddi.android.imp.emd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface. Stub and Proxy must agree on transaction codes, argument order and
 * descriptor. DownloadByLismo binds with an intent whose action is this interface's name.
 */
public interface IEmdService extends IInterface
{
    public void setOnResultListener(IEmdResultListener listener)
        throws RemoteException;

    public void sendAccountMac(String macUrl, String sessionId)
        throws RemoteException;

    public void downloadMusic(String dlStartUrl, String ticketId, int buyType)
        throws RemoteException;

    public static abstract class Stub extends Binder implements IEmdService
    {
        private static final String DESCRIPTOR = "com.kddi.android.imp.emd.IEmdService";
        static final int TRANSACTION_setOnResultListener = 1;
        static final int TRANSACTION_sendAccountMac = 2;
        static final int TRANSACTION_downloadMusic = 3;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. Within the same process the Stub itself is returned and calls
         * skip parceling; otherwise calls go through a Proxy.
         */
        public static IEmdService asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IEmdService)))
                return (IEmdService)localInterface;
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
            // INTERFACE_TRANSACTION
            case 1598968902:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_setOnResultListener:
                data.enforceInterface(DESCRIPTOR);
                // A null listener binder arrives here as a null listener.
                setOnResultListener(IEmdResultListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            case TRANSACTION_sendAccountMac:
            {
                data.enforceInterface(DESCRIPTOR);
                String macUrl = data.readString();
                String sessionId = data.readString();
                sendAccountMac(macUrl, sessionId);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_downloadMusic:
            {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order Proxy writes: dlStartUrl, ticketId, buyType.
                String dlStartUrl = data.readString();
                String ticketId = data.readString();
                int buyType = data.readInt();
                downloadMusic(dlStartUrl, ticketId, buyType);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
            implements IEmdService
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
                return DESCRIPTOR;
            }

            @Override
            public void setOnResultListener(IEmdResultListener listener)
                throws RemoteException
            {
                // Both parcels are recycled in finally, even when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    this.mRemote.transact(TRANSACTION_setOnResultListener, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void sendAccountMac(String macUrl, String sessionId)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(macUrl);
                    data.writeString(sessionId);
                    this.mRemote.transact(TRANSACTION_sendAccountMac, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void downloadMusic(String dlStartUrl, String ticketId, int buyType)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(dlStartUrl);
                    data.writeString(ticketId);
                    data.writeInt(buyType);
                    this.mRemote.transact(TRANSACTION_downloadMusic, data, reply, 0);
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
