// Stands in for the carrier music app's AIDL callback interface, as DownloadByLismo implements it:
// the download service reports the result of each request through it.
package com.kddi.android.imp.emd;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback passed to IEmdService.setOnResultListener. Stub and Proxy must agree on transaction
 * codes, argument order and descriptor.
 */
public interface IEmdResultListener extends IInterface
{
    public void onResultForSendAccountMac(int errorCode)
        throws RemoteException;

    public void onResultForDownloadMusic(int errorCode, String ticketId, int verifyResult)
        throws RemoteException;

    public static abstract class Stub extends Binder implements IEmdResultListener
    {
        private static final String DESCRIPTOR = "com.kddi.android.imp.emd.IEmdResultListener";
        static final int TRANSACTION_onResultForSendAccountMac = 1;
        static final int TRANSACTION_onResultForDownloadMusic = 2;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A same-process Stub is returned directly; otherwise a Proxy
         * wraps the binder.
         */
        public static IEmdResultListener asInterface(IBinder binder)
        {
            if (binder == null)
                return null;
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && ((localInterface instanceof IEmdResultListener)))
                return (IEmdResultListener)localInterface;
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
            case TRANSACTION_onResultForSendAccountMac:
                data.enforceInterface(DESCRIPTOR);
                onResultForSendAccountMac(data.readInt());
                reply.writeNoException();
                return true;
            case TRANSACTION_onResultForDownloadMusic:
            {
                data.enforceInterface(DESCRIPTOR);
                // Read in the order Proxy writes: errorCode, ticketId, verifyResult.
                int errorCode = data.readInt();
                String ticketId = data.readString();
                int verifyResult = data.readInt();
                onResultForDownloadMusic(errorCode, ticketId, verifyResult);
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy
            implements IEmdResultListener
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
            public void onResultForSendAccountMac(int errorCode)
                throws RemoteException
            {
                // Both parcels are recycled in finally, even when the call throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    this.mRemote.transact(TRANSACTION_onResultForSendAccountMac, data, reply, 0);
                    reply.readException();
                }
                finally
                {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResultForDownloadMusic(int errorCode, String ticketId, int verifyResult)
                throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(ticketId);
                    data.writeInt(verifyResult);
                    this.mRemote.transact(TRANSACTION_onResultForDownloadMusic, data, reply, 0);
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
