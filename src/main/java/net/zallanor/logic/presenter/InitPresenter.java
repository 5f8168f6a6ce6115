/*
 * Stores the init settings, starts initialization and serves translated strings by code. Each
 * lookup can also fill numbered placeholders, record the code against the current page for
 * screenshots, and store the code locally when sampling or evaluation is on. Sampling and overflow
 * checking are gated by random draws in 0..9999, made once in the constructor and compared with
 * rate values from Const, plus a tag match. Debug builds bypass those gates. A language change
 * clears the memory cache before the new language is saved and translations are prepared again.
 */
package net.zallanor.logic.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IView;
import net.zallanor.common.Const;
import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.config.UserConfig;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.callback.OnTranslationPreparedListener;
import net.zallanor.logic.helper.FloatWindowHelper;
import net.zallanor.logic.helper.InitHelper;
import net.zallanor.logic.helper.PageCodeMappingHelper;
import net.zallanor.logic.local.MemoryManager;
import net.zallanor.logic.repo.LocalRepository;
import net.zallanor.utils.LocaleUtil;
import net.zallanor.utils.SyncHelper;
import net.zallanor.utils.TLog;

public class InitPresenter extends AbsPresenter<IView, LocalRepository> {

    // 随机值
    private int mSampleRandomCount;
    /**
     * Both draws are fixed for the life of this instance, so the rate test gives the same answer
     * on every call. For example, a draw of 4200 passes a rate of 5000 every time.
     */
    private int mCheckOverflowRandomCount;

    // 评价开关
    private boolean isEvaluateFunctionEnable;

    public InitPresenter(Context context, String appKey, String language, boolean isInternationalizing, boolean isBuildDebug) {
        super(context);
        // Settings are saved during construction, so they are in place before requestInit is
        // called.
        mRepo.saveInitConfigs(appKey, language, isInternationalizing, isBuildDebug);
        mSampleRandomCount = new Random().nextInt(10000);
        mCheckOverflowRandomCount = new Random().nextInt(10000);
    }

    public void setLoadingListener(OnTranslationPreparedListener listener) {
        // A null listener leaves any previously set static listener in place rather than clearing
        // it.
        if (listener != null) {
            InitHelper.initCallbackListener = listener;
        }
    }

    public void requestInit() {
        // 初始化项目信息
        InitHelper.runInitRelatedTask();
        // 初始化时同步信息到服务端
        SyncHelper.syncInfoToServerWhenInit();
    }

    /**
     * 获取内部字串
     */
    public String getStringInternal(String code) {
        return mRepo.getStringById(code);
    }

    /**
     * 通过变量code获取字串
     */
    public String getStringById(String panelId, String code, String[] contentArr) {

        // If contentArr is null the stored value is returned without substitution.
        String value = mRepo.getStringById(code);
        try {
            if (contentArr != null) {
                // Only a single digit inside braces matches, so at most ten arguments, {0} to {9},
                // can be placed, and {10} is not treated as a token.
                Pattern pattern = Pattern.compile("\\{[0-9]\\}");
                Matcher m = pattern.matcher(value);
                StringBuffer sb = new StringBuffer();
                // Each token takes the argument at its digit, so "{1} of {0}" with ["a","b"]
                // becomes "b of a". A token without such an argument is left as it is.
                while (m.find()) {
                    int i = m.group().charAt(1) - '0';
                    // quoteReplacement stops a $ or backslash in an argument from being read as a
                    // group reference.
                    m.appendReplacement(sb, Matcher.quoteReplacement(i < contentArr.length ? contentArr[i] : m.group()));
                }
                value = m.appendTail(sb).toString();
            }
        } catch (Exception e) {
            // If the stored value is null, the matcher throws here and the null value is still
            // returned and logged.
            e.printStackTrace();
        }

        // 上报Code->Page关系
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            FloatWindowHelper.getInstance().updateScreenshotPageId(panelId);
            PageCodeMappingHelper.getInstance().logCode2Page(panelId, code);
            // For example, with sampling toggled on, a rate of 500 and matching tags, a draw of
            // 300 records the code but a draw of 700 does not.
            boolean isFunctionEnable = Const.TOGGLE_ENABLE_SAMPLING && mSampleRandomCount <= Const.SAMPLING_RATE_VALUE && mRepo.isTagMatched(Const.SAMPLING_TAGS);
            if (isBuildDebug() || isFunctionEnable) {
                // The false flag marks a sampling record, unlike the evaluation record below,
                // which passes true.
                zallaNorDBHelper.getInstance().storeCodeRetrieved(false, code);
            }
        }

        // 当评价系统开启后，将所有code上报
        if (isEvaluateFunctionEnable) {
            zallaNorDBHelper.getInstance().storeCodeRetrieved(true, code);
        }

        // 添加Log
        TLog.e("zallaNor", String.format("code:%s, value:%s", code, value));

        return value;
    }

    /***
     * 更新语言
     */
    public void updateLanguage(String targetLanguage) {
        // The cache is cleared first so lookups after the switch cannot return strings in the old
        // language.
        MemoryManager.getInstance().clear();
        mRepo.updateConst("Const.TARGET_LAN", LocaleUtil.getFormatLanguage(targetLanguage));
        InitHelper.prepareGlobalTranslation();
    }

    /***
     * 更新用户信息
     */
    public void updateUserInfo(UserConfig config) {
        if (config == null) {
            // The repository always receives a config; a null argument becomes a default-built
            // one.
            config = new UserConfig.Builder().build();
        }
        mRepo.updateUserInfo(config);
    }

    /**
     * 截取当前界面截图
     */
    public void takeScreenshot(Activity activity, String pageId, boolean isAuto) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PageCodeMappingHelper.getInstance().takeScreenshot(activity, pageId, isAuto);
        }
    }

    /**
     * 显示悬浮窗
     */
    public void showFloatingWindow(boolean isAutoTakeScreenshot){
        FloatWindowHelper.getInstance().showFloatingWindow(mContext, isAutoTakeScreenshot);
    }

    /**
     * 隐藏悬浮窗
     */
    public void hideFloatingWindow(){
        FloatWindowHelper.getInstance().hideFloatingWindow();
    }

    /**
     * 检查字串溢出
     */
    public void checkStringOverflow(CheckOverflowConfig config) {
        boolean isFunctionEnable = Const.TOGGLE_ENABLE_OVERFLOW_CHECKING && mCheckOverflowRandomCount <= Const.CHECKING_OVERFLOW_RATE_VALUE && mRepo.isTagMatched(Const.CHECKING_OVERFLOW_TAGS);
        if (isBuildDebug() || isFunctionEnable) {
            // Overflow means the measured size is larger than the designed size in either
            // dimension. Equal sizes do not count; design width 100 with measured width 120 is a
            // width overflow.
            boolean isWidthOverflow = config.getDesignWidth() < config.getMeasuredWidth();
            boolean isHeightOverflow = config.getDesignHeight() < config.getMeasuredHeight();
            if (isWidthOverflow || isHeightOverflow) {
                TLog.e("zallaNor", "Overflow detected, isWidthOverflow: " + isWidthOverflow + ", isHeightOverflow: " + isHeightOverflow);
                zallaNorDBHelper.getInstance().storeOverflowInfo(config);
            }
        }
    }

    /**
     * 启动评价功能
     */
    public void enableEvaluateFunction(boolean isEnable) {
        isEvaluateFunctionEnable = isEnable;
    }

    /**
     * 是否为调试版
     */
    private boolean isBuildDebug() {
        return Const.BUILD_TYPE_DEBUG.equals(Const.BUILD_TYPE);
    }

}
