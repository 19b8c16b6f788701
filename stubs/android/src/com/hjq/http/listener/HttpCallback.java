// Stand-in for EasyHttp (com.hjq.http, not served): a request callback that hands start, result,
// failure and end on to the listener it wraps (an activity or fragment showing loading and messages).
package com.hjq.http.listener;

import okhttp3.Call;

public class HttpCallback<T> implements OnHttpListener<T> {

    @SuppressWarnings("rawtypes")
    private final OnHttpListener listener;

    /** A callback that tells no screen (HomeFragment declares its reply types this way). */
    public HttpCallback() {
        this(null);
    }

    public HttpCallback(OnHttpListener<?> listener) {
        this.listener = listener;
    }

    public void onStart(Call call) {
        if (listener != null) listener.onHttpStart(call);
    }

    @SuppressWarnings("unchecked")
    public void onSucceed(T result) {
        if (listener != null) listener.onHttpSuccess(result);
    }

    public void onFail(Exception e) {
        if (listener != null) listener.onError(e);
    }

    public void onEnd(Call call) {
        if (listener != null) listener.onHttpEnd(call);
    }

    @Override
    public final void onHttpStart(Call call) {
        onStart(call);
    }

    @Override
    public final void onHttpSuccess(T result) {
        onSucceed(result);
    }

    @Override
    public final void onError(Exception e) {
        onFail(e);
    }

    @Override
    public final void onHttpEnd(Call call) {
        onEnd(call);
    }
}
