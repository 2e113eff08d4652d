/*
 * Keeps one process-wide binding to DownloadService and forwards download requests to it through
 * DownloaderInterface. instance binds on its first call using the application context, and
 * beingDownload depends on that, because it reuses the stored context. Requests made before the
 * binding is live, or after it drops, are stored in pending and replayed in onServiceConnected.
 */
package com.dordenor.doushang.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

public class DownloaderServiceConnection implements ServiceConnection {
	
	
	private static DownloaderServiceConnection Connection;
	private DownloaderInterface myInterface;
	/**
	 * Requests held until the binder is available, each stored as url, path and showName.
	 */
	private final java.util.ArrayList<String[]> pending = new java.util.ArrayList<String[]>();
	private static Context mContext;
	public static DownloaderServiceConnection instance(Context context){
		if(Connection==null){
			Connection = new DownloaderServiceConnection();
			// The application context outlives any calling activity, so the binding is not tied to
			// an activity.
			mContext = context.getApplicationContext();
			context.getApplicationContext().bindService(new Intent(context.getApplicationContext(), DownloadService.class), Connection, Context.BIND_AUTO_CREATE);
		}
		return Connection;
	}
	/**
	 * Starts the download at once when the service is bound. Otherwise the request waits in
	 * pending, the service is bound again, and onServiceConnected (main thread) starts it.
	 */
	public void beingDownload(String url,String path,String showName){
		DownloaderInterface service = myInterface;
		if(service==null){
			pending.add(new String[]{url, path, showName});
			mContext.getApplicationContext().bindService(new Intent(mContext.getApplicationContext(), DownloadService.class), Connection, Context.BIND_AUTO_CREATE);
			return;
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
		// myInterface is set just above, so each replayed call goes straight to the service rather
		// than back into pending.
		for (String[] p : pending) beingDownload(p[0], p[1], p[2]);
		pending.clear();
	}

	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Clearing the interface makes later requests wait in pending and trigger a new bind.
		myInterface = null;
	} 
}
