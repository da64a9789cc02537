/*
 * Collects the app's server addresses as constants. Three base addresses, MY_HOST, VOICE_URL and
 * NODE_JS_SERVICE, are read from system properties and fall back to built-in defaults. Every other
 * web endpoint is a fixed path appended to MY_HOST or NODE_JS_SERVICE. The two android_asset file
 * URLs are the exception. The fields are static final and are built when the class initializes, so
 * a property set after the class first loads has no effect on any of them.
 */
package com.elnenex.http.constant;

/**
 * Holds only static members and is used through the class name. It keeps no state beyond the
 * values fixed when it loads.
 */
public class HttpConstant {

    /**
     * 网络请求host. The system properties tljs.MY_HOST, tljs.VOICE_URL and tljs.NODE_JS_SERVICE
     * override the three base addresses, so that runs and tests can reach a server on this machine.
     */
    public static final String MY_HOST = System.getProperty("tljs.MY_HOST", "https://app.example");

    /**
     * 使用声明
     */
    public static final String SKILL = MY_HOST + "/protocol/features.html";

    /**
     *
     * 隐私政策
     */
    public static final String PRIVACY_POLICY = "file:///android_asset/privacy.html";

    /**
     * 使用协议
     */
     public static  final String USAGE_AGREEMENT = "file:///android_asset/protocol.html";

    /**
     * 开发者自述
     */
    public static final String NARRATE_BY_DEVELOPER = MY_HOST + "/protocol/readme.html";



    /**
     * 二维码图片
     */
    public static final String QR_CODE = MY_HOST +  "/qrcode/qrcode.png";



    /**
     * 与文字有关http/https连接
     */
    public static final String WORD_LOGIN = MY_HOST + "/app/login/login";
    /**
     * Each path here starts with a slash. A MY_HOST override that ends in a slash would therefore
     * produce a double slash in every endpoint.
     */
    public static final String WORD_GET_SMSCODE = MY_HOST +  "/app/login/sendSms";
    public static final String WORD_REGISTER = MY_HOST + "/app/user/register";

    /**
     * The user lookup and account deletion paths sit under /app/user. The deletion SMS code has
     * its own /app/sms path and does not reuse the login sendSms path.
     */
    public static final String WORD_GET_USER_INFO = MY_HOST + "/app/user/selectAppUserById";
    public static final String WORD_USER_CANCELLATION = MY_HOST + "/app/user/delAccount";
    public static final String WORD_GET_DEL_SMS_CODE = MY_HOST + "/app/sms/delAccountSms";

    /**
     * 语音播放
     */
    public static final String VOICE_URL = System.getProperty("tljs.VOICE_URL", "http://app.example/voice/");



    /**
     * ************************************************************
     *                      ----- 微服务 -----
     * ************************************************************
     */
    public static final String  NODE_JS_SERVICE = System.getProperty("tljs.NODE_JS_SERVICE", "http://app.example:3000");



    /**
     * ----------------   广告   -----------------------------------------
     * banner广告图片 和 开屏广告图片
     */
    public static final String BANNER_AD = NODE_JS_SERVICE + "/banner";
    /**
     * The splash and poster addresses sit on NODE_JS_SERVICE, like BANNER_AD. Overriding
     * tljs.NODE_JS_SERVICE therefore moves all three together.
     */
    public static final String SPLASH_AD = NODE_JS_SERVICE + "/splash";
    public static final String HAI_BAO = NODE_JS_SERVICE + "/haibao";




    /**
     * ----------------   oss存储   -----------------------------------------
     */
    public static final String STS = MY_HOST + "/oss/sts";


    /**
     *
     * -----------------   词句   -----------------------------------------
     */
    public static final String EXAMPLE_SENTENCE_SEARCH = MY_HOST + "/app/sentences/search";
    /**
     * The count endpoint shares the search endpoint's /app/sentences prefix.
     */
    public static final String EXAMPLE_SENTENCE_COUNT =  MY_HOST + "/app/sentences/count";


    /**
     * -----------------   用户服务   -----------------------------------------
     * 用户反馈
     */
    public static final String ADD_FEEDBACK = MY_HOST + "/app/user/addFeedback";




    public static  String getVoiceUrl(String voiceId) {
        return  VOICE_URL + voiceId + ".wav";
    }



    /**
     * 用户登录，数据做云端备份
     */
     public static final String APP_DATA_BACKUP_GET = MY_HOST + "/app/backup/get";
    /**
     * The read and write backup endpoints share the /app/backup prefix.
     */
    public static final String APP_DATA_BACKUP_ADD = MY_HOST + "/app/backup/add";


    /**
     * app支付
     */
    public static final String APP_PAY_FOR_ALIPAY = MY_HOST + "/apay/alipay/pay";
    /**
     * The Alipay path sits under /apay, while the config and info-pay paths sit under /pay.
     */
    public static final String APP_PAY_CONF = MY_HOST + "/pay/conf";
    public static final String APP_PAY_FOR_ADVERTISEMENT = MY_HOST + "/pay/infopay";




    /**
     * 书的图片
     */
    public static final String BOOK_PDF = MY_HOST + "/api_imgs/pdf/pdf.jpeg";



    /**
     * 文章页面
     */
    public static final String YA_LI_SHAN_DA = MY_HOST + "/article/1.2yalishanda/1.2.html";
    /**
     * Article pages follow /article/<number><name>/<number>.html, with the same section number in
     * both the folder and the file name. In this first group, 1.2 is declared before 1.1.
     */
    public static final String XI_LA_CHENG_BANG = MY_HOST + "/article/1.1xilachengbang/1.1.html";
    public static final String LUO_MA_JUE_QI = MY_HOST + "/article/1.3luomajueqi/1.3.html";
    public static final String DI_GUO_SHI_DAI = MY_HOST + "/article/1.4diguoshidai/1.4.html";
    public static final String MAN_ZU_GE_JU = MY_HOST + "/article/1.5manzugeju/1.5.html";
    public static final String WANG_JIAO_ZHI_ZHENG = MY_HOST + "/article/1.6wangjiaozhizheng/1.6.html";

    /**
     * The second group uses section numbers 2.1 to 2.4.
     */
    public static final String FO_JIAO_QI_YUAN = MY_HOST + "/article/2.1fojiaoqiyuan/2.1.html";
    public static final String FO_JIAO_ZHUI_QIU = MY_HOST + "/article/2.2fojiaozhuiqiu/2.2.html";
    public static final String FO_JIAO_ZHU_SHEN = MY_HOST + "/article/2.3fojiaozhushen/2.3.html";
    public static final String FO_JIAO_REN_WU = MY_HOST + "/article/2.4fojiaorenwu/2.4.html";

    /**
     * The third group uses section numbers 3.1 to 3.4.
     */
    public static final String ZHU_SHEN_DAN_SHENG = MY_HOST + "/article/3.1zhushendansheng/3.1.html";
    public static final String SHI_ER_ZHU_SHEN = MY_HOST + "/article/3.2shierzhushen/3.2.html";
    public static final String TIAN_TING_ER_DAI = MY_HOST + "/article/3.3tiantingerdai/3.3.html";
    public static final String REN_JIAN_YI_SHI = MY_HOST + "/article/3.4renjianyishi/3.4.html";

    /**
     * The 0.1 introduction page stands apart from the three numbered groups.
     */
    public static final String XU_LUN = MY_HOST + "/article/0.1xulun/0.1.html";




}
