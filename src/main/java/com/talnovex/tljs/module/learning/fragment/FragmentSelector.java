/*
 * Runs a four-option multiple-choice question for one word, where the learner picks either its
 * translation or the word itself from among values taken from three other words. onCreate reads
 * the word and its three distractors from the fragment arguments. It takes the question type from
 * the activity intent on review launches and from the arguments on learning launches.
 * onActivityCreated then wires the views, builds, shuffles and shows the options, and speaks the
 * word for the translation and voice types. A right pick or the bottom button hands the word to a
 * detail fragment through the host listener, which also prepares the next word and refreshes
 * progress.
 */
package com.talnovex.tljs.module.learning.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.FragmentClickedListener;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FragmentSelector extends Fragment implements View.OnClickListener{

    private WordTable item; //单词 英标 释义 例句
    private WordTable extraItem_1;  //提供其他选择释义作为错误选项
    private WordTable extraItem_2;  //提供其他选择释义作为错误选项
    private WordTable extraItem_3;  //提供其他选择释义作为错误选项
    /**
     * Text of the correct option, matched by string equality in onClick, so a distractor with the
     * same text as the answer also counts as correct.
     */
    private String answer;
    /**
     * Wrong picks for this word; together with the checks in onClick and selectItemClicked it
     * limits onRecordCorrectness to the first outcome only.
     */
    private int errorTimes;
    /**
     * Stays null when launchType is neither REVIEW nor LEARNING; initData then takes its word
     * branch, and nothing is pronounced.
     */
    private LearningActivityFragmentType fragmentType; //当前fragmentType

    private CardView item_1;
    private CardView item_2;
    private CardView item_3;
    private CardView item_4;
    private TextView textview_1;
    private TextView textview_2;
    private TextView textview_3;
    private TextView textview_4;
    private TextView textview_next;
    /**
     * After shuffling, index i holds the text shown on card i+1, which is what lets onClick judge
     * a card by index.
     */
    private List<String> item_text;
    private FragmentClickedListener listener;
    private LearningActivity activity;

    /**
     * Instantiates a new Fragment selector.
     */
    public static FragmentSelector newInstance(){
        FragmentSelector f = new FragmentSelector();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        activity = (LearningActivity) getActivity();
        // The arguments must carry "item" and the three "extraItem_" keys, since initData
        // dereferences all four.
        item = (WordTable) getArguments().get("item");

        extraItem_1 = (WordTable) getArguments().get("extraItem_1");
        extraItem_2 = (WordTable) getArguments().get("extraItem_2");
        extraItem_3 = (WordTable) getArguments().get("extraItem_3");

        //根据LearningActivityLaunchType决定fragmentType的来源
        if(getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.REVIEW){
            fragmentType = (LearningActivityFragmentType) getActivity().getIntent().getExtras().get("fragmentType");
        }

        if(getActivity().getIntent().getExtras().get("launchType") == LearningActivityLaunchType.LEARNING){
            fragmentType = (LearningActivityFragmentType) getArguments().get("fragmentType");
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learning_module_fragment_selector, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // Order matters: views must exist before bindTextviewData writes to them, and initData
        // must fill item_text before it is shuffled and shown.
        initViewAndClickListener();
        initData();
        bindTextviewData();
        //造成fragmentType 为Chinese 和 VOICE 时候自动发音
        if(fragmentType == LearningActivityFragmentType.SELECT_CHINESE | fragmentType == LearningActivityFragmentType.VOICE) {
            listener.onPronounce(item.getWord());
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (FragmentClickedListener) context;
    }

    private void initViewAndClickListener() {
        item_1 = getView().findViewById(R.id.selector_item_1);
        item_1.setOnClickListener(this);
        item_2 = getView().findViewById(R.id.selector_item_2);
        item_2.setOnClickListener(this);
        item_3 = getView().findViewById(R.id.selector_item_3);
        item_3.setOnClickListener(this);
        item_4 = getView().findViewById(R.id.selector_item_4);
        item_4.setOnClickListener(this);

        textview_1 = getView().findViewById(R.id.selector_option_text_1);
        textview_2 = getView().findViewById(R.id.selector_option_text_2);
        textview_3 = getView().findViewById(R.id.selector_option_text_3);
        textview_4 = getView().findViewById(R.id.selector_option_text_4);

        textview_next = getView().findViewById(R.id.selector_bottom_textview);
        textview_next.setOnClickListener(this);

    }

    /**
     * 根据fragmentType准备选项文本：释义或单词
     */
    private void initData(){
        errorTimes = 0;
        item_text = new ArrayList<>();
        //fragmentType Select_Chinese or VOICE 增加释义为结果选项
        if(fragmentType == LearningActivityFragmentType.SELECT_CHINESE | fragmentType == LearningActivityFragmentType.VOICE) {
            answer = item.getTranslation();

            // The correct value goes in first; the shuffle in bindTextviewData is what hides its
            // position.
            item_text.add(item.getTranslation());
            item_text.add(extraItem_1.getTranslation());
            item_text.add(extraItem_2.getTranslation());
            item_text.add(extraItem_3.getTranslation());



        } else {   //fragmentType为其他LearningActivityFragmentType时候 增加单词为结果选项
            answer = item.getWord();
            item_text.add(item.getWord());
            item_text.add(extraItem_1.getWord());
            item_text.add(extraItem_2.getWord());
            item_text.add(extraItem_3.getWord());
        }
    }

    /**
     * 绑定textview的数据
     */
    private void bindTextviewData(){
        // Newlines become two spaces so a multi-line translation shows on one line, for example
        // "n. a\nv. b" becomes "n. a  v. b".
        Collections.shuffle(item_text); //打乱选项顺序
        textview_1.setText(item_text.get(0).replace("\n","  "));
        textview_2.setText(item_text.get(1).replace("\n","  "));
        textview_3.setText(item_text.get(2).replace("\n","  "));
        textview_4.setText(item_text.get(3).replace("\n","  "));
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.selector_item_1)
            selectItemClicked(item_text.get(0).equals(answer), item_1);
        if(view.getId() == R.id.selector_item_2)
            selectItemClicked(item_text.get(1).equals(answer), item_2);
        if(view.getId() == R.id.selector_item_3)
            selectItemClicked(item_text.get(2).equals(answer), item_3);
        if(view.getId() == R.id.selector_item_4)
            selectItemClicked(item_text.get(3).equals(answer), item_4);

        // Bottom button gives up on the word: it records a failure only if no wrong pick was
        // recorded yet, then shows the detail page with no delay.
        if (view.getId() == R.id.selector_bottom_textview) {

            if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING){
                // With no learning progress stage the activity closes without recording anything.
                if(InternalDBHelper.getLearningProgressStage()==null){
                    activity.finish();  //学习进度未初始化，跳出本页
                    return;
                }else if (errorTimes ==0){
                    listener.onRecordCorrectness(false);
                }
            }

            listener.onReplaceFragmentType(bindDataToFragment(FragmentDetail.newInstance(), item, "item"), 0);
            listener.onRefreshWordAndSoundMark(LearningActivityFragmentType.DETAIL, 0, item);
            listener.onPrepareNextWordData();
            listener.onRefreshProgressTextview(0);
        }
    }

    /**
     * 处理拣选项点击事件
     * @param isCorrect
     * @param view
     */
    private void selectItemClicked(Boolean isCorrect, CardView view) {



        // Blocks all four options and the bottom button while feedback is shown. After a wrong
        // pick they are re-enabled after 400 ms; after the right one they stay blocked until the
        // detail page replaces this fragment at 500 ms.
        selectItemClickable(false);

        if(isCorrect){
            if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING){
                if(InternalDBHelper.getLearningProgressStage()==null){
                    activity.finish();  //学习进度未初始化，跳出本页
                    return;
                }else if (errorTimes ==0){
                    listener.onRecordCorrectness(true);
                }
            }
            view.setCardBackgroundColor(getResources().getColor(R.color.light_blue));
            listener.onVibrateAndSound(true);


            // The 500 ms delay lets the blue feedback show before the detail page takes over.
            listener.onRefreshWordAndSoundMark(LearningActivityFragmentType.DETAIL, 500, item);
            listener.onReplaceFragmentType(bindDataToFragment(FragmentDetail.newInstance(), item, "item"), 500);
            listener.onPrepareNextWordData();
            listener.onRefreshProgressTextview(500);
        }
        else {
            errorTimes = errorTimes + 1; //记录错误次数
            if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING){
                if(InternalDBHelper.getLearningProgressStage()==null){
                    activity.finish();  //学习进度未初始化，跳出本页
                    return;
                }else if (errorTimes ==1){
                    listener.onRecordCorrectness(false);
                }
            }
            
            view.setCardBackgroundColor(getResources().getColor(android.R.color.holo_red_light));
            listener.onVibrateAndSound(false);

        }

        // Restores the card colour 400 ms later on both paths, and clickability on the wrong one.
        // The colour comes from the card, which still has its resources when leaving the page
        // removed this fragment in the meantime.
        view.postDelayed(() -> {
            view.setCardBackgroundColor(view.getResources().getColor(R.color.super_light));
            // Wrong pick re-enables the options; a right pick passes false, so they stay blocked.
            selectItemClickable(!isCorrect);
        }, 400);

    }



    /**
     * 设置四个选择点击与否
     * @param isClickable
     */
    private void selectItemClickable(Boolean isClickable) {
        item_1.setClickable(isClickable);
        item_2.setClickable(isClickable);
        item_3.setClickable(isClickable);
        item_4.setClickable(isClickable);
        // The bottom button is blocked too, so giving up cannot fire during the feedback delay.
        textview_next.setClickable(isClickable);
    }

    /**
     * Wraps data in a new Bundle under key. A null key becomes the string "null" through the
     * concatenation.
     */
    private Fragment bindDataToFragment(Fragment fragment, Serializable data, String key){
        Bundle bundle = new Bundle();
        bundle.putSerializable(""+key, data);
        fragment.setArguments(bundle);
        return fragment;
    }
}
