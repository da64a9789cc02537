/*
 * LitePal model holding one user's settings: account details, display and sound toggles, the daily
 * plan with five review intervals, and which question modes are switched on for learning and for
 * review. It only stores values: getters and setters pass fields straight through, and toString
 * prints them. The toggles are boxed Booleans, so an unset one reads null rather than false, while
 * the int plan fields start at 0.
 */
package com.talnovex.tljs.database.tables;

import org.litepal.crud.LitePalSupport;

/**
 * Accessors for the Boolean fields that start with is drop that prefix, so isRemoveAd is read with
 * getRemoveAd and written with setRemoveAd.
 */
public class UserConfigTable extends LitePalSupport {
    /**
     * A boxed Long, so it reads null until a value is set.
     */
    private Long id;

    /* 用户基本信息 */
    private String userName;    // 用户名
    private String userId;
    /**
     * Left out of toString, so logging this object does not print it.
     */
    private String token;
    private String target;      // 自定义目标

    /* 设置信息 */
    private Boolean isRemoveAd;          // 是否移除广告
    /**
     * Each toggle is a boxed Boolean: null means it was never set, and unboxing a null into
     * boolean, as in if (getAutoSound()), throws NullPointerException.
     */
    private Boolean isAutoSound;       // 自动发声
    private Boolean isAutoPronounce;   // 自动发音
    private Boolean isAutoVibrate;        // 自动震动
    private Boolean isNightMode;       // 夜间模式

    /* 计划设置 */
    private int dailyNum;      // 每日数量
    /**
     * The field name starts with a capital letter, but its accessors are getReviewTimes and
     * setReviewTimes; as a primitive int it starts at 0.
     */
    private int ReviewTimes;    // 复习次数
    /**
     * One interval per review stage, numbered 1 to 5; no unit, range or order between them is
     * enforced here.
     */
    private int intervalBeforeReview_1; // 第一次复习前间隔
    private int intervalBeforeReview_2;
    private int intervalBeforeReview_3;
    private int intervalBeforeReview_4;
    private int intervalBeforeReview_5;

    /* 学习配置 */
    // 回忆
    private Boolean isRecollectInLearn;
    // 拼写
    private Boolean isSpellInLearn;
    // 选择中文
    private Boolean isSelectChineseInLearn;
    // 选择单词
    private Boolean isSelectWordInLearn;
    // 语音选择单词
    private Boolean isSelectByVoiceInLearn;

    /* 复习配置 */
    // 回忆
    private Boolean isRecollectInReview;
    // 拼写
    private Boolean isSpellInReview;
    // 选择中文
    private Boolean isSelectChineseInReview;
    // 选择单词
    private Boolean isSelectWordInReview;
    // 语音选择单词
    private Boolean isSelectByVoiceInReview;


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * Returns the boxed value as it is; a caller that needs a default must treat null as false
     * itself.
     */
    public Boolean getRemoveAd() {
        return isRemoveAd;
    }

    public void setRemoveAd(Boolean removeAd) {
        isRemoveAd = removeAd;
    }

    public Boolean getAutoSound() {
        return isAutoSound;
    }

    public void setAutoSound(Boolean autoSound) {
        isAutoSound = autoSound;
    }

    public Boolean getAutoPronounce() {
        return isAutoPronounce;
    }

    public void setAutoPronounce(Boolean autoPronounce) {
        isAutoPronounce = autoPronounce;
    }

    public Boolean getAutoVibrate() {
        return isAutoVibrate;
    }

    public void setAutoVibrate(Boolean autoVibrate) {
        isAutoVibrate = autoVibrate;
    }

    public Boolean getNightMode() {
        return isNightMode;
    }

    public void setNightMode(Boolean nightMode) {
        isNightMode = nightMode;
    }

    public int getDailyNum() {
        return dailyNum;
    }

    public void setDailyNum(int dailyNum) {
        this.dailyNum = dailyNum;
    }

    public int getReviewTimes() {
        return ReviewTimes;
    }

    public void setReviewTimes(int reviewTimes) {
        ReviewTimes = reviewTimes;
    }

    public int getIntervalBeforeReview_1() {
        return intervalBeforeReview_1;
    }

    public void setIntervalBeforeReview_1(int intervalBeforeReview_1) {
        this.intervalBeforeReview_1 = intervalBeforeReview_1;
    }

    public int getIntervalBeforeReview_2() {
        return intervalBeforeReview_2;
    }

    public void setIntervalBeforeReview_2(int intervalBeforeReview_2) {
        this.intervalBeforeReview_2 = intervalBeforeReview_2;
    }

    public int getIntervalBeforeReview_3() {
        return intervalBeforeReview_3;
    }

    public void setIntervalBeforeReview_3(int intervalBeforeReview_3) {
        this.intervalBeforeReview_3 = intervalBeforeReview_3;
    }

    public int getIntervalBeforeReview_4() {
        return intervalBeforeReview_4;
    }

    public void setIntervalBeforeReview_4(int intervalBeforeReview_4) {
        this.intervalBeforeReview_4 = intervalBeforeReview_4;
    }

    public int getIntervalBeforeReview_5() {
        return intervalBeforeReview_5;
    }

    public void setIntervalBeforeReview_5(int intervalBeforeReview_5) {
        this.intervalBeforeReview_5 = intervalBeforeReview_5;
    }

    /**
     * The five learn-mode switches mirror the five review-mode ones below, one per question type:
     * recollect, spell, pick the Chinese meaning, pick the word, and pick the word by voice.
     */
    public Boolean getRecollectInLearn() {
        return isRecollectInLearn;
    }

    public void setRecollectInLearn(Boolean recollectInLearn) {
        isRecollectInLearn = recollectInLearn;
    }

    public Boolean getSpellInLearn() {
        return isSpellInLearn;
    }

    public void setSpellInLearn(Boolean spellInLearn) {
        isSpellInLearn = spellInLearn;
    }

    public Boolean getSelectChineseInLearn() {
        return isSelectChineseInLearn;
    }

    public void setSelectChineseInLearn(Boolean selectChineseInLearn) {
        isSelectChineseInLearn = selectChineseInLearn;
    }

    public Boolean getSelectWordInLearn() {
        return isSelectWordInLearn;
    }

    public void setSelectWordInLearn(Boolean selectWordInLearn) {
        isSelectWordInLearn = selectWordInLearn;
    }

    public Boolean getSelectByVoiceInLearn() {
        return isSelectByVoiceInLearn;
    }

    public void setSelectByVoiceInLearn(Boolean selectByVoiceInLearn) {
        isSelectByVoiceInLearn = selectByVoiceInLearn;
    }

    /**
     * The review-mode switches are independent of the learn-mode ones; setting one group leaves
     * the other unchanged.
     */
    public Boolean getRecollectInReview() {
        return isRecollectInReview;
    }

    public void setRecollectInReview(Boolean recollectInReview) {
        isRecollectInReview = recollectInReview;
    }

    public Boolean getSpellInReview() {
        return isSpellInReview;
    }

    public void setSpellInReview(Boolean spellInReview) {
        isSpellInReview = spellInReview;
    }

    public Boolean getSelectChineseInReview() {
        return isSelectChineseInReview;
    }

    public void setSelectChineseInReview(Boolean selectChineseInReview) {
        isSelectChineseInReview = selectChineseInReview;
    }

    public Boolean getSelectWordInReview() {
        return isSelectWordInReview;
    }

    public void setSelectWordInReview(Boolean selectWordInReview) {
        isSelectWordInReview = selectWordInReview;
    }

    public Boolean getSelectByVoiceInReview() {
        return isSelectByVoiceInReview;
    }

    public void setSelectByVoiceInReview(Boolean selectByVoiceInReview) {
        isSelectByVoiceInReview = selectByVoiceInReview;
    }

    /**
     * Lists every field except token, in declaration order, as name=value pairs.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes, and a null field prints as the word null,
        // for example userName='null' or isNightMode=null.
        return "UserConfigTable{" +
                "id=" + id +
                ", userName='" + userName + '\'' +
                ", userId='" + userId + '\'' +
                ", target='" + target + '\'' +
                ", isRemoveAd=" + isRemoveAd +
                ", isAutoSound=" + isAutoSound +
                ", isAutoPronounce=" + isAutoPronounce +
                ", isAutoVibrate=" + isAutoVibrate +
                ", isNightMode=" + isNightMode +
                ", dailyNum=" + dailyNum +
                ", ReviewTimes=" + ReviewTimes +
                ", intervalBeforeReview_1=" + intervalBeforeReview_1 +
                ", intervalBeforeReview_2=" + intervalBeforeReview_2 +
                ", intervalBeforeReview_3=" + intervalBeforeReview_3 +
                ", intervalBeforeReview_4=" + intervalBeforeReview_4 +
                ", intervalBeforeReview_5=" + intervalBeforeReview_5 +
                ", isRecollectInLearn=" + isRecollectInLearn +
                ", isSpellInLearn=" + isSpellInLearn +
                ", isSelectChineseInLearn=" + isSelectChineseInLearn +
                ", isSelectWordInLearn=" + isSelectWordInLearn +
                ", isSelectByVoiceInLearn=" + isSelectByVoiceInLearn +
                ", isRecollectInReview=" + isRecollectInReview +
                ", isSpellInReview=" + isSpellInReview +
                ", isSelectChineseInReview=" + isSelectChineseInReview +
                ", isSelectWordInReview=" + isSelectWordInReview +
                ", isSelectByVoiceInReview=" + isSelectByVoiceInReview +
                '}';
    }
}
