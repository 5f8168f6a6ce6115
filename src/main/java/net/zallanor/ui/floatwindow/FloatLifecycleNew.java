/*
 * Translates app-wide events into LifecycleListener calls for the floating window. The constructor
 * registers one object with three sources: Activity lifecycle callbacks, the
 * ACTION_CLOSE_SYSTEM_DIALOGS broadcast, and the EventBus. Resuming or pausing the app's launch
 * activity triggers onShow or onHide, a home-key broadcast triggers onBackToDesktop, and a
 * FloatingControlEvent forces show or hide directly.
 */
package net.zallanor.ui.floatwindow;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import net.zallanor.data.event.FloatingControlEvent;
import net.zallanor.utils.AppInfoUtil;

public class FloatLifecycleNew extends BroadcastReceiver implements Application.ActivityLifecycleCallbacks{

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

    private Context mContext;
    private LifecycleListener mLifecycleListener;
    private String launchActivityName;

    /**
     * The context is cast to Application, so it must be the application context or the constructor
     * throws ClassCastException before anything is registered.
     */
    FloatLifecycleNew(Context applicationContext, boolean isShow, Class[] activities, LifecycleListener lifecycleListener) {
        this.mContext = applicationContext;
        this.mLifecycleListener = lifecycleListener;

        // Activity 生命周期
        ((Application) applicationContext).registerActivityLifecycleCallbacks(this);

        // Home 键监听
        applicationContext.registerReceiver(this, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // If the launch intent or its component is null, launchActivityName stays null and the
        // resume and pause checks never match.
        Intent launchIntent = AppInfoUtil.getLaunchIntent(mContext);
        if (null != launchIntent && null != launchIntent.getComponent()) {
            ComponentName component = launchIntent.getComponent();
            launchActivityName = component.getClassName();
        }
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Only the launch activity counts; other activities of the app resuming do not call
        // onShow.
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onShow();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity.getClass().getName().equals(launchActivityName)) {
            mLifecycleListener.onHide();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                // The home key is recognized by the reason extra equal to homekey; other reasons
                // for closing system dialogs are ignored.
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    mLifecycleListener.onBackToDesktop();
                }
            }
        }
    }

    /**
     * Delivered on the main thread, so listener calls from here run on the UI thread like the
     * lifecycle callbacks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFloatingControlEvent(FloatingControlEvent event){
        if(event.isShowFloatingWindow()){
            mLifecycleListener.onShow();
        }else{
            mLifecycleListener.onHide();
        }
    }
}
