/*
 * Lets the user build a layout of text and image children inside a custom container, then saves it
 * as a JSON template. On start, the layout is loaded from one of four sources: a file opened by a
 * view intent, a database row, a path extra, or the stored default model. The JSON is decrypted by
 * TemplateManager when the path has its save extension, and read as plain text otherwise. Buttons
 * launch a text editor or a media picker for a result, and onActivityResult creates or updates
 * children. Confirm serializes every child through getViewInfo along with a cropped base64
 * preview. It then runs one of three AsyncTasks, picked by FROM_ACTIVITY, which share mDialog and
 * are cancelled through saveAsyncTask.
 */
package com.dordenor.doushang.template;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.syvolin.manager.TemplateManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.template.database.AppContext;
import com.dordenor.doushang.template.database.TemplateModel;
import com.dordenor.doushang.template.json2view.DynamicView;
import com.dordenor.doushang.template.model.ViewLeftTopRightBottomRealPoint;
import com.dordenor.doushang.template.utils.ImagePickHelper;
import com.dordenor.doushang.template.utils.MathUtils;
import com.dordenor.doushang.template.view.CustomImgContainer;
import com.dordenor.doushang.template.view.TemplateTextView;
import com.dordenor.doushang.template.view2json.FileUtils;
import com.dordenor.doushang.utils.ImageUtil;
import com.dordenor.doushang.utils.L;
import com.syvolin.utils.MyCatchException;
import com.dordenor.doushang.utils.MyConfig;
import com.dordenor.doushang.utils.MyTimeUtils;
import com.dordenor.doushang.utils.MyUriUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tungdx.mediapicker.MediaItem;
import vn.tungdx.mediapicker.activities.MediaPickerActivity;

/**
 * Serves as the click listener for its own buttons and for children built from JSON, and is
 * installed in onCreate as the default uncaught exception handler.
 */
public class CustomizeMainActivity extends MyCatchException implements OnClickListener {
	protected Button btnAddTextView;
	protected Button btnAddImageView;
	protected Button btnBackCustomize;
	protected ImageButton btnConfirm;

	protected CustomImgContainer container;

	/**
	 * Rebuilt on every save click by getParameters, with one entry per container child in child
	 * order.
	 */
	private List<Paramters> listParam;

	/**
	 * Extra keys that the sticker and template import screens put in their results.
	 */
	public static final String EXTRA_STICKER_RES_ID = "sticker_res_id";
	public static final String EXTRA_TEMPLATE_ID = "template_id";

	/**
	 * Request codes that onActivityResult uses to tell results apart; the two text codes decide
	 * whether a new view is made or currentTextView is changed.
	 */
	private static final int REQUEST_CODE_TEXT_UPDATE = 99;
	private static final int REQUEST_CODE_TEXT_NEW = 100;
	private static final int REQUEST_CODE_MEDIA_PICK = 101;
	private static final int REQUEST_CODE_MEDIA_UPDATE = 102;
	private static final int REQUEST_CODE_IMPORT_TEMPLATE = 103;
	private static final int REQUEST_CODE_IMPORT_STICKER = 104;

	/**
	 * Set by textOnClickListener before the editor opens, so the update result is applied to the
	 * text that was tapped.
	 */
	TemplateTextView currentTextView;
	float scale = 1.0f;
	/**
	 * Set by imageOnClickListener; every picked item from a REQUEST_CODE_MEDIA_UPDATE result is
	 * loaded into this view.
	 */
	ImageView currentImageView = null;

	private List<MediaItem> mMediaSelectedList;

	private static String TEMPLATE = "TEMPLATE";

	private static String TEMPLATE_STORE = "TEMPLATE_STORE";
	/**
	 * Holds the same text as TEMPLATE_STORE, so any check against either one matches both sources;
	 * in onKeyDown the first branch therefore handles both.
	 */
	private static String TEMPLATE_Other = "TEMPLATE_STORE";
	private static String TEMPLATE_UPDATE = "TEMPLATE_UPDATE";

	/**
	 * Set in loadDefaultTemplate; an id of -1 means no database row, so confirm asks for a name
	 * and inserts a new row instead of updating.
	 */
	private String FROM_ACTIVITY = "";
	private int FROM_MODEL_ID = -1;
	private String FROM_MODEL_NAME = "";
	private String FROM_MODEL_PATH = "";

	/**
	 * Running bounds of all children, reset by cropView before each pass; the 100000 and -1
	 * starting values make the first corner replace them.
	 */
	private float minX = 100000, maxX = -1;
	private float minY = 100000, maxY = -1;

	/**
	 * Shared by all three save tasks and onResume; each task creates one only when none is
	 * showing, and sets it to null after dismissing it.
	 */
	ProgressDialog mDialog;

	TextView modelTitleName;

	/**
	 * The task started last, which the progress dialogs' cancel listeners cancel.
	 */
	private AsyncTask saveAsyncTask;

	/**
	 * Saved so onDestroy can put it back.
	 */
	private Thread.UncaughtExceptionHandler previousExceptionHandler;

	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout.
	 */
	private void init() {
		btnConfirm = (ImageButton) findViewById(R.id.btnConfirm);

		btnAddTextView = (Button) findViewById(R.id.btnAddTextView);
		btnAddImageView = (Button) findViewById(R.id.btnAddImageView);
		btnBackCustomize = (Button) findViewById(R.id.back_customize);
		container = (CustomImgContainer) findViewById(R.id.container);
		modelTitleName = (TextView) findViewById(R.id.model_title_name);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Threads without their own handler send uncaught exceptions to this activity until it is
		// destroyed.
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		L.title_black(this);
		setContentView(R.layout.activity_customize_main);
		init();
		// The template loads before initListeners runs; that is fine, because loaded children get
		// this activity as their listener, not the text or image listeners.
		loadDefaultTemplate();
		initListeners();
	}

	@Override
	protected void onDestroy() {
		// The handler is restored only while it is still this activity, so a handler installed
		// later by other code is not replaced.
		if (Thread.getDefaultUncaughtExceptionHandler() == this) {
			Thread.setDefaultUncaughtExceptionHandler(previousExceptionHandler);
		}
		super.onDestroy();
	}

	//通过back结束时，设置返回结果并关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A view-intent opening and a store opening both match here; both return RESULT_OK
			// with an intent aimed at TemplateStoreActivity.
			if (TEMPLATE_Other.equalsIgnoreCase(FROM_ACTIVITY)) {
				setResult(Activity.RESULT_OK, new Intent(this, TemplateStoreActivity.class));
				finish();
				return true;
			} else if (TEMPLATE_STORE.equalsIgnoreCase(FROM_ACTIVITY)) {
				setResult(Activity.RESULT_OK, new Intent());
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//加载模板，来源：从TemplateStoreActivity跳转过来，从模型库加载选取的模型；
	// 通过选取的SD卡等任意目录浏览选定的模型进行加载；或者加载当前默认模板
	private void loadDefaultTemplate() {


		Intent intent = this.getIntent();
		if (intent != null) {
			// A file opened from outside counts as a store entry with no row, so confirm shows the
			// name dialog and saves it as a new database row.
			if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
				FROM_ACTIVITY = TEMPLATE_Other;
				FROM_MODEL_ID = -1;
				Uri uri = getIntent().getData();
				if (uri != null) {
					try {
						// Resolves the file path from the uri and decodes it; any failure shows a
						// toast and leaves the container empty.
						String imgPath = MyUriUtils.getPathBellowKITKAT_FromUri(this, uri, this.getIntent());
						initViewFromJsonByPath(Uri.decode(imgPath));
					} catch (Exception e) {
						//不能解析模版非法
						Toast.makeText(this, "文件内容错误，无法解析！", Toast.LENGTH_SHORT).show();
					}
				}
				
			} else {
				// The extra may be missing; equalsIgnoreCase returns false for null, so that case
				// falls through to the default-model branch below.
				FROM_ACTIVITY = intent.getStringExtra("ACTIVITY_TAG");
				if (TEMPLATE_STORE.equalsIgnoreCase(FROM_ACTIVITY)) {
					FROM_MODEL_ID = intent.getIntExtra("MODEL_ID", -1);
					FROM_MODEL_NAME = intent.getStringExtra("MODEL_NAME");
					FROM_MODEL_PATH = intent.getStringExtra("MODEL_PATH");
					// A store entry without an id loads nothing but keeps the store tag, so
					// confirm will treat it as a new template.
					if (FROM_MODEL_ID != -1) {
						initViewFromJsonById(FROM_MODEL_ID);
						modelTitleName.setText(this.getResources().getString(R.string.edit_template));
					}

				} else if (TEMPLATE.equalsIgnoreCase(FROM_ACTIVITY)) {
					String templatePath = intent.getStringExtra("TEMPLATE_PATH");
					initViewFromJsonByPath(templatePath);
					FROM_ACTIVITY = TEMPLATE;
				} else {
					// The default model is loaded only when its file exists and is non-empty. The
					// TEMPLATE_UPDATE tag matches neither the store nor the template check in
					// onClick, so confirm uses SaveCurrentModelAsyncTask.
					File file = new File(MyConfig.getDefaultWatermarkCurrentModel(this));
					if (file.length() > 0 && file.exists()) {
						initViewFromJsonByPath(MyConfig.getDefaultWatermarkCurrentModel(this));
						FROM_ACTIVITY = TEMPLATE_UPDATE;
					}
				}
			}
		}
	}

	private void initListeners() {
		btnConfirm.setOnClickListener(this);
		btnAddTextView.setOnClickListener(this);
		btnAddImageView.setOnClickListener(this);
		btnBackCustomize.setOnClickListener(this);
		// A tap on a text child remembers it and opens the editor with its current text, font path
		// and color.
		textOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentTextView = (TemplateTextView) view;

				gotoSetText(currentTextView, REQUEST_CODE_TEXT_UPDATE);

			}
		};

		// A tap on an image child remembers it and reopens the picker to replace its picture.
		imageOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View view) {
				currentImageView = (ImageView) view;
				doUpdateImage();
			}
		};

	}

	/**
	 * Adds the view hidden, waits until it has been measured, then gives it a random position and
	 * selects it as the newest child.
	 */
	private void addToContainer(final View v) {
		v.setLayoutParams(new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		v.setVisibility(View.INVISIBLE);
		container.addView(v);

		// An ImageView starts with a 300 ms delay, because its size comes from an image that loads
		// later. If the image is never measured, checks run at 300, 400, and so on up to 1300 ms.
		// The view is then shown without a margin change.
		int timeout = 100;
		if (v instanceof ImageView) {
			// ImageView有点特殊，本身没有界限，因此只能延时获取高度
			timeout = 300;
		}

		v.postDelayed(new Runnable() {
			int timeConsumed = 0;

			public void run() {
				boolean success = v.getHeight() > 0;
				if (!success && timeConsumed < 1000) {
					timeConsumed += 100;
					v.postDelayed(this, 100);
					return;
				}
				if (success) {
					adjustMargin(v);
				}
				v.setVisibility(View.VISIBLE);
				// Turns edit mode on and selects the last child, which is the view just added.
				container.setIsEditMode(true);
				container.setSelectedIndex(container.getChildCount() - 1);
			}
		}, timeout);
	}

	private void adjustMargin(View v) {
		MarginLayoutParams margins = setMargins(v, new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		v.setLayoutParams(margins);
	}

	/**
	 * Picks random margins that keep the child fully inside the container. Margins are changed
	 * only when the child is strictly smaller in both dimensions, which keeps the nextInt bound
	 * positive. For example, in a 1000x800 container a 200x100 child gets left in 0..799 and right
	 * = 800 - left. Otherwise the margins stay zero.
	 */
	private MarginLayoutParams setMargins(View v, MarginLayoutParams margins) {
		// 在容器内的位置要随机
		int containerWidth = container.getWidth();
		int containerHeight = container.getHeight();
		int childWidth = v.getMeasuredWidth();
		int childHeight = v.getMeasuredHeight();

		if (childWidth < containerWidth && childHeight < containerHeight) {
			int limitW = containerWidth - childWidth;
			int limitH = containerHeight - childHeight;
			int left = new Random().nextInt(limitW);
			int top = new Random().nextInt(limitH);
			margins.setMargins(left, top, limitW - left, limitH - top);
		}
		return margins;
	}

	OnClickListener imageOnClickListener, textOnClickListener;

	/**
	 * Only RESULT_OK results are handled, and each branch expects data to be non-null.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CODE_TEXT_NEW) {
				String text = data.getStringExtra("text");
				String typefacePath = data.getStringExtra("fontPath");
				// When the editor omits the color, 0 is used, which Android draws as fully
				// transparent.
				int color = data.getIntExtra("color", 0);
				// An empty text result creates no view.
				if (!TextUtils.isEmpty(text)) {
					TemplateTextView tv = new TemplateTextView(this);
					tv.setText(text);
					tv.setMyTypeface(typefacePath);
					tv.setTextColor(color);
					tv.setOnClickListener(textOnClickListener);
					addToContainer(tv);
				}

				// 点击编辑文字
			} else if (requestCode == REQUEST_CODE_TEXT_UPDATE) {
				String text = data.getStringExtra("text");
				String typefacePath = data.getStringExtra("fontPath");
				int color = data.getIntExtra("color", 0);
				if (currentTextView != null) {
					// The size is reset to wrap content so the view measures itself again around
					// the new text.
					LayoutParams params = currentTextView.getLayoutParams();
					params.width = LayoutParams.WRAP_CONTENT;
					params.height = LayoutParams.WRAP_CONTENT;
					currentTextView.setLayoutParams(params);
					currentTextView.setText(text);
					currentTextView.setTextColor(color);
					currentTextView.setMyTypeface(typefacePath);
				}

				// 添加照片
			} else if (requestCode == REQUEST_CODE_MEDIA_PICK) {
				mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
				if (mMediaSelectedList != null) {
					for (MediaItem item : mMediaSelectedList) {
						addImages(item);
					}
				}
				//为相框设置图片
			} else if (requestCode == REQUEST_CODE_MEDIA_UPDATE) {
				mMediaSelectedList = MediaPickerActivity.getMediaItemSelected(data);
				if (mMediaSelectedList != null) {
					// All selected items are loaded into the one remembered view, so with several
					// items only one picture remains.
					for (MediaItem item : mMediaSelectedList) {
						updateImages(item, currentImageView);
					}
				}
				//导入模板
			} else if (requestCode == REQUEST_CODE_IMPORT_TEMPLATE) {
				// Replaces every current child with the imported template; a missing extra gives
				// id 0, which loads nothing if no such row exists.
				int id = data.getIntExtra(EXTRA_TEMPLATE_ID, 0);
				initViewFromJsonById(id);
				//导入贴纸
			} else if (requestCode == REQUEST_CODE_IMPORT_STICKER) {
				int stickerResourceId = data.getIntExtra(EXTRA_STICKER_RES_ID, 0);
				// A sticker becomes a new image child that uses the same tap-to-replace listener
				// as picked photos.
				ImageView imageView = new ImageView(this);
				imageView.setImageResource(stickerResourceId);
				imageView.setOnClickListener(imageOnClickListener);
				addToContainer(imageView);
			}

		}
	}

	/***
	 * 首次保存时显示输入文件名的Dialog
	 */
	private void showDialog() {
		// Asks for a name on the first save of a store template; the name is passed to
		// SaveAsyncTask as its first argument.
		final EditText inputText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.input_file_name)).setIcon(android.R.drawable.ic_dialog_info).setView(inputText)
				.setNegativeButton(getResources().getString(R.string.cancel), null);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String fileName = inputText.getText().toString();
				// An empty name just closes the dialog without saving.
				if (TextUtils.isEmpty(fileName)) {
				} else {
					saveAsyncTask = new SaveAsyncTask(CustomizeMainActivity.this).execute(fileName);
				}
			}
		});
		builder.show();
	}

	/**
	 * Saves the layout as a `.syw` file in the model directory and records it in the LiteOrm
	 * table, inserting or updating depending on FROM_MODEL_ID.
	 */
	public class SaveAsyncTask extends AsyncTask<String, Void, Boolean> {

		WeakReference<Activity> reference;
		Context mContext;

		public SaveAsyncTask(Activity context) {
			super();
			reference = new WeakReference<Activity>(context);
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog is created only if the activity is still referenced and no other dialog is
			// showing.
			if (reference.get() != null && (mDialog == null || !mDialog.isShowing())) {
				mDialog = new ProgressDialog(CustomizeMainActivity.this);
				mDialog.setCancelable(true);
				mDialog.setTitle(CustomizeMainActivity.this.getResources().getString(R.string.save_template_ing));
				mDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancels whichever task is stored in saveAsyncTask when the dialog is
						// cancelled.
						saveAsyncTask.cancel(true);
					}
				});
				mDialog.show();
			}
		}

		/**
		 * The file name is the given name, then the current date string, then ".syw". A null or
		 * empty path from convertView2Json reports failure before any database write. Success
		 * means the ORM call returned a count above zero.
		 */
		private boolean saveTemplateModel(String fileName, boolean isUpdate) {
			String path = convertView2Json(AllConstanceData.getNamePath(AllConstanceData.ModelPathName),
					fileName + MyTimeUtils.getNowDateString() + ".syw", convertView2Bitmap());
			if (TextUtils.isEmpty(path)) {
				return false;
			} else {
				TemplateModel model = new TemplateModel();
				model.setTemplateName(fileName);
				model.setTemplatePath(path);
				long l;
				if (!isUpdate) {
					l = AppContext.getLiteOrm().save(model);
				} else {
					// The update keeps the existing row id, so the row's stored path moves to the
					// newly written file.
					model.setId(FROM_MODEL_ID);
					l = AppContext.getLiteOrm().update(model);
				}
				return (l > 0);
			}
		}

		@Override
		protected Boolean doInBackground(String... filepaths) {
			boolean isSuccess;
			// With id -1, the name typed in the dialog is used. Otherwise the stored name is
			// reused, the arguments are ignored, and the old file is deleted only after the update
			// succeeds.
			if (FROM_MODEL_ID == -1) {
				isSuccess = saveTemplateModel(filepaths[0], false);
			} else {
				File file = new File(FROM_MODEL_PATH);
				isSuccess = saveTemplateModel(FROM_MODEL_NAME, true);
				if (isSuccess && file.exists()) {
					// The old file is removed once the row, which keeps its id, points at the
					// newly written file.
					file.delete();
				}
			}

			return isSuccess;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The dialog is cleared first, so onResume and later tasks see no stale dialog.
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}

			if (result)
				Toast.makeText(mContext, mContext.getResources().getString(R.string.save_template_success), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(mContext, mContext.getResources().getString(R.string.save_template_fail), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onCancelled() {
			// After a cancel, AsyncTask calls this instead of onPostExecute, so only the cancel
			// toast appears.
			Toast.makeText(mContext, mContext.getResources().getString(R.string.cancel_save), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Any progress dialog still open when the activity resumes is dismissed and dropped; a running
	 * task's onPostExecute then finds it null and skips the dismiss.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(mDialog != null){
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	/**
	 * Sends the editor the view's text, plus its font path and color when it is a
	 * TemplateTextView. When called from the add button, the view is the Button itself, so its
	 * label becomes the starting text.
	 */
	private void gotoSetText(View textView, int requestCode) {
		Intent intent = new Intent(this, SecondActivity.class);
		if (textView instanceof TemplateTextView) {
			TemplateTextView tv = (TemplateTextView) textView;
			intent.putExtra("fontPath", tv.getTypefacePath());
			intent.putExtra("color", tv.getCurrentTextColor());
		}
		intent.putExtra("text", ((TextView) textView).getText().toString());
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Renders the whole container, crops it to the children's bounds, then copies the result at
	 * scale 1, so the returned bitmap keeps the cropped size.
	 */
	protected Bitmap convertView2Bitmap() {
		container.setDrawingCacheEnabled(true);
		Bitmap bitmap = ImageUtil.convertViewToBitmap(container);
		Bitmap finallBitmap = cropView(container, bitmap);
		container.setDrawingCacheEnabled(false);
		return small(finallBitmap);
	}

	/**
	 * The root object describes the container itself with index 0, and "views" holds one entry per
	 * child with its index. A base64 preview and the screen size are added. Returns the saved
	 * path, or null when building the JSON throws.
	 */
	private String convertView2Json(String path, String fileName, Bitmap bitmap) {
		try {
			JSONObject object = getViewInfo(container, false, 0);

			JSONArray array = new JSONArray();
			if (container.getChildCount() > 0) {
				for (int i = 0; i < container.getChildCount(); i++) {
					array.put(getViewInfo(container.getChildAt(i), false, i));
				}
			}
			object.put("views", array);
			object.put("preview", bitmapToBase64(bitmap));
			object.put("phone_width", MyConfig.getScreenWidth(this));
			object.put("phone_height", MyConfig.getScreenHeight(this));

			return FileUtils.saveStr2File(object.toString(), path, fileName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies the bitmap with a unit scale, so the result has the same width and height as the
	 * input.
	 */
	private static Bitmap small(Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postScale(1, 1); // 长和宽放大缩小的比例
		Bitmap resizeBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizeBmp;
	}

	/**
	 * Crops to the children's bounds. For example, children spanning x 50..300 and y 20..400 give
	 * a 250x380 crop at (50,20). Confirm returns early on an empty container, so at least one
	 * child has set the bounds.
	 */
	private Bitmap cropView(ViewGroup container, Bitmap bitmaps) {
		minX = 100000;
		maxX = -1;
		minY = 100000;
		maxY = -1;
		calculateChildBounds(container);
		return Bitmap.createBitmap(bitmaps, (int) minX, (int) minY, (int) (maxX - minX), (int) (maxY - minY), null, false);
	}

	// 根据每个子View四个角的实际坐标计算所有子View的外接边界，并限制在容器范围内
	private void calculateChildBounds(ViewGroup container) {
		// Takes the four corner points returned for each child and widens the running min and max
		// over all of them.
		if (container.getChildCount() >= 0) {
			for (int i = 0; i < container.getChildCount(); i++) {
				ViewLeftTopRightBottomRealPoint pointCur = MathUtils.calculateViewRealPoint(container.getChildAt(i));
				if (minX > pointCur.left_top.x) {
					minX = pointCur.left_top.x;
				}
				if (minX > pointCur.left_bottom.x) {
					minX = pointCur.left_bottom.x;
				}
				if (minX > pointCur.right_top.x) {
					minX = pointCur.right_top.x;
				}

				if (minX > pointCur.right_bottom.x) {
					minX = pointCur.right_bottom.x;
				}
				if (maxX < pointCur.left_top.x) {
					maxX = pointCur.left_top.x;
				}
				if (maxX < pointCur.left_bottom.x) {
					maxX = pointCur.left_bottom.x;
				}
				if (maxX < pointCur.right_top.x) {
					maxX = pointCur.right_top.x;
				}
				if (maxX < pointCur.right_bottom.x) {
					maxX = pointCur.right_bottom.x;
				}
				if (minY > pointCur.left_top.y) {
					minY = pointCur.left_top.y;
				}
				if (minY > pointCur.left_bottom.y) {
					minY = pointCur.left_bottom.y;
				}
				if (minY > pointCur.right_top.y) {
					minY = pointCur.right_top.y;
				}

				if (minY > pointCur.right_bottom.y) {
					minY = pointCur.right_bottom.y;
				}
				if (maxY < pointCur.left_top.y) {
					maxY = pointCur.left_top.y;
				}
				if (maxY < pointCur.left_bottom.y) {
					maxY = pointCur.left_bottom.y;
				}
				if (maxY < pointCur.right_top.y) {
					maxY = pointCur.right_top.y;
				}
				if (maxY < pointCur.right_bottom.y) {
					maxY = pointCur.right_bottom.y;
				}
			}
			// Clamps the bounds to the container so the crop stays inside the bitmap; for example,
			// a corner at x = -15 gives minX = 0.
			if (minX < 0) {
				minX = 0;
			}
			if (maxX > container.getWidth()) {
				maxX = container.getWidth();
			}
			if (minY < 0) {
				minY = 0;
			}
			if (maxY > container.getHeight()) {
				maxY = container.getHeight();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.save:
			//			 首先把原来的添加的边框线去掉，在保存
			container.setIsEditMode (false);
			getParameters();
			Toast.makeText(this, this.getResources().getString(R.string.save_success), Toast.LENGTH_SHORT).show();
			break;

		case R.id.btnConfirm:
			// As in the save case, edit mode is turned off before any preview is rendered.
			container.setIsEditMode( false);
			if (container.getChildCount() == 0) {
				Toast.makeText(this, this.getResources().getString(R.string.add_none), Toast.LENGTH_SHORT).show();
				return;
			}
			// This literal also matches view-intent openings. With no row id the name dialog is
			// shown, and with an id the existing row is updated without asking.
			if ("TEMPLATE_STORE".equalsIgnoreCase(FROM_ACTIVITY)) {
				if (FROM_MODEL_ID == -1) {
					showDialog();
				} else {
					saveAsyncTask = new SaveAsyncTask(this).execute();
				}
			} else if (TEMPLATE.equalsIgnoreCase(FROM_ACTIVITY)) {
				saveAsyncTask = new SaveCurrentTemplateAsyncTask(this).execute();
			} else {
				saveAsyncTask = new SaveCurrentModelAsyncTask(this).execute();
			}
			break;
		case R.id.btnAddImageView:
			doPickImage();
			break;
		case R.id.btnAddTextView:
			gotoSetText(v, REQUEST_CODE_TEXT_NEW);
			break;
		case R.id.back_customize:
			// Only store and view-intent openings return RESULT_OK; other sources finish without
			// setting a result.
			if (TEMPLATE_Other.equalsIgnoreCase(FROM_ACTIVITY) ||
					TEMPLATE_STORE.equalsIgnoreCase(FROM_ACTIVITY)) {
				setResult(Activity.RESULT_OK, new Intent(CustomizeMainActivity.this, TemplateStoreActivity.class));
			}
			finish();
			break;
		default:
			// Children loaded from JSON start with this activity as their listener. The first tap
			// only swaps in the image or text listener, and a later tap opens the picker or the
			// editor.
			if (v instanceof ImageView) {
				((ImageView) v).setOnClickListener(imageOnClickListener);
			} else if (v instanceof TextView) {
				((TextView) v).setOnClickListener(textOnClickListener);
			}
			break;
		}
	}

	/**
	 * Writes the layout as plain JSON under the temporary template name. It then encrypts that
	 * file into the default template name, records the default path, deletes the plain file, and
	 * returns the preview.
	 */
	public class SaveCurrentTemplateAsyncTask extends AsyncTask<String, Void, Boolean> {
		WeakReference<Activity> reference;
		Context mContext;

		Bitmap previewBitmap;
		String tempFilePath;

		public SaveCurrentTemplateAsyncTask(Activity context) {
			super();
			reference = new WeakReference<Activity>(context);
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The preview and JSON are built here on the UI thread, before the background step
			// that encrypts the file.
			previewBitmap = convertView2Bitmap();
			tempFilePath = convertView2Json(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName),
					AllConstanceData.CurrentTemplateTempName, previewBitmap);
			if (reference.get() != null && (mDialog == null || !mDialog.isShowing())) {
				mDialog = new ProgressDialog(CustomizeMainActivity.this);
				mDialog.setCancelable(true);
				mDialog.setTitle(mContext.getResources().getString(R.string.change_template_to_bitmap));
				mDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						saveAsyncTask.cancel(true);
					}
				});
				mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... filepaths) {
			MyConfig.setDefaultCurrentModel(mContext, AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + File.separator
					+ AllConstanceData.CurrentTemplateDefaultName);
			
			// Reads the temporary plain file and writes its encrypted form under the default
			// template name in the same directory.
			TemplateManager.aesTemplateEncrypt(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)  +File.separator
					+AllConstanceData.CurrentTemplateTempName, AllConstanceData.getNamePath(AllConstanceData.TemplatePathName)  +File.separator
					+AllConstanceData.CurrentTemplateDefaultName);
			if (tempFilePath == null) {
				return false;
			}
			File tempFile = new File(tempFilePath);
			// The plain copy is removed once the encrypted file has been made.
			if (tempFile.exists()) {
				//加密生成后进行删除操作
				tempFile.delete();
			}

			while (tempFilePath == null && !isCancelled())
				;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (result) {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.covert_template_success), Toast.LENGTH_SHORT).show();
				// On success the preview is saved as a PNG and returned to the caller before this
				// activity finishes.
				finishActivity(previewBitmap);
			} else {
				Toast.makeText(mContext, mContext.getResources().getString(R.string.covert_template_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}


	/**
	 * Writes the layout unencrypted under the current-model name in the template directory,
	 * records that path as the default, and returns the preview.
	 */
	public class SaveCurrentModelAsyncTask extends AsyncTask<String, Void, Boolean> {
		WeakReference<Activity> reference;
		Context mContext;

		Bitmap previewBitmap;
		String path;

		public SaveCurrentModelAsyncTask(Activity context) {
			super();
			reference = new WeakReference<Activity>(context);
			mContext = context;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			previewBitmap = convertView2Bitmap();
			// A null path means the JSON could not be built, and doInBackground then reports
			// failure.
			path = convertView2Json(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName), AllConstanceData.CurrentModelDefaultName,
					previewBitmap);
			if (reference.get() != null && (mDialog == null || !mDialog.isShowing())) {
				mDialog = new ProgressDialog(CustomizeMainActivity.this);
				mDialog.setCancelable(true);
				mDialog.setTitle(mContext.getResources().getString(R.string.change_template_to_bitmap));
				mDialog.setOnCancelListener(new OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						saveAsyncTask.cancel(true);
					}
				});
				mDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... filepaths) {
			MyConfig.setDefaultCurrentModel(mContext, AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + File.separator
					+ AllConstanceData.CurrentModelDefaultName);

			if (path == null) {
				return false;
			}

			while (path == null && !isCancelled())
				;
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (mDialog != null) {
				mDialog.dismiss();
				mDialog = null;
			}
			if (result){
				Toast.makeText(mContext, mContext.getResources().getString(R.string.covert_template_success), Toast.LENGTH_SHORT).show();
				finishActivity(previewBitmap);
			}else{
				Toast.makeText(mContext, mContext.getResources().getString(R.string.covert_template_fail), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Saves the bitmap to template.png and returns that path under "bitmapPath". The bitmap is
	 * recycled only after it has been written, and must not be used after this call.
	 */
	private void finishActivity(Bitmap bitmap) {
		Intent intent = new Intent();
		intent.putExtra("bitmapPath", ImageUtil.saveScreenshot(AllConstanceData.getNamePath(AllConstanceData.TemplatePathName) + "/template.png", bitmap));
		setResult(Activity.RESULT_OK, intent);
		bitmap.recycle();
		finish();
	}

	/**
	 * Records each child's view, matrix, and layout left and top in child order.
	 */
	private void getParameters() {
		int count = container.getChildCount();
		listParam = new ArrayList<Paramters>(count);
		if (count > 0) {
			for (int i = 0; i < count; ++i) {
				View view = container.getChildAt(i);

				//使用存储的matrix 能够得到旋转的变换矩阵
				Matrix m = view.getMatrix();

				new Matrix(m);
				int left = view.getLeft();
				int top = view.getTop();

				Paramters param = new Paramters();
				param.setView(view);
				param.setMatrix(m);
				param.setLeft(left);
				param.setTop(top);
				listParam.add(param);
			}
		}
	}

	// 返回字段列表
	private List<Map> getFiledsInfo(Object o) {
		Field[] fields = o.getClass().getDeclaredFields();
		List<Map> list = new ArrayList<Map>();
		Map infoMap = null;
		for (int i = 0; i < fields.length; i++) {
			infoMap = new HashMap();
			infoMap.put("type", fields[i].getType().toString());
			infoMap.put("name", fields[i].getName());
			infoMap.put("value", getFieldValueByName(fields[i].getName(), o));
			list.add(infoMap);
		}
		return list;
	}

	// 根据字段名获取字段值
	private Object getFieldValueByName(String fieldName, Object o) {
		try {
			if (fieldName.startsWith("m")) {
				fieldName = fieldName.substring(1);
			}
			String firstLetter = fieldName.substring(0, 1).toUpperCase();
			String getter = "get" + firstLetter + fieldName.substring(1);

			Method method = o.getClass().getMethod(getter, new Class[] {});
			Object value = method.invoke(o, new Object[] {});
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Calls a public no-argument method by name and returns null on any failure; an ImageView has
	 * no getText, so getViewInfo gets null for it.
	 */
	private Object getFieldValue(String methodName, Object o) {
		try {
			Method method = o.getClass().getMethod(methodName, new Class[] {});
			Object value = method.invoke(o, new Object[] {});
			return value;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Rounds to the nearest pixel: at density 1.5, 7 dp gives 10.5 + 0.5 = 11.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Rounds to the nearest dp: at density 2, 45 px gives 22.5 + 0.5 = 23.
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	private JSONObject toJsonObject(String key, String value) throws JSONException {
		JSONObject object = new JSONObject();
		// JSONObject.put returns the same object, so this is a one-key object.
		return object.put(key, value);
	}

	/**
	 * Builds {"widget": class name, "properties": [...]}, where each property has name, type and
	 * value, all stored as strings. Position comes from the layout left and top, not from any
	 * translation. Every shown call passes false for isWrapContent, so sizes are written as pixel
	 * numbers. The index i makes ids like "textClick2" or "imgClick2".
	 */
	private JSONObject getViewInfo(View view, boolean isWrapContent, int i) throws JSONException {
		String type = view.getClass().getName();

		int marginLeft = view.getLeft();
		int marginLeft_r = (Integer) this.getFieldValue("getLeft", view);
		marginLeft = marginLeft_r;

		int marginTop = view.getTop();
		int marginTop_r = (Integer) this.getFieldValue("getTop", view);
		marginTop = marginTop_r;

		int width = (Integer) this.getFieldValue("getWidth", view);
		width = view.getWidth();

		int height = (Integer) this.getFieldValue("getHeight", view);
		height = view.getHeight();

		List<Map> props = new ArrayList<Map>();
		Map infoMap = new HashMap();

		infoMap = new HashMap();
		infoMap.put("name", "layout_width");
		infoMap.put("type", "dimen");
		infoMap.put("value", isWrapContent ? "wrap_content" : String.valueOf(width));

		props.add(infoMap);
		//记录每一个View放在布局的角度
		float rotaion = view.getRotation();
		infoMap = new HashMap();
		infoMap.put("name", "rotation");
		infoMap.put("type", "float");
		infoMap.put("value", String.valueOf(rotaion));
		props.add(infoMap);

		infoMap = new HashMap();
		infoMap.put("name", "layout_height");
		infoMap.put("type", "dimen");
		infoMap.put("value", isWrapContent ? "wrap_content" : String.valueOf(height));
		props.add(infoMap);

		infoMap = new HashMap();
		infoMap.put("name", "layout_marginLeft");
		infoMap.put("type", "dimen");
		infoMap.put("value", String.valueOf(marginLeft));
		props.add(infoMap);

		infoMap = new HashMap();
		infoMap.put("name", "layout_marginTop");
		infoMap.put("type", "dimen");
		infoMap.put("value", String.valueOf(marginTop));
		props.add(infoMap);

		String text = (String) this.getFieldValue("getText", view);
		// Views without getText, such as images and the container, get no id or text entry here.
		if (text != null) {
			infoMap = new HashMap();
			infoMap.put("name", "id");
			infoMap.put("type", "");
			infoMap.put("value", "textClick" + i);
			props.add(infoMap);

			infoMap = new HashMap();
			infoMap.put("name", "text");
			infoMap.put("type", "string");
			infoMap.put("value", text);
			props.add(infoMap);
		}

		if (view instanceof TemplateTextView) {
			infoMap = new HashMap();
			infoMap.put("name", "textsize");
			infoMap.put("type", "float");
			final TemplateTextView myTypefaceTextView = (TemplateTextView) view;
			// The size is written in pixels, as getTextSize returns it.
			infoMap.put("value", myTypefaceTextView.getTextSize() + "");
			props.add(infoMap);

			//在存储文件的时候，把文件地址保存下来
			infoMap = new HashMap();
			infoMap.put("name", "texttypeface");
			infoMap.put("type", "typeface");
			infoMap.put("value", myTypefaceTextView.getTypefacePath());
			props.add(infoMap);

			infoMap = new HashMap();
			infoMap.put("name", "textcolor");
			infoMap.put("type", "color");
			// Written as hex without leading zeros: opaque red gives "ffff0000", but a transparent
			// color such as 0x0000FF00 gives "ff00".
			infoMap.put("value", Integer.toHexString(((TextView) view).getCurrentTextColor()));
			props.add(infoMap);

		}
		if (view instanceof ImageView) {
			infoMap = new HashMap();
			infoMap.put("name", "id");
			infoMap.put("type", "");
			infoMap.put("value", "imgClick" + i);
			props.add(infoMap);

			//得到图片的Bitmap对象
			ImageView clipImageView = (ImageView) view;
			// The drawing cache captures the image at its displayed size, which is then stored as
			// base64 PNG under "src".
			clipImageView.setDrawingCacheEnabled(true);
			String byt = bitmapToBase64(clipImageView.getDrawingCache());
			if (byt != null) {
				infoMap = new HashMap();
				infoMap.put("name", "src");
				infoMap.put("type", "base64");
				infoMap.put("value", byt.toString());

				props.add(infoMap);
			}
		}

		// The scale is read by reflection and unboxed, so every view type gets scaleX and scaleY.
		float scaleX = (Float) this.getFieldValue("getScaleX", view);
		infoMap = new HashMap();
		infoMap.put("name", "scaleX");
		infoMap.put("type", "float");
		infoMap.put("value", scaleX + "");
		props.add(infoMap);

		float scaleY = (Float) this.getFieldValue("getScaleY", view);
		infoMap = new HashMap();
		infoMap.put("name", "scaleY");
		infoMap.put("type", "float");
		infoMap.put("value", scaleY + "");
		props.add(infoMap);

		JSONObject object = toJsonObject("widget", type);
		JSONArray objectArray = new JSONArray();
		// Each property map is copied key by key into its own JSON object, keeping the list order.
		for (Map map : props) {
			JSONObject object_item = new JSONObject();
			Iterator iterator = map.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				object_item.put(key, map.get(key));

			}
			objectArray.put(object_item);
		}
		object.put("properties", objectArray);
		return object;
	}

	/**
	 * Returns null for a null bitmap or an IO failure. PNG is lossless, so the quality value 100
	 * has no effect. Base64.DEFAULT wraps the output with line breaks.
	 */
	public static String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
				baos.flush();
				baos.close();
				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * The picture starts loading before the view is added, which is why addToContainer waits
	 * longer for image views.
	 */
	private void addImages(MediaItem mediaItem) {
		ImageView imageView = new ImageView(this);
		imageView.setOnClickListener(imageOnClickListener);
		//here we should load image to get scale
		updateImages(mediaItem, imageView);
		addToContainer(imageView);
	}

	/**
	 * The cropped image is used when one exists; otherwise the original uri is loaded.
	 */
	private void updateImages(MediaItem mediaItem, ImageView imageView) {
		if (mediaItem.getUriCropped() == null) {
			ImageLoader.getInstance().displayImage(mediaItem.getUriOrigin().toString(), imageView);
		} else {
			ImageLoader.getInstance().displayImage(mediaItem.getUriCropped().toString(), imageView);
		}

	}

	private void doPickImage() {
		ImagePickHelper.doPickImageCustom(this, REQUEST_CODE_MEDIA_PICK);
	}

	private void doUpdateImage() {
		ImagePickHelper.doPickImageCustom(this, REQUEST_CODE_MEDIA_UPDATE);
	}

	//从文件中读取字符串，转换成对应JSONObject
	private String readFile(String filename, Context context) {
		BufferedReader bufferedreader = null;
		InputStream is = null;
		InputStreamReader isr = null;
		StringBuilder total = new StringBuilder();
		try {
			is = new FileInputStream(new File(filename));
			isr = new InputStreamReader(is);
			bufferedreader = new BufferedReader(isr);

			String tmp = "";
			while ((tmp = bufferedreader.readLine()) != null) {
				total.append(tmp);
			}
		} catch (Exception e) {
			e.getMessage();
		} finally {
			try {
				if (isr != null) {
					isr.close();
				}
				if (is != null) {
					is.close();
				}
				if (bufferedreader != null) {
					bufferedreader.close();
				}
			} catch (Exception e) {
				e.getMessage();
			}
		}
		return total.toString();
	}

	/**
	 * When no row has the id, the container is left as it is.
	 */
	private void initViewFromJsonById(int modelId) {
		TemplateModel model = AppContext.getLiteOrm().queryById(modelId, TemplateModel.class);
		if (model == null) {
			return;
		}
		initViewFromJSON(model.getTemplatePath());
	}

	private void initViewFromJsonByPath(String modelPath) {
		initViewFromJSON(modelPath);
	}

	/**
	 * Parses the file (decrypting it when the path ends with the template save extension) and
	 * replaces the container's children with the parsed children. A parse failure only logs, so
	 * the current children stay.
	 */
	private void initViewFromJSON(String patch) {
		JSONObject jsonObject = null;
		try {
			//判断是否需要解密操作
			if(patch.endsWith(TemplateManager.SaveFileExs)){
				//有副文件名将其解析获取模版
				jsonObject = new JSONObject(TemplateManager.aesTempateDecrypt(patch));
			}else{
				jsonObject = new JSONObject(readFile(patch, CustomizeMainActivity.this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject != null) {
			int left, right;

			// The holder stored as the root's tag maps names to view ids; each of those views gets
			// this activity as its click listener.
			View v = DynamicView.createView(CustomizeMainActivity.this, jsonObject, SampleViewHolder.class);
			SampleViewHolder h = (SampleViewHolder) v.getTag();
			for (Object key : h.ids.keySet()) {
				v.findViewById(h.ids.get(key)).setOnClickListener(this);
			}

			left = v.getLeft();
			right = v.getRight();
			// The container is emptied only after the new view tree exists.
			if (container.getChildCount() > 0) {
				container.removeAllViews();
			}
			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				int currentCount = vg.getChildCount();
				for (int i = 0; i < currentCount; i++) {
					// Always takes index 0, because each removal shifts the remaining children
					// down.
					View child = vg.getChildAt(0);
					//注意这里的位置是动态的，总是移除第一个
					vg.removeView(child);
					container.addView(child);
				}
			} else {
				container.addView(v);
			}

		} else {

			Log.e("Json2View", "Could not load valid json file");
		}
	}

	//临时解析使用
	public class Paramters {
		//旋转放大处理后的View实例
		View view;
		//旋转的角度，缩放的比例，位移的位置
		Matrix matrix;
		//左边距
		int left;
		//上边距
		int top;

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public Matrix getMatrix() {
			return matrix;
		}

		public void setMatrix(Matrix matrix) {
			this.matrix = matrix;
		}

		public int getLeft() {
			return left;
		}

		public void setLeft(int left) {
			this.left = left;
		}

		public int getTop() {
			return top;
		}

		public void setTop(int top) {
			this.top = top;
		}

	}

	/**
	 * Read from the created root's tag after DynamicView.createView; its values are the view ids
	 * found in that tree.
	 */
	public static class SampleViewHolder {
		public HashMap<String, Integer> ids;
	}
}
