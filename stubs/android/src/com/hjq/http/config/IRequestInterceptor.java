// Stand-in for EasyHttp (com.hjq.http, not served): adds parameters or headers to every request.
package com.hjq.http.config;

import java.util.Map;

public interface IRequestInterceptor {
    void interceptArguments(IRequestApi api, Map<String, Object> params, Map<String, String> headers);
}
