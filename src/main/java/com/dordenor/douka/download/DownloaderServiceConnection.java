/*
 * Process-wide singleton that binds DownloadService on first use and holds its interface once
 * connected; beingDownload waits for that connection and then forwards the request.
 */
package com.dordenor.douka.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

public class DownloaderServiceConnection implements ServiceConnection {
	private static Context mContext;
	private DownloaderInterface myInterface;// 创建接口
	private static DownloaderServiceConnection Connection;

	/** 单例模式获得实例 */
	public static DownloaderServiceConnection instance(Context context) {
		// Only the first call binds; later calls return the same object and ignore their context.
		if (Connection == null) {
			Connection = new DownloaderServiceConnection();
			mContext = context.getApplicationContext();
			mContext.getApplicationContext().bindService(
					new Intent(mContext.getApplicationContext(),
							DownloadService.class), Connection,
					Context.BIND_AUTO_CREATE);
		}
		return Connection;
	}

	/**
	 * 绑定服务，给出将要下载的文件相关信息
	 * 
	 * @param savePath
	 *            保存路径
	 */
	public void beingDownload(String urlStr, String savePath, String fileName) {
		int waitTime = 0;
		// Polls every 100 ms, and after 51 polls (about 5.1 s) binds again and restarts the count.
		// It waits on the connection callback, which arrives on the main thread, so it must be
		// called from another thread.
		while (myInterface == null) { /* 绑定服务需要时间，没绑定完成不能向下执行，所以需要等待 */
			waitTime++;
			if (waitTime > 50L) {
				waitTime = 0;
				if (Connection == null) {
					Connection = new DownloaderServiceConnection();
				}
				mContext.getApplicationContext().bindService(
						new Intent(mContext.getApplicationContext(),
								DownloadService.class), Connection,
						Context.BIND_AUTO_CREATE);
			}

			SystemClock.sleep(100L);
		}

		try {
			
			myInterface.beginDownload(urlStr, savePath, fileName);
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	/** 连接成功回调函数 */
	@Override
	public void onServiceConnected(ComponentName arg0, IBinder arg1) {
		myInterface = DownloaderInterface.Stub.asInterface(arg1);

	}

	/** 连接断开回调函数 */
	@Override
	public void onServiceDisconnected(ComponentName arg0) {
		// Cleared so that the next beingDownload waits and rebinds instead of using a dead binder.
		myInterface = null;
	}
}
