/*
 * Inflates the study-material page and fills its list with a vertical LinearLayoutManager and the
 * adapter that supplies the entries.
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
 * 备考资料页：熟词僻意和短语词组的目录，条目由 SecondFragmentRecyclerViewAdapter 提供。
 */
public class SecondFragment extends Fragment {
    private RecyclerView second_recyclerview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_bottom_home_second, container, false);
        second_recyclerview = view.findViewById(R.id.second_recyclerview);
        second_recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts activities from this context, so it gets the activity.
        second_recyclerview.setAdapter(new SecondFragmentRecyclerViewAdapter(getActivity()));
        return view;
    }
}
