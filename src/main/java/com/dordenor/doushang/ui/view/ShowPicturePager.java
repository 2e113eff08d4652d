/*
 * An inner adapter builds one page per path: image paths get a downsampled bitmap, and video paths
 * get a hidden video view and a centred play button. Video pages carry their views in a tag.
 * setPrimaryItem hands that tag to onPlayVideoListener when the page becomes current, and the play
 * button reports taps through the same listener. Because the adapter is an inner class, it reads
 * the pager's listener and resources and needs a pager instance to create it.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dordenor.doushang.R;
import com.welvevia.kuaiqu.view.MyVideoView;

import java.util.List;

/**
 * 图片/视频浏览页：图片整页显示，视频页显示首帧和播放按钮，点击由 OnPlayVideoListener 播放。
 */
public class ShowPicturePager extends ViewPager {

	public interface OnPlayVideoListener {
		void onClickPlay();

		void initPlayView(MyVideoView videoView, String videoPath, ImageView firstFrame, ImageButton playButton);
	}

	private OnPlayVideoListener onPlayVideoListener;

	public ShowPicturePager(Context context) {
		super(context);
	}

	public ShowPicturePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnPlayVideoListener(OnPlayVideoListener listener) {
		onPlayVideoListener = listener;
	}

	/**
	 * Matching ignores case and checks four extensions, so "CLIP.MP4" counts as a video.
	 */
	static boolean isVideo(String path) {
		String p = path.toLowerCase();
		return p.endsWith(".mp4") || p.endsWith(".3gp") || p.endsWith(".mov") || p.endsWith(".mkv");
	}

	public class ViewPagerAdapter extends PagerAdapter {
		private final Context context;
		private final List<String> paths;
		/**
		 * This is the page last reported as current. setPrimaryItem is called repeatedly, and this
		 * field limits initPlayView to one call per change of page.
		 */
		private Object primary;

		public ViewPagerAdapter(Context context, List<String> paths) {
			this.context = context;
			this.paths = paths;
		}

		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		// 删除后重建所有页
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			String path = paths.get(position);
			FrameLayout page = new FrameLayout(context);
			ImageView image = new ImageView(context);
			image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			page.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			if (isVideo(path)) {
				MyVideoView video = new MyVideoView(context);
				// The video view starts invisible, stacked above the image and below the play
				// button.
				video.setVisibility(View.INVISIBLE);
				page.addView(video, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
				ImageButton play = new ImageButton(context);
				play.setBackgroundResource(R.drawable.video_player_bg);
				play.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onPlayVideoListener != null) onPlayVideoListener.onClickPlay();
					}
				});
				page.addView(play, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				// The tag's order must match the casts in setPrimaryItem: video, path, image,
				// button.
				page.setTag(new Object[]{video, path, image, play});
			} else {
				image.setImageBitmap(decode(path));
			}
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the current-page reference when that page is destroyed.
			if (object == primary) primary = null;
			container.removeView((View) object);
		}

		// 当前页是视频时把它的控件交给监听者
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			if (object == primary) return;
			primary = object;
			Object[] v = (Object[]) ((View) object).getTag();
			// Image pages have no tag, so only video pages reach the listener.
			if (v != null && onPlayVideoListener != null) {
				onPlayVideoListener.initPlayView((MyVideoView) v[0], (String) v[1], (ImageView) v[2], (ImageButton) v[3]);
			}
		}

		private android.graphics.Bitmap decode(String path) {
			BitmapFactory.Options o = new BitmapFactory.Options();
			// The first pass reads only the dimensions and does not allocate pixels.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, o);
			int max = Math.max(1, Math.max(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels));
			o.inSampleSize = 1;
			while (Math.max(o.outWidth, o.outHeight) / o.inSampleSize > max) o.inSampleSize *= 2;
			o.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, o);
		}
	}
}
