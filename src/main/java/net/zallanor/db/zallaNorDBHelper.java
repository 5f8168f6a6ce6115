/*
 * A facade that passes screenshot, sampling and overflow storage calls on to three controller
 * singletons. The private constructor fetches each controller once. Each method forwards its
 * arguments unchanged and returns the controller's result as is. Because the overflow controller's
 * constructor creates the overflow database helper, zallaNorContext must already hold a Context
 * before this class's getInstance is first called.
 */
package net.zallanor.db;

import java.util.List;

import net.zallanor.config.CheckOverflowConfig;
import net.zallanor.data.model.ScreenshotDBEntity;
import net.zallanor.db.overflow.controller.OverflowDBController;
import net.zallanor.db.sampling.controller.SamplingDBController;
import net.zallanor.db.screenshot.controller.ScreenshotDBController;

import org.json.JSONArray;

public class zallaNorDBHelper {

    private ScreenshotDBController mScreenDBController;
    private SamplingDBController mSamplingDBController;
    private OverflowDBController mOverflowDBController;

    /**
     * If any controller's getInstance throws here, LazyHolder's initialisation fails with
     * ExceptionInInitializerError. Every later getInstance call then throws NoClassDefFoundError.
     */
    private zallaNorDBHelper() {
        mScreenDBController = ScreenshotDBController.getInstance();
        mSamplingDBController = SamplingDBController.getInstance();
        mOverflowDBController = OverflowDBController.getInstance();
    }
    private static class LazyHolder {
        static final zallaNorDBHelper INSTANCE = new zallaNorDBHelper();
    }
    /**
     * The first call runs the holder's static initialisation once and thread-safely. Later calls
     * return the same facade.
     */
    public static zallaNorDBHelper getInstance() {
        return LazyHolder.INSTANCE;
    }


    /**
     * store screenshot record
     * @param codeString
     */
    public void storeScreenshots(String pageId, long time, String filePath, String codeString, boolean isAuto){
        // All five arguments are passed in the same order they arrive.
        mScreenDBController.storeScreenshot(pageId, time, filePath, codeString, isAuto);
    }

    /**
     * get screenshots of the page
     * @param pageId
     */
    public List<String> getScreenshotsByPageId(String pageId){
        return mScreenDBController.getScreenshotsByPageId(pageId);
    }

    /**
     * get target screenshot info
     * @param screenshotPath
     * @return
     */
    public ScreenshotDBEntity getTargetScreenshotInfo(String screenshotPath){
        return mScreenDBController.getTargetScreenshotInfo(screenshotPath);
    }

    /**
     *  update relatedCodes of target code
     * @param screenshotPath
     * @param relatedCodes
     */
    public void updateRelatedCodes(String screenshotPath, String relatedCodes){
          mScreenDBController.updateRelatedCodes(screenshotPath, relatedCodes);
    }

    /**
     * delete the screenshot record
     * @param filePath
     */
    public void deleteScreenshotRecord(String filePath){
        mScreenDBController.deleteScreenshotRecord(filePath);
    }


    /********************************** Sampling related *********************/
    /**
     * store retrieved code
     * @param isEvaluate
     * @param codeString
     */
    public void storeCodeRetrieved(boolean isEvaluate, String codeString) {
        // Both arguments are forwarded unchanged to the sampling controller.
        mSamplingDBController.storeCodeRetrieved(isEvaluate, codeString);
    }

    public void clearSamplingResultDatabase() {
        mSamplingDBController.clearSamplingDatabase();
    }

    public JSONArray getStatisticResult() {
       return mSamplingDBController.getStatisticResult();
    }

    public String getSamplingLanguage() {
        return mSamplingDBController.getSamplingLanguage();
    }


    /************************************ Overflow related ***************************/
    /**
     * get all overflow records
     */
    public JSONArray getOverflowResults(){
        // Returns every stored overflow row, or an empty array when the table is empty.
        return mOverflowDBController.getOverflowResults();
    }

    /**
     * store overflow infos
     * @param checkOverflowConfig
     */
    public void storeOverflowInfo(CheckOverflowConfig checkOverflowConfig){
        // The first call for a page, string, language and version inserts a row with count 1. Each
        // repeat raises that row's count by one.
        mOverflowDBController.storeOverflowInfo(checkOverflowConfig);
    }


    /**
     * clear overflow database
     */
    public void clearOverflowDatabase() {
        // Runs the helper's drop-and-create of all its tables, so every overflow record is
        // removed.
        mOverflowDBController.clearOverflowDatabase();
    }


}
