/*
 * Adapts a list of GoodsStick items to a grid of cover images and loads each thumbnail
 * asynchronously through CoverImageManager. getView reuses rows through KindViewHolder and gives
 * each cover ImageView its position as its id. The load callback sets the bitmap only if that id
 * still matches, since a recycled row may by then show another item. Callers read the backing list
 * through getBsList to find the tapped item.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvolin.goods.GoodsStick;
import com.syvolin.manager.CoverImageManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;

import java.util.ArrayList;

public class StickGridViewContentAdapter extends BaseAdapter {
	private int default_width = 0;
	private int default_height = 0;
	
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<GoodsStick> bsList;
	/**
	 * One loader per adapter, shared by all rows.
	 */
	protected final CoverImageManager mExecutor = new CoverImageManager();
	
	public StickGridViewContentAdapter(Context context, ArrayList<GoodsStick> list) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		bsList = list;
	}

	@Override
	public int getCount() {
		return bsList.size();
	}
	
	public ArrayList<GoodsStick> getBsList() {
		return bsList;
	}
	
	@Override
	public Object getItem(int position) {
		return bsList.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		KindViewHolder holder;
		if (convertView == null) {
			holder = new KindViewHolder();
			convertView = mInflater.inflate(R.layout.classify_gridview_content_item, null);
			holder.coverImageView = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.coverLayout = convertView.findViewById(R.id.coverlayout);
			convertView.setTag(holder);
		} else {
			holder = (KindViewHolder) convertView.getTag();
		}
		// Replaces the layout id with the position; the holder keeps the ImageView reference, so
		// the view is never looked up by id again.
		holder.coverImageView.setId(position);
		if(bsList.get(position) != null){
			// Only items with a non-empty thumbnail URL are loaded; a null URL passes the first
			// check but fails the second.
			if(!"".equals(bsList.get(position).getThumbnail_url())
					&& bsList.get(position).getThumbnail_url() != null){
				holder.coverLayout.setVisibility(View.VISIBLE);
				loadThumb(mContext, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), bsList, position, holder.coverImageView);
			}
		}else{
			holder.coverLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	public void loadThumb(Context context, String zone, ArrayList<GoodsStick> bsList, int position, ImageView iv) {
		// The size passed is 0 by 0.
		mExecutor.loadBitmapZone(context, zone, bsList.get(position).getThumbnail_url(), new loadPicCallback(iv, position),
				default_width, default_height);
	}

	/**
	 * Holds the ImageView and the position it was loaded for; a load for position 3 is skipped if
	 * the view's id has since become 7.
	 */
	private class loadPicCallback implements CoverImageManager.ImageCallback {
		private ImageView iv;
		private int position;

		public loadPicCallback(ImageView aiv, int position) {
			iv = aiv;
			this.position = position;
		}

		@Override
		public void imageLoaded(Bitmap imageBitmap, String imageUrl,
				String zoneName) {
			if (imageBitmap != null) {
				// the view may have been recycled for another position meanwhile
				if (iv.getId() == position) {
					iv.setImageBitmap(imageBitmap);
				}
			} else {
				iv.getId();
			}
		}

	}

	/**
	 * Cached child views of one row, stored as the row's tag so a reused row skips findViewById.
	 */
	public final class KindViewHolder {
		public ImageView coverImageView;
		public View coverLayout;
	}

}
