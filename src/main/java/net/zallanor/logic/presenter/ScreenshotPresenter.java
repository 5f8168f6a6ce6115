/*
 * Lists the saved screenshots for selection, and uploads a chosen one before linking it on the
 * server to its page and string codes. Listing runs on a background executor. It reads the files
 * in the app's zallaNor directory, groups them by modification date, marks the ones already
 * selected, and passes the sorted groups to the view on the UI thread. A successful upload
 * triggers a database lookup by file path, then a POST of the page id, codes and uploaded file URL
 * and size. A failed upload is retried a limited number of times, then reported with a toast.
 */
package net.zallanor.logic.presenter;

import android.content.Context;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.zallanor.base.mvp.AbsPresenter;
import net.zallanor.base.mvp.IRepository;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.base.util.concurrent.ApiExecutorFactory;
import net.zallanor.common.API;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.data.model.ScreenshotEntity;
import net.zallanor.data.model.ScreenshotGroupEntity;
import net.zallanor.data.model.UploadEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.ui.activity.SelectScreenshotActivity;
import net.zallanor.utils.DateFormatUtil;
import net.zallanor.utils.TLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScreenshotPresenter extends AbsPresenter<SelectScreenshotActivity, IRepository> {

    /**
     * Only ever incremented, so the count carries over to later uploads made through this
     * presenter.
     */
    private int retryUploadTimes;

    public ScreenshotPresenter(Context context) {
        super(context);
    }

    /**
     * 获取所有截屏
     */
    public void getAllImages(final List<ScreenshotEntity> selectedList) {
        ApiExecutorFactory.getHandlerExecutor().runAsync(new Runnable() {
            @Override
            public void run() {
                HashMap<String, List<ScreenshotEntity>> groupMap = new HashMap<>();
                final File file = new File(mContext.getFilesDir().getPath() + "/zallaNor/");
                if (file.exists() && file.isDirectory()) {
                    // If the directory is missing or cannot be listed, the view receives no update
                    // at all.
                    File[] files = file.listFiles();
                    if (files != null) {
                        for (File item : files) {
                            String path = item.getPath();
                            String name = item.getName();
                            // The millisecond timestamp is divided by 1000 before formatting, for
                            // example 12345 ms becomes 12. Files with the same formatted date
                            // share one group.
                            String date = DateFormatUtil.dateFormat(item.lastModified() / 1000);
                            List<ScreenshotEntity> screenshotList = groupMap.get(date);
                            if (screenshotList == null) {
                                screenshotList = new ArrayList<>();
                                groupMap.put(date, screenshotList);
                            }
                            ScreenshotEntity info = new ScreenshotEntity();
                            info.setPath(path);
                            info.setName(name);
                            // Names are compared case-insensitively, so earlier selections stay
                            // checked when the list is rebuilt.
                            for (ScreenshotEntity selectedInfo : selectedList) {
                                if (name.equalsIgnoreCase(selectedInfo.getName())) {
                                    info.setSelect(true);
                                }
                            }
                            screenshotList.add(info);
                        }

                        final List<ScreenshotGroupEntity> screenshotGroupList = new ArrayList<>();
                        for (String key : groupMap.keySet()) {
                            ScreenshotGroupEntity screenshotGroupEntity = new ScreenshotGroupEntity(key, groupMap.get(key));
                            screenshotGroupList.add(screenshotGroupEntity);
                        }
                        // HashMap order is arbitrary, so the groups are sorted by
                        // ScreenshotGroupEntity's own ordering before they are shown.
                        Collections.sort(screenshotGroupList);

                        // The view is updated from the UI thread, hence the hop back from the
                        // background task.
                        ApiExecutorFactory.getHandlerExecutor().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mView.updateScreenshotGroupList(screenshotGroupList);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * 上传截屏文件到CDN
     */
    public void uploadScreenshotToCDN(final File file) {
        AIHelpRequest.getInstance().requestUpLoadFile(API.UPLOAD_URL, file, new UploadCallback<UploadEntity>() {
            @Override
            public void onReqSuccess(UploadEntity uploadEntity) {

                // 文件上传完毕，向服务端同步Page-Codes关联信息
                syncPageCodesToServer(uploadEntity, file);
            }

            @Override
            public boolean onFailure(int errorCode, String errorMsg) {
                // The counter is checked before it is increased. Starting at 0, the first and
                // second failures each retry (0, then 1), and the third failure (count 2) shows
                // the toast. That gives at most three attempts.
                if (retryUploadTimes <= 1) {
                    uploadScreenshotToCDN(file);
                    retryUploadTimes += 1;
                } else {
                    Toast.makeText(mContext, "上传失败，请稍后再次尝试", Toast.LENGTH_LONG).show();
                }
                return super.onFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * 向服务端发送Page-Codes关联信息
     */
    private void syncPageCodesToServer(final UploadEntity uploadEntity, final File file) {

        // The screenshot is matched to its database record by its full file path.
        ScreenshotDBEntity screenshotInfo = zallaNorDBHelper.getInstance().getTargetScreenshotInfo(file.getPath());
        if (screenshotInfo != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("uiId", screenshotInfo.getPageId());
                params.put("stringIds", new JSONArray(screenshotInfo.getRelatedCodes()));
                params.put("imageName", file.getName());
                params.put("imageUrl", uploadEntity.getFileUrl());
                params.put("imageSize", uploadEntity.getFileSize());
                params.put("generateDate", screenshotInfo.getCreateTime());
                params.put("screenshotMode", screenshotInfo.getScreenshotMode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            AIHelpRequest.getInstance().requestPostByJson(API.PAGE_CODE_MAPPING_URL, params, new ReqCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    mView.onCodeSyncSuccessful(file);
                }

                @Override
                public boolean onFailure(int errorCode, String errorMsg) {
                    // The dialog is closed here because onCodeSyncSuccessful will not be called on
                    // failure.
                    mView.dismissUploadingDialog();
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    return super.onFailure(errorCode, errorMsg);
                }
            });
        } else {
            TLog.e("G2G", "syncPageCodesToServer failed, screenshotInfo from database is null.");
            Toast.makeText(mContext, "同步词条失败, 数据库读取内容为空", Toast.LENGTH_SHORT).show();
            // The dialog is also closed when no record exists, since no request is sent.
            mView.dismissUploadingDialog();
        }
    }

}
