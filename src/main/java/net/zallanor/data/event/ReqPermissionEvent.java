/*
 * Bus event that carries an Intent for a permission request and passes it unchanged to
 * EventCenter.
 */
package net.zallanor.data.event;

import android.content.Intent;

import net.zallanor.base.util.bus.event.EventCenter;

/**
 * Description: 请求权限事件.
 */
public class ReqPermissionEvent extends EventCenter<Intent> {

    public ReqPermissionEvent(Intent event) {
        super(event);
    }
}
