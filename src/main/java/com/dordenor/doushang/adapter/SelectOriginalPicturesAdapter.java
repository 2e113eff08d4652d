/*
 * Adapter over a list of File items that keeps the CommonAdapter constructor and row binding
 * unchanged, since convert only hands each row to the superclass.
 */
package com.dordenor.doushang.adapter;

import android.content.Context;

import com.dordenor.doushang.ui.view.ViewHolder;

import java.io.File;
import java.util.List;

public class SelectOriginalPicturesAdapter extends CommonAdapter<File> {
    public SelectOriginalPicturesAdapter(Context context, List<File> datas,
                                         int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder helper, File item, int position) {

        super.convert(helper, item, position);


    }
}
