/*
 * Runs the library's startup work: a once-a-day device ping and the loading of a code-to-text
 * translation file for Const.TARGET_LAN. prepareGlobalTranslation posts the cached file version,
 * stores the switch and sampling settings from the reply, then either loads the file already on
 * disk or fetches a full base file or a diff patch. Downloads are checked by MD5, and patches are
 * applied to the cached file with DiffMatchPatch. Verified text is written to disk and its version
 * saved, then it is parsed into MemoryManager on the UI thread, after which initCallbackListener
 * is told.
 */
package net.zallanor.logic.helper;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;

import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.zallaNorContext;
import net.zallanor.data.model.V2InitEntity;
import net.zallanor.logic.callback.OnTranslationPreparedListener;
import net.zallanor.logic.local.FileUtil;
import net.zallanor.logic.local.MemoryManager;
import net.zallanor.utils.DateFormatUtil;
import net.zallanor.utils.DeviceUuidFactory;
import net.zallanor.utils.MD5Utils;
import net.zallanor.utils.SpUtil;
import net.zallanor.utils.SyncHelper;
import net.zallanor.utils.TLog;
import com.sksamuel.diffpatch.DiffMatchPatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Init related tasks.
 */
public class InitHelper {
    /**
     * Notified only after a file's contents reach MemoryManager; it hears nothing when a language
     * check, MD5 check, patch or parse fails.
     */
    public static OnTranslationPreparedListener initCallbackListener;

    /*表示是否记录过 dau 的时间key
    和保持dau的时间 */
    public static final String LOG_DAU_TIME = "log_dau_time";

    /**
     * 保存文件版本号
     *
     * @param fileVersion
     */
    private static void saveFileVersion(String fileVersion) {
        // The preference key is the target language itself, so a version saved for one language is
        // not read back for another.
        SpUtil.getInstance().put(Const.TARGET_LAN, fileVersion);
    }

    /**
     * 获取文件版本号
     */
    private static String getFileVersion() {
        return SpUtil.getInstance().getString(Const.TARGET_LAN);
    }

    /**
     * 记录DAU
     */
    private static void goLogDauStatus() {
        // The stored value is the time of the last successful ping; the request is skipped when
        // that time falls on today.
        long initTime = SpUtil.getInstance().getLong(LOG_DAU_TIME);
        if (DateFormatUtil.isToday(initTime)) return;
        try {
            JSONObject params = new JSONObject();
            params.put("appKey", Const.APP_KEY);
            params.put("deviceId", DeviceUuidFactory.id(zallaNorContext.getInstance().getContext()));
            AIHelpRequest.getInstance()
                    .requestPostByJson(API.INIT_SET_URL, params, new ReqCallback<String>() {
                        @Override
                        public void onReqSuccess(String response) {
                            // The time is stored only on success, so a failed ping is retried on
                            // the next init.
                            SpUtil.getInstance().put(LOG_DAU_TIME, System.currentTimeMillis());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void prepareGlobalTranslation() {
        // Below Lollipop no request is made, so no translation data is loaded and the listener is
        // never called.
        if (!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) return;

        try {
            JSONObject jsonObject = new JSONObject();
            // True when the active host is the global one.
            jsonObject.put("isInternationalizing", API.HOST_URL_GLOBAL.equals(API.HOST_URL));
            jsonObject.put("fileVersion", getFileVersion());
            AIHelpRequest.getInstance()
                    .requestPostByJson(API.INIT_URL, jsonObject, new ReqCallback<V2InitEntity>() {
                                @Override
                                public void onAsyncReqSuccess(V2InitEntity initEntity) {
                                    // Replies for a language other than Const.TARGET_LAN are
                                    // dropped before any setting is saved.
                                    boolean initLanguageMatchedWithCurrent = initEntity != null && initEntity.getLanguage().equals(Const.TARGET_LAN);
                                    if (initLanguageMatchedWithCurrent) {
                                        // Settings are saved before the file work, so
                                        // TOGGLE_REQUEST_BASE_AFTER_PATCH_FAILED is up to date
                                        // when preparePatch reads it.
                                        saveInitData(initEntity);
                                        TLog.e("Cached file version: " + getFileVersion() + ", requested file version: " + initEntity.getCurrentVersion() + ", isIncrement：" + !TextUtils.isEmpty(initEntity.getPatchFilePath()));
                                        // Matching versions mean the disk copy is current and
                                        // nothing is downloaded; otherwise an empty patch path
                                        // selects the full base file and a non-empty one selects
                                        // the patch.
                                        if (getFileVersion().equals(initEntity.getCurrentVersion())) { // 版本一致
                                            onDataRetrieved(getBaseFileContentString());
                                        } else requestJsonFile(TextUtils.isEmpty(initEntity.getPatchFilePath()), initEntity);

                                    } else
                                        TLog.e("TAG", "requestDownloadFile 因为语言不同被拦截 ---- " + (initEntity != null ? initEntity.getLanguage() : null));
                                }
                            }
                    );
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Cached file version is different from the latest file version.
    private static void requestJsonFile(boolean requestBaseFile, V2InitEntity initEntity) {
        // request with the target url
        String targetUrl = (requestBaseFile) ? initEntity.getBaseFilePath() : initEntity.getPatchFilePath();
        AIHelpRequest.getInstance()
                .requestGetByAsync(targetUrl, null,
                        new ReqCallback<String>() {
                            @Override
                            public void onAsyncReqSuccess(String result) {
                                TLog.e("TAG", "requestDownloadFile onAsyncReqSuccess ---- " + initEntity.getLanguage());
                                // The language is checked again when the download completes, since
                                // Const.TARGET_LAN may have changed in the meantime.
                                boolean initLanguageMatchedWithCurrent = Const.TARGET_LAN.equals(initEntity.getLanguage());
                                if (initLanguageMatchedWithCurrent) {
                                    String currentFileMD5 = MD5Utils.getStringMD5(result);
                                    // A base file is accepted only when its MD5 equals getBaseMD5
                                    // and the disk write succeeds; only then is the version saved,
                                    // and the data is read back from disk rather than taken from
                                    // result.
                                    if (requestBaseFile && (initEntity.getBaseMD5().equals(currentFileMD5)) && FileUtil.writeFileToDisk(new ByteArrayInputStream(result.getBytes()))) {
                                        saveFileVersion(initEntity.getCurrentVersion());
                                        onDataRetrieved(getBaseFileContentString());
                                    } else if (!requestBaseFile && (initEntity.getPatchMD5().equals(currentFileMD5))) {
                                        preparePatch(result, initEntity);
                                    }
                                } else
                                    TLog.e("TAG", "preparePatch 因为语言不同被拦截 ---- " + initEntity.getLanguage());
                            }
                        });
    }

    // Apply the patch string to the cached file content.
    private static synchronized void preparePatch(String patchString, V2InitEntity initEntity) {
        // Because the method is synchronized and saves the version on success, a second response
        // for the same version waits, then sees the saved version and stops here.
        if (!initEntity.getCurrentVersion().equals(getFileVersion())) {
            DiffMatchPatch dmp = new DiffMatchPatch();
            // patch_apply returns a two-element array: the patched text at index 0 and one boolean
            // per patch at index 1.
            Object result[] = dmp.patch_apply(
                    DiffPatchHelper.getRealPatches(patchString), // patches
                    getBaseFileContentString()); // 之前缓存的文件内容
            if (DiffPatchHelper.isPatchSuccess(result[1])) {
                String patchedString = (String) result[0];
                TLog.e("TAG", "patch 成功 ---- " + initEntity.getLanguage());
                // The patched text is compared with getBaseMD5, the hash of the full file, so a
                // patch that applies but yields different text is still rejected.
                if (MD5Utils.getStringMD5(patchedString).equals(initEntity.getBaseMD5()) && FileUtil.writeFileToDisk(new ByteArrayInputStream(patchedString.getBytes()))) {
                    saveFileVersion(initEntity.getCurrentVersion());
                    onDataRetrieved(patchedString);
                }
            } else {
                TLog.e("TAG", "patch 失败 ---- " + initEntity.getLanguage());
                // Arrays.toString gives text such as "[true, false]", showing which hunk failed,
                // for the error log.
                String failedString = Arrays.toString((boolean[]) result[1]);
                SyncHelper.logPatchError(initEntity.getPatchFilePath(), initEntity.getCurrentVersion(), failedString);
                // patch 失败， 重新获取完整文件
                if (Const.TOGGLE_REQUEST_BASE_AFTER_PATCH_FAILED)
                    requestJsonFile(true, initEntity);
            }
        } else {
            TLog.e("TAG", "patch 因为版本相同被拦截 ---- " + initEntity.getLanguage());
        }
    }

    // 获取 Base file 的内容
    private static synchronized String getBaseFileContentString() {
        try {
            Context context = zallaNorContext.getInstance().getContext();
            if (context == null) return "";
            File file = new File(FileUtil.getFileLocation(context));
            if (!file.exists()) return "";
            RandomAccessFile f = new RandomAccessFile(file, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        } catch (Exception e) {
            return "";
        }
    }

    // Save Global Switch & Sampling rate data.
    private static void saveInitData(V2InitEntity initEntity) {
        // A missing section leaves the earlier values of its Const fields unchanged.
        V2InitEntity.SwitchConfig switchConfig = initEntity.getSwitchConfig();
        if (switchConfig != null) {
            Const.TOGGLE_TAKE_SCREENSHOT = switchConfig.isScreenshot();
            Const.TOGGLE_ENABLE_SAMPLING = switchConfig.isStringCall();
            Const.TOGGLE_ENABLE_OVERFLOW_CHECKING = switchConfig.isOutBoxCall();
            Const.TOGGLE_VERIFY_DUPLICATE = switchConfig.isAutoDuplicate();
            Const.TOGGLE_ENABLE_GET_STRING = switchConfig.isGetStringEnable();

            // Read by preparePatch to decide whether a failed patch falls back to downloading the
            // base file.
            Const.TOGGLE_REQUEST_BASE_AFTER_PATCH_FAILED = switchConfig.isRequestBaseAfterPatchFailed();
        }

        V2InitEntity.SamplingConfig samplingConfig = initEntity.getSamplingConfig();
        if (samplingConfig != null) {
            Const.SAMPLING_RATE_VALUE = samplingConfig.getStringCallRate();
            Const.SAMPLING_TAGS = samplingConfig.getStringCallTags();

            Const.CHECKING_OVERFLOW_RATE_VALUE = samplingConfig.getOutBoxCallRate();
            Const.CHECKING_OVERFLOW_TAGS = samplingConfig.getOutBoxCallTags();

            Const.DIFF_VALUE = samplingConfig.getAutoDuplicateDiffValue();
        }
    }

    /**
     * Init related tasks.
     *
     */
    public static void runInitRelatedTask() {
        // The DAU ping runs first, but nothing from it is used by the translation request.
        goLogDauStatus();
        prepareGlobalTranslation();
    }

    /**
     * When data retrieved, it should retrieve keyword from base file or patched file.
     * And then, make keyword data to memory manager.
     */
    private static synchronized void onDataRetrieved(String result) {
        try {
            final HashMap<String, String> data = new HashMap<>();
            // The file is a JSON array of objects with "code" and "value", and a later entry with
            // the same code overwrites an earlier one. Empty input gives an empty map, which is
            // still reported as success.
            if (!TextUtils.isEmpty(result)) {
                JSONArray array = new JSONArray(result);
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element yields null here and the put then throws, so the whole
                    // result is dropped and the listener is not called.
                    JSONObject jsonObject = array.optJSONObject(i);
                    data.put(jsonObject.optString("code"), jsonObject.optString("value"));
                }
            }

            // The map is handed to MemoryManager on the UI thread and the listener fires after it,
            // so listeners can read the new data.
            ApiExecutorFactory.getHandlerExecutor()
                    .runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MemoryManager.getInstance()
                                    .prepareDataSet(data);
                            if (initCallbackListener != null)
                                initCallbackListener.onDataRetrieved(true, "zallaNor init success.");
                        }
                    });
        } catch (Exception ignored) {

        }
    }
}
