/*
 * Supplies ViewPager pages from two parallel lists, where each position indexes both the fragment
 * and its title. A null fragment list gives zero pages, and a null title list gives empty titles.
 * The caller's lists are kept as given.
 */
package com.talnovex.tljs.module.main.home;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    private List<String> mTitleList;
    private List<Fragment> mFragmentList;
    public FragmentAdapter(FragmentManager fm, List<Fragment> mFragmentList, List<String> mTitleList) {
        super(fm);
        this.mFragmentList = mFragmentList;
        this.mTitleList = mTitleList;
    }

    @Override
    public Fragment getItem(int position) {
        // The null branch is not reached through the pager, since getCount is 0 then.
        return mFragmentList==null?null:mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList==null?0:mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title list must be at least as long as the fragment list, or get throws
        // IndexOutOfBoundsException.
        return mTitleList == null ? "" : mTitleList.get(position);
    }
}
