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
	
	/**
	 * Arguments go out in the order url, dir, name, and onTransact reads them back in that same
	 * order.
	 */
	public void beginDownload(String url,String dir, String name)
			throws RemoteException;
	
	
	
	/**
	 * Binder stub for DownloaderInterface. DESCRIPTOR must match the token the Proxy writes, or
	 * enforceInterface rejects the call.
	 */
	public static abstract class Stub extends Binder
            implements DownloaderInterface
    {
        private static final String DESCRIPTOR = "com.dordenor.douka.download.DownloaderInterface";
        static final int TRANSACTION_beginDownload = 1;

        public Stub()
        {
            attachInterface(this, DESCRIPTOR);
        }

        public static DownloaderInterface asInterface(IBinder iBinder)
        {
            if (iBinder == null)
                return null;
            // In the same process this returns the service's own object, so calls skip parcelling.
            // Otherwise they go through a Proxy.
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && (iInterface instanceof DownloaderInterface))
                return (DownloaderInterface)iInterface;
            return new Proxy(iBinder);
        }

        public IBinder asBinder()
        {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel1, int j)
            throws RemoteException
        {
            switch(i)
            {
            default:
                return super.onTransact(i, parcel, parcel1, j);

            // Answers an interface-descriptor query by writing DESCRIPTOR.
            case INTERFACE_TRANSACTION: 
                parcel1.writeString(DESCRIPTOR);
                return true;

            case TRANSACTION_beginDownload: 
                parcel.enforceInterface(DESCRIPTOR);
                String s = parcel.readString();
                String s1 = parcel.readString();
                String s2 = parcel.readString();
                beginDownload(s, s1, s2);
                // Tells the caller the call succeeded, so its readException() returns normally.
                parcel1.writeNoException();
                return true;
            }
        }

        /**
         * Can be set only once. Passing null sets nothing and returns false.
         */
        public static boolean setDefaultImpl(DownloaderInterface DownloaderInterface)
        {
            if (Proxy.sDefaultImpl != null)
                throw new IllegalStateException("setDefaultImpl() called twice");
            if (DownloaderInterface != null)
            {
                Proxy.sDefaultImpl = DownloaderInterface;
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

            public void beginDownload(String s, String s1, String s2)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try
                {
                    parcel.writeInterfaceToken(DESCRIPTOR);
                    parcel.writeString(s);
                    parcel.writeString(s1);
                    parcel.writeString(s2);
                    // Flag 0 makes a blocking call that waits for the reply.
                    boolean flag = mRemote.transact(TRANSACTION_beginDownload, parcel, parcel1, 0);
                    // The default implementation is used only when the remote side reports the
                    // transaction code as unhandled.
                    if (!flag && DownloaderInterface.Stub.getDefaultImpl() != null)
                    {
                        DownloaderInterface.Stub.getDefaultImpl().beginDownload(s, s1, s2);
                        return;
                    }
                    // Rethrows any exception the remote side wrote into the reply.
                    parcel1.readException();
                }
                finally
                {
                    // Both parcels go back to the pool on every path, including the fallback
                    // return.
                    parcel1.recycle();
                    parcel.recycle();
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
	
	/**
	 * Implementation that does nothing, for use as a fallback.
	 */
	class Default
            implements DownloaderInterface
    {

        public void beginDownload(String s, String s1, String s2)
            throws RemoteException
        {
        }

        public IBinder asBinder()
        {
            return null;
        }

    }


}
