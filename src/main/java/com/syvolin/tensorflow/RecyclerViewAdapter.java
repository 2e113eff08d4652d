package com.syvolin.tensorflow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.syvolin.imageedit.activity.R;

import java.io.InputStream;
import java.util.List;

/**
 * 风格图片列表，选中的一项加边框
 */
public class RecyclerViewAdapter extends BaseQuickAdapter<RecyclerEntity, BaseViewHolder> {

	private final Context mContext;
	private int selection = -1;

	public RecyclerViewAdapter(int layoutResId, List<RecyclerEntity> data, Context context) {
		super(layoutResId, data);
		mContext = context;
	}

	public void setSelection(int position) {
		selection = position;
		notifyDataSetChanged();
	}

	@Override
	protected void convert(BaseViewHolder holder, RecyclerEntity item) {
		ImageView img = holder.getView(R.id.img);
		// 风格图片在 assets 中，缺失时保持空白
		try (InputStream in = mContext.getAssets().open(item.getId())) {
			img.setImageBitmap(BitmapFactory.decodeStream(in));
		} catch (Exception e) {
			img.setImageDrawable(null);
		}
		int pad = getItemPosition(item) == selection ? 6 : 0;
		img.setPadding(pad, pad, pad, pad);
		img.setBackgroundColor(pad > 0 ? Color.RED : Color.TRANSPARENT);
	}
}
