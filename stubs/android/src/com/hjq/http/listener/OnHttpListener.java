// Stand-in for EasyHttp (com.hjq.http, not served): what a request reports to its owner.
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener<T> {
    default void onHttpStart(Call call) {}

    void onHttpSuccess(T result);

    void onError(Exception e);

    default void onHttpEnd(Call call) {}
}
