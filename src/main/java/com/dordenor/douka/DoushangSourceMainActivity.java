/*
 * Shows source-site videos in a two-column grid and opens VideoPlayActivity with the tapped Video.
 * A worker thread fetches and parses one page of videos, then posts a Runnable to mHandler, so
 * videosList and the adapter are changed only on the main thread. Paging state (the page number,
 * whether more pages exist, and where the last batch started) lives in fields shared between those
 * threads.
 */
package com.dordenor.douka;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordenor.douka.manager.DoushangFactoryManager;
import com.dordenor.douka.model.Video;
import com.dordenor.doushang.utils.L;
import com.dordenor.douka.view.SpaceItemDecoration;
import com.dordenor.douka.view.VideoAdapter;

import java.util.ArrayList;

public class DoushangSourceMainActivity extends AppCompatActivity implements
		VideoAdapter.MyItemClickListener,VideoAdapter.MyItemLongClickListener{
	private Button returnSourceButton;
	/**
	 * 用于显示源站视频
	 */
	private RecyclerView contentRecycleView;

	/**
	 * 存放视频数据集合
	 */
	private ArrayList<Video> videosList = new ArrayList<>();
	private VideoAdapter mVideoAdapter;
	/**
	 * 成功获得视频
	 */
	private final int GET_DATA_SUCCESS = 1;

	/**
	 * RecyclerView的item总数
	 */
	private int itemCount;

	/**
	 * RecyclerView的item当前索引
	 */
	private int positionStart;

	/**
	 * 视频的当前页数
	 */
	private int VIDEO_CURRENT_PAGE = 1;

	/**
	 * 是否可以继续加载更多
	 */
	private boolean CONTINUE_LOAD_MORE = true;

	/**
	 * Built on the thread that creates the activity, so its messages and the Runnables posted to
	 * it run on the main thread; message codes other than GET_DATA_SUCCESS are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_DATA_SUCCESS:
					updateView();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 刷新界面
	 */
	private void updateView(){
		if(videosList != null){
			// The adapter is handed the same list object each time and is refreshed in full, not
			// by changed range.
			mVideoAdapter.setVideoData(videosList);
			mVideoAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onItemClick(View view, int postion,
			ArrayList<Video> infoList) {
		Intent intent = new Intent(this, VideoPlayActivity.class);
		// The position indexes videosList, the list the adapter was last given, and the whole
		// Video goes under the "video_url" key.
		intent.putExtra("video_url", videosList.get(postion));
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_doushang_source);
		returnSourceButton = findViewById(R.id.return_source);
		returnSourceButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		contentRecycleView = findViewById(R.id.video_list);
		GridLayoutManager layoutManager = new GridLayoutManager(this,2) {
			@Override
			public boolean canScrollVertically() {
				return true;
			}
		};
		contentRecycleView.setLayoutManager(layoutManager);
		contentRecycleView.addItemDecoration(new SpaceItemDecoration(2));
		mVideoAdapter = new VideoAdapter(videosList);
		mVideoAdapter.setOnItemClickListener(this);
		mVideoAdapter.setOnItemLongClickListener(this);
		contentRecycleView.setAdapter(mVideoAdapter);

		// Loads page 1 with typeFlag 0, so the list is replaced rather than appended to.
		startLoadData(VIDEO_CURRENT_PAGE, 0);
	}

	private void startLoadData(final int current_page, final int typeFlag){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a new thread because the fetch blocks; the 10 passed here matches the
				// full-page check below.
				String result = DoushangFactoryManager.getVideosPageFromSource(current_page, 10, 1);
				L.l("===result:" + result);
				if (result != null) {
					final ArrayList<Video> videoInfos = DoushangFactoryManager.parserVideoList(result);
					itemCount = videoInfos == null ? 0 : videoInfos.size();
					// A short page marks the end: with 7 results CONTINUE_LOAD_MORE becomes false,
					// and with 10 it stays true; a null parse counts as 0 results.
					if (itemCount < 10) { // 数据已经加载完
						CONTINUE_LOAD_MORE = false;
					} else {
						CONTINUE_LOAD_MORE = true;
					}
					if (videoInfos != null) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								// typeFlag 0 clears the list first and any other value appends;
								// positionStart is the index of the first new item, e.g. 10 after
								// appending to a list of 10.
								if (typeFlag == 0) {
									videosList.clear();
								}
								positionStart = videosList.size();
								videosList.addAll(videoInfos);
								updateView();
							}
						});
					}
				}
			}
		}).start();
	}

	private void startLoadData(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = DoushangFactoryManager.getVideosFromSource(1);
				if (result != null) {
					videosList = DoushangFactoryManager.parserVideoList(result);
					mHandler.sendEmptyMessage(GET_DATA_SUCCESS);
				}
			}
		}).start();
	}

	@Override
	public void onItemLongClick(View view, int postion,
			ArrayList<Video> infoList) {
		Intent intent = new Intent(this, VideoPlayActivity.class);
		// Same as a short click.
		intent.putExtra("video_url", videosList.get(postion));
		startActivity(intent);
	}
}
