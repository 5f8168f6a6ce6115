/*
 * Copies startup and user settings into the shared static holders Const, API and UserProfile, and
 * answers simple local lookups against the in-memory pack and the user's tags. Anything that later
 * reads those holders sees the values from the last call made here.
 */
package net.zallanor.logic.repo;

import android.content.Context;
import android.text.TextUtils;

import net.zallanor.base.mvp.IRepository;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.config.UserConfig;
import net.zallanor.logic.local.MemoryManager;
import net.zallanor.utils.AppInfoUtil;
import net.zallanor.utils.LocaleUtil;

public class LocalRepository implements IRepository {

    private final Context mContext;

    public LocalRepository(Context context) {
        mContext = context;
    }

    public void saveInitConfigs(String appKey, String language, boolean isInternationalizing, boolean isBuildDebug) {
        Const.APP_KEY = appKey;
        Const.TARGET_LAN = LocaleUtil.getFormatLanguage(language);
        API.HOST_URL = isInternationalizing ? API.HOST_URL_GLOBAL : API.HOST_URL_CN;
        Const.BUILD_TYPE = isBuildDebug ? Const.BUILD_TYPE_DEBUG : Const.BUILD_TYPE_RELEASE;
        Const.APP_VERSION = AppInfoUtil.getAppVersion(mContext);
    }

    /**
     * @return the pack's value, or "" when the code is missing
     */
    public String getStringById(String code) {
        String value = MemoryManager.getInstance().getString(code);
        return value == null ? "" : value;
    }

    /**
     * An empty tag list admits every user; otherwise one of the user's tags must be in it.
     */
    public boolean isTagMatched(String tags) {
        // TextUtils.isEmpty also covers null, so a null tag list admits every user too.
        if (TextUtils.isEmpty(tags)) return true;
        // Both lists are comma-separated and compared after trimming. For example, user tags "a,
        // b" against "c,b" match on b. A blank user entry is skipped, so it never matches a blank
        // entry in the tags list.
        for (String userTag : UserProfile.USER_TAG.split(",")) {
            for (String tag : tags.split(",")) {
                if (!TextUtils.isEmpty(userTag.trim()) && userTag.trim().equals(tag.trim())) return true;
            }
        }
        return false;
    }

    public void updateConst(String key, String value) {
        // Only this one key is recognized; any other key is ignored.
        if ("Const.TARGET_LAN".equals(key)) {
            Const.TARGET_LAN = value;
        }
    }

    /**
     * Replaces all five profile fields at once from the config.
     */
    public void updateUserInfo(UserConfig config) {
        UserProfile.USER_ID = config.getUserId();
        UserProfile.USER_NAME = config.getUserName();
        UserProfile.SERVER_ID = config.getServerId();
        UserProfile.USER_TAG = config.getUserTags();
        UserProfile.CUSTOM_DATA = config.getCustomData();
    }
}
