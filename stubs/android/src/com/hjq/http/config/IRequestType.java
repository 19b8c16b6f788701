// Stand-in for EasyHttp (com.hjq.http, not served): a request that chooses its body type.
package com.hjq.http.config;

import com.hjq.http.model.BodyType;

public interface IRequestType {
    BodyType getBodyType();
}
