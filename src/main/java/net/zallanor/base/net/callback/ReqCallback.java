package net.zallanor.base.net.callback;

import net.zallanor.utils.TLog;

/**
 * 请求回调。T 取自子类声明的泛型参数（如 new ReqCallback<V2InitEntity>() {...}），
 * AIHelpRequest 据此把应答的 data 转成 T。
 */
public abstract class ReqCallback<T> {

    /**
     * 主线程回调，在 onAsyncReqSuccess 之后
     */
    public void onReqSuccess(T result) {
    }

    /**
     * 请求所在的工作线程回调
     */
    public void onAsyncReqSuccess(T result) {
    }

    /**
     * 主线程回调：flag 为 false（服务端的 code/desc）、HTTP 错误（状态码）或网络、解析异常（-1）。
     */
    public boolean onFailure(int code, String msg) {
        TLog.e("AIHelpRequest", "request failed, code: " + code + ", msg: " + msg);
        return false;
    }
}
