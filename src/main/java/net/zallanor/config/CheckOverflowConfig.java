/*
 * Carries the inputs for checking whether a piece of text overflows its control: the page and
 * string codes, the real text, the control's size on the design canvas and as measured in the app,
 * and font, spacing, alignment and style flags. Instances cannot change once built, since every
 * field is final, is set once by the constructor and is read through plain getters. Builder
 * collects the same values through chained setters, and its no-argument build() passes them to the
 * constructor. The build overload that takes arguments ignores the builder's state. Only
 * setTextAlign checks its input.
 */
package net.zallanor.config;

/**
 * Description: 检查溢出的配置信息
 **/

public class CheckOverflowConfig {

    /**
     * 文字水平对齐方式，左对齐
     */
    public static final int TEXT_ALIGN_LEFT = 0;

    /**
     * 文字水平对齐方式，居中对齐
     */
    public static final int TEXT_ALIGN_CENTER = 1;

    /**
     * 文字水平对齐方式，右对齐
     */
    public static final int TEXT_ALIGN_RIGHT = 2;


    /**
     * 文案所在页面的Code
     */
    private final String pageId;

    /**
     * 目标文案的测试Code
     */
    private final String stringId;

    /**
     * 文案的真实中文
     */
    private final String stringRealContent;

    /**
     * 文案的控件在设计稿画布上的宽度
     */
    private final float designWidth;

    /**
     * 文案的控件在设计稿画布上的高度
     */
    private final float designHeight;

    /**
     * 文字控件在APP上的实际宽度
     */
    private final float measuredWidth;

    /**
     * 文字控件在APP上的实际高度
     */
    private final float measuredHeight;

    /**
     * 文字的字体，比如DIN,Arial
     */
    private final String fontFamily;

    /**
     * 文字的字体大小
     */
    private final float fontSize;

    /**
     * 文字行间距
     */
    private final float lineSpacing;

    /**
     * 文字水平对齐方式
     */
    private final int textAlign;

    /**
     * 文字是否加粗
     */
    private final boolean isBold;

    /**
     * 文字是否是斜体
     */
    private final boolean isItalic;

    /**
     * 文字是否是多行
     */
    private final boolean isMultipleLine;


    /**
     * Stores every argument as given, with no checks. An alignment outside 0..2, a negative size
     * or a null string passes straight through; only Builder.setTextAlign filters the alignment.
     */
    public CheckOverflowConfig(String pageId,
                               String stringId,
                               String stringRealContent,
                               float designWidth,
                               float designHeight,
                               float measuredWidth,
                               float measuredHeight,
                               String fontFamily,
                               float fontSize,
                               float lineSpacing,
                               int textAlign,
                               boolean isBold,
                               boolean isItalic,
                               boolean isMultipleLine) {
        // These are plain assignments, and their order does not matter because none of them reads
        // another field.
        this.pageId = pageId;
        this.stringId = stringId;
        this.stringRealContent = stringRealContent;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        this.measuredWidth = measuredWidth;
        this.measuredHeight = measuredHeight;
        this.fontFamily = fontFamily;
        this.fontSize = fontSize;
        this.lineSpacing = lineSpacing;
        this.textAlign = textAlign;
        this.isBold = isBold;
        this.isItalic = isItalic;
        this.isMultipleLine = isMultipleLine;
    }


    /**
     * CheckOverflowConfig  Builder
     */
    public static class Builder {
        /**
         * 文案所在页面的Code
         */
        private String pageId;

        /**
         * 目标文案的测试Code
         */
        private String stringId;

        /**
         * 文案的真实中文
         */
        private String stringRealContent;

        /**
         * 文案的控件在设计稿画布上的宽度
         */
        private float designWidth;

        /**
         * 文案的控件在设计稿画布上的高度
         */
        private float designHeight;

        /**
         * 文字控件在APP上的实际宽度
         */
        private float measuredWidth;

        /**
         * 文字控件在APP上的实际高度
         */
        private float measuredHeight;

        /**
         * 文字的字体，比如DIN,Arial
         */
        private String fontFamily;

        /**
         * 文字的字体大小
         */
        private float fontSize;

        /**
         * 文字行间距
         */
        private float lineSpacing;

        /**
         * 文字水平对齐方式，只能取值{@link CheckOverflowConfig#TEXT_ALIGN_LEFT}, {@link CheckOverflowConfig#TEXT_ALIGN_CENTER},{@link CheckOverflowConfig#TEXT_ALIGN_RIGHT}
         */
        private int textAlign;

        /**
         * 文字是否加粗
         */
        private boolean isBold;

        /**
         * 文字是否是斜体
         */
        private boolean isItalic;

        /**
         * 是否是多行文字
         */
        private boolean isMultipleLine;


        /**
         * Each setter overwrites its field and returns the same Builder so calls can be chained.
         * Fields never set keep Java defaults at build(): null for strings, 0 for floats and for
         * alignment (left), and false for the flags.
         */
        public Builder setPageId(String pageId) {
            this.pageId = pageId;
            return this;
        }

        public Builder setStringId(String stringId) {
            this.stringId = stringId;
            return this;
        }

        public Builder setStringRealContent(String stringRealContent) {
            this.stringRealContent = stringRealContent;
            return this;
        }

        public Builder setDesignWidth(float designWidth) {
            this.designWidth = designWidth;
            return this;
        }

        public Builder setDesignHeight(float designHeight) {
            this.designHeight = designHeight;
            return this;
        }

        public Builder setMeasuredWidth(float measuredWidth) {
            this.measuredWidth = measuredWidth;
            return this;
        }

        public Builder setMeasuredHeight(float measuredHeight) {
            this.measuredHeight = measuredHeight;
            return this;
        }

        public Builder setFontFamily(String fontFamily) {
            this.fontFamily = fontFamily;
            return this;
        }

        public Builder setFontSize(float fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        public Builder setLineSpacing(float lineSpacing) {
            this.lineSpacing = lineSpacing;
            return this;
        }

        public Builder setTextAlign(int textAlign) {
            // Accepts only 0, 1 or 2. Any other value is ignored silently and the field keeps its
            // previous value: setTextAlign(2) followed by setTextAlign(5) leaves 2, and
            // setTextAlign(5) on a fresh builder leaves 0, left alignment.
            if (textAlign == TEXT_ALIGN_LEFT
                    || textAlign == TEXT_ALIGN_CENTER
                    || textAlign == TEXT_ALIGN_RIGHT
            ) {
                this.textAlign = textAlign;
            }
            // Returned whether or not the value was accepted, so a chain never breaks on a bad
            // alignment.
            return this;
        }

        public Builder setBold(boolean bold) {
            isBold = bold;
            return this;
        }

        public Builder setItalic(boolean italic) {
            isItalic = italic;
            return this;
        }

        public Builder setMultipleLine(boolean multipleLine) {
            isMultipleLine = multipleLine;
            return this;
        }


        /***
         * 根据参数创建 {@link CheckOverflowConfig}
         * <p/>
         *
         * @return {@link CheckOverflowConfig}
         */
        public CheckOverflowConfig build() {
            // Creates a new instance from the builder's current fields on each call, so one
            // builder can produce several configs. Later setter calls do not change configs
            // already built, because every copied value is a primitive or an immutable String.
            return new CheckOverflowConfig(
                    pageId,
                    stringId,
                    stringRealContent,
                    designWidth,
                    designHeight,
                    measuredWidth,
                    measuredHeight,
                    fontFamily,
                    fontSize,
                    lineSpacing,
                    textAlign,
                    isBold,
                    isItalic,
                    isMultipleLine
            );
        }

        /***
         * 根据参数创建 {@link CheckOverflowConfig}
         */
        public CheckOverflowConfig build(
                String pageId,
                String stringId,
                String stringRealContent,
                float designWidth,
                float designHeight,
                float measuredWidth,
                float measuredHeight,
                String fontFamily,
                float fontSize,
                float lineSpacing,
                int textAlign,
                boolean isBold,
                boolean isItalic,
                boolean isMultipleLine
        ) {
            // Uses only the arguments and nothing set on this builder, and it skips the alignment
            // check. Passing textAlign 7 here yields a config whose getTextAlign() returns 7.
            return new CheckOverflowConfig(
                    pageId,
                    stringId,
                    stringRealContent,
                    designWidth,
                    designHeight,
                    measuredWidth,
                    measuredHeight,
                    fontFamily,
                    fontSize,
                    lineSpacing,
                    textAlign,
                    isBold,
                    isItalic,
                    isMultipleLine
            );
        }
    }


    /**
     * Each getter returns the stored value unchanged; the string getters return null when the
     * value was never supplied.
     */
    public String getPageId() {
        return pageId;
    }

    public String getStringId() {
        return stringId;
    }

    public String getStringRealContent() {
        return stringRealContent;
    }

    /**
     * Design and measured sizes are returned exactly as stored; this class never compares them
     * with each other.
     */
    public float getDesignWidth() {
        return designWidth;
    }

    public float getDesignHeight() {
        return designHeight;
    }

    public float getMeasuredWidth() {
        return measuredWidth;
    }

    public float getMeasuredHeight() {
        return measuredHeight;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public float getFontSize() {
        return fontSize;
    }

    public float getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Returns 0, 1 or 2 when the config came from build() after setTextAlign, but any int when the
     * constructor or the build overload with arguments was used.
     */
    public int getTextAlign() {
        return textAlign;
    }

    /**
     * The three flag getters return the values given at construction, which are false when a
     * builder never set them.
     */
    public boolean isBold() {
        return isBold;
    }

    public boolean isItalic() {
        return isItalic;
    }

    public boolean isMultipleLine() {
        return isMultipleLine;
    }


}
