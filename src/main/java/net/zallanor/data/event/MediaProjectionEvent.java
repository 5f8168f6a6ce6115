/*
 * Bus event that reports the state of media projection for screenshots as one of five status
 * codes, from 100 to 500. The constructor is private, so instances come only from the five factory
 * methods, and each one passes its matching STATUS_ constant to EventCenter.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Description: Media projection 触发事件，截屏功能执行完成通知事件
 */

public class MediaProjectionEvent extends EventCenter {

    //初始化
    public static final int STATUS_INIT = 100;

    //已经开始
    public static final int STATUS_STARTED = 200;

    //已经关闭
    public static final int STATUS_STOPPED = 300;

    //请求失败
    public static final int STATUS_FAILED = 400;

    //请求被拒绝
    public static final int STATUS_REJECTED = 500;

    /**
     * Because this is private, no class outside this one can create an event with a status other
     * than the five constants.
     */
    private MediaProjectionEvent(int status) {
        super(status);
    }

    public static MediaProjectionEvent initEvent() {
        return new MediaProjectionEvent(STATUS_INIT);
    }

    public static MediaProjectionEvent startedEvent() {
        return new MediaProjectionEvent(STATUS_STARTED);
    }

    public static MediaProjectionEvent stoppedEvent() {
        return new MediaProjectionEvent(STATUS_STOPPED);
    }

    public static MediaProjectionEvent failedEvent() {
        return new MediaProjectionEvent(STATUS_FAILED);
    }

    public static MediaProjectionEvent rejectedEvent() {
        return new MediaProjectionEvent(STATUS_REJECTED);
    }
}
