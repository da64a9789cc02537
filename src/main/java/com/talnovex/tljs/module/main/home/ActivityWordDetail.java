/*
 * Shows one entry of a word list on a detail screen and lets the user step back and forth through
 * that list. onCreate reads the word, level and list from the Intent. initData then looks up rows
 * in the local LitePal database, depending on whether the level names uncommon meanings ("熟词僻意")
 * or phrases ("短语"/"词组"). setData writes those rows into up to four cards. The last and next
 * buttons change index and word and run initData and setData again on the same views, so those two
 * methods decide every view's state for the new entry. Pronunciation is downloaded as a .wav file
 * and played by the one MediaPlayer the screen owns.
 */
package com.talnovex.tljs.module.main.home;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.elnenex.http.constant.HttpConstant;
import com.talnovex.tljs.R;
import com.talnovex.tljs.base.BaseActivity;
import com.talnovex.tljs.database.tables.ObscureTable;
import com.talnovex.tljs.database.tables.PhraseTable;
import com.talnovex.tljs.database.tables.UserConfigTable;
import com.talnovex.tljs.database.tables.WordTable;
import com.talnovex.tljs.http.HttpUtils;
import com.talnovex.tljs.module.login.activity.ActivityLogin;
import com.talnovex.tljs.module.vip.ActivityVip;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.litepal.LitePal;

/**
 * Acts as its own click listener: onClick dispatches on the view id for back, pronounce, last,
 * next and the three prompt rows.
 */
public class ActivityWordDetail extends BaseActivity implements View.OnClickListener {

    ImageView word_detail_backward;

    TextView  word_detail_progress;

    TextView  word_detail_word_itself;

    //  发音
    TextView word_detail_sound_mark;
    /**
     * Tapping this icon downloads and plays the audio again; it is hidden in phrase mode.
     */
    ImageView word_detail_pronounce;

    CardView  word_detail_cardView_1;
    CardView  word_detail_cardView_2;
    CardView  word_detail_cardView_3;
    CardView  word_detail_cardView_4;

    TextView  word_detail_meaning_1;
    TextView  word_detail_meaning_2;
    TextView  word_detail_meaning_3;
    TextView  word_detail_meaning_4;

    /**
     * Grid named by card and row: the first digit is the card, the second the row. setData writes
     * the location into row 1 and the sentence plus translation into row 2. Rows 3 and 4 never get
     * text here, and only card 1's rows 3 and 4 are hidden, in phrase mode.
     */
    TextView  word_detail_11;
    TextView  word_detail_12;
    TextView  word_detail_13;
    TextView  word_detail_14;

    TextView  word_detail_21;
    TextView  word_detail_22;
    TextView  word_detail_23;
    TextView  word_detail_24;

    TextView  word_detail_31;
    TextView  word_detail_32;
    TextView  word_detail_33;
    TextView  word_detail_34;

    TextView  word_detail_41;
    TextView  word_detail_42;
    TextView  word_detail_43;
    TextView  word_detail_44;

    Button    word_detail_btn_last;
    Button    word_detail_btn_next;

    private  String word;
    private  String level;
    /**
     * Set only in the uncommon-meaning branch of initData, and setData reads it only in that
     * branch, so in phrase mode it can stay null.
     */
    private  Boolean isVip;
    /**
     * Position of word in wordList, or 0 when there is no list; last and next move it by one.
     */
    private  int    index;
    private  MediaPlayer      mediaPlayer;
    /**
     * Latest pronunciation download, kept so onDestroy can cancel it.
     */
    private  Call             downloadCall;

    /**
     * Whole list passed in by the list screen; it may be null, and then the word is treated as a
     * one-item list.
     */
    private ArrayList<String> wordList;

    /**
     * All rows for the current word and level; setData shows no more than the first four.
     */
    private List<ObscureTable> obscure_items;

    /**
     * Loaded with only its soundmark column selected, so the other fields of this object are not
     * filled.
     */
    private WordTable wordTableItem;
    private PhraseTable phrase_item;

    // 英标音标
    private String[][] soundmarks = {
            {"buy","英[baɪ] 美[baɪ]"},
            {"down","英[daʊn] 美[daʊn]"},
            {"end","英[end] 美[end]"},
            {"exercise","英[ˈeksəsaɪz] 美[ˈeksəsaɪz]"},
            {"fall", "英[fɔːl] 美[fɔːl]"},
            {"key", "英[kiː] 美[kiː]"},
            {"pool", "英[puːl] 美[puːl]"},
            {"sphere", "英[sfɪə] 美[sfɪə]"},
            {"time", "英[taɪm] 美[taɪm]"}
    };

    /**
     * Order matters: initIntent fills word, level and wordList, which initData and setData read.
     * initView must run before initData, because initData attaches listeners to
     * word_detail_22/32/42.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_detail);
        initIntent();
        initPlayer();
        initView();
        initData();
        setData();
    }

    @Override
    protected void onDestroy() {
        // The pending download is cancelled before the player is released. A download that still
        // ends afterwards finds the screen destroyed in onDone and plays nothing.
        super.onDestroy();
        if (downloadCall != null) {
            downloadCall.cancel();
            downloadCall = null;
        }
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
    }

    private void initIntent() {
        // Both extras are cast to String and must be present, since initData and setData call
        // contains and equals on them.
        word = (String) getIntent().getExtras().get("word");
        level = (String) getIntent().getExtras().get("level");
        wordList = getIntent().getStringArrayListExtra("wordList");
    }

    private void initPlayer() {
        mediaPlayer = new MediaPlayer();
        // Tagged as music content. pronounce resets and reuses this one player for each clip.
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
    }

    private void initView() {

        word_detail_backward = findViewById(R.id.word_detail_backward);
        word_detail_backward.setOnClickListener(this);

        word_detail_progress = findViewById(R.id.word_detail_progress);
        word_detail_word_itself = findViewById(R.id.word_detail_word_itself);

        word_detail_sound_mark = findViewById(R.id.word_detail_sound_mark);
        word_detail_pronounce = findViewById(R.id.word_detail_pronounce);
        word_detail_pronounce.setOnClickListener(this);

        word_detail_cardView_1 = findViewById(R.id.word_detail_cardView_1);
        word_detail_cardView_2 = findViewById(R.id.word_detail_cardView_2);
        word_detail_cardView_3 = findViewById(R.id.word_detail_cardView_3);
        word_detail_cardView_4 = findViewById(R.id.word_detail_cardView_4);

        word_detail_meaning_1 = findViewById(R.id.word_detail_meaning_1);
        word_detail_meaning_2 = findViewById(R.id.word_detail_meaning_2);
        word_detail_meaning_3 = findViewById(R.id.word_detail_meaning_3);
        word_detail_meaning_4 = findViewById(R.id.word_detail_meaning_4);

        word_detail_11 = findViewById(R.id.word_detail_11);
        word_detail_21 = findViewById(R.id.word_detail_21);
        word_detail_31 = findViewById(R.id.word_detail_31);
        word_detail_41 = findViewById(R.id.word_detail_41);

        word_detail_12 = findViewById(R.id.word_detail_12);
        word_detail_22 = findViewById(R.id.word_detail_22);
        word_detail_32 = findViewById(R.id.word_detail_32);
        word_detail_42 = findViewById(R.id.word_detail_42);

        word_detail_13 = findViewById(R.id.word_detail_13);
        word_detail_23 = findViewById(R.id.word_detail_23);
        word_detail_33 = findViewById(R.id.word_detail_33);
        word_detail_43 = findViewById(R.id.word_detail_43);

        word_detail_14 = findViewById(R.id.word_detail_14);
        word_detail_24 = findViewById(R.id.word_detail_24);
        word_detail_34 = findViewById(R.id.word_detail_34);
        word_detail_44 = findViewById(R.id.word_detail_44);

        word_detail_btn_last = findViewById(R.id.word_detail_btn_last);
        word_detail_btn_last.setOnClickListener(this);

        word_detail_btn_next = findViewById(R.id.word_detail_btn_next);
        word_detail_btn_next.setOnClickListener(this);

    }

    private void initData() {

        // Both buttons start disabled on every load; setData enables the right ones once index is
        // known.
        word_detail_btn_last.setClickable(false);
        word_detail_btn_next.setClickable(false);

        if( wordList == null ){
            index = 0;
        }else{
            // indexOf returns the first equal entry, so if a word appears twice, the first copy's
            // position is used.
            index = wordList.indexOf(word);
        }

        // Uses contains, not equals, so any level whose name includes the marker takes this path.
        // The two checks are separate ifs: a level naming both markers loads both kinds, and a
        // level naming neither loads nothing.
        if ( level.contains("熟词僻意") ) {
            obscure_items = LitePal
                    .where("level = ? and word = ?", level, word)
                    .find(ObscureTable.class);
            wordTableItem = LitePal.select("soundmark")
                    .where("word = ?", word)
                    .findFirst(WordTable.class);

            // 判断用户是否为VIP
            isVip = Boolean.TRUE.equals(LitePal.findFirst(UserConfigTable.class).getRemoveAd());
            // Only non-VIP users get click handlers on the rows that setData replaces with the
            // membership prompt. Listeners set while showing one word stay attached after stepping
            // to another.
            if ( !isVip ) {
                word_detail_22.setOnClickListener(this);
                word_detail_32.setOnClickListener(this);
                word_detail_42.setOnClickListener(this);
            }

        }

        if ( level.contains("短语") || level.contains("词组") ) {
            // findFirst keeps just one matching phrase row, even if the table has several.
            phrase_item = LitePal
                    .where("level = ? and phrase = ?", level, word)
                    .findFirst(PhraseTable.class);
        }
    }

    private void setData() {

        // Shown 1-based. For example, index 0 in a list of 12 displays "第1个 共12个". Without a
        // list the word is shown alone, as "第1个 共1个".
        word_detail_progress.setText("第" + (index+1) + "个 共" + (wordList == null ? 1 : wordList.size()) + "个");

        word_detail_word_itself.setText(word);
        if ( level.contains("熟词僻意") ) {
            // Every time a word is shown in this mode, including after last or next, its audio is
            // downloaded and played.
            pronounce(word);
            // A soundmark from WordTable wins over the built-in table. If neither has the word,
            // the label is left unchanged.
            if ( wordTableItem != null ) {
                String soundmark = wordTableItem.getSoundmark();
                word_detail_sound_mark.setText(soundmark);
            } else {
                for( String[] entry : soundmarks ){
                    if ( word.equals(entry[0]) ) {
                        word_detail_sound_mark.setText(entry[1]);
                    }
                }
            }
            if ( obscure_items == null ) {
                return;
            }

            // Cards are filled cumulatively. Two rows fill cards 1 and 2 and hide 3 and 4. A third
            // row fills and shows card 3. The last check needs exactly four rows, so with five or
            // more, card 4 stays hidden, and with fewer than two none of these blocks run.
            if (obscure_items.size() >= 2) {
                // Card heading is "<obscure>意：<meaning>", taken from the same row as the location
                // and sentence below it.
                word_detail_meaning_1.setText(obscure_items.get(0).getObscure()+"意："+obscure_items.get(0).getMeaning());
                word_detail_11.setText(obscure_items.get(0).getLocation());
                word_detail_12.setText(obscure_items.get(0).getSentence()+" "+obscure_items.get(0).getTranslation());

                word_detail_meaning_2.setText(obscure_items.get(1).getObscure()+"意："+obscure_items.get(1).getMeaning());
                word_detail_21.setText(obscure_items.get(1).getLocation());
                word_detail_22.setText(obscure_items.get(1).getSentence()+" "+obscure_items.get(1).getTranslation());
                // The real sentence is written first, then overwritten with the prompt for
                // non-VIPs. Card 1 is never replaced this way.
                if ( !isVip ) {
                    word_detail_22.setText("本内容会员可见，点击开通");
                }

                word_detail_cardView_3.setVisibility(View.GONE);
                word_detail_cardView_4.setVisibility(View.GONE);
            }
            if ( obscure_items.size() >= 3 ) {
                word_detail_meaning_3.setText(obscure_items.get(2).getObscure()+"意："+obscure_items.get(2).getMeaning());
                word_detail_31.setText(obscure_items.get(2).getLocation());
                word_detail_32.setText(obscure_items.get(2).getSentence()+" "+obscure_items.get(2).getTranslation());
                if ( !isVip ) {
                    word_detail_32.setText("本内容会员可见，点击开通");
                }
                word_detail_cardView_3.setVisibility(View.VISIBLE);

                word_detail_cardView_4.setVisibility(View.GONE);
            }
            if ( obscure_items.size() == 4 ) {
                word_detail_meaning_4.setText(obscure_items.get(3).getObscure()+"意："+obscure_items.get(3).getMeaning());
                word_detail_41.setText(obscure_items.get(3).getLocation());
                word_detail_42.setText(obscure_items.get(3).getSentence()+" "+obscure_items.get(3).getTranslation());
                if ( !isVip ) {
                    word_detail_42.setText("本内容会员可见，点击开通");
                }
                word_detail_cardView_4.setVisibility(View.VISIBLE);
            }
        }

        // Phrase mode reuses the word layout. The sound-mark line shows the meaning, card 1's
        // heading shows the location, row 1 the sentence and row 2 the translation. The other
        // three cards are hidden, and the styles below make the reused headings read as plain
        // text.
        if ( level.contains("短语") || level.contains("词组")) {
            word_detail_sound_mark.setText(phrase_item.getMeaning());
            word_detail_pronounce.setVisibility(View.GONE);
            word_detail_meaning_1.setText(phrase_item.getLocation());
            word_detail_13.setVisibility(View.GONE);
            word_detail_14.setVisibility(View.GONE);
            word_detail_11.setText(phrase_item.getSentence());
            word_detail_12.setText(phrase_item.getTranslation());
            word_detail_cardView_2.setVisibility(View.GONE);
            word_detail_cardView_3.setVisibility(View.GONE);
            word_detail_cardView_4.setVisibility(View.GONE);

            word_detail_sound_mark.setTextColor(getColor(R.color.dark_gray));
            word_detail_sound_mark.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            word_detail_meaning_1.setTextColor(getColor(R.color.gray));
            word_detail_meaning_1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            word_detail_meaning_1.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            word_detail_11.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            word_detail_11.setTextColor(getColor(R.color.dark_gray));
        }

        // On the first item only "next" is enabled (none when it is also the last, or there is no
        // list), on the last item only "last", and in between both.
        if( index == 0 ){
            word_detail_btn_last.setClickable(false);
            word_detail_btn_next.setClickable(wordList != null && wordList.size() > 1);
        }else if( index == wordList.size() - 1 ){
            word_detail_btn_last.setClickable(true);
            word_detail_btn_next.setClickable(false);
        }else{
            word_detail_btn_last.setClickable(true);
            word_detail_btn_next.setClickable(true);
        }
    }

    @Override
    public void onClick(View v) {

        // Each check compares against a different id, so at most one branch runs per click.
        if ( v.getId() == R.id.word_detail_backward ) {
            finish();
        }

        if ( v.getId() == R.id.word_detail_pronounce ) {
            pronounce(word);
        }

        if (v.getId() == R.id.word_detail_btn_last){
            // Relies on setData having disabled this button on the first item. The index moves
            // first, the word is taken from the list, and the whole screen is then reloaded for
            // it.
            index--;
            word = wordList.get(index);
            initData();
            setData();
        }

        if (v.getId() == R.id.word_detail_btn_next){
            index++;
            word = wordList.get(index);
            initData();
            setData();
        }

        // The non-short-circuit | evaluates all three comparisons; the result equals that of ||.
        if ( v.getId() == R.id.word_detail_22 |
            v.getId() == R.id.word_detail_32 |
            v.getId() == R.id.word_detail_42 ) {
            UserConfigTable user = LitePal.findFirst(UserConfigTable.class);
            String userId = user.getUserId();
            // Without a stored user id the user goes to login first; otherwise straight to the VIP
            // screen.
            if ( userId == null ) {
                startActivity(new Intent(this, ActivityLogin.class));
            } else {
                startActivity(new Intent(this, ActivityVip.class));
            }
        }
    }


    /**
     * Downloads "<word>.wav" into the app's external "voice" directory and plays it once the
     * download is done. Each call overwrites downloadCall, so onDestroy cancels only the latest
     * one; the others are stopped in onDone. Progress and failure are ignored, which means nothing
     * is played and no message is shown.
     */
    public void pronounce(String word){
        final File directory = getExternalFilesDir("voice");
        if ( !directory.exists() ) {
            directory.mkdir();
        }
        // The path depends only on the word, so a given word always maps to the same file in this
        // directory.
        File target = new File(directory, word + ".wav");
        downloadCall = HttpUtils.download(this,
                HttpConstant.getVoiceUrl(word), target.getPath(), false,
                new HttpUtils.DownloadListener() {
                    @Override
                    public void onDone(File file) {
                        // After onDestroy no new player is made, since none would be released.
                        if (isDestroyed()) return;
                        try {
                            if (mediaPlayer == null) {
                                mediaPlayer = new MediaPlayer();
                            }
                            // reset returns the player to idle, so a new data source can be set
                            // whether a previous clip is still playing, finished or failed.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(file.getPath());
                            // prepare is the blocking form; it returns once the local file is
                            // ready to play.
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                }
                            });
                        } catch (IllegalArgumentException | IllegalStateException | IOException e) {
                            // On any setup error the stack trace is printed and this clip is not
                            // played. The next call's reset clears the error state.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onFailure(Exception e) {
                    }
                });
    }
}
