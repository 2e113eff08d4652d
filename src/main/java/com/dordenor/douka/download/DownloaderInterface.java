/*
 * Binder interface with one call, beginDownload(url, dir, name). Stub is the receiving side:
 * onTransact checks the interface token, reads the three strings and calls beginDownload.
 * asInterface returns the local Stub when the binder lives in the same process; otherwise it wraps
 * the binder in Proxy, which writes the token and the strings in the same order and sends
 * transaction 1. Default implements the call as a no-op.
 */
package com.dordenor.douka.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL 通讯接口
 */
public interface DownloaderInterface extends IInterface{
	
	public void beginDownload(String url,String dir, String name)
			throws RemoteException;
	
	
	
	public static abstract class Stub extends Binder
            implements DownloaderInterface
    {
        /**
         * Proxy writes this token and onTransact enforces it, so both sides must use the same
         * string.
         */
        private static final String DESCRIPTOR = "com.dordenor.douka.download.DownloaderInterface";
        static final int TRANSACTION_beginDownload = 1;

        public Stub()
        {
            // Registers this object, so queryLocalInterface on it returns itself within the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloaderInterface asInterface(IBinder iBinder)
        {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Same-process callers get the service object directly and skip parceling.
            if (iInterface != null && (iInterface instanceof DownloaderInterface))
                return (DownloaderInterface)iInterface;
            return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException
        {
            switch(code)
            {
            default:
                return super.onTransact(code, data, reply, flags);

            case INTERFACE_TRANSACTION: 
                // Answers the framework's descriptor query with DESCRIPTOR.
                reply.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_beginDownload: 
                data.enforceInterface(DESCRIPTOR);
                // The reads must follow Proxy's write order: url, then dir, then name.
                String url = data.readString();
                String dir = data.readString();
                String name = data.readString();
                beginDownload(url, dir, name);
                // Tells the proxy's readException that no exception was thrown.
                reply.writeNoException();
                return true;
            }
        }

        public static boolean setDefaultImpl(DownloaderInterface impl)
        {
            // Any call after a default is set throws; before that, null returns false and sets
            // nothing.
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            } else
            {
                return false;
            }
        }

        public static DownloaderInterface getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }


        private static class Proxy
                implements DownloaderInterface
        {

            public void beginDownload(String url, String dir, String name)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try
                {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(url);
                    data.writeString(dir);
                    data.writeString(name);
                    // Flags 0 makes the call wait for the reply; if transact returns false and a
                    // default is set, the call goes to the default and no reply is read.
                    boolean flag = mRemote.transact(TRANSACTION_beginDownload, data, reply, 0);
                    if (!flag && DownloaderInterface.Stub.getDefaultImpl() != null)
                    {
                        DownloaderInterface.Stub.getDefaultImpl().beginDownload(url, dir, name);
                        return;
                    }
                    reply.readException();
                }
                finally
                {
                    // Both parcels go back to the pool on every path, including exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }


            public static DownloaderInterface sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder)
            {
                mRemote = iBinder;
            }
        }

    }
	
	class Default
            implements DownloaderInterface
    {

        public void beginDownload(String url, String dir, String name)
            throws RemoteException
        {
        }

        public IBinder asBinder()
        {
            return null;
        }

    }


}
