/*
 * Keeps one horizontal LinearLayout as its only scroll child and fills it with a view for every
 * adapter item, without recycling views. A DataSetObserver registered on the adapter rebuilds the
 * row on any change. The item listeners are read only when an item is tapped, so they may be set
 * before or after the adapter.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of the adapter's item views, rebuilt whenever the adapter's data
 * changes; taps and long presses reach the item listeners (with a null parent).
 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout mRow;
	private ListAdapter mAdapter;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	/**
	 * Both notifications rebuild the whole row.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillRow();
		}

		@Override
		public void onInvalidated() {
			fillRow();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		mRow = new LinearLayout(context);
		mRow.setOrientation(LinearLayout.HORIZONTAL);
		// A wrap-content width lets the row grow past the view so that it scrolls.
		addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		// Unregistering stops changes in the old adapter from rebuilding this row.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		fillRow();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	private void fillRow() {
		mRow.removeAllViews();
		// A null convertView makes the adapter build a fresh view each time. With no adapter, or
		// an adapter with no items, the row stays empty.
		for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
			final int position = i;
			final View child = mAdapter.getView(i, null, mRow);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnItemClickListener != null) {
						// The item id is looked up at click time from the current adapter.
						mOnItemClickListener.onItemClick(null, child, position, mAdapter.getItemId(position));
					}
				}
			});
			child.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// With no long-click listener the long press is not consumed.
					return mOnItemLongClickListener != null && mOnItemLongClickListener.onItemLongClick(null, child,
							position, mAdapter.getItemId(position));
				}
			});
			mRow.addView(child);
		}
	}
}
