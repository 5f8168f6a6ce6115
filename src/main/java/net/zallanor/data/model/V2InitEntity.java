/*
 * Holds the response of the second version of initialisation: patch and base package paths with
 * their MD5 values, the current version, the requested language, a SwitchConfig of feature
 * switches, and a SamplingConfig of rates, tags and a difference value. The class is a plain data
 * holder. Every field has a getter and a setter, and none of them checks or converts values.
 */
package net.zallanor.data.model;

/**
 * Description: V2版本初始化接口实体
 */

public class V2InitEntity {

    private String patchFilePath;    //增量包路径
    private String patchMD5;    //增量包MD5
    private String baseFilePath;    //全量包路径
    private String baseMD5;    //全量包MD5
    private String currentVersion;//当前版本号
    private String language;//当前请求的语言
    /**
     * These two fields have no access modifier, so code in net.zallanor.data.model can read or
     * replace them directly, bypassing the getters and setters.
     */
    SwitchConfig switchConfig;
    SamplingConfig samplingConfig;

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPatchFilePath() {
        return patchFilePath;
    }

    public String getPatchMD5() {
        return patchMD5;
    }

    public String getBaseFilePath() {
        return baseFilePath;
    }

    public String getBaseMD5() {
        return baseMD5;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    /**
     * Returns the nested object itself, not a copy, so changing it through its setters changes
     * this entity. The result is null if it was never set.
     */
    public SwitchConfig getSwitchConfig() {
        return switchConfig;
    }

    public SamplingConfig getSamplingConfig() {
        return samplingConfig;
    }

    /**
     * Setters store values as given; nothing checks that an MD5 matches its path or that a patch
     * belongs to its base.
     */
    public void setPatchFilePath(String patchFilePath) {
        this.patchFilePath = patchFilePath;
    }

    public void setPatchMD5(String patchMD5) {
        this.patchMD5 = patchMD5;
    }

    public void setBaseFilePath(String baseFilePath) {
        this.baseFilePath = baseFilePath;
    }

    public void setBaseMD5(String baseMD5) {
        this.baseMD5 = baseMD5;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public void setSwitchConfig(SwitchConfig switchConfigObject) {
        this.switchConfig = switchConfigObject;
    }

    public void setSamplingConfig(SamplingConfig samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    /**
     * The rates here are float, while InitEntity's beans use double. Rates, tags and the
     * difference value are all stored without checks, and numbers are 0 until set.
     */
    public static class SamplingConfig {

        private float stringCallRate;
        private float outBoxCallRate;
        private String stringCallTags;
        private String outBoxCallTags;
        private int autoDuplicateDiffValue;

        public float getStringCallRate() {
            return stringCallRate;
        }

        public float getOutBoxCallRate() {
            return outBoxCallRate;
        }

        public String getStringCallTags() {
            return stringCallTags;
        }

        public String getOutBoxCallTags() {
            return outBoxCallTags;
        }

        public int getAutoDuplicateDiffValue() {
            return autoDuplicateDiffValue;
        }

        public void setStringCallRate(float stringCallRate) {
            this.stringCallRate = stringCallRate;
        }

        public void setOutBoxCallRate(float outBoxCallRate) {
            this.outBoxCallRate = outBoxCallRate;
        }

        public void setStringCallTags(String stringCallTags) {
            this.stringCallTags = stringCallTags;
        }

        public void setOutBoxCallTags(String outBoxCallTags) {
            this.outBoxCallTags = outBoxCallTags;
        }

        public void setAutoDuplicateDiffValue(int autoDuplicateDiffValue) {
            this.autoDuplicateDiffValue = autoDuplicateDiffValue;
        }
    }

    /**
     * Holds six independent boolean switches, all false until set. The field isGetStringEnable is
     * read through isGetStringEnable() and written through setGetStringEnable(...), so
     * accessor-based mapping sees a property named getStringEnable.
     */
    public static class SwitchConfig {
        private boolean screenshot;
        private boolean stringCall;
        private boolean outBoxCall;
        private boolean autoDuplicate;
        private boolean isGetStringEnable;
        private boolean requestBaseAfterPatchFailed;


        public boolean isScreenshot() {
            return screenshot;
        }

        public void setScreenshot(boolean screenshot) {
            this.screenshot = screenshot;
        }

        public boolean isStringCall() {
            return stringCall;
        }

        public void setStringCall(boolean stringCall) {
            this.stringCall = stringCall;
        }

        public boolean isOutBoxCall() {
            return outBoxCall;
        }

        public void setOutBoxCall(boolean outBoxCall) {
            this.outBoxCall = outBoxCall;
        }

        public boolean isAutoDuplicate() {
            return autoDuplicate;
        }

        public void setAutoDuplicate(boolean autoDuplicate) {
            this.autoDuplicate = autoDuplicate;
        }

        public boolean isGetStringEnable() {
            return isGetStringEnable;
        }

        public void setGetStringEnable(boolean getStringEnable) {
            isGetStringEnable = getStringEnable;
        }

        public boolean isRequestBaseAfterPatchFailed() {
            return requestBaseAfterPatchFailed;
        }

        public void setRequestBaseAfterPatchFailed(boolean requestBaseAfterPatchFailed) {
            this.requestBaseAfterPatchFailed = requestBaseAfterPatchFailed;
        }
    }
}
