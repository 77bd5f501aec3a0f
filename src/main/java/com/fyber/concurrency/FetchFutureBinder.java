package com.fyber.concurrency;

import android.content.Context;
import android.text.TextUtils;

import com.fyber.fairbid.http.connection.HttpClient;

import java.util.concurrent.ScheduledExecutorService;

public class FetchFutureBinder {
    /**
     * Calls the URL once on the executor and ignores the answer; an empty URL calls nothing.
     */
    public static void fetch(String url, ScheduledExecutorService executorService, Context context) {
        if (!TextUtils.isEmpty(url)) {
            HttpClient.createHttpConnectionBuilder(url).build().trigger(executorService);
        }
    }
}
