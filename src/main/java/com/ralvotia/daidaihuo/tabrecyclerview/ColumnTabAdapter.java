/*
 * Pager adapter that creates one ColumnFragment per title, passing the title and a shared category
 * tag as arguments; with BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the shown page is resumed.
 */
package com.ralvotia.daidaihuo.tabrecyclerview;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * One ColumnFragment per selected column; the tab titles are the column names the activity keeps.
 */
public class ColumnTabAdapter extends FragmentStatePagerAdapter {
    private List<String> titlesList = new ArrayList<>();
    private final String categoryTag;

    public ColumnTabAdapter(Context context, FragmentManager fm, List<String> titles, String categoryTag) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.titlesList = titles;
        this.categoryTag = categoryTag;
    }

    /**
     * Swaps in a new title list; the caller still has to call notifyDataSetChanged, and since
     * getItemPosition returns POSITION_NONE every page is then rebuilt from the new titles.
     */
    public void setTitlesList(List<String> titles) {
        this.titlesList = titles;
    }

    @Override
    public Fragment getItem(int position) {
        ColumnFragment fragment = new ColumnFragment();
        Bundle args = new Bundle();
        args.putString("title", titlesList.get(position));
        args.putString("categoryTag", categoryTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        // A null list counts as no pages.
        return titlesList == null ? 0 : titlesList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titlesList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
