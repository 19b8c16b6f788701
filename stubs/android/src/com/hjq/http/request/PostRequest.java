// Stand-in for EasyHttp (com.hjq.http, not served): fields go out as a JSON body (or a form where
// the request says so, or multipart when a field is a file).
package com.hjq.http.request;

import androidx.lifecycle.LifecycleOwner;

public final class PostRequest extends HttpRequest<PostRequest> {
    public PostRequest(LifecycleOwner owner) {
        super(owner, "POST");
    }
}
