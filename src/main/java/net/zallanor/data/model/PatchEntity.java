/*
 * Read-only shape that Gson fills by field name: two start and length pairs and a list of diffs,
 * each an operation with its text.
 */
package net.zallanor.data.model;

import java.util.List;

/**
 * Description: 增量包中的一个 patch
 */
public class PatchEntity {

    private int start1;
    private int start2;
    private int length1;
    private int length2;
    /**
     * Null when the JSON has no diffs field, since Gson leaves absent fields unset.
     */
    private List<DiffBean> diffs;

    public int getStart1() {
        return start1;
    }

    public int getStart2() {
        return start2;
    }

    public int getLength1() {
        return length1;
    }

    public int getLength2() {
        return length2;
    }

    public List<DiffBean> getDiffs() {
        return diffs;
    }

    public static class DiffBean {
        /**
         * "EQUAL", "DELETE" or "INSERT".
         */
        private String operation;
        private String text;

        public String getOperation() {
            return operation;
        }

        public String getText() {
            return text;
        }
    }
}
