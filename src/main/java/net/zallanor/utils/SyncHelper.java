/*
 * Pushes locally stored data to the server when the database is initialized, and records patch
 * failures through the logger. syncInfoToServerWhenInit starts three independent steps in order:
 * sampling and overflow results, cached log entries, and a device-filter check that may upload the
 * cached JSON file. All requests are asynchronous, and local data is cleared only in a success
 * callback, so a failed request leaves the data for the next run. The retrieval path chains three
 * requests: the filter list, a file upload, then a record pointing at the uploaded file's URL.
 */
package net.zallanor.utils;

import android.content.res.Resources;
import android.os.Build;

import java.io.File;

import net.zallanor.base.logger.zallaNorLogger;
import net.zallanor.base.net.AIHelpRequest;
import net.zallanor.base.net.callback.ReqCallback;
import net.zallanor.base.net.callback.UploadCallback;
import net.zallanor.base.net.json.JsonHelper;
import net.zallanor.common.API;
import net.zallanor.common.Const;
import net.zallanor.common.UserProfile;
import net.zallanor.common.zallaNorContext;
import net.zallanor.data.model.InitEntity;
import net.zallanor.db.zallaNorDBHelper;
import net.zallanor.logic.local.FileUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class SyncHelper {

    /**
     * sync data when db initialized
     */
    public static void syncInfoToServerWhenInit(){
        // The three calls do not wait on each other; each only sends its requests, and the first
        // two catch their own exceptions.
        uploadResultsToServer();
        uploadLogMessage();
        retrieveDataWhenException();
    }

    /**
     * upload data stored in db to server
     */
    private static void uploadResultsToServer(){
        // One try covers both blocks, so an exception while building the sampling request also
        // skips the overflow upload, with nothing logged.
        try{
            JSONArray samplingResult = zallaNorDBHelper.getInstance().getStatisticResult();
            if(samplingResult.length() > 0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("lgAlias", zallaNorDBHelper.getInstance().getSamplingLanguage());
                // publishVersion comes from the same TARGET_LAN preference that logPatchError
                // reports as the cached file version.
                jsonObject.put("publishVersion", SpUtil.getInstance().getString(Const.TARGET_LAN));
                jsonObject.put("strExposureList", samplingResult);
                AIHelpRequest.getInstance().requestPostByJson(API.UPLOADING_SAMPLING_RESULT_URL, jsonObject, new ReqCallback<InitEntity>() {
                    @Override
                    public void onReqSuccess(InitEntity result) {
                        zallaNorDBHelper.getInstance().clearSamplingResultDatabase();
                    }
                });
            }

            JSONArray overflowResult = zallaNorDBHelper.getInstance().getOverflowResults();
            if(overflowResult.length() > 0){
                // Screen density, pixel size and orientation are sent with the overflow results,
                // giving the server the display configuration of the sending device.
                Resources resources = zallaNorContext.getInstance().getContext().getResources();

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("stringList", overflowResult);
                jsonObject.put("unitType", Build.MODEL);
                jsonObject.put("density", resources.getDisplayMetrics().density);
                jsonObject.put("widthPixels", resources.getDisplayMetrics().widthPixels);
                jsonObject.put("heightPixels", resources.getDisplayMetrics().heightPixels);
                jsonObject.put("orientation", resources.getConfiguration().orientation);

                AIHelpRequest.getInstance().requestPostByJson(API.UPLOADING_OVERFLOW_RESULT_URL, jsonObject, new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        zallaNorDBHelper.getInstance().clearOverflowDatabase();
                    }
                });
            }
        }catch (Exception ignore){}
    }

    /**
     * upload logs to server
     */
    private static void uploadLogMessage(){
        try {
            // Each log batch is wrapped with device model, app version, user and device ids, and
            // SDK version.
            JSONArray cachedLogs = zallaNorLogger.getInstance().getCachedLogs();
            if(cachedLogs.length() > 0){
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceModel", Build.MODEL);
                jsonObject.put("appVersion", AppInfoUtil.getAppVersion(zallaNorContext.getInstance().getContext()));
                jsonObject.put("userId", UserProfile.USER_ID);
                jsonObject.put("deviceId", DeviceUuidFactory.id(zallaNorContext.getInstance().getContext()));
                jsonObject.put("sdkVersion", Const.SDK_VERSION);
                jsonObject.put("logs", cachedLogs);
                AIHelpRequest.getInstance().requestPostByJson(API.TRACK_EXCEPTION, jsonObject, new ReqCallback<String>() {
                    @Override
                    public void onReqSuccess(String result) {
                        // Only the uploaded logs are deleted, and only after a successful response.
                        zallaNorLogger.getInstance().deleteCachedLogs(cachedLogs.length());
                    }
                });
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * upload the cached json when this device is in the server's device filter list
     */
    private static void retrieveDataWhenException(){
        // The filter request sends no body; the response is expected to hold a deviceIds array.
        AIHelpRequest.getInstance().requestPostByJson(API.GET_DEVICE_FILTERS, null, new ReqCallback<String>() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray deviceIds = JsonHelper.getJsonArray(jsonObject, "deviceIds");
                    // Each entry is compared with this device's id via String.equals against the
                    // raw array element, so only string entries can match; a match starts the
                    // cached file upload.
                    for (int i = 0; i < deviceIds.length(); i++) {
                        if (DeviceUuidFactory.id(zallaNorContext.getInstance().getContext()).equals(deviceIds.get(i))) {
                            tryRetrieveCachedJson();
                        }
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * upload cached json to cdn
     */
    private static void tryRetrieveCachedJson(){
        // Nothing is uploaded when the cached file is missing, so the chain ends here without a
        // record being sent.
        File baseFile = new File(FileUtil.getFileLocation(zallaNorContext.getInstance().getContext()));
        if(baseFile.exists()){
            AIHelpRequest.getInstance().requestUpLoadFile(API.UPLOAD_FILE, baseFile, new UploadCallback<String>() {
                @Override
                public void onReqSuccess(String result) {
                    try {
                        JSONObject cdnResponse = new JSONObject(result);
                        // optString does not throw when fileUrl is absent, so such a response
                        // still leads to a record being sent.
                        upload(cdnResponse.optString("fileUrl"));
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * upload record
     * @param fileUrl url of the cdn file
     */
    private static void upload(String fileUrl){
        try {
            JSONObject object = new JSONObject();
            // The same URL goes into both filePath and remark, and the null callback means the
            // response is not handled.
            object.put("deviceId", DeviceUuidFactory.id(zallaNorContext.getInstance().getContext()));
            object.put("userId", UserProfile.USER_ID);
            object.put("filePath", fileUrl);
            object.put("remark", fileUrl);

            AIHelpRequest.getInstance().requestPostByJson(API.SEND_BACK, object, null);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * log a failed patch attempt
     * @param patchFilePath patchFilePath
     * @param requestFileVersion requestFileVersion
     * @param patchResult patchResult
     */
    public static void logPatchError(String patchFilePath, String requestFileVersion, String patchResult){
        try {
            // The failure is not sent directly; the JSON text becomes the message of an
            // UnknownError passed to zallaNorLogger.error together with the text patch failed.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("appKey", Const.APP_KEY);
            jsonObject.put("appVersion", Const.APP_VERSION);
            jsonObject.put("sdkVersion", Const.SDK_VERSION);
            jsonObject.put("patchFilePath", patchFilePath);
            jsonObject.put("requestedFileVersion", requestFileVersion);
            jsonObject.put("cachedFileVersion", SpUtil.getInstance().getString(Const.TARGET_LAN));
            jsonObject.put("cachedJsonPath", FileUtil.getFileLocation(zallaNorContext.getInstance().getContext()));
            // The timestamp is epoch milliseconds at the moment of logging.
            jsonObject.put("timestamp", System.currentTimeMillis());
            jsonObject.put("appliedResult[1]", patchResult);
            zallaNorLogger.error("patch failed", new UnknownError(jsonObject.toString()));
        } catch (Exception ignored) {
        }
    }
}
