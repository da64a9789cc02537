/*
 * Hosts the home screen's three tabbed pages. onViewCreated first looks up the pager and tab bar
 * from the inflated layout, then builds the page fragments and their titles. It then hands both
 * lists to FragmentAdapter on the child fragment manager and lets the TabLayout follow the pager.
 * initView and initData must both run before the adapter is built, because the adapter reads their
 * fields.
 */
package com.talnovex.tljs.module.main.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.talnovex.tljs.R;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends Fragment {
    private ViewPager home_view_pager;
    private TabLayout home_tab_layout;

    private List<Fragment> mFragmentList;
    private List<String> mTitleList;
    private FragmentAdapter adapter;

    public static HomeFragment newInstance() {
        // No argument bundle is set, so the fragment needs no state to be recreated.
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_bottom_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This runs in onViewCreated because getView() in initView is only non-null after
        // onCreateView has returned.
        initView();
        initData();

        // The child fragment manager is used because the pages are nested inside this fragment and
        // must follow its lifecycle.
        adapter = new FragmentAdapter(getChildFragmentManager(), mFragmentList, mTitleList);
        home_view_pager.setAdapter(adapter);
        // setupWithViewPager builds one tab per page from getPageTitle, so the tab labels follow
        // the order of mTitleList.
        home_tab_layout.setupWithViewPager(home_view_pager);
    }

    private void initView() {
        //获取Layout里面的控件的引用。
        home_view_pager = this.getView().findViewById(R.id.home_view_pager);
        home_tab_layout = this.getView().findViewById(R.id.home_tab_layout);
    }

    private void initData() {
        // The lists are rebuilt each time the view is created, so a returning view gets new page
        // fragment instances.
        mFragmentList = new ArrayList<>();
        //生成三个自定义Fragment.
        StartTaskFragment startTaskFragment = new StartTaskFragment();
        SecondFragment secondFragment = new SecondFragment();
        ThirdFragment thirdFragment=new ThirdFragment();
        mFragmentList.add(startTaskFragment);
        mFragmentList.add(secondFragment);
        mFragmentList.add(thirdFragment);//用于ViewPager的适配器

        // Titles are matched to fragments by index, so this order must mirror mFragmentList.
        mTitleList = new ArrayList<String>();
        mTitleList.add("背单词");
        mTitleList.add("备考资料");
        mTitleList.add("词根故事");
    }
}
