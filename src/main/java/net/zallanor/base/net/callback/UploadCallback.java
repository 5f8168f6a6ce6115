package net.zallanor.base.net.callback;

/**
 * 文件上传回调：onReqSuccess(T) 与 onFailure(int, String) 都在主线程回调，
 * T 的取法与 ReqCallback 相同。
 */
public abstract class UploadCallback<T> extends ReqCallback<T> {
}
