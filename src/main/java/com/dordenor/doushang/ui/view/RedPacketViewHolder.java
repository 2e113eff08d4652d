/*
 * Finds the dialog's views once and forwards button taps to mListener, which is looked up at tap
 * time and so may be set after construction. setData fills in the name and wish at once. It then
 * fetches the avatar on a new background thread and hands the decoded bitmap back through the
 * avatar view's post, so the image is set on the UI thread.
 */
package com.dordenor.doushang.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordenor.doushang.R;

import java.io.InputStream;
import java.net.URL;

/**
 * The views of dialog_red_packet: sender's avatar and name, the wish, the open and close buttons.
 */
public class RedPacketViewHolder {
    private final Context mContext;
    private final ImageView mIvAvatar;
    private final TextView mTvName;
    private final TextView mTvMsg;
    private OnRedPacketDialogClickListener mListener;

    public RedPacketViewHolder(Context context, View view) {
        mContext = context;
        mIvAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onCloseClick();
            }
        });
        view.findViewById(R.id.iv_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) mListener.onOpenClick();
            }
        });
    }

    public void setData(RedPacketEntity entity) {
        mTvName.setText(entity.name);
        mTvMsg.setText(entity.remark);
        final String avatar = entity.avatar;
        // Each call starts its own thread, which opens the avatar string as a URL and decodes the
        // stream.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(avatar).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // A stream that does not decode to an image gives null and leaves the avatar
                    // as it is.
                    if (bitmap != null) {
                        // Views may only change on the UI thread, so the bitmap is posted to the
                        // view.
                        mIvAvatar.post(new Runnable() {
                            @Override
                            public void run() {
                                mIvAvatar.setImageBitmap(bitmap);
                            }
                        });
                    }
                } catch (Exception e) {
                    // 头像取不到时保留默认头像
                }
            }
        }).start();
    }

    public void setOnRedPacketDialogClickListener(OnRedPacketDialogClickListener listener) {
        mListener = listener;
    }
}
