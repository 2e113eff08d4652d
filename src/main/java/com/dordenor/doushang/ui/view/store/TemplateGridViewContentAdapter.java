/*
 * Binds a list of GoodsStaticTemplate entries to grid cells, each showing a cover, a name and
 * either a download bar or an edit bar chosen by the entry's download tag. Button clicks are
 * passed to the two listener interfaces, with the entry's real URL and name or with its absolute
 * path. Cover images load through CoverImageManager, and each cover view's id is set to its row
 * position so that a bitmap arriving after the cell was reused for another row is dropped. Callers
 * that change entries or replace the list with setBsList must call notifyDataSetChanged
 * themselves.
 */
package com.dordenor.doushang.ui.view.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.manager.CoverImageManager;
import com.dordenor.doushang.R;
import com.dordenor.doushang.data.AllConstanceData;

import java.util.ArrayList;

public class TemplateGridViewContentAdapter extends BaseAdapter {

	private Context mContext;
	private int default_width = 0;
	private int default_height = 0;
	private LayoutInflater mInflater;
	protected final CoverImageManager mExecutor = new CoverImageManager();
	private ArrayList<GoodsStaticTemplate> bsList=new ArrayList<GoodsStaticTemplate>();

	MyItemButtonClickListener myItemButtonClickListener=null;
	MyItemEditButtonClickListener myItemEditButtonClickListener=null;

	/**
	 * Implemented by TemplateContentView, which starts the download for the given real URL and
	 * names the saved file after template_name.
	 */
	public interface MyItemButtonClickListener{
		public void clickDownloadButton(String realUrl, String template_name);
	}

	public interface MyItemEditButtonClickListener{
		public void clickEditButton(String template_absolutepath);
	}

	public TemplateGridViewContentAdapter(Context mContext,
			ArrayList<GoodsStaticTemplate> bsList) {

		this.mContext = mContext;
		this.mInflater = LayoutInflater.from(mContext);
		this.bsList = bsList;

	}

	public int getCount() {
		return bsList.size();
	}

	public ArrayList<GoodsStaticTemplate> getBsList(){
		return bsList;
	}

	public void setBsList(ArrayList<GoodsStaticTemplate> bsList){
		this.bsList=bsList;
	}

	public Object getItem(int position) {
		return this.bsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public class KindViewHolder {
		public ImageView coverImageView;  
		public TextView templateNameTextView;  
		public TextView downloadTextView;
		public TextView editTextView;
		public View coverLayout;
		public RelativeLayout bottom_template_layout;
		public RelativeLayout bottom_edit_layout;
	}
	
	public View getView(final int position, View convertView, ViewGroup parent) {

		KindViewHolder holder;
		// Cells are reused: a new cell is inflated and its child views are cached in a
		// KindViewHolder on its tag, while a reused cell reads them back, so each shown field must
		// be reset for the current row.
		if (convertView == null) {

			holder = new KindViewHolder();
			convertView = mInflater.inflate(R.layout.template_gridview_content_item, null);
			holder.coverImageView = (ImageView) convertView.findViewById(R.id.bookcover);
			holder.templateNameTextView = (TextView)convertView.findViewById(R.id.template_name);
			holder.downloadTextView=(TextView)convertView.findViewById(R.id.download_template);
			holder.coverLayout =convertView.findViewById(R.id.coverlayout);
			holder.bottom_template_layout=(RelativeLayout)convertView.findViewById(R.id.bottom_template_layout);
			holder.bottom_edit_layout=(RelativeLayout)convertView.findViewById(R.id.bottom_edit_layout);
			holder.editTextView=(TextView)convertView.findViewById(R.id.edit_template_detail);
			convertView.setTag(holder);
		} else {
			holder = (KindViewHolder) convertView.getTag();
		}
		// loadThumb compares this id with the row position when the image arrives, so a cell
		// rebound in the meantime keeps its new picture.
		holder.coverImageView.setId(position);
		if(bsList.get(position)!=null){
			if(bsList.get(position).getPreviewUrl()!=null && !bsList.get(position).getPreviewUrl().isEmpty()){
				holder.coverLayout.setVisibility(View.VISIBLE);
				loadThumb(mContext, AllConstanceData.getNamePath(AllConstanceData.ImageTempPathName), bsList, position, holder.coverImageView);
			}else{
				// Clears any cover left over from the row this cell showed before.
				holder.coverImageView.setImageDrawable(null);
			}
		}else{
			holder.coverLayout.setVisibility(View.VISIBLE);
		}
		
		
		// A null entry returns here, leaving the name and bars as the reused cell last had them.
		if(bsList.get(position)==null){
			return convertView;
		}
		if(bsList.get(position).getName()!=null){
		holder.templateNameTextView.setText(bsList.get(position).getName());
		}
		/*
	 	* 下载状态 int
	 	* -1 未下载、 0 已存在、 1 下载中、 2 下载完毕
	 	* */
			holder.downloadTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Listeners are set again on each bind so the click uses this row's position,
					// and the entry is read from bsList at click time, so it reflects a list
					// replaced by setBsList.
					if(myItemButtonClickListener!=null){
						myItemButtonClickListener.clickDownloadButton(bsList.get(position).getRealUrl(),bsList.get(position).getName());
					}
				}
			});
			holder.editTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(myItemEditButtonClickListener!=null){
						myItemEditButtonClickListener.clickEditButton(bsList.get(position).getStaticTemplateAbsolutePath());
					}
				}
			});
			// Tags 0 and 2 show the edit bar, 1 shows the progress percent and -1 shows the size;
			// any other value leaves both bars and the label as the reused cell had them.
			int tag = bsList.get(position).getDownloadTag();
			if(tag==0 || tag==2){
				holder.bottom_edit_layout.setVisibility(View.VISIBLE);
				holder.bottom_template_layout.setVisibility(View.GONE);
				holder.downloadTextView.setText("已经存在");
			}else if(tag==1){
				holder.bottom_template_layout.setVisibility(View.VISIBLE);
				holder.bottom_edit_layout.setVisibility(View.GONE);
				holder.downloadTextView.setText("下载中"+bsList.get(position).currentValue+"%");
			}else if(tag==-1){
				holder.bottom_template_layout.setVisibility(View.VISIBLE);
				holder.bottom_edit_layout.setVisibility(View.GONE);
				holder.downloadTextView.setText("下载("+bsList.get(position).getSizeName()+")");
			}

		return convertView;
	}

	public void setMyItemButtonClickListener(MyItemButtonClickListener myItemButtonClickListener){
		this.myItemButtonClickListener=myItemButtonClickListener;
	}

	public void setMyItemEditButtonClickListener(MyItemEditButtonClickListener itemEditButtonClickListener){
		this.myItemEditButtonClickListener=itemEditButtonClickListener;
	}

	/**
	 * 加载图片
	 * 
	 * @param context
	 * @param cachePath
	 * @param bslist
	 * @param position
	 * @param img
	 */
	public void loadThumb(final Context context, final String cachePath, final ArrayList<GoodsStaticTemplate> bslist, final int position,
			final ImageView img) {

		mExecutor.loadBitmapZone(context, cachePath, bslist.get(position).getPreviewUrl(),
				new CoverImageManager.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl, String realUrl) {
						if (imageBitmap != null) {
							// Draws only when the view still belongs to this position; a null
							// bitmap leaves the view unchanged.
							if (img.getId() == position) {
								img.setImageBitmap(imageBitmap);
							}
						} else {
							int id = img.getId();
							if (id != position) {
							}
						}

					}
				}, default_width, default_height);
	}

}
