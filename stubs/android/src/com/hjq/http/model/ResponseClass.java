// Stand-in for EasyHttp (com.hjq.http, not served): the result type of a synchronous request, taken
// from the subclass's type argument.
package com.hjq.http.model;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class ResponseClass<T> {
    public Type getType() {
        return ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
