package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.ralvotia.daidaihuo.model.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * One ColumnFragment per category; the tab titles are the category names.
 */
public class ColumnTabAdapter extends FragmentStatePagerAdapter {
    private List<Category> titlesList = new ArrayList<>();
    private final String categoryTag;

    public ColumnTabAdapter(Context context, FragmentManager fm, List<Category> titles, String categoryTag) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titlesList = titles;
        this.categoryTag = categoryTag;
    }

    public void setTitlesList(List<Category> titles) {
        this.titlesList = titles;
    }

    @Override
    public Fragment getItem(int position) {
        ColumnFragment fragment = new ColumnFragment();
        Bundle args = new Bundle();
        args.putInt("cid", titlesList.get(position).getCid());
        args.putString("title", titlesList.get(position).getCategory());
        args.putString("categoryTag", categoryTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return titlesList == null ? 0 : titlesList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titlesList.get(position).getCategory();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
