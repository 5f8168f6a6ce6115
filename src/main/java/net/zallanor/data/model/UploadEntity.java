/*
 * Gson-filled upload answer holding the stored file's URL and its size, which is 0 when absent.
 */
package net.zallanor.data.model;

/**
 * Description: 文件上传接口实体
 */
public class UploadEntity {

    private String fileUrl;
    private long fileSize;

    public String getFileUrl() {
        return fileUrl;
    }

    public long getFileSize() {
        return fileSize;
    }
}
