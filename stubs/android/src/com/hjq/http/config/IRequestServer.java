// Stand-in for EasyHttp (com.hjq.http, not served): the server address, read at each request.
package com.hjq.http.config;

public interface IRequestServer {
    String getHost();
}
