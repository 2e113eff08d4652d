/*
 * An image view that, once it has a drawable, takes the full width its parent offers and sets its
 * height to keep the drawable's aspect ratio. With no drawable it measures like a normal image
 * view.
 */
package com.dordenor.douka.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

public class ResizableImageView extends AppCompatImageView {
    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable!=null) {
            // 按图片宽高比计算高度
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // For a width of 300 and a 400x200 drawable the height is ceil(300*200/400)=150. Any
            // fractional result is rounded up.
            int height = (int) Math.ceil((float) width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        } else super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
