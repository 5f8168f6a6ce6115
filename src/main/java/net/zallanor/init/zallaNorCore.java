/*
 * Keeps the SDK state behind the static zallaNor facade in one lazily created instance. init must
 * run first. It stores the application context in zallaNorContext, installs a Picasso singleton
 * and starts SpUtil. It then builds the InitPresenter, hands it any listener registered earlier,
 * and calls requestInit. After that, lookups, evaluation screens and floating-window calls
 * delegate to the presenter or to FloatWindowHelper. Screenshot calls also need a live Activity,
 * set through init or setAppActivity.
 */
package net.zallanor.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.squareup.picasso.Picasso;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.logic.callback.OnTranslationPreparedListener;
import net.zallanor.logic.helper.FloatWindowHelper;
import net.zallanor.logic.presenter.InitPresenter;
import net.zallanor.logic.screenshot.ScreenShotHelper;
import net.zallanor.ui.activity.EvaluateActivity;
import net.zallanor.ui.activity.EvaluateAllActivity;
import net.zallanor.utils.SpUtil;
import net.zallanor.utils.TLog;

/**
 * Holds the state behind zallaNor. Most methods return early, with an empty string for lookups,
 * until init has set both mContext and mPresenter.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY) public class zallaNorCore {

  private Context mContext;
  private InitPresenter mPresenter;
  private Activity mActivity;
  /**
   * Holds a listener registered before init; init copies it into the new presenter. Once a
   * presenter exists, setOnTranslationPreparedListener bypasses this field.
   */
  private OnTranslationPreparedListener onTranslationListener;
  /**
   * Bound to the main looper, so the delayed automatic screenshot runs on the main thread whatever
   * thread called setScreenshotPageId.
   */
  private Handler mHandler = new Handler(Looper.getMainLooper());

  public void init(final Context context, final String appKey, final String language,
      boolean isInternationalizing, boolean isBuildDebug) {
    // Checked before any state is touched, so a rejected key leaves the instance uninitialized. A
    // null context throws NullPointerException on the next line.
    if (TextUtils.isEmpty(appKey)) {
      throw new IllegalArgumentException(
          "AppKey cannot be null");
    }
    // Keeps the application context rather than the passed context, so this long-lived singleton
    // and zallaNorContext do not hold an Activity. The Activity is kept separately below.
    mContext = context.getApplicationContext();
    zallaNorContext.getInstance().setContext(mContext);

    try {
      Picasso.setSingletonInstance(new Picasso.Builder(mContext).build());
    } catch (IllegalStateException ignored) {
      // Picasso takes its singleton once per process; a later init keeps the first one.
    }

    // An Activity passed to init also serves as the screenshot Activity until setAppActivity
    // replaces it.
    if (context instanceof Activity) {
      setAppActivity((Activity) context);
    }

    SpUtil.getInstance().init(mContext);

    // A repeated init replaces the presenter. It is given the listener stored before the first
    // init, because registrations made after that went directly to the earlier presenter.
    mPresenter = new InitPresenter(mContext, appKey, language, isInternationalizing, isBuildDebug);
    mPresenter.setLoadingListener(onTranslationListener);
    mPresenter.requestInit();
  }

  public String getString(String pageId, String code, String[] args) {
    // Returns an empty string before init, not null, so zallaNor.getPageString with a default
    // returns that default.
    if (!checkSdkInitStatus()) return "";
    return mPresenter.getStringById(pageId, code, args);
  }

  void updateUserInfo(UserConfig userConfig) {
    if (!checkSdkInitStatus()) return;

    mPresenter.updateUserInfo(userConfig);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP) public String getStringInternal(String code) {
    if (!checkSdkInitStatus()) return "";

    return mPresenter.getStringInternal(code);
  }

  /**
   * Guards run in order: init, then a live Activity, then API 21 or above. The Activity and API
   * failures log before returning; the init failure returns silently.
   */
  public void takeScreenshot(String pageId, boolean isAutoScreenshot) {
    if (!checkSdkInitStatus()) return;

    if (mActivity == null || mActivity.isFinishing()) {
      TLog.e("AIHelp",
          "Caught runtime exception, please check if your activity is still running.");
      return;
    }

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      TLog.e("Go2Global#takeScreenshot is only available between API 21 and 28.");
      return;
    }

    mPresenter.takeScreenshot(mActivity, pageId, isAutoScreenshot);
  }

  @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
  public void requestCapturePermission() {
    if (!checkSdkInitStatus()) return;

    if (mActivity == null || mActivity.isFinishing()) {
      TLog.e("AIHelp",
          "Caught runtime exception, please check if your activity is still running.");
      return;
    }

    // Unlike takeScreenshot, an API level below 21 returns here without logging.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      return;
    }

    ScreenShotHelper.getInstance().requestCapturePermission(mActivity);
  }

  void evaluateString(final String evaluateCode, final String evaluateText) {
    if(!checkSdkInitStatus()) return;

    // Started from the application context, which is not an Activity, so FLAG_ACTIVITY_NEW_TASK is
    // required to launch it.
    final Intent intent = new Intent(mContext, EvaluateActivity.class);
    intent.putExtra("evaluate_code", evaluateCode);
    intent.putExtra("evaluate_content", evaluateText);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  void evaluateAllStrings() {
    if(!checkSdkInitStatus()) return;

    final Intent intent = new Intent(mContext, EvaluateAllActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    mContext.startActivity(intent);
  }

  void updateLanguage(String language) {
    if (!checkSdkInitStatus()) return;

    mPresenter.updateLanguage(language);
  }

  void checkStringOverflow(CheckOverflowConfig checkOverflowConfig) {
    if (!checkSdkInitStatus()) return;

      mPresenter.checkStringOverflow(checkOverflowConfig);
  }

  /**
   * Has no init check, so logging can be switched before init.
   */
  void setLogEnable(boolean enable) {
    TLog.initLog(enable);
  }

  void enableEvaluateFunction(boolean enable) {
    if (!checkSdkInitStatus()) return;

    mPresenter.enableEvaluateFunction(enable);
  }

  void setOnTranslationPreparedListener(OnTranslationPreparedListener translationPreparedListener) {
    if (mPresenter == null) {
      onTranslationListener = translationPreparedListener;
    } else {
      mPresenter.setLoadingListener(translationPreparedListener);
    }
  }

  /**
   * Not guarded by init. Passing null clears the Activity, which makes the screenshot calls log
   * and return.
   */
  void setAppActivity(Activity activity) {
    mActivity = activity;
  }

  void setScreenshotPageId(final String pageId) {
    if (!checkSdkInitStatus()) return;

    FloatWindowHelper.getInstance().updateScreenshotPageId(pageId);

    // The automatic screenshot fires 300 ms after the page id is updated. takeScreenshot re-checks
    // the Activity when it runs, so an Activity that finished during the delay is skipped.
    if (Const.TOGGLE_AUTO_TAKE_SCREENSHOT) {
      mHandler.postDelayed(new Runnable() {
        @Override public void run() {
          takeScreenshot(pageId, true);
        }
      }, 300);
    }
  }

  void showFloatingWindow(boolean hasAutoScreenshot) {
    // The screenshot toggle is checked before the init check, so when it is off the call does
    // nothing even after init.
    if (!Const.TOGGLE_TAKE_SCREENSHOT) return;
    if (!checkSdkInitStatus()) return;

    mPresenter.showFloatingWindow(hasAutoScreenshot);
  }

  void hideFloatingWindow() {
    if (!Const.TOGGLE_TAKE_SCREENSHOT) return;
    if (!checkSdkInitStatus()) return;

    mPresenter.hideFloatingWindow();
  }

  public static zallaNorCore getInstance() {
    return Holder.getInstance();
  }

  /**
   * Creation is synchronized so that concurrent first callers all receive the same instance.
   */
  private static class Holder {
    private static zallaNorCore instance;

    private static synchronized zallaNorCore getInstance() {
      if (instance == null) {
        instance = new zallaNorCore();
      }
      return instance;
    }
  }

  /**
   * Both fields are required. init sets mContext before building the presenter, so if Picasso or
   * SpUtil setup throws something other than IllegalStateException, mPresenter stays null and
   * these calls keep returning early.
   */
  private boolean checkSdkInitStatus() {
    return mContext != null && mPresenter != null;
  }
}
