// Stand-in for com.tencent.connect.share.QQShare (the QQ open SDK, not served by any registry):
// the keys and values of a share's params Bundle that ActivityShare uses.
package com.tencent.connect.share;

public class QQShare {
    // Bundle 的键
    public static final String SHARE_TO_QQ_IMAGE_LOCAL_URL = "image_local_url";
    public static final String SHARE_TO_QQ_APP_NAME = "app_name";
    public static final String SHARE_TO_QQ_KEY_TYPE = "key_type";
    public static final String SHARE_TO_QQ_EXT_INT = "ext_int";

    // SHARE_TO_QQ_KEY_TYPE 的取值：纯图片分享
    public static final int SHARE_TO_QQ_TYPE_IMAGE = 1;

    // SHARE_TO_QQ_EXT_INT 的取值：直接打开 QQ 空间 / 隐藏分享到 QQ 空间的选项
    public static final int SHARE_TO_QQ_FLAG_QZONE_AUTO_OPEN = 1;
    public static final int SHARE_TO_QQ_FLAG_QZONE_ITEM_HIDE = 2;
}
