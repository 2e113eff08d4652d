/*
 * Inflates the layout id a subclass returns, then runs the initView and initData hooks once the
 * host activity is created. Subclasses override those hooks and fire the grid-item and more-button
 * callbacks that the host registers through the setters.
 */
package com.syvolin.moutianshuiyinwang.indicator;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.syvolin.goods.GoodsStaticTemplate;
import com.syvolin.goods.GoodsStick;

public abstract class BaseFragment extends Fragment {
    protected View mView;
    protected abstract int getLayoutId();
    private int default_width = 0;
    private int default_height = 0;
    /**
     * Stays null until the matching setter is called.
     */
    protected GridViewOnItemClickListener gridViewOnItemClickListener = null;
    protected MoreButtonClickListener moreButtonClickListener = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutId();
        // Zero or negative ids are rejected, since getLayoutId has no usable default.
        if (layoutId <= 0) {
            throw new IllegalStateException("You must provide  a righr layoutId");
        }
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mView = inflater.inflate(layoutId, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView runs before initData, so data setup can use views found there; mView is already
        // set by onCreateView.
        initView();
        initData();
    }
    protected void initView() {
    }
    protected void initData() {
    }
    public void setGridViewOnItemClickListener(GridViewOnItemClickListener gridViewOnItemClickListener) {
        this.gridViewOnItemClickListener = gridViewOnItemClickListener;
    }
    public void setMoreButtonClickListener(MoreButtonClickListener moreButtonClickListener) {
        this.moreButtonClickListener = moreButtonClickListener;
    }
    public interface  GridViewOnItemClickListener {
        void onClickGridView(GoodsStick goodsStick);
        void onClickTemplateGridView(GoodsStaticTemplate contentData, Bitmap b);
    }
    public interface  MoreButtonClickListener {
        void onClickMoreButton(int type, String bundleType);
    }
}
