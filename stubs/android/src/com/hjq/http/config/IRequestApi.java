// Stand-in for EasyHttp (com.hjq.http, not served): a request: its path, and its fields as parameters.
package com.hjq.http.config;

public interface IRequestApi {
    String getApi();
}
