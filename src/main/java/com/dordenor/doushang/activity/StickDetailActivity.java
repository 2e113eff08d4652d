/*
 * Shows the stickers of one class in a grid and, when one is tapped, loads its image and closes
 * with RESULT_OK. onCreate reads CLASS_ID and CLASS_NAME from the launching intent; a nonzero id
 * starts a worker thread that posts BEGIN_LOADING, fetches the list from StickManager, then posts
 * END_LOADING with the list. mHandler, on the main thread, toggles the progress bar and installs a
 * new adapter. A tap takes the item's image URL from that adapter's list and hands it to
 * CoverImageManager; the load callback saves the bitmap and posts FINISH_ACTIVITY, which ends the
 * activity.
 */
package com.dordenor.doushang.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.CoverImageManager;
import com.syvolin.manager.StickManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;
import com.dordenor.doushang.ui.view.store.StickGridViewContentAdapter;

import java.util.ArrayList;

public class StickDetailActivity extends Activity {
	private GridView gridView;
	private ProgressBar loadingStickView;
	private Button backButton;
	private TextView titleTextView;

	private String class_name;
	private int class_id;

	/**
	 * Message codes shared by the worker thread, the image callback and mHandler; they must stay
	 * distinct because mHandler tells them apart only by what.
	 */
	private final int BEGIN_LOADING = 1;
	private final int FINISH_ACTIVITY = 2;
	private final int END_LOADING = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stick_detail);

		gridView = (GridView) findViewById(R.id.getStickDetailGridView);
		// A ColorDrawable of colour 0 is fully transparent, so the grid draws no highlight on the
		// pressed cell.
		gridView.setSelector(new ColorDrawable(0));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The adapter is only set once END_LOADING has been handled, so taps before the
				// list arrives find null and do nothing.
				StickGridViewContentAdapter adapter = (StickGridViewContentAdapter) gridView
						.getAdapter();
				if (adapter != null) {
					String tempPath = AllConstanceData
							.getNamePath(AllConstanceData.ImageTempPathName);
					// arg2 is the tapped position, which indexes the adapter's list because the
					// grid shows that list in order.
					String filePath = ((GoodsStick) adapter.getBsList().get(arg2))
							.getImg_url();
					setStickBitmap(tempPath, filePath);
				}
			}
		});

		titleTextView = (TextView) findViewById(R.id.detail_title);
		loadingStickView = (ProgressBar) findViewById(R.id.loading_stick_detail_progress);
		backButton = (Button) findViewById(R.id.back_stick);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		getIntentValue();

		// class_name is null when the extra is absent, and the title then keeps its layout text.
		if (class_name != null) {
			titleTextView.setText(class_name);
		}

		// getIntentValue defaults class_id to 0 when the extra is missing, so an intent without
		// CLASS_ID loads nothing and the grid stays empty.
		if (class_id != 0) {
			initCommonClassContentView(class_id);
		}
	}

	/** 异步加载指定贴纸的图片 */
	private void setStickBitmap(String dirPath, final String urlPath) {
		CoverImageManager manager = new CoverImageManager();
		manager.loadBitmapZone(StickDetailActivity.this,
				dirPath, urlPath, new CoverImageManager.ImageCallback() {
					@Override
					public void imageLoaded(Bitmap imageDrawable, String path,
							String p) {
						// The callback reports the path it loaded; only a match with this request,
						// ignoring case, saves the bitmap and ends the activity.
						if (urlPath.equalsIgnoreCase(p)) {
							CoverImageManager.saveStickEncrypt(imageDrawable,
									path);
							Message message = new Message();
							message.obj = urlPath;
							mHandler.sendEmptyMessage(FINISH_ACTIVITY);
						}
					}
				}, 200, 200);
	}

	/**
	 * The caller receives RESULT_OK together with an Intent that carries no extras.
	 */
	private void finishActivity(String face_path) {
		Intent data = new Intent();
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * With no CLASS_ID extra class_id becomes 0; with no CLASS_NAME extra class_name becomes null.
	 */
	private void getIntentValue() {
		Intent intent = getIntent();
		if (intent != null) {
			class_id = intent.getIntExtra("CLASS_ID", 0);
			class_name = intent.getStringExtra("CLASS_NAME");
		}
	}

	private void updateGridView(ArrayList<GoodsStick> stickLists) {
		StickGridViewContentAdapter adapter = new StickGridViewContentAdapter(
				this, stickLists);
		gridView.setAdapter(adapter);
	}

	/**
	 * The fetch runs off the main thread, and all view changes go through mHandler because views
	 * may only be touched on the main thread; BEGIN_LOADING is sent first so the bar shows for the
	 * whole fetch.
	 */
	private void initCommonClassContentView(final int tagClass) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message beginLoading = new Message();
				beginLoading.what = BEGIN_LOADING;
				mHandler.sendMessage(beginLoading);

				Message msg = new Message();
				msg.what = END_LOADING;
				ArrayList<GoodsStick> stickLists = StickManager.Instance(
						StickDetailActivity.this).getSticksListFromClassId(
						tagClass);
				msg.obj = stickLists;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/** 消息处理handler */
	protected Handler mHandler = new Handler() {
		// The Handler is created while the activity is constructed on the main thread, so these
		// branches run there and may touch views.
		@Override
		public void handleMessage(Message msg) {
			// The list result arrives as END_LOADING with obj holding the sticker list. The list
			// is cast unchecked.
			if (msg.what == END_LOADING) {
				// The progress bar is hidden before the grid is filled, so an empty list still
				// ends the loading state.
				loadingStickView.setVisibility(View.GONE);
				@SuppressWarnings("unchecked")
				ArrayList<GoodsStick> stickLists = (ArrayList<GoodsStick>) msg.obj;
				updateGridView(stickLists);
			} else if (msg.what == BEGIN_LOADING) {
				loadingStickView.setVisibility(View.VISIBLE);
			} else if (msg.what == FINISH_ACTIVITY) {
				// The activity is closed here on the main thread, after the image callback has
				// already saved the bitmap.
				String face_path = (String) msg.obj;
				finishActivity(face_path);
			}
		}
	};
}
