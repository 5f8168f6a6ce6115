/*
 * Records which text codes were used on each page and takes screenshots of a page tagged with
 * those codes. logCode2Page builds a per-page, duplicate-free JSONArray, and takeScreenshot
 * requires that array to be non-empty. After ScreenShotHelper saves the image, the page id,
 * timestamp, file path and the code list as JSON text go to zallaNorDBHelper on a background
 * executor. The path is also appended to an in-memory per-page history.
 */
package net.zallanor.logic.helper;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.RequiresApi;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;

import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.screenshot.GlobalScreenshot;
import net.zallanor.logic.screenshot.ScreenShotHelper;
import net.zallanor.utils.TLog;

import org.json.JSONArray;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class PageCodeMappingHelper {
    private PageCodeMappingHelper() {
    }

    public static PageCodeMappingHelper getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final PageCodeMappingHelper INSTANCE = new PageCodeMappingHelper();
    }

    //region 页面与词条编码的映射关系
    private HashMap<String, JSONArray> mPageOfCodes = new HashMap<>();

    public void logCode2Page(String pageId, String code) {
        if (TextUtils.isEmpty(pageId) || TextUtils.isEmpty(code)) return;
        JSONArray codeArray = mPageOfCodes.get(pageId);
        // A new array is created with the code already added; the contains check below then finds
        // it, so the code is not stored twice.
        if (codeArray == null) {
            codeArray = new JSONArray();
            codeArray.put(code);
            mPageOfCodes.put(pageId, codeArray);
        }
        if (!JsonHelper.contains(codeArray, code)) codeArray.put(code);
    }

    private JSONArray getCodeList(String pageId) {
        JSONArray codeList = mPageOfCodes.get(pageId);
        // An unknown page yields a fresh empty array that is not put in the map, so looking up a
        // page never registers it.
        if (codeList == null) return new JSONArray();
        return codeList;
    }
    //endregion

    /**
     * G2G 截屏
     */
    public void takeScreenshot(Activity context, String panelId, boolean isAuto) {
        TLog.e("G2G", "pageId: " + panelId + ", codeList: " + getCodeList(panelId));
        if (context == null) return;
        // Pages with no recorded codes get a toast ("no codes found for this page") and no
        // screenshot.
        if (getCodeList(panelId).length() == 0) {
            Toast.makeText(context, "未查询到该页面关联的词条", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            long screenshotTimeStamp = System.currentTimeMillis();
            // The file name joins page id and capture time: page "home" at time 1234 gives
            // "home_1234".
            String fileName = panelId + "_" + screenshotTimeStamp;
            ScreenShotHelper.getInstance()
                    .takeScreenshot(
                            context, fileName, isAuto,
                            new GlobalScreenshot.OnSaveScreenshotCallback() {
                                @Override
                                public void onPrepared(String filePath) {
                                    ApiExecutorFactory.getHandlerExecutor()
                                            .runAsync(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The code list is read again when the save
                                                    // completes, so codes logged in between are included
                                                    // in the stored row.
                                                    zallaNorDBHelper.getInstance()
                                                            .storeScreenshots(panelId, screenshotTimeStamp, filePath, getCodeList(panelId).toString(), isAuto);
                                                    // 记录用户截图页面历史
                                                    recordScreenshotHistory(panelId, filePath);
                                                }
                                            });
                                }

                                @Override
                                public void onFailure(String msg) {
                                    ApiExecutorFactory.getHandlerExecutor()
                                            .runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Posted to the UI thread, where Toast must be
                                                    // shown.
                                                    Toast.makeText(context, "截图失败：" + msg, Toast.LENGTH_LONG).show();
                                                }
                                            });
                                }
                            }
                    );
        }
    }

    /**
     * Maps each page id to its screenshot file paths in capture order; kept only in memory and not
     * read elsewhere in this class.
     */
    private HashMap<String, LinkedList<String>> screenshotRecordMap = new HashMap<>();

    private void recordScreenshotHistory(String panelId, String path) {
        LinkedList<String> screenshotRecordList = screenshotRecordMap.get(panelId);
        if (screenshotRecordList == null) {
            screenshotRecordList = new LinkedList<>();
            screenshotRecordMap.put(panelId, screenshotRecordList);
        }
        screenshotRecordList.add(path);

        // Logs the whole history map after every addition.
        TLog.e(Arrays.toString(new HashMap[]{screenshotRecordMap}));
    }
}
