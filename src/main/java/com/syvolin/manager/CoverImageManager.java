/*
 * Loads bitmaps for image views and callbacks on a pool of three background threads, first from an
 * AES-encrypted .dat file in a caller-given directory and otherwise over HTTP, then posts each
 * result back through a Handler. For the URL-based loaders, balanceBitmapMap is the shared path.
 * getBitmapFromLocalDat looks for a file named from MD5Config.generatePassword(url) plus ".dat".
 * On a miss, getBitmapFromRemoteUrl downloads through getImage and readStream and optionally
 * scales the image, and saveStickEncryptToLocal stores it encrypted for next time. softCache,
 * keyed by image URL, lets repeat loads show a bitmap at once; only three of the five load methods
 * use it.
 */
package com.syvolin.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

import com.syvolin.model.PromoteUser;
import com.syvolin.model.VipUser;
import com.syvolin.utils.ImageUtil;
import com.syvolin.utils.L;
import com.syvolin.utils.MD5Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoverImageManager {
	/**
	 * Encrypted output name used by saveStickEncrypt; being fixed, each save in the same directory
	 * overwrites the last one.
	 */
	public static String saveStickName="save_stick.dat";
	/**
	 * Temporary PNG used only by saveStickEncrypt, deleted both before it is written and after it
	 * has been encrypted.
	 */
	public static String tempStickName="temp_stick.png";
	/**
	 * Appended to the name generated from the URL, so the per-URL temporary PNG in
	 * saveStickEncryptToLocal is named after the image it holds.
	 */
	public static String tempToSaveStickName="temp.png";//临时需要保存到本地的名称
	/**
	 * getImage prepends this to every path it receives, so callers pass paths relative to it
	 * rather than full URLs.
	 */
	static final String COVER_URL="http://www.stamp-images.example/app/";
	/**
	 * Every load job queues here, so at most three downloads or decryptions run at the same time
	 * and later ones wait.
	 */
	private final ExecutorService executorService=Executors.newFixedThreadPool(3);
	/**
	 * Built with the no-argument constructor, so it posts to the Looper of the thread that creates
	 * the manager; setImageBitmap and the callbacks run there.
	 */
	private final Handler handler=new Handler();
	public Map<String,Bitmap> imageCache=new HashMap<String ,Bitmap>();
	/**
	 * Soft references let the VM clear bitmaps under memory pressure, so a present key can still
	 * yield null. The map is synchronized because worker threads put entries while callers read
	 * them.
	 */
	public Map<String,SoftReference<Bitmap>> softCache=Collections.synchronizedMap(new HashMap<String,SoftReference<Bitmap>>());
	static final int mWidth=200;
	static final int mHeight=100;
	private Context mContext;
	
	/**图片回调接口*/
	public interface ImageCallback{
		/**
		 * Runs on the handler's thread and receives the bitmap plus the directory and URL the
		 * caller passed, so one callback can tell which request finished.
		 */
		public void imageLoaded(Bitmap imageDrawable,String saveDir,String imageUrl);
	}
	
	/**
	 * A live cache hit is shown at once, but a background reload through user.getHeadImgBitmap is
	 * queued even then; a non-null result replaces the cache entry and is set on the view again.
	 * width and height are not read, and the image is delivered only through imageView, never
	 * through the return value.
	 */
	public Bitmap loadBitmap(Context context,final String saveDir,final VipUser user,final ImageView imageView,int width,int height){
		final String key=user.getSmallImgUrl();
		this.mContext=context;
		if(softCache.containsKey(key)){
			// get() on the soft reference returns null once the bitmap is collected; the entry is
			// left in place for the background job to overwrite.
			Bitmap bitmap=softCache.get(key).get();
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}
		}
		
		executorService.submit(new Runnable() {
			public void run() {
				try{
					final Bitmap mbitmap=user.getHeadImgBitmap(saveDir);;
					if(mbitmap!=null){
						softCache.put(key, new SoftReference<Bitmap>(mbitmap));
							handler.post(new Runnable() {
								public void run() {
									imageView.setImageBitmap(mbitmap);
								}
							});
					}
				}catch(Exception e){
					// The wrapped exception ends the task inside the executor; submit stores it in
					// a Future this method does not keep, so the caller is not told.
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	/**
	 * Same flow as loadBitmap for a PromoteUser, and it uses the same cache key from
	 * getSmallImgUrl, so a VipUser and a PromoteUser with equal URLs share one entry.
	 */
	public Bitmap loadPromoteUserBitmap(Context context,final String saveDir,final PromoteUser user,final ImageView imageView,int width,int height){
		final String key=user.getSmallImgUrl();
		this.mContext=context;
		if(softCache.containsKey(key)){
			Bitmap bitmap=softCache.get(key).get();
			if(bitmap!=null){
				imageView.setImageBitmap(bitmap);
			}
		}
		
		executorService.submit(new Runnable() {
			public void run() {
				try{
					final Bitmap mbitmap=user.getHeadImgBitmap(saveDir);;
					if(mbitmap!=null){
						softCache.put(key, new SoftReference<Bitmap>(mbitmap));
							handler.post(new Runnable() {
								public void run() {
									imageView.setImageBitmap(mbitmap);
								}
							});
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	
	
	/***
	 * 加载栏目的图片
	 * */
	public void loadBitmapZone(Context context,final String saveDir,final String coverUrl,final ImageCallback callback,final int width,final int height){
		// Unlike the user loaders, a live cache hit calls the callback synchronously on the
		// caller's thread and queues nothing. A missing key or a cleared reference goes to
		// balanceBitmapMap, and a null result produces no callback at all.
		this.mContext=context;
		
		if(softCache.containsKey(coverUrl)){
			Bitmap bitmap=softCache.get(coverUrl).get();
			if(bitmap!=null){
				callback.imageLoaded(bitmap,saveDir,coverUrl);
				return;
			}else{
				L.l("==bitmap---is null==");
			}
		}
		L.l("m_bitmap====="+"submit==="+coverUrl);
		
		executorService.submit(new Runnable() {
			public void run() {
				try{
					// width and height only matter on download. For example, a first load at
					// 200x100 saves a 200x100 copy, and a later 400x200 request gets that 200x100
					// copy from disk.
					final Bitmap m_bitmap=balanceBitmapMap(saveDir,coverUrl,width,height);
					if(m_bitmap!=null){
						L.l("m_bitmap==="+"is not null===");
							softCache.put(coverUrl, new SoftReference<Bitmap>(m_bitmap));
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(m_bitmap,saveDir,coverUrl);
								}
							});
					}else{
						L.l("m_bitmap==="+"is null===");
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		});
	}
	
	/**
	 * Never reads or fills softCache, so every call goes to disk or the network through
	 * balanceBitmapMap; the callback is skipped when the result is null.
	 */
	public Bitmap loadBitmapSpecial(Context context,final String saveDir,final String imgUrl,final ImageCallback callback,final int width,final int height){
		this.mContext=context;
		executorService.submit(new Runnable() {
			public void run() {
				try{
					final Bitmap mbitmap=balanceBitmapMap(saveDir,imgUrl,width,height);
					if(mbitmap!=null){
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(mbitmap,saveDir,imgUrl);
								}
							});
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	/**
	 * Same behaviour as loadBitmapSpecial: no cache step, and the result is delivered only through
	 * the callback.
	 */
	public Bitmap loadBitmapSingle(Context context,final String saveDir,final String url,final ImageCallback callback,final int width,final int height){
		this.mContext=context;
		executorService.submit(new Runnable() {
			public void run() {
				try{
					final Bitmap mbitmap=balanceBitmapMap(saveDir,url,width,height);
					if(mbitmap!=null){
							handler.post(new Runnable() {
								public void run() {
									callback.imageLoaded(mbitmap,saveDir,url);
								}
							});
					}
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		});
		return null;
	}
	/**
	 * Disk first, network second. A found .dat is decrypted and returned as is; a download is
	 * encrypted to disk before being returned, so the next call for the same URL takes the disk
	 * branch. Null means both sources failed.
	 */
	public Bitmap balanceBitmapMap(String dir,String url,int width,int height){
		Bitmap bitmap=getBitmapFromLocalDat(dir,url);
		if(bitmap!=null){
			return bitmap;
		}else{
			//从网络下载	url-->bitmap
			L.l("=====到网络下载======");
			bitmap=getBitmapFromRemoteUrl(url, width, height);
			if(bitmap!=null){
				L.l("=====下载成功保存到本地===="+url);
				saveStickEncryptToLocal(bitmap,dir,url);
				//bitmap-->保存到本地
			}else{
				L.l("=====下载不成功，返回null====");
			}
			return bitmap;
		}
	}
	/***
	 * 水印图片先保存为临时png文件，再加密保存为.dat文件
	 * */
	public static void saveStickEncryptToLocal(Bitmap bitmap,String dir,String url){
		// The hash-based prefix ties the temporary file to this URL; the same generated name is
		// reused below for the .dat file.
		String fileName=MD5Config.generatePassword(url)+tempToSaveStickName;
		File tempFilename=new File(dir+File.separator+fileName);
		L.l("===tempFilename:"+tempFilename);
		// Clears a leftover temporary file before the PNG is written under that name.
		if(tempFilename.exists()){
			tempFilename.delete();
		}
		
		// Uses saveImgsAndOutNORecycle, while saveStickEncrypt uses saveImgsAndOut;
		// balanceBitmapMap still returns this same bitmap to its caller afterwards.
		ImageUtil.saveImgsAndOutNORecycle(bitmap, dir,fileName);   //默认为保存到本地的文件名称
		// The .dat name matches the one getBitmapFromLocalDat builds, which is what lets later
		// loads find this file.
		ImageUtil.aesEncrypt(dir+File.separator+fileName, dir+File.separator+MD5Config.generatePassword(url)+".dat");
		// Only the encrypted copy is kept once encryption has run.
		File file=new File(dir+File.separator+fileName);
		if(file.exists()){
			file.delete();
		}
	}
	
	private Bitmap getBitmapFromLocalDat(String dir,String url){
		String  filename=MD5Config.generatePassword(url)+".dat";
		File file=new File(dir+File.separator+filename);/* 利用图片名字转换成的md5文件名检测是否有该水印图片 */
		// A zero-length .dat counts as missing, so an empty file leads to a fresh download instead
		// of a decrypt attempt.
		if(file.exists()&&file.length()>0){
			return getStickEncrypt(dir+File.separator+filename);//默认是以.dat格式加密
		}else{
			return null;
		}
	}
	
	/***
	 * 加载带缩放的水印图片，一般是下载的栏目使用
	 * */
	private Bitmap getBitmapFromRemoteUrl(String url,int width,int height){
		// Returns null on a non-200 reply or on any exception, which is printed and swallowed.
		// Scaling needs both sizes positive: 0x0 keeps the decoded size, while 200x100 stretches
		// to exactly 200x100 whatever the source aspect ratio.
		Bitmap bitmap=null;
		try {
			byte[] b=getImage(url);
			if(b!=null){
				bitmap=BitmapFactory.decodeByteArray(b,0,b.length);
				if(width>0&&height>0){
					bitmap=Bitmap.createScaledBitmap(bitmap, width, height, true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	public static  byte[] getImage(String path) throws Exception {
		// path is appended to COVER_URL without checks, so it must be relative to that prefix.
		path=COVER_URL+path;
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		try {
			conn.setRequestMethod("GET");
			// Only a read timeout of six seconds is set here; the request is a plain GET.
			conn.setReadTimeout(6 * 1000);
			int code = conn.getResponseCode();
			// Any status other than 200 returns null instead of throwing; the finally block
			// disconnects in every case.
			if (code == 200) {
				InputStream is = conn.getInputStream();
				try {
					byte[] data = readStream(is);
					return data;
				} finally {
					is.close();
				}
			} else {
				return null;
			}
		} finally {
			conn.disconnect();
		}
	}
	
	/***
	 * 读取输入流的全部内容
	 * */
	public static byte[] readStream(InputStream inStream) throws Exception {
		// Reads in 1024-byte chunks until read returns -1, holding the whole body in memory, and
		// closes the input stream itself before returning.
		ByteArrayOutputStream outStream=new ByteArrayOutputStream();
		byte[] buffer=new byte[1024];
		int len;
		while((len=inStream.read(buffer))!=-1){
			outStream.write(buffer,0,len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
	
	public void clearSoftReference(String dir){
		// The cache is keyed by image URL, so despite the parameter name the caller must pass the
		// URL whose bitmap should be dropped.
		softCache.remove(dir);
	}
	/***
	 * 水印图片加密到本地
	 * */
	public static void saveStickEncrypt(Bitmap bitmap,String dir){
		// Writes a PNG under fixed names in dir, encrypts it to save_stick.dat and then deletes
		// the PNG.
		File tempFilename=new File(dir+File.separator+tempStickName);
		if(tempFilename.exists()){
			tempFilename.delete();
		}
		ImageUtil.saveImgsAndOut(bitmap, dir,tempStickName);   //默认为保存到本地的文件名称
		ImageUtil.aesEncrypt(dir+File.separator+tempStickName, dir+File.separator+saveStickName);
		File file=new File(dir+File.separator+tempStickName);
		if(file.exists()){
			file.delete();
		}
	}
	/***
	 * 读取本地加密的水印图片
	 * */
	public static Bitmap getStickEncrypt(String path){
		File filename=new File(path);
		// Returns null when the file does not exist; otherwise it returns whatever
		// ImageUtil.aesDecrypt produces.
		if(filename.exists()){
			return ImageUtil.aesDecrypt(path);
		}
		return null;
	}
	
	
}
