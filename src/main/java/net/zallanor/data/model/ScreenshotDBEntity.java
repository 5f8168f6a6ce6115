/*
 * Immutable record of one stored screenshot: every field is set by the constructor and only read
 * through getters.
 */
package net.zallanor.data.model;

/**
 * Description: 数据库中的截图记录
 */
public class ScreenshotDBEntity {

    private final String fileName;
    private final String pageId;
    private final long createTime;
    private final String relatedCodes;
    private final int screenshotMode;

    /**
     * Arguments follow the field order; relatedCodes is returned by getRelatedCodes unchanged, so
     * it should already be JSON array text.
     */
    public ScreenshotDBEntity(String fileName, String pageId, long createTime, String relatedCodes, int screenshotMode) {
        this.fileName = fileName;
        this.pageId = pageId;
        this.createTime = createTime;
        this.relatedCodes = relatedCodes;
        this.screenshotMode = screenshotMode;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPageId() {
        return pageId;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * The page's codes as JSON array text.
     */
    public String getRelatedCodes() {
        return relatedCodes;
    }

    public int getScreenshotMode() {
        return screenshotMode;
    }
}
