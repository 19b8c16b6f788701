// Stand-in for EasyHttp (com.hjq.http, not served): turns a response into the result a callback
// receives, or a failure into the exception it reports.
package com.hjq.http.config;

import java.lang.reflect.Type;
import okhttp3.Response;

public interface IRequestHandler {
    Object requestSuccess(IRequestApi api, Response response, Type type) throws Exception;

    Exception requestFail(IRequestApi api, Exception e);
}
