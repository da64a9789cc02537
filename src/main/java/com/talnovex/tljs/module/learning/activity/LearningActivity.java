/*
 * Runs the word-study screen. The upper area shows the word, its sound mark, a pronounce button
 * and progress counters, and the lower area holds one exercise fragment at a time, swapped through
 * replaceFragment. Intent extras pick the launch type (review queue, learning session, or a single
 * word opened from search, tree view or a data word list) and the first fragment type. Fragments
 * call back through the FragmentClickedListener methods to record answers, prepare the next word,
 * refresh the word area, counters and icons, and swap fragments. Background threads hand off
 * through shared Boolean flags: preparing a learning word waits for isCorrectnessRecorded, and
 * icon refresh waits for isNextWordPrepared. The sound, pronounce and vibrate switches are stored
 * in UserConfigTable through LitePal.
 */
package com.talnovex.tljs.module.learning.activity;

import android.animation.ValueAnimator;
import android.content.ContentValues;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnenex.http.constant.HttpConstant;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.helpers.DataVisualizationHelper;
import com.talnovex.tljs.database.helpers.InternalDBHelper;
import com.talnovex.tljs.database.tables.BatchTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.module.learning.fragment.FragmentDetail;
import com.talnovex.tljs.module.learning.fragment.FragmentPlayer;
import com.talnovex.tljs.module.learning.fragment.FragmentRecollector;
import com.talnovex.tljs.module.learning.fragment.FragmentSelector;
import com.talnovex.tljs.module.learning.fragment.FragmentSpeller;
import com.talnovex.tljs.module.learning.helper.FragmentClickedListener;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.LearningActivityLaunchType;
import com.talnovex.tljs.module.learning.helper.LearningProgressStageType;
import com.talnovex.tljs.module.main.review.ReviewFragmentNew;
import com.talnovex.tljs.utils.DensityUtils;
import com.talnovex.tljs.utils.DialogLoading;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;

import org.litepal.LitePal;

public class LearningActivity extends BaseActivity implements View.OnClickListener, FragmentClickedListener {

    //变量Handler，用于线程之间传递消息
    private final Handler handler = new Handler();
    /**
     * Exercise type for the word in singleWordInfoItem. It starts from the Intent and is
     * overwritten by prepareNextWordDataHelper with the type stored on each batch row.
     */
    public LearningActivityFragmentType fragmentType;
    /**
     * In REVIEW this is a shuffled queue whose head is the word being shown, and
     * onPrepareNextWordData removes the head. In LEARNING each prepared word is appended. The MP3
     * fragment receives the whole list.
     */
    public ArrayList<WordTable> wordInfoList = new ArrayList<>();
    public WordTable singleWordInfoItem;
    /**
     * Full distractor pool, filled only in REVIEW. getDistractors rebuilds
     * distractorInfoListProcessed from it each time the queue shrinks.
     */
    public ArrayList<WordTable> distractorInfoListRaw = new ArrayList<>();
    public ArrayList<WordTable> distractorInfoListProcessed = new ArrayList<>();
    public ImageView backward, learning_delete, setting, pronounce, learning_collect, banner_ImageView;
    /**
     * Hand-off flags between the UI thread, worker threads and the timer poll in ifSimpleClicked.
     * Each flag is false while its step runs and true once that step is done.
     */
    public Boolean isCorrectnessRecorded, isProgressRefreshed, isNextWordPrepared, isSimpleCollectRefreshed;
    public LearningActivityLaunchType launchType;
    public TextView remaining_review, remaining_study, remaining_summary, word_itself, word_sound_mark;
    /**
     * Counts shown in the progress area. In REVIEW only remainingReviewNum is used, and it is
     * decremented locally. In LEARNING all three are recomputed from the database.
     */
    public int remainingSummaryNum, remainingStudyNum, remainingReviewNum;
    public int dailyNum;
    /**
     * Word whose simple/collect state the buttons act on. singleWordInfoItem moves to the next
     * word as soon as that word is prepared, but this id only follows in
     * onRefreshSimpleAndCollect. Until then the buttons keep acting on the word still on screen.
     */
    public String wordIdOnDisplay;
    protected SoundPool soundPool;
    protected int correctSoundID, wrongSoundID;
    /**
     * Set by replaceFragment from the fragment's class. Any FragmentSelector is recorded as
     * SELECT_CHINESE, and a FragmentPlayer leaves the previous value in place.
     */
    private LearningActivityFragmentType currentFragmentType;
    private Boolean isSettingPartVisible, isSettingSimple, isSettingCollect, isSettingSound,
            isSettingPronounce, isSettingVibrate;
    /**
     * Read from the Intent only in LEARNING. It is passed with columnName and interval to the
     * review-stage queries.
     */
    private int ReviewTimes;
    private ImageView settingSoundIv, settingPronounceIv, settingVibrateIv;
    private TextView settingSoundTv, settingPronounceTv, settingVibrateTv;
    private LinearLayout settingSoundLayout, settingPronounceLayout, settingVibrateLayout, activity_learning, learningSettingLayout;
    private Vibrator vibrator;
    /**
     * Shared timer for the 20 ms poll started in ifSimpleClicked. It is cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    private FragmentManager fm;
    private FragmentTransaction transaction;
    private MediaPlayer mediaPlayer;
    //为Download方法初始化API
    private Call downloadCall;
    private LearningActivityManager manager;
    /**
     * Five review-date columns. They pair index by index with the five interval entries when
     * remaining reviews are counted or the next review batch row is looked up.
     */
    private String[] columnName = new String[]{"learndate", "reviewdate1", "reviewdate2", "reviewdate3", "reviewdate4"};
    /**
     * Replaced by the Intent's array in LEARNING. Other launch types keep these five zeros.
     */
    private int[] interval = new int[5];
    /**
     * Set when the current pronunciation clip reaches its end, so onPronouncePauseOrResume does
     * not restart a finished clip.
     */
    private Boolean isPronounceFinished = false;

    /**
     * launchType is assigned before super.onCreate because enableBannerAd, overridden below,
     * decides from it. After that, views are bound first, since every later init step writes to
     * them.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        //从Intent中获取LearningActivityLaunchType
        launchType = (LearningActivityLaunchType) getIntent().getExtras().get("launchType");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.learning_module_activity_learning);

        initViewAndClickListener();         //初始化控件和点击监听器
        initOtherFunctionalComponents();    //初始化背单词以外的其他功能性组件
        // The manager must exist before initDataFromIntent, because the REVIEW branch calls
        // manager.getDistractors.
        manager = new LearningActivityManager();
        initDataFromIntent();               //通过Intent传递的数据为该Activity内的重要变量赋值
        initProgressTypeByIntent();         //根据Intent中的LearningActivityLaunchType设置学习进度区域Drawable
        initWordAndSoundMarkByIntent();     //显示（上半）单词区域
        initFragmentByIntent();             //显示（下半）根据Intent中的LearningActivityFragmentType设置Fragment
        initUserConfigByIntent();           //根据用户设置初始化画面
    }

    /**
     * Cancels any download still in flight so its onDone does not touch a released player. It then
     * frees the player, timer and sound pool.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        // Setting this flag lets any worker thread looping in onPrepareNextWordData or
        // onRefreshProgressTextview leave its wait.
        isCorrectnessRecorded = true;
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
        // Clears only what was posted to the field handler. The local handlers and postDelayed
        // runnables are separate Handler instances.
        handler.removeCallbacksAndMessages(null);
        // Stops the polling task scheduled by ifSimpleClicked. A cancelled Timer cannot take new
        // tasks, which is fine because the activity is ending.
        timer.cancel();
        soundPool.release();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("TAG", "onTrimMemory: LearningActivity");
    }

    private void initViewAndClickListener() {
        activity_learning = findViewById(R.id.activity_learning);
        learningSettingLayout = findViewById(R.id.learning_setting_layout);

        backward = findViewById(R.id.learning_backward);
        backward.setOnClickListener(this);

        learning_delete = findViewById(R.id.learning_delete);
        learning_delete.setOnClickListener(this);

        learning_collect = findViewById(R.id.learning_collect);
        learning_collect.setOnClickListener(this);

        // Starts true so the first poll in ifSimpleClicked is not held up waiting for an
        // onRefreshSimpleAndCollect that has not run yet.
        isSimpleCollectRefreshed = true;

        remaining_review = findViewById(R.id.remaining_review);
        remaining_study = findViewById(R.id.remaining_study);
        remaining_summary = findViewById(R.id.remaining_summary);

        setting = findViewById(R.id.learning_setting);
        setting.setOnClickListener(this);

        word_itself = findViewById(R.id.word_itself);
        word_sound_mark = findViewById(R.id.word_sound_mark);

        pronounce = findViewById(R.id.pronounce);
        pronounce.setOnClickListener(this);

        settingSoundLayout = findViewById(R.id.learning_setting_sound);
        settingSoundLayout.setOnClickListener(this);
        settingPronounceLayout = findViewById(R.id.learning_setting_pronounce);
        settingPronounceLayout.setOnClickListener(this);
        settingVibrateLayout = findViewById(R.id.learning_setting_vibrate);
        settingVibrateLayout.setOnClickListener(this);

        settingSoundTv = findViewById(R.id.learning_setting_sound_tv);
        settingPronounceTv = findViewById(R.id.learning_setting_pronounce_tv);
        settingVibrateTv = findViewById(R.id.learning_setting_vibrate_tv);
        settingSoundIv = findViewById(R.id.learning_setting_sound_iv);
        settingPronounceIv = findViewById(R.id.learning_setting_pronounce_iv);
        settingVibrateIv = findViewById(R.id.learning_setting_vibrate_iv);
    }

    /**
     * Sets up the audio and vibration used for answer feedback, plus the single MediaPlayer that
     * every pronunciation reuses.
     */
    private void initOtherFunctionalComponents() {
        isSettingPartVisible = false;
        isCorrectnessRecorded = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // The SoundPool builder exists from LOLLIPOP onward; older systems use the constructor.
        // Either way at most two effects play at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(2).build();
        } else {
            // noinspection deprecation
            soundPool = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }

        // load returns sample ids at once while decoding continues in the background.
        // soundAndVibrate later plays these ids.
        wrongSoundID = soundPool.load(this, R.raw.wrong, 1);
        correctSoundID = soundPool.load(this, R.raw.correct, 1);

    }

    /**
     * Fills the word data by launch type. Casting a missing int extra unboxes null and throws
     * NullPointerException, so a LEARNING launch must supply all five counters.
     */
    private void initDataFromIntent() {

        //获取该Activity需要显示的默认Fragment
        fragmentType = (LearningActivityFragmentType) getIntent().getExtras().get("fragmentType");

        // The REVIEW list is taken from ReviewFragmentNew's static list and then cleared there, so
        // each chosen batch is used once. For example, 5 chosen words give remainingReviewNum 5
        // and show the shuffled head first.
        if (launchType == LearningActivityLaunchType.REVIEW) {
            wordInfoList.addAll(ReviewFragmentNew.chosenWordInfoList);
            ReviewFragmentNew.chosenWordInfoList.clear();
            Collections.shuffle(wordInfoList);
            singleWordInfoItem = wordInfoList.get(0);
            distractorInfoListRaw = (ArrayList<WordTable>) getIntent().getExtras().get("distractorsInfoList");
            distractorInfoListProcessed = manager.getDistractors(wordInfoList, distractorInfoListRaw);
            remainingReviewNum = wordInfoList.size();
            wordIdOnDisplay = singleWordInfoItem.getWordId();
            isSettingCollect = InternalDBHelper.queryCollectById(singleWordInfoItem.getWordId());
        } else if (launchType == LearningActivityLaunchType.LEARNING) {
            // A LEARNING launch arrives with exactly one word and its ready-made distractors.
            // Later words come from the database through onPrepareNextWordData.
            singleWordInfoItem = (WordTable) getIntent().getExtras().get("singleWordInfoItem");
            wordInfoList.add(singleWordInfoItem);
            distractorInfoListProcessed = (ArrayList<WordTable>) getIntent().getExtras().get("distractorsInfoList");
            ReviewTimes = (int) getIntent().getExtras().get("ReviewTimes");
            dailyNum = (int) getIntent().getExtras().get("dailyNum");
            remainingReviewNum = (int) getIntent().getExtras().get("remainingReviewNum");
            remainingStudyNum = (int) getIntent().getExtras().get("remainingStudyNum");
            remainingSummaryNum = (int) getIntent().getExtras().get("remainingSummaryNum");
            interval = (int[]) getIntent().getExtras().get("interval");
            wordIdOnDisplay = singleWordInfoItem.getWordId();
        } else if (launchType == LearningActivityLaunchType.SEARCH |
                launchType == LearningActivityLaunchType.TREEVIEW |
                launchType == LearningActivityLaunchType.DATA_WORDLIST) {
            // Browsing launches show a single word, so wordInfoList and the distractor lists stay
            // empty.
            singleWordInfoItem = (WordTable) getIntent().getExtras().get("singleWordInfoItem");
            wordIdOnDisplay = singleWordInfoItem.getWordId();
        }
    }

    private void initProgressTypeByIntent() {
        // Starts true for the same reason as isSimpleCollectRefreshed: the simple-button poll also
        // waits on this flag.
        isProgressRefreshed = true;
        if (launchType == LearningActivityLaunchType.REVIEW) {
            remaining_review.setVisibility(View.INVISIBLE);
            remaining_summary.setVisibility(View.INVISIBLE);
            // In REVIEW, remaining_study alone carries the count. For example, 5 words show
            // "剩余需复习5个单词".
            remaining_study.setText("剩余需复习" + remainingReviewNum + "个单词");
        } else if (launchType == LearningActivityLaunchType.LEARNING) {
            remaining_review.setVisibility(View.VISIBLE);
            remaining_summary.setVisibility(View.VISIBLE);
            remaining_review.setText("需复习" + remainingReviewNum + "个");
            remaining_study.setText("需学习" + remainingStudyNum + "个");
            remaining_summary.setText("需小结" + remainingSummaryNum + "个");
        } else if (launchType == LearningActivityLaunchType.SEARCH |
                launchType == LearningActivityLaunchType.DATA_WORDLIST |
                launchType == LearningActivityLaunchType.TREEVIEW) {
            remaining_review.setVisibility(View.INVISIBLE);
            remaining_summary.setVisibility(View.INVISIBLE);
            remaining_study.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the fragment type onto three display modes for the upper area. DETAIL, RECOLLECT,
     * SELECT_CHINESE and MP3 use the RECOLLECT layout, SELECT_WORD and SPELL use SELECT_WORD, and
     * VOICE has its own. Any other type leaves the area as laid out.
     */
    private void initWordAndSoundMarkByIntent() {
        if (fragmentType == LearningActivityFragmentType.DETAIL |
                fragmentType == LearningActivityFragmentType.RECOLLECT |
                fragmentType == LearningActivityFragmentType.SELECT_CHINESE |
                fragmentType == LearningActivityFragmentType.MP3) {
            manager.setMutualAreaVisibilityAndData(
                    LearningActivityFragmentType.RECOLLECT,
                    word_itself,
                    word_sound_mark,
                    pronounce,
                    singleWordInfoItem);
        }
        if (fragmentType == LearningActivityFragmentType.SELECT_WORD | fragmentType == LearningActivityFragmentType.SPELL) {
            manager.setMutualAreaVisibilityAndData(
                    LearningActivityFragmentType.SELECT_WORD,
                    word_itself,
                    word_sound_mark,
                    pronounce,
                    singleWordInfoItem);
        }
        if (fragmentType == LearningActivityFragmentType.VOICE) {
            manager.setMutualAreaVisibilityAndData(
                    LearningActivityFragmentType.VOICE,
                    word_itself,
                    word_sound_mark,
                    pronounce,
                    singleWordInfoItem);
        }
    }

    /**
     * Each branch commits with no delay. The three selection types share one fragment built by the
     * manager from the processed distractors. The MP3 player also receives the full wordInfoList.
     */
    private void initFragmentByIntent() {

        //根据类型的不同，设置不同的Fragment显示于该Activity
        if (fragmentType == LearningActivityFragmentType.DETAIL) {
            FragmentDetail fragmentDetail = FragmentDetail.newInstance();
            replaceFragment(manager.bindDataToFragment(fragmentDetail, singleWordInfoItem, "item"), 0);
        }
        if (fragmentType == LearningActivityFragmentType.RECOLLECT) {
            FragmentRecollector fragmentRecollector = FragmentRecollector.newInstance();
            replaceFragment(manager.bindDataToFragment(fragmentRecollector, singleWordInfoItem, "item"), 0);
        }
        if (fragmentType == LearningActivityFragmentType.SPELL) {
            FragmentSpeller fragmentSpeller = FragmentSpeller.newInstance();
            replaceFragment(manager.bindDataToFragment(fragmentSpeller, singleWordInfoItem, "item"), 0);
        }

        if (fragmentType == LearningActivityFragmentType.SELECT_CHINESE | fragmentType == LearningActivityFragmentType.SELECT_WORD | fragmentType == LearningActivityFragmentType.VOICE) {
            replaceFragment(
                    manager.bindDataToSelectFragment(singleWordInfoItem, distractorInfoListProcessed, fragmentType),
                    0);
        }
        if (fragmentType == LearningActivityFragmentType.MP3) {
            FragmentPlayer fragmentPlayer = FragmentPlayer.newInstance();
            fragmentPlayer.setWordInfoList(wordInfoList);
            replaceFragment(manager.bindDataToFragment(fragmentPlayer, singleWordInfoItem, "item"), 0);
        }
    }

    /**
     * Loads the simple/collect state of the first word and the three global switches, then draws
     * the icons and setting rows to match. This must run after initDataFromIntent because it reads
     * singleWordInfoItem.
     */
    private void initUserConfigByIntent() {
        isSettingSimple = InternalDBHelper.querySimpleById(singleWordInfoItem.getWordId());
        isSettingCollect = InternalDBHelper.queryCollectById(singleWordInfoItem.getWordId());
        isSettingSound = ((UserConfigTable) InternalDBHelper.getUserConfig("isautosound")).getAutoSound();
        isSettingPronounce = ((UserConfigTable) InternalDBHelper.getUserConfig("isautopronounce")).getAutoPronounce();
        isSettingVibrate = ((UserConfigTable) InternalDBHelper.getUserConfig("isautovibrate")).getAutoVibrate();

        if (isSettingSimple) {
            learning_delete.setImageResource(R.drawable.learning_simple_chosen);
        } else {
            learning_delete.setImageResource(R.drawable.learning_simple);
        }
        if (isSettingCollect) {
            learning_collect.setImageResource(R.drawable.collect);
        } else {
            learning_collect.setImageResource(R.drawable.learning_collect);
        }

        manager.changeSettingPartColor(this, settingSoundIv, settingSoundTv, isSettingSound);
        manager.changeSettingPartColor(this, settingPronounceIv, settingPronounceTv, isSettingPronounce);
        manager.changeSettingPartColor(this, settingVibrateIv, settingVibrateTv, isSettingVibrate);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.learning_setting_sound) {
            ifSoundClicked();
        }
        if (v.getId() == R.id.learning_setting_pronounce) {
            ifPronounceClicked();
        }
        if (v.getId() == R.id.learning_setting_vibrate) {
            ifVibrateClicked();
        }
        if (v.getId() == R.id.learning_backward) {
            finish();
        }
        if (v.getId() == R.id.learning_collect) {
            ifCollectClicked();
        }
        if (v.getId() == R.id.learning_delete) {
            ifSimpleClicked();
        }
        if (v.getId() == R.id.learning_setting) {
            // The current visibility is passed in, so the same tap opens the settings panel when
            // it is closed and closes it when it is open.
            settingPartSlide(isSettingPartVisible);
        }
        if (v.getId() == R.id.pronounce) {
            // Pronounces whatever text the word view currently holds.
            pronounce(((String) word_itself.getText()));
        }
    }

    /**
     * Toggles the "simple" mark on the displayed word. On an exercise page it then skips to the
     * next word and swaps in that word's fragment once the data is ready.
     */
    private void ifSimpleClicked() {
        // Blocks repeat taps while the next word is prepared. It is re-enabled at the browsing
        // branch below, or by onRefreshSimpleAndCollect's handler in LEARNING and REVIEW.
        learning_delete.setClickable(false);
        isSettingSimple = !isSettingSimple;
        if (isSettingSimple) {
            learning_delete.setImageResource(R.drawable.learning_simple_chosen);
            if (isSettingSound) {
                soundPool.play(correctSoundID, 1f, 1f, 1, 0, 1.0f);
            }
        } else {
            learning_delete.setImageResource(R.drawable.learning_simple);
        }

        manager.showSettingToast(
                this,
                isSettingSimple,
                R.drawable.toast_ok,
                getString(R.string.classified_as_simple_done),
                getString(R.string.classified_as_simple_cancel));

        // The database write uses wordIdOnDisplay, which still names the word on screen, not the
        // one being prepared.
        new Thread(() -> {
            if (isSettingSimple) {
                InternalDBHelper.classifiedAsSimple(wordIdOnDisplay);
            } else {
                InternalDBHelper.extractFromSimple(wordIdOnDisplay);
            }
        }).start();

        // In LEARNING, the screen closes when no progress stage is stored and no reviews remain.
        if (launchType == LearningActivityLaunchType.LEARNING &&
                (InternalDBHelper.getLearningProgressStage() == null | launchType == LearningActivityLaunchType.REVIEW) &&
                remainingReviewNum == 0) {
            finish();
        }

        // Off the detail page, marking simple moves on to another word. In LEARNING,
        // exitAfterClassifiedAsSimple writes the exit and the flag is set so the worker in
        // onPrepareNextWordData does not wait for an answer.
        if (currentFragmentType != LearningActivityFragmentType.DETAIL) {
            if (launchType == LearningActivityLaunchType.LEARNING) {
                InternalDBHelper.exitAfterClassifiedAsSimple(wordIdOnDisplay);
                isCorrectnessRecorded = true;
            }
            onPrepareNextWordData();
        }

        // Runs on the UI thread and waits until preparation finishes. If the prepared word has the
        // same id as the displayed one, it prepares again. For example, if "w1" is on screen and
        // the stage query returns w1, the loop repeats until it gets another word or null.
        if (launchType == LearningActivityLaunchType.LEARNING) {
            while (true) {
                if (isNextWordPrepared) {
                    if (singleWordInfoItem != null && singleWordInfoItem.getWordId().equals(wordIdOnDisplay)) {
                        isCorrectnessRecorded = true;
                        onPrepareNextWordData();
                    } else {
                        break;
                    }
                } else {
                    Log.d("20230210", "正在准备下一个单词数据");
                }
            }
        }

        // Browsing launches have no next word, so the button comes back at once. The other
        // launches poll every 20 ms from a timer thread and hand UI work to a handler on this
        // thread's looper.
        if (launchType == LearningActivityLaunchType.DATA_WORDLIST | launchType == LearningActivityLaunchType.TREEVIEW | launchType == LearningActivityLaunchType.SEARCH) {
            learning_delete.setClickable(true);
        } else {
            DialogLoading dialogLoading = new DialogLoading(this, "正在保存数据，请稍后");
            Handler handler_simple_clicked = new Handler(Looper.myLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 0) {
                        dialogLoading.show();
                    }
                    if (msg.what == 1) {
                        dialogLoading.cancel();
                    }
                    if (msg.what == 2) {
                        finish();
                    }
                    if (msg.what == 3) {
                        refreshAndReplaceFragmentAfterDeleteSimple();
                    }
                }
            };
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A null word means the session has nothing left. The loading dialog is shown,
                    // refreshDataBeforeExit runs, the dialog is hidden, the task pauses 100 ms and
                    // the activity finishes.
                    if (singleWordInfoItem == null) {
                        handler_simple_clicked.sendEmptyMessage(0);
                        refreshDataBeforeExit();
                        handler_simple_clicked.sendEmptyMessage(1);
                        sleep(100);
                        handler_simple_clicked.sendEmptyMessage(2);
                        this.cancel();
                    } else {
                        // All three flags must be true before the fragment is swapped, so the new
                        // fragment gets the prepared word, the updated counters and the settled
                        // icons.
                        if (isNextWordPrepared && isProgressRefreshed && isSimpleCollectRefreshed) {
                            handler_simple_clicked.sendEmptyMessage(3);
                            this.cancel();
                        } else {
                            Log.d("20230210", "不满足");
                        }
                    }
                }
            }, 0, 20);
        }
    }

    private void ifCollectClicked() {
        // The icon and toast update immediately on the UI thread, while the database change runs
        // on its own thread.
        isSettingCollect = !isSettingCollect;
        new Thread(() -> {
            // Collection is keyed by the word's text, looked up from wordIdOnDisplay: the text on
            // screen is the translation while choosing the word or spelling.
            String word = InternalDBHelper.getWordInfoById(wordIdOnDisplay).getWord();
            if (isSettingCollect) {
                Log.d("TAG", "(LearningActivity)ifCollectClicked：点击了收藏");
                InternalDBHelper.collect(word);
            } else {
                Log.d("TAG", "(LearningActivity)ifCollectClicked：取消收藏");
                InternalDBHelper.cancelCollect(word);
            }
        }).start();
        if (isSettingCollect) {
            learning_collect.setImageResource(R.drawable.collect);
        } else {
            learning_collect.setImageResource(R.drawable.learning_collect);
        }

        //弹出吐司
        manager.showSettingToast(this,
                isSettingCollect,
                R.drawable.toast_ok,
                getString(R.string.collect_done),
                getString(R.string.collect_cancel));
    }

    /**
     * updateAll with no condition writes the new value into every UserConfigTable row.
     * initUserConfigByIntent reads the switch back on the next launch.
     */
    private void ifSoundClicked() {
        isSettingSound = !isSettingSound;
        ContentValues contentValues = new ContentValues();
        contentValues.put("isautosound", isSettingSound);
        LitePal.updateAll(UserConfigTable.class, contentValues);

        manager.changeSettingPartColor(this, settingSoundIv, settingSoundTv, isSettingSound);

        //弹出吐司
        manager.showSettingToast(this,
                isSettingSound,
                R.drawable.toast_ok,
                getString(R.string.sound_done),
                getString(R.string.sound_cancel));
    }

    /**
     * Same persistence as ifSoundClicked, for the vibrate switch that soundAndVibrate checks on
     * wrong answers.
     */
    private void ifVibrateClicked() {
        isSettingVibrate = !isSettingVibrate;
        ContentValues contentValues = new ContentValues();
        contentValues.put("isautovibrate", isSettingVibrate);
        LitePal.updateAll(UserConfigTable.class, contentValues);
        manager.changeSettingPartColor(this, settingVibrateIv, settingVibrateTv, isSettingVibrate);

        //弹出吐司
        manager.showSettingToast(this,
                isSettingVibrate,
                R.drawable.toast_ok,
                getString(R.string.vibrate_done),
                getString(R.string.vibrate_cancel));
    }

    /**
     * Same persistence as ifSoundClicked, for the switch that onPronounce checks before playing
     * automatically.
     */
    private void ifPronounceClicked() {
        isSettingPronounce = !isSettingPronounce;
        ContentValues contentValues = new ContentValues();
        contentValues.put("isautopronounce", isSettingPronounce);
        LitePal.updateAll(UserConfigTable.class, contentValues);
        manager.changeSettingPartColor(this, settingPronounceIv, settingPronounceTv, isSettingPronounce);

        //弹出吐司
        manager.showSettingToast(this,
                isSettingPronounce, R.drawable.toast_ok,
                getString(R.string.pronounce_done),
                getString(R.string.pronounce_cancel));
    }

    /**
     * 此方法用于监听拼写界面键盘被点击（由子Fragment显式调用，传递至接口中），是当前Activity通过接口暴露给子Fragment的方法。
     * 调用了vibrator.vibrate()方法，使得按钮有微小的震动反馈。
     */
    @Override
    public void onVibrateWhenSpellerKeyBoardPress() {
        // A 10 ms tick that does not check isSettingVibrate.
        vibrator.vibrate(10);
    }

    /**
     * 此方法用于在界面完成初始化或用户点击之后播放short类型音效以及vibrator.vibrate()方法进行震动反馈
     *
     * @param isCorrect 当前正在显示的单词是否正确选择
     *                  －－正确提示音：com.talnovex.tljs.R.raw.correct
     *                  －－错误提示音：com.talnovex.tljs.R.raw.wrong
     */
    @Override
    public void onVibrateAndSound(Boolean isCorrect) {
        // Both default flags are passed as true, so only the user's switches decide. A correct
        // answer plays the correct sound, and a wrong one vibrates and plays the wrong sound.
        if (isCorrect) {
            soundAndVibrate(true, true, true);
        } else {
            soundAndVibrate(false, true, true);
        }
    }

    /**
     * 功能：在子Fragment点击“收藏”、“不认识”之后，为Activity层标记下的“收藏”、“不认识”图标提供刷新支持
     * 函数：在点击“收藏”、“不认识”之后的监听方法中调用
     * 核心数据：收藏/不认识状态、InternalDBHelper
     * 前提条件：已经知晓接下来的Fragment类型
     * 实现逻辑：
     * （1）首先将父类变量isSimpleCollectRefreshed设为false，异步线程开始待命；
     * （2）子Fragment中调用此方法，子Fragment完成参数以及记录的更新；
     * （3）异步线程中检测Finished事件已就绪，处理“不认识”、“收藏”两个区域的图标以及文字并更新父activity_learning中的变量；
     * （4）最终在异步线程中使用handler发送消息至UI线程，用于更新ImageView.setImageResource以及改变父activity_learning变量isSimpleCollectRefreshed状态；
     */
    @Override
    public void onRefreshSimpleAndCollect() {
        // Holds the simple-button timer poll until message 0 has redrawn the icons.
        isSimpleCollectRefreshed = false;
        // Bound to the caller's looper, so the icon changes in handleMessage run on the UI thread
        // when this is called from there.
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    //刷新“不认识”
                    if (isSettingSimple) {
                        learning_delete.setImageResource(R.drawable.learning_simple_chosen);
                        Log.d("TAG20230306", "onRefreshSimpleAndCollect：handleMessage: icon设置为：选中状态");
                    } else {
                        learning_delete.setImageResource(R.drawable.learning_simple);
                        Log.d("TAG20230306", "onRefreshSimpleAndCollect：handleMessage: icon设置为：未选中");
                    }
                    //刷新“收藏”
                    if (isSettingCollect) {
                        learning_collect.setImageResource(R.drawable.collect);
                    } else {
                        learning_collect.setImageResource(R.drawable.learning_collect);
                    }
                    isSimpleCollectRefreshed = true;
                    // Applies only after a simple tap disabled the button. Both flags are reset so
                    // the next word must be answered and prepared again, and the button is
                    // re-enabled.
                    if ((launchType == LearningActivityLaunchType.LEARNING | launchType == LearningActivityLaunchType.REVIEW) &&
                            !learning_delete.isClickable()) {
                        isCorrectnessRecorded = false;
                        isNextWordPrepared = false;
                        learning_delete.setClickable(true);
                        Log.d("TAG20230306", "onRefreshSimpleAndCollect：isNextWordPrepared = false");
                    }
                }
            }
        };
        new Thread(() -> {
            //第一步：检测下一个单词的数据是否准备完毕
            Log.d("TAG20230306", "开启新线程");
            // Spins until onPrepareNextWordData sets the flag.
            do {
                Log.d("TAG20230306", "onRefreshSimpleAndCollect：isNextWordPrepared = " + isNextWordPrepared);
            } while (!isNextWordPrepared);
            //第二步：更新父类数据
            Log.d("TAG20230306", "onRefreshSimpleAndCollect：NextWordPrepared");
            // With no next word, no message is sent, so isSimpleCollectRefreshed stays false and
            // the poll in ifSimpleClicked keeps waiting.
            if (singleWordInfoItem != null) {
                Log.d("TAG20230306", "onRefreshSimpleAndCollect：singleWordInfoItem = " + singleWordInfoItem.getWord());
                // This is where the displayed id moves to the prepared word, after which both
                // states are re-read from the database.
                wordIdOnDisplay = singleWordInfoItem.getWordId();
                Log.d("TAG20230306", "onRefreshSimpleAndCollect：singleWordInfoItem.getWord() = " + singleWordInfoItem.getWord());
                isSettingSimple = InternalDBHelper.querySimpleById(wordIdOnDisplay);
                isSettingCollect = InternalDBHelper.queryCollectById(wordIdOnDisplay);
                //第三-零一步：更新完成，UI线程显示不认识、收藏图标
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * 函数功能：记录单次练习正确率情况至词组及单词数据库
     */
    @Override
    public void onRecordCorrectness(Boolean isCorrect) {
        // The write uses the current word id and the exercise type name. The flag is set only
        // after the write, so a LEARNING worker waiting in onPrepareNextWordData reads the
        // database after it.
        new Thread(() -> {
            InternalDBHelper.learningCorrectnessRecord(isCorrect, singleWordInfoItem.getWordId(), fragmentType.toString());
            isCorrectnessRecorded = true;
        }).start();
    }

    /**
     * 函数功能：根据学习界面的类型更新学习进度条（“复习”、“学习”、“小结”）
     */
    @Override
    public void onRefreshProgressTextview(long delayed) {
        // Message 0 redraws the single REVIEW counter and message 1 the three LEARNING counters.
        // Either one marks the progress area refreshed.
        Handler handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 0) {
                    remaining_study.setText("剩余需复习" + remainingReviewNum + "个单词");
                }
                if (msg.what == 1) {
                    remaining_review.setText("需复习" + remainingReviewNum + "个");
                    remaining_study.setText("需学习" + remainingStudyNum + "个");
                    remaining_summary.setText("需小结" + remainingSummaryNum + "个");
                }
                isProgressRefreshed = true;
            }
        };
        new Thread(() -> {
            // Cleared on the worker thread, so the simple-button poll waits on it until the
            // handler runs.
            isProgressRefreshed = false;
            //第一步：判断学习类型，若正处于Review则刷新Review，反之刷新所有
            while (launchType != LearningActivityLaunchType.REVIEW) {
                if (launchType == LearningActivityLaunchType.LEARNING && isCorrectnessRecorded) {
                    Log.d("20230210", "isCorrectnessRecorded == true");
                    //第二步：更新三个“剩余计数”变量
                    remainingReviewNum = DataVisualizationHelper.getRemainingReviewNum(columnName, interval, ReviewTimes);
                    remainingStudyNum = DataVisualizationHelper.getRemainingStudyNum(dailyNum);
                    remainingSummaryNum = DataVisualizationHelper.getRemainingSummaryNum();
                    //第三步：使用异步Handler刷新textview上的剩余复习、学习、小结个数。
                    handler.sendEmptyMessage(1);
                    Log.d("20230210", "msg.what == 1已发送");
                    return;
                } else {
                    sleep(100);
                }
            }
            // REVIEW skips the loop and takes one word off the count. For example, 5 shows
            // "剩余需复习4个单词".
            remainingReviewNum = remainingReviewNum - 1;
            handler.sendEmptyMessage(0);
        }).start();
    }

    /**
     * 函数功能：准备下一个Fragment的数据
     * 实现逻辑：
     * （1）在子Fragment中的类似onNextButtonClicked方法中，在调用父Activity中变量isCorrectnessRecorded之后，调用此函数；
     * （2）将父Activity中变量isNextWordPrepare设为false,异步开启准备下一个单词数据任务；
     * （3）通过当前学习阶段，使用相应查询逻辑（manager相应get函数）进行查询数据，处理查询到的数据并将结果赋给父Activity中变量，若未找到数据，则将结果变量设置为null，并且更新该阶段进度；
     * （4）在上述过程中，若isNextWordPrepare = false，则描述正在准备下一个单词，若为true，则表示可以进行接下来的Fragment切换。
     */
    @Override
    public void onPrepareNextWordData() {
        Log.d("TAG20230306", "onPrepareNextWordData：开始执行");
        // Cleared before the thread starts, so any poller that checks right after this call
        // already sees the word as not ready.
        isNextWordPrepared = false;
        new Thread(() -> {
            //第一步：若正在进行Review，则将wordInfoList中第一个元素删去，并根据是否为空来赋值singleWordInfoItem；若正在进行Learning，则不执行此步；
            long time_start = System.currentTimeMillis();
            if (launchType == LearningActivityLaunchType.REVIEW) {
                // Drops the finished head. An emptied queue leaves singleWordInfoItem null, which
                // the simple-tap poll treats as the end.
                wordInfoList.remove(0);
                if (wordInfoList.size() != 0) {
                    singleWordInfoItem = wordInfoList.get(0);
                } else {
                    singleWordInfoItem = null;
                }
                // Rebuilt for the remaining queue from the raw pool each time the head changes.
                distractorInfoListProcessed = manager.getDistractors(wordInfoList, distractorInfoListRaw);
            }

            if (launchType == LearningActivityLaunchType.LEARNING) {

                //第二步：等待isCorrectnessRecorded变成true，否则循环下去
                while (!isCorrectnessRecorded) {
                    sleep(100);
                }
                Log.d("20230210", "（LearningActivity）准备查找下一个单词");

                //第三步：根据数据库数据或依次进入下一个学习阶段
                if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.EBBINGHAUS_REVIEW.toString())) {
                    Log.d("20230210", "（LearningActivity）准备下一个单词：当前Stage = EBBINGHAUS_REVIEW，查找EBBINGHAUS_REVIEW的单词");
                    BatchTable batchTable = manager.getBatchTableItemInEbbinghausStage(columnName, interval, ReviewTimes);
                    prepareNextWordDataHelper(batchTable, LearningProgressStageType.STUDY);
                }
                if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.STUDY.toString())) {
                    Log.d("20230210", "（LearningActivity）准备下一个单词：当前Stage = STUDY，查找STUDY的单词");
                    // The daily quota here is read from the first UserConfigTable row, not from
                    // the dailyNum passed in the Intent.
                    BatchTable batchTable = manager.getBatchTableItemInStudyStage(LitePal.findFirst(UserConfigTable.class).getDailyNum());
                    prepareNextWordDataHelper(batchTable, LearningProgressStageType.SUMMARY);
                }
                if (InternalDBHelper.getLearningProgressStage().equals(LearningProgressStageType.SUMMARY.toString())) {
                    Log.d("20230210", "（LearningActivity）准备下一个单词：当前Stage = SUMMARY，查找SUMMARY的单词");
                    BatchTable batchTable = manager.getBatchTableItemInSummaryStage();
                    prepareNextWordDataHelper(batchTable, LearningProgressStageType.FINISH);
                }
            }
            // Set last, after the word, distractors and fragmentType are assigned, so readers
            // waiting on it find complete data.
            isNextWordPrepared = true;
            Log.d("TAG20230306", "onPrepareNextWordData：(LearningActivity)准备下一条单词耗时：" + (System.currentTimeMillis() - time_start));
        }).start();
    }

    /**
     * 函数功能：查找到下一个单词事件从子Fragment传递至此Activity，调用此方法，刷新Activity上半部分界面：单词、音标
     * 实现逻辑：
     * （1）在进入各个不同的Fragment时，更新各个区域
     * （2）子Fragment调用此方法，传入下一个Fragment类型、单词、音标
     * （3）在过度 切换动画过程中 刷新Activity中的单词与音标
     */
    @Override
    public void onRefreshWordAndSoundMark(LearningActivityFragmentType fragmentType, long delay, WordTable w) {
        //MP3类型时隐藏上半部分
        // The delay lets the text change happen during the fragment transition.
        new Handler().postDelayed(() -> {
            // MP3 hides the whole upper area, including the simple, collect and setting buttons.
            // It still writes the word text and sound mark, in bold at 28 sp.
            if (fragmentType == LearningActivityFragmentType.MP3) {
                word_itself.setVisibility(View.GONE);
                word_sound_mark.setVisibility(View.GONE);
                pronounce.setVisibility(View.GONE);
                learning_delete.setVisibility(View.GONE);
                learning_collect.setVisibility(View.GONE);
                setting.setVisibility(View.GONE);
                word_itself.setText(w.getWord());
                word_sound_mark.setText(w.getSoundmark());
                word_itself.setTypeface(null, Typeface.BOLD);
                word_itself.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            } else {
                manager.setMutualAreaVisibilityAndData(fragmentType, word_itself, word_sound_mark, pronounce, w);
            }
        }, delay);
    }

    /**
     * 函数功能：在Fragment切换过程中刷新Fragment
     * 该函数为替换Fragment的代码复用
     * 实现逻辑：
     * （1）子Fragment在查找到下一个单词并刷新上半部分界面后，通知父Activity进行Fragment切换；
     * <p>
     * 子函数：
     * （1）replaceFragment
     */
    @Override
    public void onReplaceFragmentType(Fragment fragment, long delay) {
        // A null fragment is ignored, so the current fragment stays on screen.
        if (fragment != null) {
            replaceFragment(fragment, delay);
        }

    }

    @Override
    public void onPronounce(String word) {
        // Automatic pronunciation happens only with the switch on and while the player has not
        // been released in onDestroy.
        if (isSettingPronounce && mediaPlayer != null) {
            pronounce(word);
        }
    }

    @Override
    public void onPronouncePauseOrResume() {
        // Toggles playback. A clip that has reached its end is not restarted here; a new pronounce
        // call starts over and clears isPronounceFinished.
        if (mediaPlayer.isPlaying()) {
            Log.d("FragmentPlayer", "onPronouncePauseOrResume: mediaPlayer.pause()");
            mediaPlayer.pause();
        } else {
            if (!isPronounceFinished) {
                Log.d("FragmentPlayer", "onPronouncePauseOrResume: mediaPlayer.start()");
                mediaPlayer.start();
            } else {
                Log.d("FragmentPlayer", "onPronouncePauseOrResume: isPronounceFinished");
            }
        }
    }

    private void refreshDataBeforeExit() {

    }

    /**
     * On a hit, the word, its distractors and its exercise type come from the batch row; valueOf
     * throws IllegalArgumentException for a type name with no matching constant. On a miss, the
     * word becomes null and today's stored stage moves to nextStage.
     */
    private void prepareNextWordDataHelper(BatchTable batchTable, LearningProgressStageType nextStage) {
        if (batchTable != null) {
            Log.d("TAG20230306", "（LearningActivity）准备下一个单词：查到了");
            singleWordInfoItem = InternalDBHelper.getWordInfoById(batchTable.getWordId());
            wordInfoList.add(singleWordInfoItem);
            distractorInfoListProcessed = manager.getDistractorByBatchTable(batchTable);
            fragmentType = LearningActivityFragmentType.valueOf(batchTable.getType());
        } else {
            Log.d("TAG20230306", "（LearningActivity）准备下一个单词：未查到");
            singleWordInfoItem = null;
            InternalDBHelper.updateStage(LocalDate.now().toString(), nextStage.toString());
        }
    }

    /**
     * Each effect needs both the user's switch and the caller's default flag. A correct answer
     * never vibrates; a wrong one vibrates for 70 ms and plays the wrong sound.
     */
    private void soundAndVibrate(Boolean isCorrect, Boolean isDefaultToSound, Boolean isDefaultToVibrate) {
        if (isCorrect) {
            if (isSettingSound && isDefaultToSound) {
                soundPool.play(correctSoundID, 1f, 1f, 1, 0, 1.0f);
            }
        } else {
            if (isSettingVibrate && isDefaultToVibrate) {
                vibrator.vibrate(70);
            }
            if (isSettingSound && isDefaultToSound) {
                soundPool.play(wrongSoundID, 1f, 1f, 1, 0, 1.0f);
            }
        }
    }

    /**
     * The swap is posted to the calling thread's looper after the delay.
     * refreshAndReplaceFragmentAfterDeleteSimple uses 100 ms so its word area update, posted with
     * no delay, runs first.
     */
    public void replaceFragment(Fragment fragment, long delay) {
        new Handler().postDelayed(() -> {
            fm = getSupportFragmentManager();
            transaction = fm.beginTransaction();
            //用于向Activity中动态添加Fragment
            transaction.replace(R.id.learning_fragment_middle, fragment);
            transaction.commit();
            if (fragment instanceof FragmentDetail) {
                currentFragmentType = LearningActivityFragmentType.DETAIL;
            }
            if (fragment instanceof FragmentRecollector) {
                currentFragmentType = LearningActivityFragmentType.RECOLLECT;
            }
            if (fragment instanceof FragmentSelector) {
                currentFragmentType = LearningActivityFragmentType.SELECT_CHINESE;
            }
            if (fragment instanceof FragmentSpeller) {
                currentFragmentType = LearningActivityFragmentType.SPELL;
            }
        }, delay);
    }

    /**
     * Called from the simple-tap poll once the next word is ready. fragmentType and
     * singleWordInfoItem already hold that word.
     */
    private void refreshAndReplaceFragmentAfterDeleteSimple() {
        onRefreshWordAndSoundMark(
                fragmentType,
                0,
                singleWordInfoItem);
        // In REVIEW, on the detail page the exercise has already taken this word off the count.
        if (launchType != LearningActivityLaunchType.REVIEW || currentFragmentType != LearningActivityFragmentType.DETAIL) {
            onRefreshProgressTextview(0);
        }
        // Moves wordIdOnDisplay to the new word and re-enables the simple button through its
        // handler.
        onRefreshSimpleAndCollect();
        // RECOLLECT and SPELL get their own fragments. Every other type, DETAIL and MP3 included,
        // goes through bindDataToSelectFragment.
        if (fragmentType == LearningActivityFragmentType.RECOLLECT) {
            FragmentRecollector fragmentRecollector = FragmentRecollector.newInstance();
            onReplaceFragmentType(manager.bindDataToFragment(fragmentRecollector, singleWordInfoItem, "item"), 100);
        } else if (fragmentType == LearningActivityFragmentType.SPELL) {
            FragmentSpeller fragmentSpeller = FragmentSpeller.newInstance();
            onReplaceFragmentType(manager.bindDataToFragment(fragmentSpeller, singleWordInfoItem, "item"), 100);
        } else {
            onReplaceFragmentType(manager.bindDataToSelectFragment(
                            singleWordInfoItem,
                            distractorInfoListProcessed,
                            fragmentType)
                    , 100);
        }
    }

    /**
     * Animates the panel height from 0 to 100 dp, converted to pixels by DensityUtils, or back,
     * over 300 ms. The main layout shifts down by the same amount. The flag flips when the
     * animation starts, not when it ends.
     */
    public void settingPartSlide(boolean isVisible) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) learningSettingLayout.getLayoutParams();
        ValueAnimator valueAnimator;
        int height = DensityUtils.dip2px(this, 100);
        if (!isVisible) {
            valueAnimator = ValueAnimator.ofInt(0, height);
            isSettingPartVisible = true;
        } else {
            valueAnimator = ValueAnimator.ofInt(height, 0);
            isSettingPartVisible = false;
        }
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(animation -> {
            int val = (int) animation.getAnimatedValue();
            params.height = val;
            activity_learning.setTranslationY(val);
            learningSettingLayout.setLayoutParams(params);
        });
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.start();
    }

    /**
     * Downloads the clip to the app's external "voice" folder as word + ".wav". The call is kept
     * so onDestroy can cancel it.
     */
    public void pronounce(String word) {
        File voiceDir = getExternalFilesDir("voice");
        if (!voiceDir.exists()) {
            voiceDir.mkdir();
        }
        File soundFile = new File(voiceDir, word + ".wav");
        downloadCall = HttpUtils.download(this, HttpConstant.getVoiceUrl(word), soundFile.getPath(), false,
                new HttpUtils.DownloadListener() {
                    @Override
                    public void onDone(File file) {
                        try {
                            // onDestroy may have released and cleared the player before the
                            // download finished.
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            // reset returns the player to the Idle state, the only state in which
                            // setDataSource is accepted, so the same player can load each new
                            // clip. prepare runs synchronously before start.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(file.getPath());
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            isPronounceFinished = false;
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    isPronounceFinished = true;
                                }
                            });
                        } catch (IllegalArgumentException | IllegalStateException | IOException e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int percent) {

                    }

                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the settings panel is open, any key just closes the panel and is consumed.
        if (isSettingPartVisible) {
            settingPartSlide(true);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Used by the worker and timer threads in their wait loops. An interrupt is printed and the
     * wait returns early.
     */
    private void sleep(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean enableBannerAd() {
        // Browsing launches always request the banner ad. Learning and review launches defer to
        // BaseActivity.
        Log.d("TAG", "needLoadAd: " + launchType);
        return (launchType == LearningActivityLaunchType.SEARCH |
                launchType == LearningActivityLaunchType.DATA_WORDLIST |
                launchType == LearningActivityLaunchType.TREEVIEW) ? true : super.enableBannerAd();
    }
}
