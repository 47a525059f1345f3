/*
 * Builds a POST form from the platform's stats data plus event, desc and detail, and sends it to
 * the configured stats_url, only logging the result.
 */
package com.elvano.bcore.module.stat;

import android.text.TextUtils;

import com.elvano.android.framework.HttpUtils;
import com.elvano.android.framework.exception.HttpException;
import com.elvano.android.framework.http.RequestParams;
import com.elvano.android.framework.http.callback.RequestCallBack;
import com.elvano.android.framework.http.client.HttpRequest;
import com.elvano.bcore.base.BCoreLog;
import com.elvano.bcore.module.config.ConfigHandler;

import java.util.Map;

/**
 * Sends an event with the platform's stats data to the address in the config key stats_url.
 */
public class StatsInternal {
    private static final StatsInternal mInstance = new StatsInternal();

    public static StatsInternal getInstance() {
        return mInstance;
    }

    public void report(String event, String desc, String detail, Map<String, String> statsData) {
        // The empty default makes a missing key stop the report here with a warning.
        String url = ConfigHandler.getInstance().getConfigInfo("stats_url", "");
        if (TextUtils.isEmpty(url)) {
            BCoreLog.w("StatsInternal:report|stats_url未配置，" + event + "未上报");
            return;
        }
        RequestParams params = new RequestParams();
        // statsData may be null; its entries come first in the form.
        if (statsData != null) {
            for (Map.Entry<String, String> entry : statsData.entrySet()) {
                params.addBodyParameter(entry.getKey(), entry.getValue());
            }
        }
        // These are appended even when statsData holds the same names, so both pairs are sent.
        params.addBodyParameter("event", event);
        params.addBodyParameter("desc", desc);
        params.addBodyParameter("detail", detail);
        // Each report uses a new HttpUtils with 15 s timeouts and no retries. The anonymous
        // RequestCallBack<String> makes the answer arrive as text, on the main looper. No file is
        // added, so the form is url-encoded.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                BCoreLog.d("StatsInternal:report|" + event + "上报结果：" + result);
            }

            @Override
            public void onFailure(HttpException e, String msg) {
                super.onFailure(e, msg);
                BCoreLog.w("StatsInternal:report|" + event + "上报失败：" + msg);
            }
        });
    }
}
