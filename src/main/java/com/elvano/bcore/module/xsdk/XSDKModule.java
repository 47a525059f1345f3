/*
 * Keeps the game's activity and reply listener in one shared instance so other code can reach
 * them.
 */
package com.elvano.bcore.module.xsdk;

import android.app.Activity;

import com.elvano.bcore.base.OnModuleListener;

/**
 * Holds the game's activity and the listener that hears XSDKHandler's replies.
 */
public class XSDKModule {
    private static final XSDKModule mInstance = new XSDKModule();
    /**
     * Volatile so a thread other than the one calling init sees the latest values; both are null
     * before init.
     */
    private volatile Activity activity;
    private volatile OnModuleListener moduleListener;

    public static XSDKModule getInstance() {
        return mInstance;
    }

    /**
     * A later call replaces both values.
     */
    public void init(Activity activity, OnModuleListener listener) {
        this.activity = activity;
        this.moduleListener = listener;
    }

    public Activity getActivity() {
        return activity;
    }

    public OnModuleListener getModuleListener() {
        return moduleListener;
    }
}
