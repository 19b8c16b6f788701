// Stand-in for EasyHttp (com.hjq.http, not served): how a POST sends its fields.
package com.hjq.http.model;

public enum BodyType {
    FORM, JSON
}
