/*
 * Defines the one-call binder contract for starting a download and the two ends that carry it. A
 * client gets an instance from Stub.asInterface: in the same process this is the service's own
 * Stub, otherwise a Proxy that writes the interface token and the three strings into a Parcel and
 * calls transact. On the service side onTransact checks the token, reads the strings back in the
 * same order, calls beginDownload and writes an empty success reply. A default implementation can
 * be registered once to take calls the remote side reports as unhandled.
 */
package com.dordenor.doushang.download;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DownloaderInterface extends android.os.IInterface
{
/** Default implementation that does nothing. */
public static class Default implements com.dordenor.doushang.download.DownloaderInterface
{
@Override public void beginDownload(java.lang.String url, java.lang.String path, java.lang.String showName) throws android.os.RemoteException
{
}
@Override
public android.os.IBinder asBinder() {
return null;
}
}
/** Local-side IPC implementation stub class. */
public static abstract class Stub extends android.os.Binder implements com.dordenor.doushang.download.DownloaderInterface
{
private static final java.lang.String DESCRIPTOR = "com.dordenor.doushang.download.DownloaderInterface";
/** Construct the stub at attach it to the interface. */
public Stub()
{
// Registers this object under DESCRIPTOR so that queryLocalInterface in the same process hands it
// back directly.
this.attachInterface(this, DESCRIPTOR);
}
/**
 * Cast an IBinder object into an com.dordenor.doushang.download.DownloaderInterface interface,
 * generating a proxy if needed.
 */
public static com.dordenor.doushang.download.DownloaderInterface asInterface(android.os.IBinder obj)
{
if ((obj==null)) {
return null;
}
// A non-null local interface means caller and service share a process, so calls skip parceling
// altogether.
android.os.IInterface iin = (android.os.IInterface)obj.queryLocalInterface(DESCRIPTOR);
if (((iin!=null)&&(iin instanceof com.dordenor.doushang.download.DownloaderInterface))) {
return ((com.dordenor.doushang.download.DownloaderInterface)iin);
}
return new com.dordenor.doushang.download.DownloaderInterface.Stub.Proxy(obj);
}
@Override public android.os.IBinder asBinder()
{
return this;
}
@Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
{
switch (code)
{
case INTERFACE_TRANSACTION:
{
reply.writeString(DESCRIPTOR);
return true;
}
case TRANSACTION_beginDownload:
{
// Rejects a parcel whose leading token was not written for DESCRIPTOR, which pairs with
// writeInterfaceToken in the proxy.
data.enforceInterface(DESCRIPTOR);
java.lang.String _arg0;
// The read order must match the proxy's write order: url, then path, then showName.
_arg0 = data.readString();
java.lang.String _arg1;
_arg1 = data.readString();
java.lang.String _arg2;
_arg2 = data.readString();
this.beginDownload(_arg0, _arg1, _arg2);
reply.writeNoException();
return true;
}
}
return super.onTransact(code, data, reply, flags);
}
private static class Proxy implements com.dordenor.doushang.download.DownloaderInterface
{
private android.os.IBinder mRemote;
Proxy(android.os.IBinder remote)
{
mRemote = remote;
}
@Override public android.os.IBinder asBinder()
{
return mRemote;
}
public java.lang.String getInterfaceDescriptor()
{
return DESCRIPTOR;
}
@Override public void beginDownload(java.lang.String url, java.lang.String path, java.lang.String showName) throws android.os.RemoteException
{
android.os.Parcel _data = android.os.Parcel.obtain();
android.os.Parcel _reply = android.os.Parcel.obtain();
try {
_data.writeInterfaceToken(DESCRIPTOR);
_data.writeString(url);
_data.writeString(path);
_data.writeString(showName);
// Flags 0 make a two-way call, so the caller blocks until onTransact returns, though the download
// itself runs later on the service's pool.
boolean _status = mRemote.transact(Stub.TRANSACTION_beginDownload, _data, _reply, 0);
// transact returns false when the remote side did not handle this code, and only then can the
// registered default take the call.
if (!_status && getDefaultImpl() != null) {
getDefaultImpl().beginDownload(url, path, showName);
return;
}
// Rethrows on the client any exception the service side wrote into the reply; otherwise it
// consumes the writeNoException marker.
_reply.readException();
}
finally {
_reply.recycle();
_data.recycle();
}
}
public static com.dordenor.doushang.download.DownloaderInterface sDefaultImpl;
}
static final int TRANSACTION_beginDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
public static boolean setDefaultImpl(com.dordenor.doushang.download.DownloaderInterface impl) {
// Only one default may be set per process; a null argument is ignored and returns false.
if (Stub.Proxy.sDefaultImpl != null) {
throw new IllegalStateException("setDefaultImpl() called twice");
}
if (impl != null) {
Stub.Proxy.sDefaultImpl = impl;
return true;
}
return false;
}
public static com.dordenor.doushang.download.DownloaderInterface getDefaultImpl() {
return Stub.Proxy.sDefaultImpl;
}
}

abstract public void beginDownload(java.lang.String url, java.lang.String path, java.lang.String showName) throws android.os.RemoteException;
}
