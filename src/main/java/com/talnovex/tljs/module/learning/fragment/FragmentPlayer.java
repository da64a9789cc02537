/*
 * Builds a scrolling word list with ten blank rows at each end and plays it one word at a time.
 * Each Timer run posts six step messages in order to a main-thread Handler, which fetches the head
 * word from the activity, refreshes the shared area, pronounces the word, scrolls, highlights,
 * advances index and then updates the progress bar; the run itself then sleeps through the
 * remaining repetitions. The previous, next, pause and popup controls cancel the Timer and build a
 * new one, either at once or through a pool task that first finishes the current word's
 * repetitions. setWordInfoList must be called before onActivityCreated, since initData copies that
 * list.
 */
package com.talnovex.tljs.module.learning.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.talnovex.tljs.R;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.module.learning.activity.LearningActivity;
import com.talnovex.tljs.module.learning.helper.FragmentClickedListener;
import com.talnovex.tljs.module.learning.helper.LearningActivityFragmentType;
import com.talnovex.tljs.module.learning.helper.PlayerRecyclerViewAdapter;
import com.talnovex.tljs.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Plays the word list one entry at a time on a java.util.Timer: it pronounces each word
 * repeat_times times, pronounce_interval ms apart, and scrolls and highlights the matching row.
 * While a Timer run is sleeping it cannot be stopped by cancel(), so the flags and counters below
 * tell it to stop early, and a run whose Timer was cancelled or replaced stops on its own.
 */
public class FragmentPlayer extends Fragment implements View.OnClickListener {

  private final String TAG = "FragmentPlayer";
  private RecyclerView mp3_recycler_view;
  private TopSmoothScroller mScroller;
  private PlayerRecyclerViewAdapter adapter;
  /**
   * Rows shown by the adapter: ten blank items, one item per word, then ten blank items, so the
   * word at list position i sits at row i + 10.
   */
  private ArrayList<PlayerRecyclerViewAdapter.Item> al_items;
  private TextView mp3_progress_amount;

  private TextView mp3_total_amount;
  private ProgressBar mp3_progressBar;
  private ImageView mp3_last_one;
  private ImageView mp3_stop;

  private ImageView mp3_next_one;
  private TextView mp3_repeat;

  private TextView mp3_interval;

  private PopupWindow mPopupWindow;

  /**
   * Replaced rather than restarted, because a cancelled Timer cannot schedule again: destroyTimer
   * drops it and initTimer builds a new one.
   */
  private Timer timer;
  /**
   * Volatile so that a Timer run sleeping in repeatPronounce sees when destroyTimer clears it or
   * initTimer replaces it.
   */
  private volatile TimerTask timerTask;
  private Handler handler;
  /**
   * Runs repeatPreviousWordResidualPronounce off the main thread, since that task sleeps;
   * shutdownNow in onDestroy interrupts it.
   */
  private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();

  private LearningActivity activity;
  /**
   * The word being played; the first step message sets it from the head of activity.wordInfoList,
   * and the later steps read it.
   */
  private WordTable item;

  // 布尔类型 ： 1.false代表暂停；2.true代表播放
  private ArrayList<WordTable> initialInfoList = new ArrayList<>();
  /**
   * Count of words highlighted so far. The highlight step raises it after using it, so afterwards
   * the current word sits at row index + 9.
   */
  private int index = 0;
  private volatile Boolean isPlay = true;
  /**
   * Set by the repeat popup so that the run sleeping in repeatPronounce returns at its next check
   * instead of going on with the old count.
   */
  private volatile Boolean isRepeatTimesChanged = false;
  /**
   * Pending next taps, and on the next line previous taps: each tap adds one, and the run sleeping
   * in repeatPronounce subtracts one when it returns early because of it.
   */
  private volatile int nextClickedTimes = 0;
  private volatile int lastClickedTimes = 0;
  /**
   * Pronunciations per word, from 1 to 4, as set by the repeat popup.
   */
  private volatile int repeat_times = 2;
  /**
   * Milliseconds between pronunciations, from 1000 to 4000, as set by the interval popup; it is
   * also the Timer period.
   */
  private volatile int pronounce_interval = 2000;  // 2秒钟
  /**
   * Pronunciations of the current word already queued. The residual task goes on from this count,
   * e.g. 1 of 3 done leaves two to say on resume.
   */
  private volatile int already_repeat_times;

  private ArrayList<WordTable> wordInfoList;

  private LearningActivityFragmentType fragmentType;

  private FragmentClickedListener listener;

  public static FragmentPlayer newInstance() {
    return new FragmentPlayer();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // getArguments() must carry a WordTable under "item"; a fragment without arguments throws
    // here.
    item = (WordTable) getArguments().get("item");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_player, container, false);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The host activity must implement FragmentClickedListener, since every step message and tap
    // reports through it.
    listener = (FragmentClickedListener) context;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Order matters: the views need al_items for the progress maximum, and initTimer must follow
    // initHandler because its first run starts at once and posts to handler.
    initData();
    initView();
    initRecyclerView();
    initHandler();
    initTimer();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The sleeping Timer run and residual task check isPlay, so they stop without starting more.
    isPlay = false;
    destroyTimer();
    // shutdownNow interrupts a residual task that is sleeping; sleep swallows the interrupt, and
    // the isPlay check that follows returns.
    cachedThreadPool.shutdownNow();

    // Drops step messages that are still queued, so none reach the views or the listener after
    // destruction.
    handler.removeCallbacksAndMessages(null);

    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }
  }

  private void initData() {
    activity = (LearningActivity) getActivity();
    fragmentType = (LearningActivityFragmentType) getActivity().getIntent().getExtras().get("fragmentType");

    // Kept in its starting order so that the previous button can rebuild the activity's list from
    // it; this throws NullPointerException if setWordInfoList was not called.
    initialInfoList.addAll(wordInfoList);

    al_items = new ArrayList<>();

    // Ten blank rows before the words and ten after give the first and last word rows to scroll
    // past, so TopSmoothScroller can still bring them toward the centre.
    for (int i = 0; i < 10; i++) {
      PlayerRecyclerViewAdapter.Item item = new PlayerRecyclerViewAdapter.Item();
      item.word = null;
      item.structure = null;
      item.explain = null;
      item.translation = null;
      al_items.add(item);
    }

    for (WordTable wordTable : wordInfoList) {
      PlayerRecyclerViewAdapter.Item item = new PlayerRecyclerViewAdapter.Item();
      item.word = wordTable.getWord();
      item.structure = wordTable.getStructure();
      item.explain = wordTable.getExplain();
      item.translation = wordTable.getTranslation();
      al_items.add(item);
    }

    for (int i = 0; i < 10; i++) {
      PlayerRecyclerViewAdapter.Item item = new PlayerRecyclerViewAdapter.Item();
      item.word = null;
      item.structure = null;
      item.explain = null;
      item.translation = null;
      al_items.add(item);
    }

    item = (WordTable) getArguments().get("item");
  }

  private void initView() {
    mp3_recycler_view = getView().findViewById(R.id.mp3_recycler_view);
    mp3_progress_amount = getView().findViewById(R.id.mp3_progress_amount);
    mp3_total_amount = getView().findViewById(R.id.mp3_total_amount);
    mp3_progressBar = getView().findViewById(R.id.mp3_progressBar);
    // The maximum is the word count, with the 20 padding rows left out: 25 rows give 5.
    mp3_progressBar.setMax(al_items.size() - 20);

    mp3_last_one = getView().findViewById(R.id.mp3_last_one);
    mp3_last_one.setOnClickListener(this);
    mp3_stop = getView().findViewById(R.id.mp3_stop);
    mp3_stop.setOnClickListener(this);
    mp3_next_one = getView().findViewById(R.id.mp3_next_one);
    mp3_next_one.setOnClickListener(this);
    mp3_repeat = getView().findViewById(R.id.mp3_repeat);
    mp3_repeat.setOnClickListener(this);
    mp3_interval = getView().findViewById(R.id.mp3_interval);
    mp3_interval.setOnClickListener(this);
  }

  private void initRecyclerView() {
    LinearLayoutManager manager = new LinearLayoutManager(getContext());
    manager.setOrientation(LinearLayoutManager.VERTICAL);
    mp3_recycler_view.setLayoutManager(manager);
    adapter = new PlayerRecyclerViewAdapter(getContext(), al_items);
    mp3_recycler_view.setAdapter(adapter);

    mScroller = new TopSmoothScroller(getContext());
  }

  private void initHandler() {
    // 在当前线程的Looper上处理消息
    handler = new Handler(Looper.myLooper()) {
      @Override
      public void handleMessage(Message msg) {
        super.handleMessage(msg);

        // Each message carries one step string in obj, matched with equals, and msg.what is not
        // read. Messages from one run arrive in the order sent, so the head word is fetched before
        // it is shown and pronounced.
        if (msg.obj.equals("查询下个单词数据")) {
          // Read before onPrepareNextWordData, so the later steps of this batch use this word.
          item = activity.wordInfoList.get(0);

          listener.onPrepareNextWordData();
        }
        if (msg.obj.equals("依据查询所得数据，重置公共区域")) {
          listener.onRefreshWordAndSoundMark(fragmentType, 0L, item);
          listener.onRefreshProgressTextview(0L);
        }
        if (msg.obj.equals("发音")) {
          listener.onPronounce(item.getWord());
          Log.d(TAG, "onPronounce：" + item.getWord());
        }
        if (msg.obj.equals("滚动歌词")) {

          // Both scrolls target row index + 10, the current word, because the highlight step that
          // raises index comes after this step in the batch. The second scroll, with
          // TopSmoothScroller, aims to centre that row at a fifth of the default speed.
          mp3_recycler_view.smoothScrollToPosition(index + 10);
          mScroller.setTargetPosition(index + 10);
          mp3_recycler_view.getLayoutManager().startSmoothScroll(mScroller);

        }
        if (msg.obj.equals("高亮显示歌词当前行")) {

          // Rows index + 9 and index + 11 are redrawn too, so the previous highlight clears: index
          // 3 highlights row 13 and redraws rows 12 to 14.
          adapter.high_light_index = index + 10;
          adapter.notifyItemChanged(index + 9);
          adapter.notifyItemChanged(index + 10);
          adapter.notifyItemChanged(index + 11);

          ((SimpleItemAnimator) mp3_recycler_view.getItemAnimator()).setSupportsChangeAnimations(false);//防止闪烁问题

          // Raised after the highlight, so the progress step that follows shows the words already
          // played, e.g. 1 after the first word.
          index++;
        }
        if (msg.obj.equals("更新进度条")) {
          mp3_progressBar.setProgress(index);
          mp3_progress_amount.setText("已进行" + index + "个");
          // Remaining is the word count less index: with 10 words and index 4 it shows 6.
          mp3_total_amount.setText("剩余" + (al_items.size() - 20 - index) + "个");
        }
      }
    };
  }

  /**
   * Synchronized with destroyTimer because it is called from the main thread by clicks and
   * onActivityCreated, and from a pool thread by the residual task.
   */
  private synchronized void initTimer() {
    // Guard so that only one Timer exists at a time, and none while paused or after onDestroy. The
    // period is fixed when scheduled, so a new pronounce_interval only takes effect after
    // destroyTimer() and a new schedule.
    if (isPlay && timer == null && timerTask == null) {
      timer = new Timer();
      timerTask = new TimerTask() {
        @Override
        public void run() {
          // 若剩余单词数量为0
          if (activity.remainingReviewNum == 0) {
            // Called on the Timer thread; this run then sends no step messages.
            activity.finish();
          } else {
            handler.sendMessage(handler.obtainMessage(0, "查询下个单词数据"));
            handler.sendMessage(handler.obtainMessage(1, "依据查询所得数据，重置公共区域"));
            handler.sendMessage(handler.obtainMessage(2, "发音"));
            // Counts the pronunciation just queued, so a pause from here on resumes with the rest.
            already_repeat_times = 1;
            handler.sendMessage(handler.obtainMessage(3, "滚动歌词"));
            handler.sendMessage(handler.obtainMessage(4, "高亮显示歌词当前行"));
            handler.sendMessage(handler.obtainMessage(5, "更新进度条"));

            // Blocks the Timer's single thread through the repetitions, so the next run cannot
            // begin until it returns. With repeat 2 and 2000 ms, each word takes about 4 seconds.
            repeatPronounce(this);
          }
        }
      };
      // Delay 0 starts the first word at once.
      timer.schedule(timerTask, 0, pronounce_interval);
    }
  }

  @Override
  public void onClick(View v) {

    // While paused, next and last do nothing, so no word is played until play is tapped.
    if (v.getId() == R.id.mp3_last_one && isPlay) {

      // Rebuilt from the starting order rather than from the current list, so that earlier words
      // can be restored.
      ArrayList<WordTable> al = new ArrayList<>();
      al.addAll(initialInfoList);

      //当index大于1的时候，防止数组越界
      if (index > 1) {
        // Marks the tap for the old run sleeping in repeatPronounce, which returns at its next
        // check.
        lastClickedTimes++;

        destroyTimer();

        Log.d(TAG, "onClick: index = " + index);
        // index counts the current word, so dropping index - 2 words leaves the previous word at
        // the head: index 5 drops words 1 to 3, and word 4 plays next.
        for (int i = 0; i < index - 2; i++) {
          Log.d(TAG, "onClick: remove = " + al.get(0).getWord());
          al.remove(0);
        }


        activity.wordInfoList.clear();
        activity.wordInfoList.addAll(al);
        // The count is reset to the rebuilt list, so the Timer run's end check sees the restored
        // words.
        activity.remainingReviewNum = activity.wordInfoList.size();

        Log.d(TAG, "onClick: remainingReviewNum = " + activity.remainingReviewNum);


        // Lowered by the dropped count, so the replayed word is highlighted on its own row again:
        // row 13 for word 4.
        index = index - 2;

        initTimer();
      }
    }
    if (v.getId() == R.id.mp3_next_one && isPlay) {
      // The new Timer starts at once with whatever word heads activity.wordInfoList; the old run
      // returns when it reads this count.
      nextClickedTimes++;

      destroyTimer();
      initTimer();
    }
    if (v.getId() == R.id.mp3_stop) {
      // Flipped first, as the residual task returns at once if it still reads false.
      isPlay = !isPlay;
      if (!isPlay) {
        mp3_stop.setImageResource(R.drawable.mp3_play);
        destroyTimer();
      } else {
        mp3_stop.setImageResource(R.drawable.mp3_stop);
        // Finishes the repetitions left for the paused word, then builds a new Timer from the pool
        // thread.
        repeatPreviousWordResidualPronounce();
      }
      listener.onPronouncePauseOrResume();
    }
    if (v.getId() == R.id.mp3_repeat) {
      showPopupWindow(mp3_repeat);
    }
    if (v.getId() == R.id.mp3_interval) {
      showPopupWindow(mp3_interval);
    }
  }

  public void setWordInfoList(ArrayList<WordTable> wordInfoList) {
    this.wordInfoList = wordInfoList;
  }
    
    /*************************************************************首先是关于发音相关的操作******************************************************************/

  private void repeatPreviousWordResidualPronounce() {
    // Sleeps on a pool thread so the main thread is not blocked. Repeat 3 with 1 already said
    // gives: sleep, say 2, sleep, say 3, sleep, then initTimer.
    cachedThreadPool.execute(new Runnable() {
      @Override
      public void run() {
        if (!isPlay) {
          return;
        }
        //第一次睡眠
        sleep(pronounce_interval);

        // 播放残留
        if (already_repeat_times < repeat_times) {
          // Goes on from already_repeat_times and updates it each time, so a second pause resumes
          // from the right count; if the popup lowered repeat_times to that count or below,
          // nothing is said.
          for (int i = already_repeat_times + 1; i <= repeat_times; i++) {

            if (!isPlay) {
              return;
            }
            handler.sendMessage(handler.obtainMessage(2, "发音"));
            already_repeat_times = i;

            //睡眠pronounce_interval秒(毫秒)
            sleep(pronounce_interval);
          }
        }

        if (!isPlay) {
          return;
        }

        // 继续之后的录音播放
        Log.d(TAG, "run: 重新初始化timer");
        // initTimer is synchronized and guarded, so this does nothing if a Timer was already built
        // in the meantime.
        initTimer();
      }
    });
  }

  /**
   * Runs on the Timer thread inside a run, and each check comes before a send, so an interrupted
   * run queues nothing more. Repeat 3 at 2000 ms says the word at 0, 2000 and 4000 ms and returns
   * at 6000.
   */
  private void repeatPronounce(TimerTask task) {
    // 重复播放
    if (repeat_times > 1) {
      //第一次睡眠
      sleep(pronounce_interval);
      // The first pronunciation was sent by the Timer run, so counting starts at 2. Each early
      // return on a flag or counter uses it up.
      for (int i = 2; i <= repeat_times; i++) {
        if (!isPlay) {
          return;
        }

        if (isRepeatTimesChanged) {
          isRepeatTimesChanged = false;
          return;
        }

        if (nextClickedTimes > 0) {
          nextClickedTimes--;
          return;
        }

        if (lastClickedTimes > 0) {
          lastClickedTimes--;
          return;
        }

        // A pause, a popup choice or onDestroy cancelled this run's Timer, or a new one replaced
        // it: the residual task or the new run says the rest.
        if (timerTask != task) {
          return;
        }

        handler.sendMessage(handler.obtainMessage(2, "发音"));
        already_repeat_times = i;

        //睡眠pronounce_interval秒(毫秒)
        sleep(pronounce_interval);
      }
    }
  }

  /**
   * Acts only when both are set. Clearing timerTask also makes a sleeping run see timerTask !=
   * task and stop.
   */
  private synchronized void destroyTimer() {
    if (timer != null && timerTask != null) {
      timer.cancel();
      timer = null;

      timerTask.cancel();
      timerTask = null;
    }
  }

  /**
   * Any open popup is dismissed first, so only one is shown.
   */
  private void showPopupWindow(View v) {
    if (mPopupWindow != null) {
      mPopupWindow.dismiss();
    }

    View view = View.inflate(getContext(), R.layout.fragment_bottom_review_mp3_popupwindow, null);

    // 70 dp by 200 dp, converted to pixels.
    int width = DensityUtils.dip2px(getContext(), 70);
    int mHeight = DensityUtils.dip2px(getContext(), 200);

    mPopupWindow = new PopupWindow(view, width, mHeight);
    mPopupWindow.setTouchable(true);

    int[] location = new int[2];
    v.getLocationOnScreen(location);


    // Centres the popup over the anchor and puts its bottom at the anchor's top: an anchor at x
    // 100 that is 200 px wide, with a 140 px popup, gives x 130.
    mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + (v.getWidth() - DensityUtils.dip2px(getContext(), 70)) / 2, location[1] - mPopupWindow.getHeight());

    LinearLayout mp3_popup_window_close = view.findViewById(R.id.mp3_popup_window_close);
    TextView mp3_popup_window_tv1 = view.findViewById(R.id.mp3_popup_window_tv1);
    TextView mp3_popup_window_tv2 = view.findViewById(R.id.mp3_popup_window_tv2);
    TextView mp3_popup_window_tv3 = view.findViewById(R.id.mp3_popup_window_tv3);
    TextView mp3_popup_window_tv4 = view.findViewById(R.id.mp3_popup_window_tv4);

    // 设置条目点击监听事件
    View.OnClickListener onClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v2) {
        // v is the anchor, so it decides whether the options set the repeat count or the interval;
        // the close row matches no option and leaves the value unchanged.
        if (v.getId() == R.id.mp3_repeat) {
          if (v2.getId() == R.id.mp3_popup_window_tv1) {
            repeat_times = 1;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv2) {
            repeat_times = 2;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv3) {
            repeat_times = 3;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv4) {
            repeat_times = 4;
          }
          if (repeat_times != 0) {
            mp3_repeat.setText("重复" + repeat_times + "遍");
          }
          // Set on every tap in the repeat popup, the close row included.
          isRepeatTimesChanged = true;
        }

        if (v.getId() == R.id.mp3_interval) {
          if (v2.getId() == R.id.mp3_popup_window_tv1) {
            pronounce_interval = 1000;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv2) {
            pronounce_interval = 2000;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv3) {
            pronounce_interval = 3000;
          }
          if (v2.getId() == R.id.mp3_popup_window_tv4) {
            pronounce_interval = 4000;
          }
          if (pronounce_interval != 0) {
            mp3_interval.setText("间隔" + (pronounce_interval / 1000) + "秒");
          }
        }

        // 当isPlay为true的时候才进行timer任务的创建
        if (isPlay) {
          // The old Timer is dropped, and the residual task finishes the current word with the new
          // settings before scheduling with the new interval; while paused, the new values wait
          // for resume.
          destroyTimer();
          repeatPreviousWordResidualPronounce();
        }

        mPopupWindow.dismiss();
      }
    };
    mp3_popup_window_close.setOnClickListener(onClickListener);
    mp3_popup_window_tv1.setOnClickListener(onClickListener);
    mp3_popup_window_tv2.setOnClickListener(onClickListener);
    mp3_popup_window_tv3.setOnClickListener(onClickListener);
    mp3_popup_window_tv4.setOnClickListener(onClickListener);

    // The option labels follow the anchor: counts for repeat, seconds for interval.
    if (v.getId() == R.id.mp3_repeat) {
      mp3_popup_window_tv1.setText("1遍");
      mp3_popup_window_tv2.setText("2遍");
      mp3_popup_window_tv3.setText("3遍");
      mp3_popup_window_tv4.setText("4遍");
    }
    if (v.getId() == R.id.mp3_interval) {
      mp3_popup_window_tv1.setText("1秒");
      mp3_popup_window_tv2.setText("2秒");
      mp3_popup_window_tv3.setText("3秒");
      mp3_popup_window_tv4.setText("4秒");
    }
  }

  /**
   * An interrupt only cuts the sleep short; the callers' isPlay checks decide whether to stop.
   */
  private void sleep(int intervalMS) {
    try {
      Thread.sleep(intervalMS);
    } catch (InterruptedException ex) {
      ex.printStackTrace();
    }
  }

  /**********
   * 滚动歌词的相关操作
   *************************/
  public class TopSmoothScroller extends LinearSmoothScroller {
    TopSmoothScroller(Context context) {
      super(context);
    }

    @Override
    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
      // calculateSpeedPerPixel returns milliseconds per pixel, so multiplying by 5 makes the
      // scroll five times slower.
      return super.calculateSpeedPerPixel(displayMetrics) * 5;
    }

    @Override
    protected int getVerticalSnapPreference() {
      return SNAP_TO_START;
    }

    @Override
    protected int getHorizontalSnapPreference() {
      return SNAP_TO_START;
    }

    @Override
    public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
      // Moves the view's centre onto the box's centre and ignores snapPreference: a box from 0 to
      // 1000 and a view from 1200 to 1300 give 500 - 1250 = -750.
      return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
    }
  }
}
