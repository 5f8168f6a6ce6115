/*
 * Bus event wrapping a Boolean that says whether the floating window should be shown; the value is
 * passed to EventCenter and read back through isShowFloatingWindow.
 */
package net.zallanor.data.event;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Description: 通知显示悬浮窗事件.
 */
public class FloatingControlEvent extends EventCenter<Boolean> {

    public FloatingControlEvent(Boolean isShowFloatingWindow) {
        super(isShowFloatingWindow);
    }

    public boolean isShowFloatingWindow() {
        return this.getEvent();
    }
}
