/*
 * A one-method answer: a result code plus data of type T.
 */
package com.velvonex.sdk.iapi.callback;

public interface ApiCallBack<T> {
    void onFinished(int code, T data);
}
