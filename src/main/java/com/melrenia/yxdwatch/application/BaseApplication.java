/*
 * Application subclass that publishes itself through a static getter, initialises WatchUtils at
 * startup, and owns one lazily created Volley request queue that pages share through tags.
 */
package com.melrenia.yxdwatch.application;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import app.util.WatchUtils;

/**
 * 应用入口：持有 Volley 请求队列，以及好友页面之间共享的状态标记
 */
public class BaseApplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null before the application has been created.
     */
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    /** 好友页面之间传递“数据已变化”的标记：好友排行页 onResume 时据此重新加载 */
    public static boolean friendDataChanged;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        WatchUtils.init(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        // The queue is built on first use with the application context, so it does not hold on to
        // any Activity.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    public void startRequestQueue() {
        getRequestQueue().start();
    }

    /** 取消带有该标签的未完成请求（页面关闭时调用） */
    public void cancelPendingRequests(Object tag) {
        // If the queue was never created there is nothing to cancel, and the check avoids building
        // a queue only to empty it.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }

    /** 同 cancelPendingRequests */
    public void unregisterPage(String tag) {
        cancelPendingRequests(tag);
    }
}
