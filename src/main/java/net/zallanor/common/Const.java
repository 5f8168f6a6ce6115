/*
 * Keeps library-wide settings in static fields: fixed build, platform and version codes, plus the
 * app key, target language, feature toggles, sampling rates and tags. The defaults given here
 * apply until other code assigns new values. @RestrictTo(LIBRARY) marks the class for use inside
 * this library only.
 */
package net.zallanor.common;

import androidx.annotation.RestrictTo;

import java.util.Locale;

import net.zallanor.utils.LocaleUtil;

/**
 * Description: 配置信息.
 */

@RestrictTo(RestrictTo.Scope.LIBRARY)
public class Const {

    /**
     * 是否本地开发模式
     */
    public static boolean DEV_LOCAL_API = false;

    /**
     * 1-测试，2-发布
     */
    public static final String BUILD_TYPE_DEBUG = "1";
    public static final String BUILD_TYPE_RELEASE = "2";


    public static final String SDK_PLATFORM = "2";
    public static final String SDK_VERSION = "1.7.0";


    public static String APP_KEY = "";
    /**
     * Computed once, when the class is initialised, by passing the default locale's language
     * through LocaleUtil.getFormatLanguage. A later change of the default locale does not update
     * it unless the field is reassigned.
     */
    public static String TARGET_LAN = LocaleUtil.getFormatLanguage(Locale.getDefault().getLanguage());
    public static String BUILD_TYPE = BUILD_TYPE_RELEASE;
    public static String APP_VERSION = "";
    public static String TRANSLATION_FILE = "";

    public static boolean TOGGLE_ENABLE_SAMPLING = false;//抽检开关
    public static boolean TOGGLE_ENABLE_OVERFLOW_CHECKING = false;//界面排版检测开关
    public static boolean TOGGLE_TAKE_SCREENSHOT = true;//是否开启截屏
    public static boolean TOGGLE_AUTO_TAKE_SCREENSHOT = false;
    public static boolean TOGGLE_VERIFY_DUPLICATE = false;//是否开启提交时文案重复校验
    public static boolean TOGGLE_ENABLE_GET_STRING = true;//是否开启翻译内容为空时，发送请求接口
    public static boolean TOGGLE_REQUEST_BASE_AFTER_PATCH_FAILED = false;    //patch包加载失败后，是否请求base翻译包

    public static double SAMPLING_RATE_VALUE = 0;//获取翻译内容接口抽检比例
    public static String SAMPLING_TAGS = "";
    public static double CHECKING_OVERFLOW_RATE_VALUE = 0;//界面排版接口抽检比例
    public static String CHECKING_OVERFLOW_TAGS = "";
    public static int DIFF_VALUE = 5;//文案空格检测差值
}
