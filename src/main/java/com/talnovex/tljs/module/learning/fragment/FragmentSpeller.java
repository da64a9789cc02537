/*
 * Lets the learner spell the current word on an on-screen letter keyboard. onCreate takes the word
 * from the "item" argument as the answer. Each key press appends a letter, clears the input or
 * deletes its last letter, then redraws the input line, and the input is checked once its length
 * equals the answer's. A case-insensitive match turns the text blue and hands the word to the
 * detail fragment through the host listener after 500 ms; a mismatch turns it red and empties the
 * input 500 ms later. The answer button skips straight to the detail page, and on learning
 * launches only the first outcome per word is recorded.
 */
package com.talnovex.tljs.module.learning.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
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
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;

import java.io.Serializable;

/**
 * 拼写功能实现
 */

public class FragmentSpeller extends Fragment implements View.OnClickListener{
    private LearningActivity activity;
    private FragmentClickedListener listener;
    private WordTable item; //词典对象
    /**
     * Built only by keyBoardClicked, so it holds lowercase letters only.
     */
    private String input = ""; //拼写框内内容
    /**
     * Overwritten in onCreate with the word of the item argument before any input is checked.
     */
    private String answer = "surplus";
    /**
     * Counts full-length mismatches; it is reset again in onActivityCreated.
     */
    private int errorTimes = 0; //拼写错误次数
    private TextView speller_input_textview;
    /**
     * Keys are named by row and column: 11 to 110 are q to p, 21 to 29 are a to l, 31 to 37 are z
     * to m, 38 clears and 39 deletes, as mapped in keyBoardClicked.
     */
    private TextView speller_textview_11;
    private TextView speller_textview_12;
    private TextView speller_textview_13;
    private TextView speller_textview_14;
    private TextView speller_textview_15;
    private TextView speller_textview_16;
    private TextView speller_textview_17;
    private TextView speller_textview_18;
    private TextView speller_textview_19;
    private TextView speller_textview_110;
    private TextView speller_textview_21;
    private TextView speller_textview_22;
    private TextView speller_textview_23;
    private TextView speller_textview_24;
    private TextView speller_textview_25;
    private TextView speller_textview_26;
    private TextView speller_textview_27;
    private TextView speller_textview_28;
    private TextView speller_textview_29;
    private TextView speller_textview_31;
    private TextView speller_textview_32;
    private TextView speller_textview_33;
    private TextView speller_textview_34;
    private TextView speller_textview_35;
    private TextView speller_textview_36;
    private TextView speller_textview_37;
    private TextView speller_textview_38;
    private TextView speller_textview_39;
    /**
     * Button that reveals the answer by moving to the detail page.
     */
    private TextView speller_view_answer;


    public static FragmentSpeller newInstance(){
        FragmentSpeller f = new FragmentSpeller();
        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        activity = (LearningActivity) getActivity();
        item = (WordTable) getArguments().get("item");
        // The keyboard types only a to z, so a word holding any other character, such as a space
        // or hyphen, can never match and can only be left through the answer button.
        answer = item.getWord();
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.learning_module_fragment_speller, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        initViewAndClickListener();
        // Starts each shown word with no recorded errors.
        errorTimes = 0;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (FragmentClickedListener) context;
    }

    @Override
    public void onClick(View view) {
        // Giving up records a failure on learning launches only if no mismatch was recorded yet,
        // then shows the detail page with no delay.
        if(view.getId() == R.id.speller_view_answer){
            if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING){
                if(InternalDBHelper.getLearningProgressStage()==null){
                    // With no learning progress stage the activity closes without recording
                    // anything.
                    activity.finish();  //学习进度未初始化，跳出本页
                    return;
                }
                else if (errorTimes ==0){
                    listener.onRecordCorrectness(false);
                }
            }

            listener.onRefreshWordAndSoundMark(LearningActivityFragmentType.DETAIL, 0, item);
            listener.onReplaceFragmentType(bindDataToFragment(FragmentDetail.newInstance(), item, "item"), 0);
            listener.onPrepareNextWordData();
            listener.onRefreshProgressTextview(0);

        }
        else{
            // Any other click is a key; the text is redrawn before evaluation so the last letter
            // shows even when the colour then changes.
            listener.onVibrateWhenSpellerKeyBoardPress();
            keyBoardClicked(view);
            speller_input_textview.setText(input);
            inputEvaluation();
        }

    }

    /**
     * 拼写正确性判断
     */
    private void inputEvaluation() {
        // Checked only at exactly the answer's length. For "cat", typing "caa" is judged wrong at
        // three letters; if "t" is pressed within the 500 ms before clearing, "caat" is longer
        // than the answer and is not judged, then the delayed clear empties it anyway.
        if(input.length() == answer.length()) {
            // Created inside a click callback, so it posts to the thread handling that click.
            Handler handler = new Handler();
            // Matches regardless of case, so a capitalised word is still matched by the lowercase
            // keyboard input.
            if(input.equalsIgnoreCase(answer)) {
                speller_input_textview.setTextColor(getResources().getColor(R.color.blue));
                listener.onVibrateAndSound(true);
                // The 500 ms delay keeps the blue text visible before the detail page replaces
                // this fragment.
                listener.onRefreshWordAndSoundMark(LearningActivityFragmentType.DETAIL, 500, item);
                listener.onReplaceFragmentType(bindDataToFragment(FragmentDetail.newInstance(), item, "item"), 500);

                // Records success only on learning launches and only when the word was spelled
                // right with no earlier mismatch.
                if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING &&
                        errorTimes ==0){

                    listener.onRecordCorrectness(true);
                }
                listener.onPrepareNextWordData();
                listener.onRefreshProgressTextview(500);
            }
            else {
                speller_input_textview.setTextColor(Color.RED);
                listener.onVibrateAndSound(false);
                errorTimes = errorTimes + 1; //记录错误次数
                // Only the first mismatch (errorTimes 1) is reported; later ones just count.
                if(getActivity().getIntent().getExtras().get("launchType")==LearningActivityLaunchType.LEARNING &&
                        errorTimes ==1){
                    listener.onRecordCorrectness(false);
                }

                // Clears input after the red feedback. The text view is not redrawn here, so it
                // keeps the wrong attempt, now in theme colour, until the next key press sets the
                // text again. The colour comes from the view, which still has its resources when
                // the answer key or leaving the page removed this fragment in the meantime.
                handler.postDelayed(() -> {
                    input = "";
                    speller_input_textview.setTextColor(speller_input_textview.getResources().getColor(R.color.themeBlue));
                }, 500);
            }
        }

    }

    /**
     * Wraps data in a new Bundle under key. A null key becomes "null" through the concatenation.
     */
    private Fragment bindDataToFragment(Fragment fragment, Serializable data,String key){
        // WordTable is passed as Serializable, so the detail fragment receives the item through
        // its arguments under the given key.
        Bundle bundle = new Bundle();
        bundle.putSerializable(""+key,data);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void initViewAndClickListener() {

        // The input line is display only and gets no listener; every key and the answer button
        // route to onClick.
        speller_input_textview = getView().findViewById(R.id.speller_input_textview);
        speller_textview_11 = getView().findViewById(R.id.speller_textview_11);
        speller_textview_11.setOnClickListener(this);
        speller_textview_12 = getView().findViewById(R.id.speller_textview_12);
        speller_textview_12.setOnClickListener(this);
        speller_textview_13 = getView().findViewById(R.id.speller_textview_13);
        speller_textview_13.setOnClickListener(this);
        speller_textview_14 = getView().findViewById(R.id.speller_textview_14);
        speller_textview_14.setOnClickListener(this);
        speller_textview_15 = getView().findViewById(R.id.speller_textview_15);
        speller_textview_15.setOnClickListener(this);
        speller_textview_16 = getView().findViewById(R.id.speller_textview_16);
        speller_textview_16.setOnClickListener(this);
        speller_textview_17 = getView().findViewById(R.id.speller_textview_17);
        speller_textview_17.setOnClickListener(this);
        speller_textview_18 = getView().findViewById(R.id.speller_textview_18);
        speller_textview_18.setOnClickListener(this);
        speller_textview_19 = getView().findViewById(R.id.speller_textview_19);
        speller_textview_19.setOnClickListener(this);
        speller_textview_110 = getView().findViewById(R.id.speller_textview_110);
        speller_textview_110.setOnClickListener(this);
        speller_textview_21 = getView().findViewById(R.id.speller_textview_21);
        speller_textview_21.setOnClickListener(this);
        speller_textview_22 = getView().findViewById(R.id.speller_textview_22);
        speller_textview_22.setOnClickListener(this);
        speller_textview_23 = getView().findViewById(R.id.speller_textview_23);
        speller_textview_23.setOnClickListener(this);
        speller_textview_24 = getView().findViewById(R.id.speller_textview_24);
        speller_textview_24.setOnClickListener(this);
        speller_textview_25 = getView().findViewById(R.id.speller_textview_25);
        speller_textview_25.setOnClickListener(this);
        speller_textview_26 = getView().findViewById(R.id.speller_textview_26);
        speller_textview_26.setOnClickListener(this);
        speller_textview_27 = getView().findViewById(R.id.speller_textview_27);
        speller_textview_27.setOnClickListener(this);
        speller_textview_28 = getView().findViewById(R.id.speller_textview_28);
        speller_textview_28.setOnClickListener(this);
        speller_textview_29 = getView().findViewById(R.id.speller_textview_29);
        speller_textview_29.setOnClickListener(this);
        speller_textview_31 = getView().findViewById(R.id.speller_textview_31);
        speller_textview_31.setOnClickListener(this);
        speller_textview_32 = getView().findViewById(R.id.speller_textview_32);
        speller_textview_32.setOnClickListener(this);
        speller_textview_33 = getView().findViewById(R.id.speller_textview_33);
        speller_textview_33.setOnClickListener(this);
        speller_textview_34 = getView().findViewById(R.id.speller_textview_34);
        speller_textview_34.setOnClickListener(this);
        speller_textview_35 = getView().findViewById(R.id.speller_textview_35);
        speller_textview_35.setOnClickListener(this);
        speller_textview_36 = getView().findViewById(R.id.speller_textview_36);
        speller_textview_36.setOnClickListener(this);
        speller_textview_37 = getView().findViewById(R.id.speller_textview_37);
        speller_textview_37.setOnClickListener(this);
        speller_textview_38 = getView().findViewById(R.id.speller_textview_38);
        speller_textview_38.setOnClickListener(this);
        speller_textview_39 = getView().findViewById(R.id.speller_textview_39);
        speller_textview_39.setOnClickListener(this);
        speller_view_answer = getView().findViewById(R.id.speller_view_answer);
        speller_view_answer.setOnClickListener(this);

    }


    private void keyBoardClicked(View view){
        // Separate checks, but each view id matches at most one branch, so one press changes input
        // once.
        if (view.getId() == R.id.speller_textview_11){
            input = input + "q";
        }
        if (view.getId() == R.id.speller_textview_12){
            input = input + "w";
        }
        if (view.getId() == R.id.speller_textview_13){
            input = input + "e";
        }
        if (view.getId() == R.id.speller_textview_14){
            input = input + "r";
        }
        if (view.getId() == R.id.speller_textview_15){
            input = input + "t";
        }
        if (view.getId() == R.id.speller_textview_16){
            input = input + "y";
        }
        if (view.getId() == R.id.speller_textview_17){
            input = input + "u";
        }
        if (view.getId() == R.id.speller_textview_18){
            input = input + "i";
        }
        if (view.getId() == R.id.speller_textview_19){
            input = input + "o";
        }
        if (view.getId() == R.id.speller_textview_110){
            input = input + "p";
        }
        if (view.getId() == R.id.speller_textview_21){
            input = input + "a";
        }
        if (view.getId() == R.id.speller_textview_22){
            input = input + "s";
        }
        if (view.getId() == R.id.speller_textview_23){
            input = input + "d";
        }
        if (view.getId() == R.id.speller_textview_24){
            input = input + "f";
        }
        if (view.getId() == R.id.speller_textview_25){
            input = input + "g";
        }
        if (view.getId() == R.id.speller_textview_26){
            input = input + "h";
        }
        if (view.getId() == R.id.speller_textview_27){
            input = input + "j";
        }
        if (view.getId() == R.id.speller_textview_28){
            input = input + "k";
        }
        if (view.getId() == R.id.speller_textview_29){
            input = input + "l";
        }
        if (view.getId() == R.id.speller_textview_31){
            input = input + "z";
        }
        if (view.getId() == R.id.speller_textview_32){
            input = input + "x";
        }
        if (view.getId() == R.id.speller_textview_33){
            input = input + "c";
        }
        if (view.getId() == R.id.speller_textview_34){
            input = input + "v";
        }
        if (view.getId() == R.id.speller_textview_35){
            input = input + "b";
        }
        if (view.getId() == R.id.speller_textview_36){
            input = input + "n";
        }
        if (view.getId() == R.id.speller_textview_37){
            input = input + "m";
        }
        if (view.getId() == R.id.speller_textview_38){
            // Clear key empties the whole input.
            input = "";
        }
        if (view.getId() == R.id.speller_textview_39){
            // Delete on empty input does nothing instead of calling substring with a negative end.
            if (input.length() != 0) {
                input = input.substring(0, input.length() - 1);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
