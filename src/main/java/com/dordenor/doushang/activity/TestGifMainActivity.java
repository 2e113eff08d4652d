/*
 * Hosts a GIF-and-video test screen. A watermark image view gets a GIF from the assets, and a
 * custom video view is sized from the first frame of a local video. A text button starts a worker
 * that re-encodes every frame of another asset GIF through the watermark view's matrix and writes
 * the result as save.gif in the image temp directory. The activity installs itself as the default
 * uncaught-exception handler in onCreate, and onDestroy puts the earlier handler back.
 * initVideoPlay must run before the play button is used, because the button doubles the dimensions
 * that initVideoPlay stores.
 */
package com.dordenor.doushang.activity;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.syvolin.utils.L;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.VideoWatermarkImageView;
import com.syvolin.utils.MyCatchException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.droidsonroids.gif.AnimatedGifEncoder;
import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.DrawableWatermarkImageView;

public class TestGifMainActivity extends MyCatchException {

	DrawableWatermarkImageView testImageView;
	VideoWatermarkImageView testVideo;
	Button playButton;
	TextView testButton;
	VideoView testVideoView;
	Button videoScaleControlButton;
	/**
	 * Set by initVideoPlay from the first video frame. It stays 0 if that frame cannot be read, so
	 * the play button would then scale to 0 x 0.
	 */
	int m_nSrcVideoWidth;
	int m_nSrcVideoHeight;
	/**
	 * Kept so that onDestroy can restore whatever handler was installed before this activity.
	 */
	private Thread.UncaughtExceptionHandler previousExceptionHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes this activity the handler for uncaught exceptions on every thread, including the
		// GIF worker started below, until it is destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		setContentView(R.layout.test_gif_main);

		testImageView = (DrawableWatermarkImageView) findViewById(R.id.test_imageview);
		testVideo = (VideoWatermarkImageView) findViewById(R.id.test_video);
		playButton = (Button) findViewById(R.id.play_video);
		testVideoView = (VideoView) findViewById(R.id.testVideoView);
		videoScaleControlButton = (Button)findViewById(R.id.video_control_size);
		
		testButton = (TextView) findViewById(R.id.test);
		
		testButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Decoding and encoding every frame is slow, so it runs off the main thread. Any
				// failure, such as a missing asset, is only logged.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							AssetFileDescriptor fileDescriptor = getAssets().openFd("twoman.gif");
							GifDrawable gifDrawable = new GifDrawable(fileDescriptor);
							saveGifAllFrame(gifDrawable);
							
						} catch (Exception e) {
							L.l("=========Exception:" + e);
						}
					}
				}).start();
			}
		});

		try {
			AssetFileDescriptor fileDescriptor = getAssets().openFd("app_info/happy_day.gif");
			GifDrawable gifDrawable = new GifDrawable(fileDescriptor);
			Drawable drawable = getResources().getDrawable(R.drawable.twoman);

			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.twoman);
			L.l("================drawable:" + drawable);
 			testImageView.setWaterMarkDrawable(gifDrawable);
			File videoFile = new File(this.getExternalFilesDir(null),"app_info/test_video.mp4");
			 testVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			 @Override
			 public void onPrepared(MediaPlayer mp) {
				 try {
					L.l("============video prepare ok====now====");
				} catch (Exception e) {
				}
			 
			
			 }
			 });
			testVideo.setVideoControlButton(videoScaleControlButton);
			testVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					L.l("========play -----is completion=====");
				}
			});

			initVideoPlay();
			playButton.setOnClickListener(new View.OnClickListener() {
			
				@Override
				public void onClick(View view) {
					// Passes height before width, the same argument order as the call in
					// initVideoPlay.
					testVideo.setVideoScale(m_nSrcVideoHeight * 2,m_nSrcVideoWidth * 2);
				}
			});
			
			
			int nSize = gifDrawable.getNumberOfFrames();
			 
		} catch (Exception e) {
		}

	}

	/**
	 * The VideoView and its MediaController are wired up only if the fixed file exists. The
	 * retriever is attempted regardless, and if it fails the stored dimensions keep their old
	 * values.
	 */
	private void initVideoPlay(){
		MediaController mc = new MediaController(this);  
        File videoFile=new File("/storage/emulated/0/test2.mp4");  
        if(videoFile.exists()){  
        	testVideoView.setVideoPath(videoFile.getAbsolutePath());  
        	testVideoView.setMediaController(mc);  
            /*指定进行控制的view*/  
            mc.setMediaPlayer(testVideoView);  
        	testVideoView.requestFocus();  
        }
        
        MediaMetadataRetriever retriever = new  
	            MediaMetadataRetriever();  
	    try{  
	        retriever.setDataSource("/storage/emulated/0/test2.mp4");  
		    Bitmap bitmap2 = retriever.getFrameAtTime();//获取第一帧图像的bitmap对象  
		    m_nSrcVideoWidth = bitmap2.getWidth();//获取视频原始的宽度  
		    m_nSrcVideoHeight = bitmap2.getHeight();//获取视频原始的高度  
		    
		    L.l("===========testVideo width:" + testVideo.getWidth() + "=====height:" + testVideo.getHeight());
		    
		    L.l("============video width:" + m_nSrcVideoWidth + "======height:" + m_nSrcVideoHeight);
		    
		    // Sizes the watermark video view from the frame dimensions before giving it the same
		    // path.
		    testVideo.setVideoScale(m_nSrcVideoHeight, m_nSrcVideoWidth);
		    testVideo.setVideoPath("/storage/emulated/0/test2.mp4");
	    }catch(Exception e){  
	    	// 测试视频不可用时忽略
	    }finally{
	    	try{
	    		// Released in finally so the native retriever is freed even when reading the frame
	    		// threw.
	    		retriever.release();
	    	}catch(Exception e){
	    	}
	    }  
        
	}

	/**
	 * 生成gif动画
	 * @param gifDrawable
	 */
	public void saveGifAllFrame(GifDrawable gifDrawable){
		
        // The whole GIF is encoded into memory first, and the bytes are written to disk only after
        // finish().
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
		AnimatedGifEncoder encoder = new AnimatedGifEncoder();
		encoder.start(bos);
		// In this encoder, a repeat count of 0 makes the GIF loop forever.
		encoder.setRepeat(0);
		
		if(gifDrawable instanceof GifDrawable){
			// The watermark view's matrix at scale 1 is applied to every frame, so the output
			// matches the on-screen transform.
			Matrix matrix = testImageView.getWaterMarkMatrix(1f);
		    int count = gifDrawable.getNumberOfFrames();
		    if (count > 0) {
		        // Uses one average delay for every frame: a 1200 ms GIF with 12 frames gets 100 ms
		        // per frame. The count check avoids dividing by zero for a GIF with no frames.
		        encoder.setDelay(gifDrawable.getDuration() / count);
		    }
		    for (int i = 0; i < count; i++) {
		        Bitmap frame = gifDrawable.seekToFrameAndGet(i);
		        frame.setHasAlpha(true);
		        // Copies the decoded frame through the matrix with filtering on, so scaled or
		        // rotated frames are smoothed.
		        Bitmap tmpBitmap = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
		        
		        L.l("======save path:" + i + "=========i:" + i);
		        encoder.addFrame(tmpBitmap);
		    }
		  encoder.finish();
		  
		  String saveFilePath = 
					AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName) + File.separator + "save.gif";
		  
		    FileOutputStream out = null;
		    try {  
		      //保存gif
		    	out = new FileOutputStream(saveFilePath);  
		       bos.writeTo(out);  
		       bos.flush();
		       out.flush();
		       bos.close();
		       out.close();
		       // This method runs on the worker thread, so the toast has to be posted to the UI
		       // thread.
		       runOnUiThread(() -> Toast.makeText(this, "Gif已生成。保存路径：\n" + saveFilePath, Toast.LENGTH_LONG).show());
		    } catch (IOException e) {  
		      e.printStackTrace();  
		      runOnUiThread(() -> Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show());
		    } finally {
		      // Closes the file stream again in case writeTo or flush threw before the close
		      // inside the try.
		      if (out != null) {
		        try {
		          out.close();
		        } catch (IOException e) {
		        }
		      }
		    }
		}
		
		L.l("=======donw=======");
	}
	
	/**
	 * Any message moves the watermark video view to (100, 100) and forces a redraw; msg.what is
	 * never checked.
	 */
	private Handler mHandler  = new Handler(){
		@Override
		public void handleMessage(Message msg){
			testVideo.setX(100);
			testVideo.setY(100);
			testVideo.invalidate();
		}
	}; 
	
 

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Restores the earlier handler only if this activity is still the installed one, so a
		// handler set later by other code is left alone.
		if(Thread.getDefaultUncaughtExceptionHandler() == this){
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		if(testVideo.isPlaying()){
			testVideo.stopPlayback();
		}
	}

	
	/**
	 * 保存临时图片
	 * @param bmp Bitmap图片
	 * @param picName 文件路径
	 * @param bShowToast 是否显示提示
	 * @return 保存成功返回文件路径，失败返回空字符串
	 */
	public String saveTempBitmap(Bitmap bmp, String picName, boolean bShowToast){
		// Returns picName on success and "" on any failure. The directory created is always the
		// image temp directory, whatever folder picName points to.
		String pngName = picName;
        String toastStr = getString(R.string.img_already_saved, pngName);
        File file = new File(pngName);
        
        File destDir = new File(AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName));
        if (!destDir.exists()) {
            if (!destDir.mkdirs()) {
            	// This failure toast is shown even when bShowToast is false.
            	Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
                return "";
            }
        }
        
        try{
            // createNewFile returns false for an existing file; that result is ignored, so an
            // existing file is overwritten below.
            file.createNewFile();
        }catch(IOException e){
        	if(bShowToast){
        		Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
        	}
        	e.printStackTrace();
            return "";
        }

        FileOutputStream fos;
        try{
            fos = new FileOutputStream(file);
        }catch (FileNotFoundException e){
        	if(bShowToast){
        		Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
        	}
        	e.printStackTrace();
            return "";
        }

        // PNG is lossless, so Android ignores the quality value of 100 here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        
        try{
            fos.flush();
            toastStr = getString(R.string.img_already_saved, pngName);
            if(bShowToast){
            	Toast.makeText(this, toastStr, Toast.LENGTH_SHORT).show();
            }
            
        }catch (IOException e){
        	if(bShowToast){
        		Toast.makeText(this, R.string.failed_to_save_file, Toast.LENGTH_SHORT).show();
        	}
        	// Closes the stream when flush fails, so the file handle is not left open before
        	// returning "".
        	try{
        		fos.close();
        	}catch (IOException e2){
        	}
            return "";
        }
        try{
            fos.close();
            return picName;
        }catch (IOException e){
        	return "";
        }
	}
	
}
