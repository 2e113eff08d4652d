/*
 * Runs downloads for bound clients: the Binder stub built in onCreate passes each request to
 * downloadFile, which queues it on a five-thread pool where down_file streams the URL into
 * dir/name. Workers report the begin, progress and end stages twice: as Handler messages that the
 * main thread turns into status-bar notifications, and as broadcasts with action
 * DOCIN_ACTION_DOWN. Each file name maps to one notification id, so every stage of a download
 * replaces the same notification. onDestroy sets isStop and shuts down the pool, so running
 * downloads throw, delete their partial file and cancel their notification.
 */
package com.dordenor.douka.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.RemoteViews;

import com.dordenor.douka.R;
import com.dordenor.douka.VideoPlayActivity;
import com.dordenor.douka.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service{
	private Context mContext;
	public static String DOCIN_ACTION_DOWN = "com.doushang.download";
	/**
	 * Written by onDestroy on the main thread and read by the workers on every pass of the read
	 * loop, hence volatile.
	 */
	private volatile boolean isStop = false;
	private DownloaderInterface.Stub mBind;
	public NotificationManager mNotificationManager;
	/**
	 * These three values serve as Message.what, as the broadcast "tag" extra and as the flag for
	 * notificationDownload; the handler's switch matches them as the literals 0, 1 and 2.
	 */
	public static int  BEGIN_DOWNLOAD = 0;
	public static int  DOWNLOAD_ING = 1;
	public static int  END_DOWNLOAD = 2;
	/**
	 * Maps file name to notification id; in this code it is read and written only on the main
	 * thread, through the handler and cancelNotification.
	 */
	private HashMap<String,Object> myDownloadingName = new HashMap<String, Object>();
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Created with the service on the main thread, so notifications are built there; arg1 carries
	 * the percent (the file length for the end stage) and obj carries the file name.
	 */
	private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			  if(!Thread.currentThread().isInterrupted()){
				  switch (msg.what){
				  case 0:
					  notificationDownload(BEGIN_DOWNLOAD,msg.arg1,(String) msg.obj);
					  break;
				  case 1:
					  notificationDownload(DOWNLOAD_ING,msg.arg1,(String) msg.obj);
					  break;
				  case 2:
					  notificationDownload(END_DOWNLOAD,msg.arg1,(String) msg.obj);
					  break;
				  default:
					  break;
				  }
			  }

        }
    };

	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mContext = this.getApplicationContext();
		initBind();
	}

	public void notificationDownload(int flag , int i , String name) {
		Notification notification = null;
		if (flag == BEGIN_DOWNLOAD) {
			notification = createDownloadProgressNotification(name);
		} else if (flag == DOWNLOAD_ING) {
			notification = startDownloadProgressNotification(name,  i);
		} else if (flag == END_DOWNLOAD) {
			notification = finishDownloadFinishNotification(name);
		}
		 
		// 检查是否已建立自己进程的通知，要不就建立
		int mId = 1;
		// Ids start at 1 and grow with the map: with two names stored, a new name gets 3, while a
		// known name reuses its id, so notify replaces its earlier notification.
		if (!myDownloadingName.containsKey(name)) { /* 检查该下载进程ID是否存在 */
			mId = myDownloadingName.size() + 1;
			myDownloadingName.put(name, mId);
		} else { /* 如果存在 改从map里取出来 */
			mId = (Integer) myDownloadingName.get(name);
		}
		mNotificationManager.notify(mId, notification);
	}


	private Notification finishDownloadFinishNotification(String name) {

		// The text is the file name followed by the download_sucess string; tapping opens
		// VideoPlayActivity, and the notification clears itself.
		StringBuffer buffer = new StringBuffer(name);
		String  string = mContext.getResources().getString(R.string.download_sucess);
		Intent intent =initIntent(name);
		// 利用PendingIntent来包装我们的intent对象,使其延迟跳转
		PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		 // Notification.Builder.build() exists only from API 16 on, so older releases use
		 // getNotification().
		 if (Build.VERSION.SDK_INT < 16) {
		 return new Notification.Builder(mContext)
		 .setAutoCancel(true)
		 .setContentTitle(
		 mContext.getResources().getString(R.string.app_name))
		 .setContentText(buffer.append(string))
		 .setContentIntent(pIntent) // 执行intent
		 .setSmallIcon(R.drawable.logo)
		 .setWhen(System.currentTimeMillis())
		 .getNotification();
		 }
		 return new Notification.Builder(mContext).setAutoCancel(true)
		 .setContentTitle(mContext.getResources().getString(R.string.app_name))
		 .setContentText(buffer.append(string))
		 .setContentIntent(pIntent) // 执行intent
		 .setSmallIcon(R.drawable.logo)
		 .setWhen(System.currentTimeMillis())
		 .build();
	
	}

	public Intent initIntent(String filePath) {
		Intent intent = new Intent(mContext, VideoPlayActivity.class);
		// A fresh time-based data URI makes each Intent differ under Intent.filterEquals, so
		// PendingIntent.getActivity does not return an earlier PendingIntent with request code 0.
		intent.setData(Uri.parse("custom://"+System.currentTimeMillis()));
		return intent;
	}

	public static Uri getUri(String path) {
		return Uri.fromFile(new File(path));
	}

	/**
	 * 显示自定义通知,状态栏下载进度
	 * 
	 * @param name
	 * @param i
	 *            表示下载进度 如果是负数 则显示文件大小未知
	 * @return
	 */
	private Notification startDownloadProgressNotification(String name, int i) {
		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		contentView.setTextViewText(R.id.download_notification_title, name);
		// A negative i gives empty text and an indeterminate bar; otherwise 42, for example, shows
		// "42%" and a bar at 42 of 100.
		if (i < 0) {
			// 显示未知文件大小
			contentView.setTextViewText(R.id.download_notification_progress_text,
					"");
			contentView.setProgressBar(R.id.download_notification_progress_bar,
					100, 0, true);
		} else {
			// 显示自定义布局,文件总大小 下载进度
			contentView.setTextViewText(R.id.download_notification_progress_text,
					i+"%");
			contentView.setProgressBar(R.id.download_notification_progress_bar,
					100, i, false);
		}
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);
		// 下载过程中的状态栏图标
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;

		return notification;
	}

	/**
	 * 显示自定义通知，状态栏没有开始下载前
	 * 
	 * @param name
	 * @return
	 */
	private Notification createDownloadProgressNotification(String name) {

		RemoteViews contentView = new RemoteViews(getPackageName(),
				R.layout.download_notification);
		// 显示标题
		contentView.setTextViewText(R.id.download_notification_title, name);
		contentView.setTextViewText(R.id.download_notification_progress_text, "");

		contentView.setProgressBar(R.id.download_notification_progress_bar, 100,
				0, true);
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_IMMUTABLE);

		// 下载过程中的状态栏图标
		Notification notification = new Notification();
		// Same layout as the progress notification, but with the app logo as icon and no percent
		// yet.
		notification.icon = R.drawable.logo;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = contentView;
		notification.contentIntent = contentIntent;

		return notification;
	}

	public void initBind() {
		mBind = new DownloaderInterface.Stub() {

			@Override
			public void beginDownload(String url, String dir, String name)
					throws RemoteException {
				// Only queues the task, so the binder call returns before the download starts.
				DownloadService.this.downloadFile(url, dir, name);
				
			}
			
		};
	}

	@Override
	public void onStart(Intent intent, int startId) {
		 Log.i("TAG", "Services onStart");
		super.onStart(intent, startId);
	}
	/**
	 * 在线程池中执行下载任务
	 */
	public void downloadFile(final String url,final String dir,final String name){
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				// A failed or stopped download removes its notification.
				try{
					down_file(url, dir, name);
				}catch(IOException e){
					e.printStackTrace();
					cancelNotification(name);
				}catch(RuntimeException e){
					e.printStackTrace();
					cancelNotification(name);
				}
			}	
			});
	}
	
	@Override
	public void onDestroy() {
		 Log.i("TAG", "Services onDestory");
		isStop = true;
		// shutdownNow interrupts running workers and discards queued requests; running loops also
		// see isStop before their next read.
		executorService.shutdownNow();
		super.onDestroy();
	}

	public void down_file(String url, String dir, String name)
			throws IOException {
		// The first progress update comes no earlier than 200 ms after the start.
		long nextTime = System.currentTimeMillis() + 200;

		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		FileOutputStream fos = null;
		try {
		int FileLen = conn.getContentLength();

		// getContentLength gives -1 when the server sends no length; such a download fails before
		// any file is touched.
		if (FileLen <= 0) {
			throw new RuntimeException("download file error!");
		}
		if (is == null) {
			throw new RuntimeException("stream is null!");
		}
		File file = new File(dir + File.separator + name);
		// 判断文件是否已经存在,存在则覆盖
		if (file.exists()) {
			file.delete();
		}
		String path = dir + File.separator + name;
		fos = new FileOutputStream(path);
		byte buf[] = new byte[1024 * 10];
		// The begin stage is reported only once the output file is open, just before the first
		// read.
		sendMsg(0, name, BEGIN_DOWNLOAD);
		sendBroadcast(url, name, 0, BEGIN_DOWNLOAD, path);
		// 写到文件
		int totalReadLen = 0;
		while (true) {
			if (isStop) {
				throw new IOException("download stopped");
			}
			int readLen = is.read(buf);
			if (readLen == -1) {
				// 循环已经结束
				// 下载完毕刷新通知
				sendMsg(FileLen, name, END_DOWNLOAD);
				sendBroadcast(url, name, 100, END_DOWNLOAD, path);
				break;
			}
			fos.write(buf, 0, readLen);
			totalReadLen += readLen;
			// Truncating percent: 5,120 of 20,480 bytes gives 0.25 × 100 = 25.
			int i = (int) (((double) totalReadLen / FileLen) * 100);
			// 限制更新速度，防止过于频繁的刷新导致闪屏无法接受
			long currentTime = System.currentTimeMillis();
			// At most one update per 200 ms; reads in between only move the counter.
			if (currentTime > nextTime) {
				nextTime = currentTime + 200;
				sendMsg(i, name, DOWNLOAD_ING);
				sendBroadcast(url, name, i, DOWNLOAD_ING, path);
			}
		}
		} catch (IOException e) {
			// A download that breaks off or is stopped leaves no partial file behind.
			new File(dir + File.separator + name).delete();
			// Rethrown so that the catch in downloadFile still cancels the notification.
			throw e;
		} finally {
		//下载结束关闭流
		try {
			// Each close has its own try, so a failure in one does not skip the other; errors are
			// only logged.
			is.close();
		} catch (Exception e) {
			L.ll("tag====", "error: "+e.getMessage());
		}
		try {
			if (fos != null) {
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			L.ll("tag====", "error: "+e.getMessage());
		}
		}
		 
	}
	/**
	 * The dir parameter receives the full file path and goes out as "save_path"; "current_value"
	 * is the percent.
	 */
	public void sendBroadcast(String url,String name,int i,int flag,String dir){
		Intent intent=new Intent();
		intent.setAction(DOCIN_ACTION_DOWN);
		intent.putExtra("name", name);
		intent.putExtra("current_value", i);
		intent.putExtra("tag", flag);
		intent.putExtra("save_path", dir);
		intent.putExtra("url", url);
		sendBroadcast(intent);
		
	}
	
	private void cancelNotification(final String name) {
		// Posted to the main thread so the map is read where it is written; a download that failed
		// before its begin stage has no id, so nothing is cancelled.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (myDownloadingName.containsKey(name)) {
					mNotificationManager.cancel((Integer) myDownloadingName.get(name));
				}
			}
		});
	}

	// 向主线程发送信息
	private void sendMsg(int i, String name, int FLAG) {
		Message msg = new Message();
		msg.what = FLAG;
		msg.arg1 = i;
		msg.obj = name;
		handler.sendMessage(msg);
	}

}
