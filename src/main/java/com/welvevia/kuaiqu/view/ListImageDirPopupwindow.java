/*
 * Popup window that lists image folders and reports which one the user taps. The constructor
 * passes the content view, size, a true flag and the folder list to BasePopuwindowForListView.
 * initViews binds an adapter that draws each folder's name, image count and first image.
 * initEvents forwards a tapped row's ImageFolder to the listener registered with
 * setOnImageDirSelected.
 */
package com.welvevia.kuaiqu.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.welvevia.kuaiqu.data.ImageFolder;
import com.welvevia.kuaiqu.ui.R;
import com.welvevia.kuaiqu.ui.adapter.MyAbstractAdapter;

import java.io.File;
import java.util.List;

public class ListImageDirPopupwindow extends BasePopuwindowForListView<ImageFolder>{
    private ListView mListDir;
    private OnImageDirSelected mImageDirSelected;

    public interface OnImageDirSelected{
        void selected(ImageFolder floder);
        void updateDir();
    }

    public void setOnImageDirSelected(OnImageDirSelected mImageDirSelected) {
        this.mImageDirSelected = mImageDirSelected;
    }

    public ListImageDirPopupwindow(int width, int height, List<ImageFolder> datas, View convertView)
    {
        super(convertView, width, height, true, datas);
        // The list is looked up here from convertView, and looked up again in initViews through
        // findViewById, which overwrites this reference.
        mListDir=(ListView) convertView.findViewById(R.id.id_list_dir);
    }
    @Override
    public void init()
    {

    }

    @Override
    protected void beforeInitWeNeedSomeParams(Object... params)
    {

    }

    /**
     * 初始化展示文件夹的popupWindw
     */
    @Override
    public void initViews() {
        mListDir=(ListView) findViewById(R.id.id_list_dir);
        mListDir.setAdapter(new MyAbstractAdapter<ImageFolder>(context, mDatas,
                R.layout.list_dir_item)
        {

            @Override
            public void convert(MyViewHolder helper, ImageFolder item,int position)
            {
                // Name and count are set for every non-null item; the image is cleared and set
                // again only when a first image path is present.
                if(item != null){
                    helper.setText(R.id.id_dir_item_name, item.getName());
                    // The count gets a "张" suffix, so a folder with 12 images shows "12张".
                    helper.setText(R.id.id_dir_item_count, item.getCount()+"张");
                    // Clearing first stops a recycled row from keeping the previous folder's
                    // picture when this folder has no usable image.
                    helper.<ImageView>getView(R.id.id_dir_item_image).setImageDrawable(null);
                    if((item.getFirstImagePath() == null) || item.getFirstImagePath().equals("")){
                        // A null or empty path returns after the name and count are set.
                        return;
                    }
                    // File.length() is 0 for a missing file as well as an empty one, so in either
                    // case the image stays cleared.
                    if (new File(item.getFirstImagePath()).length() > 0) {
                        helper.setImageByUrl(R.id.id_dir_item_image, item.getFirstImagePath());
                    }
                }


            }
        });
    }

    @Override
    public void initEvents() {
        mListDir.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Taps made before a listener is set are ignored; position indexes mDatas
                // directly, so the list shown must be the same list held in mDatas.
                if (mImageDirSelected != null)
                {
                    mImageDirSelected.selected(mDatas.get(position));
                }
            }
        });

    }
}
