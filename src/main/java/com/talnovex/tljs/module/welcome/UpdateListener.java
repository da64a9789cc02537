package com.talnovex.tljs.module.welcome;

import com.talnovex.tljs.module.welcome.bean.UpdateModel;

/**
 * HttpUtils.checkUpdate 的结果回调
 */
public interface UpdateListener {
    // 服务器版本号比当前版本新
    void needUpdate(UpdateModel updateModel);

    // 已是最新版本
    void noNeedUpdate(UpdateModel updateModel);

    // 请求或解析失败
    void failed(Exception e);
}
