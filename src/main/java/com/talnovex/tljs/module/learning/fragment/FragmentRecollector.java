/*
 * Pronounces the word passed as the "item" argument and offers three buttons; any tap swaps in a
 * FragmentDetail that carries the same word. In review launches the next word data is prepared
 * before the swap. In learning launches the answer is recorded first, the swap and the progress
 * refresh follow, and the next word data is prepared last. A learning tap with no learning
 * progress stage finishes the activity instead.
 */
package com.talnovex.tljs.module.learning.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.FragmentClickedListener;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 回忆者
 */
public class FragmentRecollector extends Fragment implements View.OnClickListener {

    private LearningActivity activity;
    private WordTable item;
    private ArrayList<WordTable> wordDetailInfoList;

    private ArrayList<String> mWordIdList;
    private FragmentClickedListener listener;

    private TextView vague, view_answer, remember;

    public static FragmentRecollector newInstance() {
        FragmentRecollector fragment = new FragmentRecollector();
        return fragment;
    }

    public FragmentRecollector() {
        wordDetailInfoList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a LearningActivity, or this cast fails.
        activity = (LearningActivity) getActivity();
        // The arguments must hold a WordTable under "item"; that word is pronounced and passed on
        // to the detail fragment.
        item = (WordTable) getArguments().get("item");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learning_module_fragment_recollector, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViewAndClickListener();

        // listener is set in onAttach, which runs before this, so the word is pronounced as soon
        // as the buttons are wired.
        listener.onPronounce(item.getWord());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FragmentClickedListener.
        listener = (FragmentClickedListener) context;
    }



    /**
     * 初始化视图以及设置视图的点击事件
     */
    private void initViewAndClickListener() {
        vague = getView().findViewById(R.id.recollector_vague);
        vague.setOnClickListener(this);
        view_answer = getView().findViewById(R.id.recollector_view_answer);
        view_answer.setOnClickListener(this);
        remember = getView().findViewById(R.id.recollector_remember);
        remember.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = getActivity().getIntent();

        // 复习
        if (intent.getExtras().get("launchType") == LearningActivityLaunchType.REVIEW) {
            // Review taps record no answer, so all three buttons behave the same.
            listener.onPrepareNextWordData();

            Fragment fragment = bindDataToFragment(FragmentDetail.newInstance(), item, "item");
            listener.onReplaceFragmentType(fragment, 0L);
            listener.onRefreshProgressTextview(0L);
        }
        // 学习
        if (intent.getExtras().get("launchType") == LearningActivityLaunchType.LEARNING) {
            // A null stage ends the activity before any answer is recorded or any fragment is
            // swapped.
            if (InternalDBHelper.getLearningProgressStage() == null) {
                activity.finish();
                return;
            }

            // Vague and view answer both record a miss; the non-short-circuit | gives the same
            // result as || here.
            if (v.getId() == R.id.recollector_vague | v.getId() == R.id.recollector_view_answer) {
                listener.onRecordCorrectness(false);
            }
            if (v.getId() == R.id.recollector_remember) {
                listener.onRecordCorrectness(true);
            }

            Fragment fragment = bindDataToFragment(FragmentDetail.newInstance(), item, "item");
            listener.onReplaceFragmentType(fragment, 0L);
            listener.onRefreshProgressTextview(0L);

            // Called after the detail fragment has been bound to item, so the swap shows this word
            // whatever the next data is.
            listener.onPrepareNextWordData();
        }
    }

    private Fragment bindDataToFragment(Fragment fragment, Serializable data, String key) {
        // 将数据绑定到Bundle中
        Bundle bundle = new Bundle();
        // key + "" is equal to key for any non-null key.
        bundle.putSerializable(key + "", data);

        fragment.setArguments(bundle);

        return fragment;
    }
}
