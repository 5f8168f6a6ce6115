/*
 * Holds the response of the initialisation request: the isIncrement flag, the current version, a
 * file path, the screenshot switch, and nested beans for sampling, OutBoxCallConfigBean and
 * duplicate checks. Every field has a plain getter and setter with no logic. Unset fields stay
 * false, 0 or null.
 */
package net.zallanor.data.model;

/**
 * Description: 初始化接口响应实体
 */

public class InitEntity {


    /**
     * Read through isIncrement() and written through setIncrement(...). Tools that map properties
     * from accessor names therefore see a property named increment, not isIncrement.
     */
    private boolean isIncrement;
    private String currentVersion;
    private String filePath;
    private boolean enableScreenshot;
    private SamplingConfigBean samplingConfig;
    private OutBoxCallConfigBean outBoxCallConfig;
    private AutoDuplicateConfigBean autoDuplicateConfig;

    public boolean isEnableScreenshot() {
        return enableScreenshot;
    }

    public void setEnableScreenshot(boolean enableScreenshot) {
        this.enableScreenshot = enableScreenshot;
    }

    public boolean isIncrement() {
        return isIncrement;
    }

    public void setIncrement(boolean increment) {
        isIncrement = increment;
    }

    public String getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(String currentVersion) {
        this.currentVersion = currentVersion;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * The nested config getters return the stored object itself, so changes made through it alter
     * this entity. They return null when nothing was set.
     */
    public SamplingConfigBean getSamplingConfig() {
        return samplingConfig;
    }

    public void setSamplingConfig(SamplingConfigBean samplingConfig) {
        this.samplingConfig = samplingConfig;
    }

    public OutBoxCallConfigBean getOutBoxCallConfig() {
        return outBoxCallConfig;
    }

    public void setOutBoxCallConfig(OutBoxCallConfigBean outBoxCallConfig) {
        this.outBoxCallConfig = outBoxCallConfig;
    }

    public AutoDuplicateConfigBean getAutoDuplicateConfig() {
        return autoDuplicateConfig;
    }

    public void setAutoDuplicateConfig(AutoDuplicateConfigBean autoDuplicateConfig) {
        this.autoDuplicateConfig = autoDuplicateConfig;
    }

    /**
     * Holds an enable flag, a rate and tags for sampling; OutBoxCallConfigBean below has the same
     * three fields with the same types.
     */
    public static class SamplingConfigBean {

        private boolean enable;
        private double rateValue;
        private String tags;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public double getRateValue() {
            return rateValue;
        }

        public void setRateValue(double rateValue) {
            this.rateValue = rateValue;
        }
    }

    public static class OutBoxCallConfigBean {

        private boolean enable;
        private double rateValue;
        private String tags;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public String getTags() {
            return tags;
        }

        public void setTags(String tags) {
            this.tags = tags;
        }

        public double getRateValue() {
            return rateValue;
        }

        public void setRateValue(double rateValue) {
            this.rateValue = rateValue;
        }
    }

    /**
     * Holds an enable flag and an int difference value. No range is enforced, so any int,
     * including a negative one, is kept.
     */
    public static class AutoDuplicateConfigBean {

        private boolean enable;
        private int diffValue;

        public boolean isEnable() {
            return enable;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public int getDiffValue() {
            return diffValue;
        }

        public void setDiffValue(int diffValue) {
            this.diffValue = diffValue;
        }
    }

    /**
     * Prints only the scalar fields and samplingConfig, leaving out outBoxCallConfig and
     * autoDuplicateConfig. Because SamplingConfigBean does not override toString, samplingConfig
     * is printed in Object's default class-name-and-hash form, or as null.
     */
    @Override
    public String toString() {
        return "InitEntity{" +
                "isIncrement=" + isIncrement +
                ", currentVersion='" + currentVersion + '\'' +
                ", filePath='" + filePath + '\'' +
                ", enableScreenshot=" + enableScreenshot +
                ", samplingConfig=" + samplingConfig +
                '}';
    }
}
