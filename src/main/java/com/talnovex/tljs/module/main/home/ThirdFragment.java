/*
 * Builds the root-story tab: it inflates the tab layout and fills its RecyclerView with a vertical
 * list whose rows all come from ThirdFragmentRecyclerViewAdapter.
 */
package com.talnovex.tljs.module.main.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnovex.tljs.R;

/**
 * 词根故事页：各章节的文章目录，条目由 ThirdFragmentRecyclerViewAdapter 提供。
 */
public class ThirdFragment extends Fragment {
    /**
     * Set only in onCreateView; it is null before the view is first created.
     */
    private RecyclerView third_recyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bottom_home_third, container, false);
        third_recyclerview = view.findViewById(R.id.third_recyclerview);
        // A LinearLayoutManager gives one row per article, stacked vertically.
        third_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts activities and shows dialogs from this context, so it gets the
        // activity.
        third_recyclerview.setAdapter(new ThirdFragmentRecyclerViewAdapter(getActivity()));
        return view;
    }
}
