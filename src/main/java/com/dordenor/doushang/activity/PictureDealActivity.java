/*
 * Shows an image in an OpenGL surface view, builds a strip of filter buttons, and lets the user
 * set filter strength, load a new picture from the gallery, and save or share the rendered result.
 * Rendered output comes back through getResultBitmap callbacks, which post messages to mHandler;
 * the handler opens the finish screen after a save, or builds a share chooser for the saved file.
 * The listeners share _bitmap, _currentConfig and index: filter buttons set index and config, the
 * surface-created callback reapplies the bitmap and config, and saving depends on index. The face
 * test cases draw detection or tracker marks onto bitmaps and display them.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.welvevia.kuaiqu.ui.FinishDealActivity;
import com.dordenor.doushang.R;
import com.dordenor.doushang.camera.view.AppQuitDialog;
import com.dordenor.doushang.utils.MyConfig;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.wysaid.common.SharedContext;
import org.wysaid.myUtils.ImageUtil;
import org.wysaid.myUtils.MsgUtil;
import org.wysaid.nativePort.CGEFaceFunctions;
import org.wysaid.nativePort.CGEFaceTracker;
import org.wysaid.view.ImageGLSurfaceView;

public class PictureDealActivity extends BaseCGEActivity{


	/**
	 * Matched in onActivityResult to recognise the result of the gallery picker started by
	 * galleryBtnClickListener.
	 */
	public static final int REQUEST_CODE_PICK_IMAGE = 1;
	/**
	 * The only message code besides 0 that mHandler acts on; its obj must be the String path of a
	 * saved file.
	 */
	public static final int SHARE_PICTURE_SUCCESS = 3;
	public static final int SHARE_PICTURE_FAIL = 2;
	/**
	 * Position of the chosen filter in effectConfigs, parsed from the tapped button's tag. It
	 * stays 0 until a filter button is tapped, and the save button does nothing while it is 0.
	 */
	private int index = 0;
	private ImageGLSurfaceView _imageView;
	private Bitmap _bitmap;
	/**
	 * Config string of the current filter. It is null until a filter is chosen, and the
	 * surface-created callback reapplies it.
	 */
	private String _currentConfig;
	private LinearLayout shareLayout;//分享按钮
	private LinearLayout mSaveLayout;//保存按钮
	private LinearLayout mGalleryLayout;
	private SeekBar mSeekBar;//强度调节
	private Button mBackDealButton;
	/**
	 * Static, so its value carries over between instances; switchDisplayMode increments it and
	 * reduces it modulo 3.
	 */
	static int displayIndex = 0;
	static boolean rev;
	/**
	 * Created while the activity is being constructed, so messages are handled on that thread's
	 * looper. what 0 means saved; SHARE_PICTURE_SUCCESS carries a file path to share.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 0 is sent by the save button callback after the bitmap has been written.
			if(msg.what ==0){
				Toast.makeText(PictureDealActivity.this,"处理保存成功!",Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(PictureDealActivity.this,FinishDealActivity.class);
				startActivity(intent);

			}else if(msg.what ==SHARE_PICTURE_SUCCESS){
				// The single saved path is wrapped in a list because originalShareImage takes a
				// list of files.
				ArrayList<File> fList = new ArrayList<>();
				fList.add(new File((String)msg.obj));
				originalShareImage(PictureDealActivity.this,fList);
			}

		}
	};

	/**
	 * Opens a picker for any image type; the chosen picture arrives in onActivityResult under
	 * REQUEST_CODE_PICK_IMAGE.
	 */
	View.OnClickListener galleryBtnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_PICK);  
            intent.setType("image/*");  
            startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);  
		}
	};

//===================================================================================================================================================
//=============================================这里是图片的保存和分享操作======================================================
//=====================================================================================================================================================

	 public static Uri getImageContentUri(Context context, File imageFile) {
		 String filePath = imageFile.getAbsolutePath();
		 Cursor cursor = context.getContentResolver().query(
				 MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				 new String[] { MediaStore.Images.Media._ID },
				 MediaStore.Images.Media.DATA + "=? ",
				 new String[] { filePath }, null);
		 // The cursor is closed on both branches before returning, so no path leaves it open.
		 if (cursor != null && cursor.moveToFirst()) {
			 int id = cursor.getInt(cursor
					 .getColumnIndex(MediaStore.MediaColumns._ID));
			 cursor.close();
			 Uri baseUri = Uri.parse("content://media/external/images/media");
			 return Uri.withAppendedPath(baseUri, "" + id);
		 } else {
			 if (cursor != null) {
				 cursor.close();
			 }
			 if (imageFile.exists()) {
				 ContentValues values = new ContentValues();
				 values.put(MediaStore.Images.Media.DATA, filePath);
				 return context.getContentResolver().insert(
						 MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			 } else {
				 return null;
			 }
		 }
	 }
	public static void originalShareImage(Context mContext, List<File> fileList) {
		// Builds one multi-item send intent for all files; an empty list still opens the chooser,
		// with an empty stream list.
		Intent shareIntent = new Intent();
		ArrayList<Uri> files = new ArrayList<>();
		if (Build.VERSION.SDK_INT
				>= Build.VERSION_CODES.N) {
			Uri uri;
			for(File file : fileList){
				uri = FileProvider.getUriForFile(mContext,"com.dordenor.doushang.fileprovider", file);
				files.add(uri);
			}

		}else{
			Uri uri;
			for(File file : fileList){
				uri = Uri.fromFile(file);
				files.add(uri);
			}
		}


		shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("image/*");
		// The grant flags let the receiving app open the content URIs without holding storage
		// permission.
		shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM,files);
		mContext.startActivity(Intent.createChooser(shareIntent, "动漫相机分享"));
	}



//===================================================================================================================================================
//=================================================这里是编写滤镜切换的地方=========================================================
//=====================================================================================================================================================



	View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			_imageView.post(new Runnable() {
				@Override
				public void run() {
					// The tag is the loop index that onCreate stored as a string, so button i
					// selects effectConfigs[i].
					String tag = (String) v.getTag();
					index = Integer.parseInt(tag);
					_currentConfig = effectConfigs[index];
					_imageView.setFilterWithConfig(_currentConfig);
					// Resets strength to full. A changed progress fires onProgressChanged, which
					// sets intensity 1.0.
					mSeekBar.setProgress(100);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture_deal);


		LinearLayout myScrollView = (LinearLayout)findViewById(R.id.menuPictureLayout);
		myScrollView.setHorizontalScrollBarEnabled(true);
		// Each button is a seventh of the screen width minus 3 pixels; a 1080-pixel-wide screen
		// gives 1080/7 = 154, then 151.
		int size = MyConfig.getScreenWidth(this)/7 - 3;
		
		// One item per entry of effectBackground; effectTitle and effectConfigs are read with the
		// same index, so each must have at least as many entries.
		for (int i = 0; i != effectBackground.length; ++i) 
		{		
			RelativeLayout itemLayout = new RelativeLayout(PictureDealActivity.this) ;
			Button btn = new Button(PictureDealActivity.this);
			btn.setOnClickListener(buttonClickListener);
			btn.setLayoutParams(new RelativeLayout.LayoutParams(size,size));
			btn.setTag("" + i);
			btn.setBackgroundResource(effectBackground[i]);
			itemLayout.addView(btn);

			TextView textView = new TextView(PictureDealActivity.this);
			textView.setLayoutParams(new LinearLayout.LayoutParams(size,LinearLayout.LayoutParams.WRAP_CONTENT));
			textView.setTextSize(10);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setText(effectTitle[i]);
			textView.setBackgroundColor(Color.parseColor("#44ffa2a2"));
			itemLayout.addView(textView);
			myScrollView.addView(itemLayout);

		}
		

		mGalleryLayout = (LinearLayout)findViewById(R.id.galleryBtn);
		mGalleryLayout.setOnClickListener(galleryBtnClickListener);
		shareLayout = (LinearLayout) findViewById(R.id.shareSingleFrameBtn);
		mBackDealButton = (Button)findViewById(R.id.back_deal_photo);
		shareLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The callback saves the rendered bitmap and passes the path to mHandler rather
				// than sharing it directly, so the chooser starts on the handler's thread.
				_imageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
					@Override
					public void get(Bitmap bmp) {
						String result = ImageUtil.saveBitmap(PictureDealActivity.this,bmp);
						Message msg = new Message();
						msg.what = SHARE_PICTURE_SUCCESS;
						msg.obj = result;
						mHandler.sendMessage(msg);

					}
				});
			}
		});
		mBackDealButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Assigned after the share listener is set; the listeners read _imageView only when
		// clicked, which happens after onCreate has finished.
		_imageView = (ImageGLSurfaceView)findViewById(R.id.mainImageView);
		_bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
		// The bitmap and filter can only be applied once the GL surface exists, so they are set
		// here, each time the surface is created.
		_imageView.setSurfaceCreatedCallback(new ImageGLSurfaceView.OnSurfaceCreatedCallback() {
			@Override
			public void surfaceCreated() {
				_imageView.setImageBitmap(_bitmap);
				_imageView.setFilterWithConfig(_currentConfig);
			}
		});
		mSaveLayout = (LinearLayout)findViewById(R.id.saveSingleFrameBtn);
		mSaveLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Saving is skipped while the first filter, index 0, is selected; the click then
				// has no effect.
				if(index > 0){
					_imageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
						@Override
						public void get(Bitmap bmp) {
							ImageUtil.saveBitmap(PictureDealActivity.this,bmp);
							// The saved path is not passed on; code 0 only triggers the toast and
							// the finish screen.
							mHandler.sendEmptyMessage(0);

						}
					});
				}
			}
		});
		
		_imageView.setDisplayMode(ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT);
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
				// Progress from 0 to 100 is mapped to intensity 0.0 to 1.0; for example, 50 gives
				// 0.5.
				_imageView.setFilterIntensity(i / 100.0f);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}
	/**
	 * Kept in a field so both button handlers can dismiss it and clear the reference.
	 */
	private Dialog dialog = null;
	protected void showCommentDialog(){
		AppQuitDialog.Builder builder = new AppQuitDialog.Builder(PictureDealActivity.this);
		builder.setTitle(getResources().getString(R.string.comment_title));
		builder.setMessage(getResources().getString(R.string.comment_message));
		builder.setBackButton(getResources().getString(R.string.comment_sure), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is dismissed before the store page opens; if no app handles the
				// market URI, ActivityNotFoundException is caught and a toast is shown instead.
				PictureDealActivity.this.dialog.dismiss();
				PictureDealActivity.this.dialog = null;
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=com.dongman.camera"));
					startActivity(intent);
				} catch (ActivityNotFoundException e1) {
					Toast.makeText(getApplicationContext(), R.string.no_market_installed,Toast.LENGTH_SHORT).show();
				}

			}
		});

		builder.setConfirmButton(getResources().getString(R.string.comment_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				PictureDealActivity.this.dialog.dismiss();
				PictureDealActivity.this.dialog = null;
			}
		});
		dialog = builder.createQuitDialog();
		dialog.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery request with RESULT_OK is handled; a cancelled pick leaves the current
		// image in place.
		if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
			try {
				InputStream inputStream = getContentResolver().openInputStream(data.getData());
				Bitmap bmp = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				float maxSide = 2048;
				// Scale is the larger of width/2048 and height/2048. A 4096×3072 picture gives 2.0
				// and becomes 2048×1536; one with both sides at most 2048 gives at most 1.0 and is
				// kept unchanged.
				float scale = Math.max(width / maxSide, height / maxSide);
				if(scale > 1.0f) {
					_bitmap = Bitmap.createScaledBitmap(bmp, (int)(width / scale), (int)(height / scale), false);
				} else {
					_bitmap = bmp;
				}
				_imageView.setImageBitmap(_bitmap);
			} catch (Exception e) {
				e.printStackTrace();
				MsgUtil.toastMsg(this, "Error: 未能打开图片");
			}
		}
	}

	@Override
	public void onDestroy() {
		Log.i("wysaid", "Filter Demo onDestroy...");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i("wysaid", "Filter Demo onPause...");
		super.onPause();
		// Releases the view's GL resources before pausing; on the next surface creation, the
		// callback set in onCreate applies _bitmap and _currentConfig again.
		_imageView.release();
		_imageView.onPause();
	}

	@Override
	public void onResume()	{
		Log.i("wysaid", "Filter Demo onResume...");
		super.onResume();
		_imageView.onResume();
	}

	public void faceDetectTestCase(View v) {
		Log.i("wysaid", "人脸检测中");
		// Reads back the filtered render, then runs detection and drawing in a runnable posted to
		// the view, so the bitmap is changed and shown through the view's message queue.
		_imageView.getResultBitmap(new ImageGLSurfaceView.QueryResultBitmapCallback() {
			@Override
			public void get(final Bitmap bmp) {
				_imageView.post(new Runnable() {
					@Override
					public void run() {
						ImageUtil.FaceRects faces = ImageUtil.findFaceByBitmap(bmp, 8);
						if (faces == null) {
							MsgUtil.toastMsg(PictureDealActivity.this, "未知错误");
							return;
						}

						if (faces.numOfFaces > 0) {
							Canvas c = new Canvas(bmp);
							Paint p = new Paint();
							p.setColor(Color.RED);
							p.setStyle(Paint.Style.STROKE);
							p.setStrokeWidth(4.0f);

							String text = "";
							for (int i = 0; i != faces.numOfFaces; ++i) {
								FaceDetector.Face face = faces.faces[i];
								PointF pos = new PointF();
								face.getMidPoint(pos);
								float eyesDis = face.eyesDistance();
								text += String.format("准确率: %g, 人脸中心 %g, %g, 眼间距: %g\n", face.confidence(), pos.x, pos.y, eyesDis);

								// Draws a square of side three eye distances around the midpoint.
								// A midpoint of (200, 300) with eye distance 40 gives a box from
								// (140, 240) to (260, 360).
								c.drawRect((int)(pos.x - eyesDis * 1.5f), (int)(pos.y - eyesDis * 1.5f),
										(int)(pos.x + eyesDis * 1.5f), (int)(pos.y + eyesDis * 1.5f), p);
								// Draws small 4-pixel squares at the midpoint and half the eye
								// distance to its left and right, the points where the eyes are
								// expected.
								c.drawRect((int)(pos.x - 2), (int)(pos.y - 2), (int)(pos.x + 2), (int)(pos.y + 2), p);
								c.drawRect((int)(pos.x - eyesDis / 2 - 2), (int)(pos.y - 2), (int)(pos.x - eyesDis / 2 + 2), (int)(pos.y + 2), p);
								c.drawRect((int)(pos.x + eyesDis / 2 - 2), (int)(pos.y - 2), (int)(pos.x + eyesDis / 2 + 2), (int)(pos.y + 2), p);
							}

							MsgUtil.toastMsg(PictureDealActivity.this, text);

							// Replaces the shown image with the annotated render; _bitmap and the
							// current filter config stay as they were.
							_imageView.setImageBitmap(bmp);

						} else {
							Log.i("wysaid", "未发现人脸");
							MsgUtil.toastMsg(PictureDealActivity.this, "未发现人脸");
						}
					}
				});

			}
		});

	}

	public void switchDisplayMode(View view)
	{
		ImageGLSurfaceView.DisplayMode[] vals = {ImageGLSurfaceView.DisplayMode.DISPLAY_SCALE_TO_FILL,
				ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FILL, ImageGLSurfaceView.DisplayMode.DISPLAY_ASPECT_FIT};
		// The index is incremented before taking modulo 3. Starting from 0, taps go to
		// ASPECT_FILL, then ASPECT_FIT, then SCALE_TO_FILL, and repeat.
		_imageView.setDisplayMode(vals[++displayIndex % 3]);
	}
	
	public void faceTrackerTestCase(View view) {
		// If no tracker can be created, the method returns without doing anything.
		CGEFaceTracker tracker = CGEFaceTracker.createFaceTracker();
		if (tracker != null) {
			// Canvas needs a mutable bitmap. The copy replaces _bitmap, so later surface creations
			// show the annotated image.
			if (!_bitmap.isMutable()) {
				_bitmap = _bitmap.copy(_bitmap.getConfig(), true);
			}

			CGEFaceTracker.FaceResultSimple fs = tracker.detectFaceWithSimpleResult(_bitmap, true);

			Log.i("wysaid", String.format("LeftEye: %g, %g, rightEye: %g, %g, nose: %g, %g, mouth: %g, %g, jaw: %g, %g",
					fs.leftEyePos.x, fs.leftEyePos.y, fs.rightEyepos.x, fs.rightEyepos.y, fs.nosePos.x, fs.nosePos.y,
					fs.mouthPos.x, fs.mouthPos.y, fs.jawPos.x, fs.jawPos.y));
			Canvas c = new Canvas(_bitmap);
			Paint p = new Paint();
			p.setStrokeWidth(3.0f);
			p.setColor(Color.WHITE);
			c.drawCircle(fs.leftEyePos.x, fs.leftEyePos.y, 5.0f, p);
			c.drawCircle(fs.rightEyepos.x, fs.rightEyepos.y, 5.0f, p);
			c.drawCircle(fs.nosePos.x, fs.nosePos.y, 5.0f, p);
			c.drawCircle(fs.mouthPos.x, fs.mouthPos.y, 5.0f, p);
			c.drawCircle(fs.jawPos.x, fs.jawPos.y, 5.0f, p);

			_imageView.setImageBitmap(_bitmap);
			// A new tracker is created and released on each call, so no tracker is kept between
			// taps.
			tracker.release();
		}
	}

	public void faceBlendTestCase(View view) {

	}


	/**
	 * Holds a source and destination image with their face features; run blends them and leaves
	 * the output in result, which stays null until run has finished.
	 */
	class FaceBlendRunnable implements Runnable {
		Bitmap _srcImage;
		CGEFaceFunctions.FaceFeature _srcFeature;
		Bitmap _dstImage;
		CGEFaceFunctions.FaceFeature _dstFeature;
		public Bitmap result;

		public FaceBlendRunnable(Bitmap srcImage, CGEFaceFunctions.FaceFeature srcFeature, Bitmap dstImage, CGEFaceFunctions.FaceFeature dstFeature) {
			_srcImage = srcImage;
			_srcFeature = srcFeature;
			_dstImage = dstImage;
			_dstFeature = dstFeature;
		}

		@Override
		public void run() {
			// The shared context is created and released inside run, so it belongs to whichever
			// thread runs this and is freed once the blend returns.
			SharedContext sharedContext = SharedContext.create();
			result = CGEFaceFunctions.blendFaceWidthFeatures(_srcImage, _srcFeature, _dstImage, _dstFeature, sharedContext);
			sharedContext.release();
		}
	}

	public void multiThreadBlendTestCase(View view) {


	}

}
