// Stand-in for the music player library's song list adapter (com.mc.ink.mcmusicplayer, not served):
// one row per song with its title and a remove button.
package com.mc.ink.mcmusicplayer.adpter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mc.ink.mcmusicplayer.domain.Song;

import java.util.List;

public class SongListAdpter extends RecyclerView.Adapter<SongListAdpter.ViewHolder> {

	public interface OnClickListener {
		void onClick(View v, int position);
	}

	public interface OnDetailsButtonClickListener {
		void onClick(View v, int position);
	}

	static class ViewHolder extends RecyclerView.ViewHolder {
		final TextView title;
		final Button remove;

		ViewHolder(LinearLayout row, TextView title, Button remove) {
			super(row);
			this.title = title;
			this.remove = remove;
		}
	}

	private final List<Song> songs;
	private OnClickListener onClickListener;
	private OnDetailsButtonClickListener onDetailsButtonClickListener;

	public SongListAdpter(List<Song> songs) {
		this.songs = songs;
	}

	public void setOnClickListener(OnClickListener listener) {
		onClickListener = listener;
	}

	public void setOnDetailsButtonClickListener(OnDetailsButtonClickListener listener) {
		onDetailsButtonClickListener = listener;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LinearLayout row = new LinearLayout(parent.getContext());
		row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView title = new TextView(parent.getContext());
		row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button remove = new Button(parent.getContext());
		remove.setText("删除");
		row.addView(remove);
		return new ViewHolder(row, title, remove);
	}

	@Override
	public void onBindViewHolder(final ViewHolder holder, int position) {
		holder.title.setText(songs.get(position).getTitle());
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onClickListener != null) {
					onClickListener.onClick(v, holder.getAdapterPosition());
				}
			}
		});
		holder.remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onDetailsButtonClickListener != null) {
					onDetailsButtonClickListener.onClick(v, holder.getAdapterPosition());
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return songs == null ? 0 : songs.size();
	}
}
