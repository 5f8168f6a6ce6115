/*
 * Bus event that asks for a screenshot; its Boolean is read back through isShowFloatingWindow, as
 * in FloatingControlEvent.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Description:  发起截屏事件.
 */
public class TakeScreenshotEvent extends EventCenter<Boolean> {

    public TakeScreenshotEvent(Boolean isShowFloatingWindow) {
        super(isShowFloatingWindow);
    }

    public boolean isShowFloatingWindow() {
        return this.getEvent();
    }
}
