/*
 * Downloads files in the background for clients bound over DownloaderInterface and reports
 * progress both as status-bar notifications and as broadcasts. A binder call to beginDownload
 * reaches downloadFile, which queues down_file on a five-thread pool. down_file streams the URL
 * into a file inside the given folder and sends begin, throttled progress and end messages to the
 * handler, which builds the notifications on the main thread; matching broadcasts go out straight
 * from the worker. Notification ids are kept per file name in myDownloadingName, so one file's
 * begin, progress and end notices replace each other. onCreate must run before onBind, because it
 * builds the binder that onBind returns.
 */
package com.dordenor.doushang.download;

import android.annotation.SuppressLint;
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

import com.dordenor.doushang.R;
import com.dordenor.doushang.activity.FontManagerActivity;
import com.dordenor.doushang.utils.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	private Context mContext;
	public static String DOCIN_ACTION_DOWN = "com.mouteam.download";
	/**
	 * These values are used as msg.what, as the broadcast "tag" extra and as
	 * notificationDownload's state, and handleMessage switches on the same numbers 0, 1 and 2.
	 */
	public static int BEGIN_DOWNLOAD = 0;
	public static int DOWNLOAD_ING = 1;
	public static int END_DOWNLOAD = 2;
	public NotificationManager mNotificationManager;
	@SuppressWarnings("unused")
	private boolean isStop = false;
	/**
	 * Maps a file name to its notification id; notificationDownload (reached through
	 * handleMessage) and cancelNotification (posted to handler) both touch it on the handler's
	 * thread.
	 */
	private HashMap<String,Object> myDownloadingName = new HashMap<>();
	/**
	 * At most five downloads run at once; further requests wait in the pool's queue.
	 */
	private final ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Created while the service is constructed on the main thread, so it uses the main looper and
	 * handleMessage runs there; worker threads reach the notification code only through sendMsg.
	 */
	private Handler handler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(Thread.currentThread().isInterrupted()){
				return;
			}
			switch(msg.what){
			case 0:
				notificationDownload(BEGIN_DOWNLOAD,msg.arg1,(String)msg.obj);
				break;
			case 1:
				notificationDownload(DOWNLOAD_ING,msg.arg1,(String)msg.obj);
				break;
			case 2:
				String fileName = (String) msg.obj;
				notificationDownload(END_DOWNLOAD,msg.arg1,fileName);
				break; 
			}
		}
	};
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBind;
	}

	/**
	 * Built in onCreate by initBind and null until then.
	 */
	private DownloaderInterface.Stub mBind;

	@Override
	public void onCreate() {
		super.onCreate();
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mContext = getApplicationContext();
		initBind();
	}

	/**
	 * Picks a notification by state, then posts it under the file's id. For END_DOWNLOAD count is
	 * not used, since the finish notice shows only the name and a success message.
	 */
	public void notificationDownload(int state, int count, String name) {
		Notification notification = null;
		if (state == BEGIN_DOWNLOAD) {
			notification = createDownloadProgressNotification(name);
		} else if (state == DOWNLOAD_ING) {
			notification = startDownloadProgressNotification(name, count);
		}else if(state == END_DOWNLOAD){ 
			notification = finishDownloadFinishNotification(name);
		}
		// each file name keeps its own notification id
		int i;
		if(!myDownloadingName.containsKey(name)){
			// Ids grow with the map: the first name gets 1, a second distinct name gets 2, and a
			// repeated name keeps its earlier id, so its newer notice replaces the old one.
			i = myDownloadingName.size() + 1;
			myDownloadingName.put(name, i);
		}else{
			i = (Integer) myDownloadingName.get(name);
		}
		mNotificationManager.notify(i, notification);
	}

	@SuppressLint("NewApi")
	private Notification finishDownloadFinishNotification(String name) {
		// The content text is the file name followed directly by the download_sucess string.
		StringBuffer buffer = new StringBuffer(name);
		String message = mContext.getResources().getString(
				R.string.download_sucess);
		Intent intent = initIntent(name);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		Notification notification;
		// Builder.build() exists only from JELLY_BEAN on, so earlier platforms get the notice from
		// getNotification() instead.
		if(android.os.Build.VERSION.SDK_INT<android.os.Build.VERSION_CODES.JELLY_BEAN){
			notification = new Notification.Builder(mContext)
			.setAutoCancel(true)
			.setContentTitle(mContext.getResources().getString(R.string.app_name))
			.setContentText(buffer.append(message)).setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.logo)
			.setWhen(System.currentTimeMillis()).getNotification();
		}else{
			notification = new Notification.Builder(mContext)
			.setAutoCancel(true)
			.setContentTitle(mContext.getResources().getString(R.string.app_name))
			.setContentText(buffer.append(message)).setContentIntent(contentIntent)
			.setSmallIcon(R.drawable.logo)
			.setWhen(System.currentTimeMillis()).build();
		}
		return notification;
	}
	
	public Intent initIntent(String name){
		Intent intent = new Intent(mContext, FontManagerActivity.class); 
		// A unique data URI makes each intent differ under Intent.filterEquals, so getActivity
		// with request code 0 creates a new PendingIntent instead of matching an earlier one.
		intent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
		return intent;
	}

	public static Uri getUri(String filePath) {
      return Uri.fromFile(new File(filePath));
    }
	
	/**
	 * A negative progress gives an empty percent label and an indeterminate bar; otherwise, for
	 * example, 42 shows "42%" and fills the bar to 42 of 100.
	 */
	private Notification startDownloadProgressNotification(String name,
			int progress) {
		RemoteViews view = new RemoteViews(this.getPackageName(),
				R.layout.download_notification);
		view.setTextViewText(R.id.download_notification_title, name);
		if (progress < 0) {
			view.setTextViewText(R.id.download_notification_progress_text, "");
			view.setProgressBar(R.id.download_notification_progress_bar, 100,
					0, true);
		} else {
			view.setTextViewText(R.id.download_notification_progress_text,
					progress + "%");
			view.setProgressBar(R.id.download_notification_progress_bar, 100,
					progress, false);
		}
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		// FLAG_ONGOING_EVENT keeps the notice from being swiped away while the download runs; the
		// finish notice posted under the same id replaces it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = view;
		notification.contentIntent = contentIntent;
		return notification;
	}

	/**
	 * Used at start, before any bytes are counted: no percent text and an indeterminate bar.
	 */
	private Notification createDownloadProgressNotification(String name) {
		RemoteViews view = new RemoteViews(this.getPackageName(),
				R.layout.download_notification);
		view.setTextViewText(R.id.download_notification_title, name);
		view.setTextViewText(R.id.download_notification_progress_text, "");
		view.setProgressBar(R.id.download_notification_progress_bar, 100, 0,
				true);
		Intent intent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.contentView = view;
		notification.contentIntent = contentIntent;
		return notification;
	}

	public void initBind() {
		// beginDownload only queues the work, so the binder call returns without waiting for the
		// transfer.
		mBind = new DownloaderInterface.Stub() {
			public void beginDownload(String url, String path, String showName)
					throws RemoteException {
				downloadFile(url, path, showName);
			}
		};
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("TAG", "Services onStart");
		super.onStart(intent, startId);

	}
	/**
	 * If the transfer throws an IOException, including a rejected file name, any notice already
	 * posted for showName is removed.
	 */
	public void downloadFile(final String url, final String path,final String showName) {
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				try {
					down_file(url, path, showName);
				} catch (IOException e) {
					e.printStackTrace();
					cancelNotification(showName);
				}
			}
		});
	}
	@Override
	public void onDestroy() {
		Log.i("TAG", "Services onDestory");
		this.isStop = true;
		// shutdown refuses new tasks but lets downloads that are already running finish.
		executorService.shutdown();
		super.onDestroy();
	}
	/**
	 * The old file is deleted and the new one written only after a positive content length and a
	 * stream are in hand, so errors before that point come before any notice or broadcast.
	 */
	public void down_file(String url, String path, String fileName)
			throws IOException {
		File sd = resolveInFolder(path, fileName);
		long currentTime = System.currentTimeMillis();
		// The first progress report can come no earlier than one second after the start.
		long updateTime = currentTime+1000*1;
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		int status = 0;
		int readCount = 0;
		byte buf[] = new byte[10 * 1024];
		// getContentLength gives -1 when the server sends no length; such a download is refused,
		// because the percentage needs the total.
		int file_size = conn.getContentLength();
		if (file_size <= 0) {
			if (is != null) {
				is.close();
			}
			throw new RuntimeException("download file error!");
		}
		if (is == null)
			throw new RuntimeException("stream is null!");
		if (sd.exists()) {
			sd.delete();
		}

		sd.getParentFile().mkdirs();
		FileOutputStream fos = null;
		try {
		fos = new FileOutputStream(sd);
		sendMsg(status, fileName, BEGIN_DOWNLOAD);
		sendBroadcast(url, fileName, 0, BEGIN_DOWNLOAD);
		for (;;) {
			int numread = is.read(buf);
			if (numread == -1) {
				break;
			}
			fos.write(buf, 0, numread);
			readCount += numread;
			// Dividing as doubles keeps partial counts from truncating to zero: 2,621,440 of
			// 10,485,760 bytes gives 0.25 and a status of 25.
			status = (int) (((double) readCount / file_size) * 100);
			currentTime = System.currentTimeMillis();
			// report progress at most once per second
			if(currentTime>updateTime){
				sendMsg(status, fileName, DOWNLOAD_ING);
				sendBroadcast(url, fileName, status, DOWNLOAD_ING);
				updateTime = currentTime+1000*1;
			}

		}
		// The end message carries the file size, which notificationDownload ignores; the broadcast
		// reports 100.
		sendMsg(file_size, fileName, END_DOWNLOAD);
		sendBroadcast(url, fileName, 100, END_DOWNLOAD);
		} catch (IOException e) {
			// A download that breaks off leaves no partial file behind to pass for a whole one.
			sd.delete();
			throw e;
		} finally {
			try {
				// Both streams are closed even after an error, and a failure while closing is only
				// logged, so it cannot replace the exception already in flight.
				is.close();
			} catch (Exception e) {
				L.l("tag====error: " + e.getMessage());
			}
			try {
				if (fos != null) {
					fos.flush();
					fos.close();
				}
			} catch (Exception e) {
				L.l("tag====error: " + e.getMessage());
			}
		}

	}
	/**
	 * Canonicalizes the folder and the joined path, which resolves ".." and symbolic links, and
	 * accepts the target only if it lies under the folder. Example: folder /sdcard/fonts with name
	 * ../a.ttf resolves to /sdcard/a.ttf and is refused with an IOException.
	 */
	private static File resolveInFolder(String path, String fileName) throws IOException {
		File base = new File(path + File.separator).getCanonicalFile();
		File target = new File(path + File.separator + fileName).getCanonicalFile();
		String basePath = base.getPath();
		// The trailing separator stops a sibling such as /sdcard/fonts2/a.ttf from passing the
		// prefix test for /sdcard/fonts.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!target.getPath().startsWith(basePath)) {
			throw new IOException("invalid file name: " + fileName);
		}
		return target;
	}

	/**
	 * current is 0 at the start, the percentage while running and 100 at the end.
	 */
	public void sendBroadcast(String url, String name, int current, int tag) {
		Intent intent = new Intent();
		intent.setAction(DOCIN_ACTION_DOWN);
		intent.putExtra("name", name);
		intent.putExtra("current_value", current);
		intent.putExtra("tag", tag);
		intent.putExtra("url", url);
		sendBroadcast(intent);
	}

	private void cancelNotification(final String name) {
		// Posting to the handler puts the map lookup on the same thread as notificationDownload,
		// after any notice still queued for this name.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (myDownloadingName.containsKey(name)) {
					mNotificationManager.cancel((Integer) myDownloadingName.get(name));
				}
			}
		});
	}

	private void sendMsg(int count, String fileName, int tag) {
		// what carries the state tag, arg1 the percentage or file size, and obj the file name.
		Message msg = new Message();
		msg.what = tag;
		msg.arg1 = count;
		msg.obj = fileName;
		handler.sendMessage(msg);
	}
	
}
