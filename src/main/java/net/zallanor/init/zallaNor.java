package net.zallanor.init;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.logic.callback.OnTranslationPreparedListener;

/**
 * Static public entry point. Every call forwards to the zallaNorCore singleton, and most of them
 * silently do nothing until init has run.
 */
public class zallaNor {

    /**
     * zallaNor SDK configuration information
     */
    public static void init(Context context, String appKey, String language,
        boolean isInternationalizing) {
        // isBuildDebug defaults to false.
        init(context, appKey, language, isInternationalizing, false);
    }

    /**
     * zallaNor SDK configuration information
     */
    public static void init(Context context, String appKey, String language,
        boolean isInternationalizing, boolean isBuildDebug) {
        // Throws IllegalArgumentException for a null or empty appKey. A listener registered before
        // this call is handed to the new presenter.
        zallaNorCore.getInstance().init(context, appKey, language, isInternationalizing, isBuildDebug);
    }

    /**
     * get string based on panelId and code
     */
    public static String getPageString(String panelId, String code) {
        // Before init this returns an empty string, not null.
        return zallaNorCore.getInstance().getString(panelId, code, null);
    }

    /**
     * @see zallaNor#getPageString(String, String)
     */
    public static String getPageString(String panelId, String code, String defaultContent) {
        final String stringContent = getPageString(panelId, code);
        // Both null and empty results fall back to defaultContent, including the empty string
        // returned before init.
        return TextUtils.isEmpty(stringContent) ? defaultContent : stringContent;
    }

    /**
     * get string based on code
     * @deprecated use {@link zallaNor#getPageString(String, String, String)} instead
     */
    @Deprecated
    public static String getString(String code) {
        return zallaNorCore.getInstance().getString(null, code, null);
    }

    /**
     * @see zallaNor#getString(String)
     * @deprecated use {@link zallaNor#getPageString(String, String, String)} instead
     */
    @Deprecated
    public static String getString(String code, String defaultContent) {
        final String stringContent = getString(code);
        return TextUtils.isEmpty(stringContent) ? defaultContent : stringContent;
    }

    /**
     * evaluate a specific string
     */
    public static void evaluateString(final String code, final String stringContent) {
        // Posted to the UI thread, so this returns before the evaluation screen opens.
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().evaluateString(code, stringContent);
            }
        });
    }

    /**
     * evaluate all language strings within the project
     */
    public static void evaluateAllStrings() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().evaluateAllStrings();
            }
        });
    }

    /**
     * update login userInfo
     */
    public static void updateUserInfo(final UserConfig userConfig) {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().updateUserInfo(userConfig);
            }
        });
    }

    /**
     * initiative to update language pack
     */
    public static void updateLanguage(String language){
        // Runs on the caller's thread, unlike the evaluate and floating-window calls.
        zallaNorCore.getInstance().updateLanguage(language);
    }

    /**
     * Check the list of strings exceeding the specified character width
     */
    public static void checkStringOverflow(CheckOverflowConfig checkOverflowConfig) {
        zallaNorCore.getInstance().checkStringOverflow(checkOverflowConfig);
    }

    /**
     * SDK log
     */
    public static void setLogEnable(boolean enable) {
        // Works before init; it needs neither a context nor a presenter.
        zallaNorCore.getInstance().setLogEnable(enable);
    }

    /**
     * Before using the shortcut screenshot interface, please call this interface to set the current Activity
     * @param activity The activity you are currently on
     */
    public static void setAppActivity(Activity activity) {
        // Not checked against init, so this can be called before init. The activity must still be
        // running when a screenshot is taken.
        zallaNorCore.getInstance().setAppActivity(activity);
    }

    /**
     * Set the pageId of the current screenshot environment
     * @param pageId Screenshot content group
     */
    public static void setScreenshotPageId(String pageId) {
        // Ignored before init. When auto screenshots are toggled on, it also takes one for this
        // pageId 300 ms later.
        zallaNorCore.getInstance().setScreenshotPageId(pageId);
    }

    /**
     * Show dynamic screenshot floating window
     * @param hasAutoScreenshot Does the current position contain a floating window for automatic screenshots
     */
    public static void showFloatingWindow(final boolean hasAutoScreenshot) {
        // Does nothing while the screenshot toggle is off.
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().showFloatingWindow(hasAutoScreenshot);
            }
        });
    }

    /**
     * Hide dynamic screenshot floating window
     */
    public static void hideFloatingWindow() {
        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                zallaNorCore.getInstance().hideFloatingWindow();
            }
        });
    }

    /**
     * @param enable whether to enable the evaluate function
     */
    public static void enableEvaluateFunction(boolean enable) {
        zallaNorCore.getInstance().enableEvaluateFunction(enable);
    }

    /**
     * Set translation pack loading completion callback
     */
    public static void setOnTranslationPreparedCallback(OnTranslationPreparedListener translationPreparedListener) {
        // Called before init, this replaces any earlier listener and is passed on at init. Called
        // after init, it goes straight to the current presenter.
        zallaNorCore.getInstance().setOnTranslationPreparedListener(translationPreparedListener);
    }

    /**
     * Cocos2dx exclusive, get the callback of the current language pack loading
     */
    public static void registerCocos2dxTranslationPreparedCallback() {
        // Uses the same single listener slot, so it replaces one set through
        // setOnTranslationPreparedCallback. errorStrCode is dropped.
        zallaNorCore.getInstance().setOnTranslationPreparedListener(new OnTranslationPreparedListener() {
            @Override
            public void onDataRetrieved(boolean isSuccess, String errorStrCode) {
                onCocos2dxTranslationPrepared(isSuccess);
            }
        });
    }

    /**
     * This interface is only for internal use of Cocos2dx. To use this interface, please first call {@link zallaNor#registerCocos2dxTranslationPreparedCallback()}
     */
    public static native void onCocos2dxTranslationPrepared(boolean isLoadSuccess);
}
