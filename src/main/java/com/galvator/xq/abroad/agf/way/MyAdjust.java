/*
 * Wraps the Adjust attribution SDK in a lazily created singleton. AdjustApplication must run
 * first: it builds a production config from a string-resource app token, starts the SDK, and
 * registers lifecycle callbacks that forward activity resume and pause to Adjust. RevenueEvent
 * then reports a purchase under a fixed event token, converting the price from micro-units into a
 * currency amount. Log lines reach Utils.Log only when this instance's flag or
 * GameActivity.IsDebug is set.
 */
package com.galvator.xq.abroad.agf.way;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.unity3d.player.R;
import com.galvator.xq.abroad.agf.GameActivity;
import com.galvator.xq.abroad.agf.Utils;

/**
 * Adjust
 */

public class MyAdjust {

    private static MyAdjust __instance__;
    private boolean isDebug = false;

    public static MyAdjust getInstance() {
        // Created on the first call; every later call returns the same instance.
        if ( __instance__ == null ) {
            __instance__ = new MyAdjust();
        }
        return __instance__;
    }

    private MyAdjust() {}

    public void AdjustApplication(Application application) {
        String appToken = application.getString(R.string.adjust_app_token);
        String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application.getApplicationContext(), appToken, environment);
        config.setLogLevel(LogLevel.DEBUG);
        Adjust.onCreate(config);
        // Adjust only learns of sessions through onResume and onPause, so without this
        // registration activity resumes and pauses would go unreported.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    public void SetDebug() {
        isDebug = true;
    }

    private void ALog(String log) {
        // Either flag enables output; SetDebug sets only this class's own flag.
        if ( isDebug ||  GameActivity.IsDebug ) {
            Utils.Log( " Adjust " + log );
        }
    }

    /**
     * 支付
     * @param price 金额
     * @param currency 货币
     * @param orderId 订单号
     */
    public void RevenueEvent(double price , String currency , String orderId) {
        // The price arrives in micro-units, so 4990000 becomes 4.99.
        double revenue = price / 1000000.0;
        String paySucEventToken = "ape2yj";
        AdjustEvent adjustEvent = new AdjustEvent( paySucEventToken );
        // The currency code is passed through unchanged.
        adjustEvent.setRevenue(revenue, currency);
        adjustEvent.setOrderId(orderId);
        Adjust.trackEvent(adjustEvent);
        ALog("价格:"+ revenue + "(" + currency + ") orderId:" + orderId );
    }

    /**
     * Only resume and pause matter to Adjust; the other lifecycle hooks are left empty.
     */
    private static final class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Adjust.onPause();
        }
        @Override
        public void onActivityStopped(Activity activity) { }
        @Override
        public void onActivityStarted(Activity activity) { }
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override
        public void onActivityDestroyed(Activity activity) { }
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
    }
}
