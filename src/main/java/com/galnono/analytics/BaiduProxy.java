/*
 * Forwards app analytics to the Baidu mobile statistics service: the constructor sets debug mode,
 * channel and a timed upload strategy, logEvent reports named events, and onPause/onResume report
 * the activity lifecycle only after setActivity has supplied an activity.
 */
package com.galnono.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import app.files.Logger;

import common.AnalyticsProxy;

public class BaiduProxy implements AnalyticsProxy {
    private Context context;
    private Activity activity;
    private boolean debug;

    public BaiduProxy(Context context, Boolean debug, String version) {
        this.context = context;
        this.debug=debug;
        StatService.setDebugOn(debug);
        StatService.setAppChannel(context,version,true);
        StatService.setSendLogStrategy(context, SendStrategyEnum.SET_TIME_INTERVAL, 5);
    }


    @Override
    public  void logEvent(String event, Bundle  params){
        Logger.debug("BaiduProxy", "logEvent " + event + ", bundle " + params);
        if (event == null) return;

        // In debug mode events are only written to the local log and never sent; otherwise the
        // event name is passed as both event id and label.
        if (! debug){
            StatService.onEvent(context, event, event);
        }

    }

    @Override
    public  void onPause(){
        // Lifecycle calls made before setActivity are silently ignored.
        if (activity == null)
            return;

        StatService.onPause(activity);
        Logger.debug("BaiduProxy", "onPause " + activity);
    }
    @Override
    public  void onResume(){
        if (activity == null)
            return;
        StatService.onResume(activity);
        Logger.debug("BaiduProxy", "onResume " + activity);
    }

    @Override
    public  void setActivity(Activity activity){
        this.activity = activity;
    }

}
