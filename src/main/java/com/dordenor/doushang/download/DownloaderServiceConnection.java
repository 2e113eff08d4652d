package com.dordenor.doushang.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

public class DownloaderServiceConnection implements ServiceConnection {
	
	
	private static DownloaderServiceConnection Connection;
	private DownloaderInterface myInterface;
	private static Context mContext;
	/**
	 * Binds only on the first call. Later calls return the same connection and keep the first
	 * context.
	 */
	public static DownloaderServiceConnection instance(Context context){
		if(Connection==null){
			Connection = new DownloaderServiceConnection();
			mContext = context;
			context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), DownloadService.class), Connection, Context.BIND_AUTO_CREATE);
		}
		return Connection;
	}
	/**
	 * Blocks the calling thread, polling every 100 ms and rebinding after 50 polls, which is about
	 * 5 seconds. onServiceConnected arrives on the main thread, so calling this there never sees
	 * the binder.
	 */
	public void beingDownload(String url,String path,String showName){
		int i =0;
		DownloaderInterface service;
		// wait for the service binding, rebinding every 50 polls
		while(true){
			service = myInterface;
			if(service!=null){
				break;
			}
			i++;
			if(i>50){
				if(Connection==null){
					Connection = new DownloaderServiceConnection();
				}
				mContext.getApplicationContext().bindService(new Intent(mContext.getApplicationContext(), DownloadService.class), Connection, Context.BIND_AUTO_CREATE);
				i=0;
			}
			SystemClock.sleep(100);
		}
		try {
			service.beginDownload(url, path, showName);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		myInterface = DownloaderInterface.Stub.asInterface(service);
		
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Clearing the binder makes the next beingDownload wait and rebind.
		myInterface = null;
	} 
}
