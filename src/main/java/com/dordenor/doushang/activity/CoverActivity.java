/*
 * Lets the user draw over an image whose path arrives in the "path" intent extra. Toolbar buttons
 * open popups to pick a draw tool (style index 0 to 6, stored through KuaiquConfig) or a color,
 * toggle seek bars for stroke width and alpha, call setRebackDraw with true or false, or clear the
 * drawing. The background image is decoded once, on the first window-focus change, after the view
 * has a size. A save runs on a worker thread that renders through reDrawBigBitmap and posts Begin,
 * Success or Error messages to a main-thread Handler, which shows and dismisses a waiting dialog.
 * In save-and-exit mode the saved path goes back to the caller as "img_path" in a "DATA" bundle
 * with RESULT_OK.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.welvevia.kuaiqu.utils.ImageUtils;
import com.welvevia.kuaiqu.utils.KuaiquConfig;
import com.welvevia.kuaiqu.view.AbstractDrawView;
import com.welvevia.kuaiqu.view.CoverPaintDrawView;
import com.welvevia.kuaiqu.view.WaitingProgressDialog;
import com.welvevia.kuaiqu.view.drawtool.DrawToolFactory;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.data.GetImageFolderSingleInstance;
import com.dordenor.doushang.utils.L;
import com.dordenor.doushang.utils.MyTimeUtils;

import java.io.File;
import java.util.HashMap;

public class CoverActivity extends AppCompatActivity {

	/**
	 * Drawing surface that receives the tool, color, stroke width and alpha chosen here.
	 */
	private CoverPaintDrawView coverPaintView;
	/**
	 * Stays true until the first loadBitmapForView, so focus changes after the first do not decode
	 * the image again.
	 */
	private boolean firstTimeTag = true;
	/**
	 * Null when the intent has no "path" extra; then no background is loaded.
	 */
	private String currentPathString;
	/**
	 * Indexed by the stored tool style, so its order must match indices 0 to 6 used in
	 * popupWindowButtonListener; for example style 3 shows R.string.oval.
	 */
	private int[] styleNamesStrings = { R.string.pen, R.string.line,
			R.string.arrow, R.string.oval, R.string.oval_fill, R.string.rect,
			R.string.rect_fill };
	/**
	 * Maps a Color value to its name resource, keyed by the stored draw tool color; filled by
	 * initColorMap.
	 */
	private HashMap<Integer, Integer> colorMap = new HashMap<Integer, Integer>();

	private Button mPenButton;
	private Button mColorButton;
	private Button mPensizeButton;
	private Button mAlphaButton;
	private Button mSureButton;
	private Button mSaveButton;
	private Button mCancelButton;
	private Button mRebackButton;
	private Button mFuyuanButton;
	private Button mClearButton;

	private SeekBar mPenSizeSeekBar;
	private SeekBar mAlphaSeekBar;

	/**
	 * Holds the most recently shown popup; each showMenuPopupWindow call replaces it.
	 */
	private PopupWindow popupWindow;
	/**
	 * Shared by the style and color popups. The style ids and color ids are tested in two separate
	 * chains, so a click matches at most one branch in each.
	 */
	View.OnClickListener popupWindowButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (popupWindow.isShowing() && popupWindow != null) {
				popupWindow.dismiss();
			}

			// 画笔类型
			if (v.getId() == R.id.pen) {
				// The style is stored first and read back to build the tool, so the tool and the
				// toolbar label both come from the stored value.
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 0);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.line) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 1);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.arrow) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 2);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.oval) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 3);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.oval_fill) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 4);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.rect) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 5);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			} else if (v.getId() == R.id.rect_fill) {
				KuaiquConfig.setDrawToolStyle(CoverActivity.this, 6);
				coverPaintView.setDrawTool(DrawToolFactory.createDrawTool(
						CoverActivity.this,
						KuaiquConfig.getDrawToolStyle(CoverActivity.this)));
			}

			// 颜色
			if (v.getId() == R.id.red_button) {
				coverPaintView.setDrawToolColor(Color.RED);
			} else if (v.getId() == R.id.green_button) {
				coverPaintView.setDrawToolColor(Color.GREEN);
			} else if (v.getId() == R.id.blue_button) {
				coverPaintView.setDrawToolColor(Color.BLUE);
			} else if (v.getId() == R.id.white_button) {
				coverPaintView.setDrawToolColor(Color.WHITE);
			} else if (v.getId() == R.id.yellow_button) {
				coverPaintView.setDrawToolColor(Color.YELLOW);
			} else if (v.getId() == R.id.black_button) {
				coverPaintView.setDrawToolColor(Color.BLACK);
			}

			// Relabels the style and color toolbar buttons from KuaiquConfig after any popup
			// choice.
			setSytleAndColor();

		}

	};

	/**
	 * Applies each progress change to the alpha at once, then applies the last value again on
	 * release and shows it in a toast.
	 */
	SeekBar.OnSeekBarChangeListener alphaListener = new SeekBar.OnSeekBarChangeListener() {

		// Last progress seen, kept for onStopTrackingTouch.
		int current = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 松开SeekBar
			Toast.makeText(CoverActivity.this.getApplicationContext(), "" + current,
					Toast.LENGTH_SHORT).show();
			coverPaintView.setDrawToolAlpha(current);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 触发操作，按住SeekBar

		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 触发操作，进度值更改
			current = progress;
			coverPaintView.setDrawToolAlpha(current);
		}
	};

	/**
	 * Same pattern as alphaListener, with the progress value passed straight through as the stroke
	 * width.
	 */
	SeekBar.OnSeekBarChangeListener pensizeListener = new SeekBar.OnSeekBarChangeListener() {

		int current = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// 松开SeekBar
			Toast.makeText(CoverActivity.this.getApplicationContext(), "" + current,
					Toast.LENGTH_SHORT).show();
			coverPaintView.setDrawToolStrokeWidth(current);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// 触发操作，按住SeekBar
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// 触发操作，进度值更改
			current = progress;
			coverPaintView.setDrawToolStrokeWidth(current);
		}
	};

	View.OnClickListener mainListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 画笔类型
			if (v.getId() == R.id.cover_style) {
				showPenStylePopupWindow(CoverActivity.this, mPenButton);
			}
			// 画笔颜色
			else if (v.getId() == R.id.pen_color) {
				showColorPopupWindow(CoverActivity.this, mColorButton);
			}
			// 画笔大小
			else if (v.getId() == R.id.pensize) {
				// The size and alpha bars never show together: opening one hides the other. For
				// example, with the size bar visible, pressing alpha hides it and shows the alpha
				// bar; pressing alpha again hides that too.
				if (mAlphaSeekBar.getVisibility() == View.VISIBLE) {
					mAlphaSeekBar.setVisibility(View.INVISIBLE);
				}
				if (mPenSizeSeekBar.getVisibility() == View.INVISIBLE) {
					mPenSizeSeekBar.setVisibility(View.VISIBLE);
				} else {
					mPenSizeSeekBar.setVisibility(View.INVISIBLE);
				}

			}
			// 画笔透明度
			else if (v.getId() == R.id.alpha) {

				if (mPenSizeSeekBar.getVisibility() == View.VISIBLE) {
					mPenSizeSeekBar.setVisibility(View.INVISIBLE);
				}

				if (mAlphaSeekBar.getVisibility() == View.INVISIBLE) {
					mAlphaSeekBar.setVisibility(View.VISIBLE);
				} else {
					mAlphaSeekBar.setVisibility(View.INVISIBLE);
				}
			}
			// 保存并退出
			else if (v.getId() == R.id.sure_cover) {
				// Save-and-exit: writes into the temp image directory and finishes with the path
				// once the save succeeds.
				saveBitmap(save_back);
			}
			// 保存
			else if (v.getId() == R.id.save_cover) {
				// Save only: writes into the watermark output directory and keeps the screen open.
				saveBitmap(only_save);
			}
			// 退出
			else if (v.getId() == R.id.cancel) {
				backToFinishActivity();

			}
			else if (v.getId() == R.id.reback_button) {
				coverPaintView.setRebackDraw(true);
			}
			else if (v.getId() == R.id.fuyuan_button) {
				coverPaintView.setRebackDraw(false);
			}
			// 清除
			else if (v.getId() == R.id.clear_button) {
				coverPaintView.clearDrawTool();
			}

		}
	};
	/**
	 * save_back and only_save travel in msg.arg1, while Begin, Success and Error go in msg.what,
	 * so the shared value 0 does not clash.
	 */
	private int save_back = 0;
	private int only_save = 1;
	private int Begin = 0;
	private int Success = 1;
	private int Error = 2;
	private Dialog waitingProgresDialog;

	/**
	 * Created while the activity is constructed, so the worker thread's messages are handled on
	 * that thread, where the dialog and toasts can be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int MsgTag = msg.what;
			// Each save opens a new dialog, and Success or Error dismisses the one stored here;
			// the worker sends Begin first to the same handler, so it is handled first.
			if (MsgTag == Begin) {
				waitingProgresDialog = WaitingProgressDialog
						.createWaitingProgressDialog(
								CoverActivity.this,
								(msg.arg1 == save_back ? "正在保存绘制内容.."
										: "正在保存，请稍等!"));
				waitingProgresDialog.show();
			} else if (MsgTag == Success) {
				waitingProgresDialog.dismiss();
				// In save-and-exit mode msg.obj carries the saved file path.
				if (msg.arg1 == save_back) {
					sureToFinishActivity((String) msg.obj);
				} else {
					Toast.makeText(CoverActivity.this, "保存成功！",
							Toast.LENGTH_SHORT).show();
				}
			} else if (MsgTag == Error) {
				waitingProgresDialog.dismiss();
				Toast.makeText(CoverActivity.this, "保存失败！", Toast.LENGTH_SHORT)
						.show();
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * The view's width and height are read here rather than in onCreate because they are known
	 * only after layout.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		coverPaintView.setViewWidthHeight(coverPaintView.getWidth(),
				coverPaintView.getHeight());
		loadBitmapForView();
	}

	/**
	 * Shows a focusable popup over the window that holds parentView. The touch interceptor returns
	 * false, so touches go on to the popup's normal handling.
	 */
	public void showMenuPopupWindow(Context mContext, View view,
			View parentView) {
		// The focusable window takes key and touch input while it is shown.
		popupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		Drawable localDrawable = CoverActivity.this.getResources().getDrawable(
				R.drawable.xiangce_bg);
		popupWindow.setBackgroundDrawable(localDrawable);
		// Centered in the window whatever the anchor's position; parentView only supplies the
		// window.
		popupWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);

	}

	/**
	 * Builds the seven-tool popup, with every button going through popupWindowButtonListener.
	 */
	public void showPenStylePopupWindow(Context mContext, View view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.cover_menu_popupwindow, null);

		Button penBt = (Button) contentView.findViewById(R.id.pen);
		Button lineBt = (Button) contentView.findViewById(R.id.line);
		Button arrowBt = (Button) contentView.findViewById(R.id.arrow);
		Button ovalBt = (Button) contentView.findViewById(R.id.oval);
		Button ovalFillBt = (Button) contentView.findViewById(R.id.oval_fill);
		Button rectBt = (Button) contentView.findViewById(R.id.rect);
		Button rectFillBt = (Button) contentView.findViewById(R.id.rect_fill);

		penBt.setOnClickListener(popupWindowButtonListener);
		lineBt.setOnClickListener(popupWindowButtonListener);
		arrowBt.setOnClickListener(popupWindowButtonListener);
		ovalBt.setOnClickListener(popupWindowButtonListener);
		ovalFillBt.setOnClickListener(popupWindowButtonListener);
		rectBt.setOnClickListener(popupWindowButtonListener);
		rectFillBt.setOnClickListener(popupWindowButtonListener);

		showMenuPopupWindow(mContext, contentView, view);
	}

	/**
	 * Builds the six-color popup on the same shared listener.
	 */
	public void showColorPopupWindow(Context mContext, View view) {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.color_menu_popupwindow, null);

		Button redBt = (Button) contentView.findViewById(R.id.red_button);
		Button greenBt = (Button) contentView.findViewById(R.id.green_button);
		Button blueBt = (Button) contentView.findViewById(R.id.blue_button);
		Button whiteBt = (Button) contentView.findViewById(R.id.white_button);
		Button yellowBt = (Button) contentView.findViewById(R.id.yellow_button);
		Button blackBt = (Button) contentView.findViewById(R.id.black_button);

		redBt.setOnClickListener(popupWindowButtonListener);
		greenBt.setOnClickListener(popupWindowButtonListener);
		blueBt.setOnClickListener(popupWindowButtonListener);
		whiteBt.setOnClickListener(popupWindowButtonListener);
		yellowBt.setOnClickListener(popupWindowButtonListener);
		blackBt.setOnClickListener(popupWindowButtonListener);

		showMenuPopupWindow(mContext, contentView, view);
	}

	private void loadBitmapForView() {
		// 初次进入绘制界面,加载图片
		if (firstTimeTag) {
			// 加载背景图片
			if (currentPathString != null) {
				// Decodes the full file and hands it to the view scaled and centered.
				coverPaintView.setBackgroundBitmap(BitmapFactory
						.decodeFile(currentPathString),
						AbstractDrawView.SHOW_TYPE.SCALE, AbstractDrawView.POSITION.CENTER_CENTER);
			}
			firstTimeTag = false;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		L.title_black(this);
		setContentView(R.layout.cover_main_activity);

		coverPaintView = (CoverPaintDrawView) findViewById(R.id.cover_paint);

		mPenButton = (Button) findViewById(R.id.cover_style);
		mColorButton = (Button) findViewById(R.id.pen_color);
		mPensizeButton = (Button) findViewById(R.id.pensize);
		mAlphaButton = (Button) findViewById(R.id.alpha);
		mSureButton = (Button) findViewById(R.id.sure_cover);
		mSaveButton = (Button) findViewById(R.id.save_cover);
		mCancelButton = (Button) findViewById(R.id.cancel);
		mRebackButton = (Button) findViewById(R.id.reback_button);
		mFuyuanButton = (Button) findViewById(R.id.fuyuan_button);
		mClearButton = (Button) findViewById(R.id.clear_button);

		mPenSizeSeekBar = (SeekBar) findViewById(R.id.size_seekbar);
		mAlphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekbar);

		mPenSizeSeekBar.setOnSeekBarChangeListener(pensizeListener);
		mAlphaSeekBar.setOnSeekBarChangeListener(alphaListener);

		// The listeners are attached first, so these setProgress calls reach the view through
		// onProgressChanged whenever the value differs from the bar's current progress.
		mPenSizeSeekBar.setProgress(KuaiquConfig
				.getDrawToolPensize(CoverActivity.this));
		mAlphaSeekBar.setProgress(KuaiquConfig
				.getDrawToolAlpha(CoverActivity.this));

		mPenButton.setOnClickListener(mainListener);
		mColorButton.setOnClickListener(mainListener);
		mPensizeButton.setOnClickListener(mainListener);
		mAlphaButton.setOnClickListener(mainListener);
		mSureButton.setOnClickListener(mainListener);
		mSaveButton.setOnClickListener(mainListener);
		mCancelButton.setOnClickListener(mainListener);

		mRebackButton.setOnClickListener(mainListener);
		mFuyuanButton.setOnClickListener(mainListener);
		mClearButton.setOnClickListener(mainListener);

		Intent intent = getIntent();
		if (intent != null) {
			currentPathString = intent.getStringExtra("path");
		}
		L.l("=============current path:" + currentPathString);
		// The map must be filled before setSytleAndColor, which looks up the color label in it.
		initColorMap();
		setSytleAndColor();

	}

	private void initColorMap() {
		colorMap.put(Color.RED, R.string.red_str);
		colorMap.put(Color.GREEN, R.string.green_str);
		colorMap.put(Color.BLUE, R.string.blue_str);
		colorMap.put(Color.WHITE, R.string.white_str);
		colorMap.put(Color.YELLOW, R.string.yellow_str);
		colorMap.put(Color.BLACK, R.string.black_str);
	}

	/**
	 * Only a style index from 0 to 6 changes the style label; a stored -1 or 7 leaves the button
	 * text as it is. The color label comes from colorMap.
	 */
	private void setSytleAndColor() {
		int currentSytle = KuaiquConfig.getDrawToolStyle(CoverActivity.this);

		if (currentSytle > -1 && currentSytle < styleNamesStrings.length) {
			String styleNameString = getResources().getString(
					styleNamesStrings[currentSytle]);
			mPenButton.setText(styleNameString);
		}

		int currentColor = KuaiquConfig.getDrawToolColor(CoverActivity.this);

		String colorNameString = getResources().getString(
				colorMap.get(currentColor));
		mColorButton.setText(colorNameString);
	}

	/**
	 * Cancel returns no data.
	 */
	private void backToFinishActivity() {
		this.setResult(Activity.RESULT_CANCELED);
		this.finish();
	}

	private void sureToFinishActivity(String path) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("img_path", path);
		intent.putExtra("DATA", bundle);
		this.setResult(Activity.RESULT_OK, intent);
		this.finish();
	}

	/**
	 * A worker thread posts Begin, renders, then posts Success with the saved path or Error. The
	 * mode picks both the output directory and the dialog text.
	 */
	private void saveBitmap(final int backTag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = Begin;
				// arg1 selects the waiting dialog text
				msg.arg1 = backTag;
				handler.sendMessage(msg);
				// Needs a non-null currentPathString, since getSaveFileName calls lastIndexOf on
				// it.
				String outName = getSaveFileName(currentPathString);
				boolean isOk = coverPaintView.reDrawBigBitmap(backTag == only_save ? 
						AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName) :
						AllConstanceData.getNamePath(AllConstanceData.ImageTempPathEName)
						,
						outName);
				if (isOk) {
					Message msg2 = new Message();
					msg2.what = Begin;
					// Rebuilt from the same directory passed to reDrawBigBitmap, plus the
					// separator and the name; for example the directory, then "/", then APP_TAG,
					// the date string and ".jpg".
					String path = (backTag == only_save ? AllConstanceData.getNamePath(AllConstanceData.OutWatermarkPicturePathName) :
						AllConstanceData.getNamePath(AllConstanceData.ImageTempPathEName)) +
							File.separator + outName;
					msg2.what=Success;
					msg2.arg1=backTag;
					msg2.obj=path;
					handler.sendMessage(msg2);
					// Only in save-only mode is the new file handed to the media scan and the
					// shared image folder instance told to flashInit.
					if (backTag == only_save) {
						ImageUtils.fileScan(CoverActivity.this, path);
						GetImageFolderSingleInstance.Instance(CoverActivity.this).flashInit();
					}
				} else {
					Message msg1 = new Message();
					msg1.what = Begin;
					msg1.what=Error;
					handler.sendMessage(msg1);
				}
			}
		}).start();
	}

	/**
	 * The name is APP_TAG, then the current date string, then the source extension.
	 */
	public String getSaveFileName(String path) {
		// Keeps the source extension including its dot, for example "/a/b.jpg" gives ".jpg". A
		// path with no dot gets no extension.
		int dotIndex = path.lastIndexOf(".");
		String ss = dotIndex >= 0 ? path.substring(dotIndex) : "";
		return AllConstanceData.APP_TAG + MyTimeUtils.getNowDateString()
				+ ss;
	}
}
