/*
 * Pairs a date string with its screenshots, keeping the list as passed, and sorts groups newest
 * first.
 */
package net.zallanor.data.model;

import java.util.List;

/**
 * Description: 同一天的截图，按日期倒序排列
 */
public class ScreenshotGroupEntity implements Comparable<ScreenshotGroupEntity> {

    private final String date;
    private final List<ScreenshotEntity> list;

    public ScreenshotGroupEntity(String date, List<ScreenshotEntity> list) {
        this.date = date;
        this.list = list;
    }

    public String getDate() {
        return date;
    }

    public List<ScreenshotEntity> getList() {
        return list;
    }

    /**
     * Dates are "yyyy-MM-dd", so the newest group sorts first.
     */
    @Override
    public int compareTo(ScreenshotGroupEntity other) {
        // Comparing other against this reverses the natural string order; that matches date order
        // only because the format is zero-padded.
        return other.date.compareTo(date);
    }
}
