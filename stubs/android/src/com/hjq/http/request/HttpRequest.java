// Stand-in for EasyHttp (com.hjq.http, not served): builds a real OkHttp request from a request
// object's fields (renamed with @HttpRename, left out with @HttpIgnore, null fields skipped), sends
// it, and hands the result to a callback on the main thread while its owner lives, or returns it
// from execute().
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.google.gson.Gson;
import com.hjq.http.EasyConfig;
import com.hjq.http.annotation.HttpIgnore;
import com.hjq.http.annotation.HttpRename;
import com.hjq.http.config.IRequestApi;
import com.hjq.http.config.IRequestType;
import com.hjq.http.listener.HttpCallback;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.model.BodyType;
import com.hjq.http.model.FileContentResolver;
import com.hjq.http.model.ResponseClass;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("unchecked")
public abstract class HttpRequest<R extends HttpRequest<R>> {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final LifecycleOwner owner;
    private final String method;
    private IRequestApi api;

    protected HttpRequest(LifecycleOwner owner, String method) {
        this.owner = owner;
        this.method = method;
    }

    public R api(IRequestApi api) {
        this.api = api;
        return (R) this;
    }

    /** Sends the request in the background; the listener hears start, result or failure, end. */
    public void request(OnHttpListener<?> listener) {
        OnHttpListener<Object> target = (OnHttpListener<Object>) listener;
        Type type = resultType(listener.getClass());
        Call call;
        try {
            call = newCall();
        } catch (Exception e) {
            post(() -> target.onError(fail(e)));
            return;
        }
        post(() -> target.onHttpStart(call));
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call c, Response response) {
                Object result;
                try (Response r = response) {
                    result = EasyConfig.getInstance().getHandler().requestSuccess(api, r, type);
                } catch (Exception e) {
                    onFailure(c, e);
                    return;
                }
                post(() -> {
                    target.onHttpSuccess(result);
                    target.onHttpEnd(c);
                });
            }

            @Override
            public void onFailure(Call c, IOException e) {
                onFailure(c, (Exception) e);
            }

            private void onFailure(Call c, Exception e) {
                Exception error = fail(e);
                post(() -> {
                    target.onError(error);
                    target.onHttpEnd(c);
                });
            }
        });
    }

    /** Sends the request on this thread and returns the result, or throws the failure. */
    public <T> T execute(ResponseClass<T> responseClass) throws Exception {
        try (Response response = newCall().execute()) {
            return (T) EasyConfig.getInstance().getHandler().requestSuccess(api, response, responseClass.getType());
        } catch (Exception e) {
            throw fail(e);
        }
    }

    private Exception fail(Exception e) {
        return EasyConfig.getInstance().getHandler().requestFail(api, e);
    }

    private void post(Runnable runnable) {
        MAIN.post(() -> {
            if (owner == null || owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) runnable.run();
        });
    }

    private Call newCall() throws IllegalAccessException {
        EasyConfig config = EasyConfig.getInstance();
        Map<String, Object> params = fields(api);
        Map<String, String> headers = new LinkedHashMap<>();
        if (config.getInterceptor() != null) config.getInterceptor().interceptArguments(api, params, headers);

        String path = api.getApi();
        String url = path.startsWith("http") ? path : config.getServer().getHost() + path;
        HttpUrl httpUrl = HttpUrl.get(url);
        Request.Builder builder = new Request.Builder();
        for (Map.Entry<String, String> header : headers.entrySet()) builder.header(header.getKey(), header.getValue());

        if ("GET".equals(method)) {
            HttpUrl.Builder urlBuilder = httpUrl.newBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                urlBuilder.addQueryParameter(param.getKey(), text(param.getValue()));
            }
            builder.url(urlBuilder.build()).get();
        } else {
            builder.url(httpUrl).post(body(params));
        }
        return config.getClient().newCall(builder.build());
    }

    private RequestBody body(Map<String, Object> params) {
        boolean multipart = false;
        for (Object value : params.values()) multipart |= value instanceof File;
        if (multipart) {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> param : params.entrySet()) {
                if (param.getValue() instanceof File) {
                    File file = (File) param.getValue();
                    // Every file part goes out as application/octet-stream here, whereas EasyHttp
                    // guesses the content type from the file name.
                    MediaType type = MediaType.get("application/octet-stream");
                    RequestBody part = RequestBody.create(file, type);
                    if (file instanceof FileContentResolver) {
                        try (java.io.InputStream in = ((FileContentResolver) file).openInputStream()) {
                            part = RequestBody.create(in.readAllBytes(), type);
                        } catch (java.io.IOException e) {
                            throw new IllegalStateException(e);
                        }
                    }
                    builder.addFormDataPart(param.getKey(), file.getName(), part);
                } else {
                    builder.addFormDataPart(param.getKey(), text(param.getValue()));
                }
            }
            return builder.build();
        }
        if (api instanceof IRequestType && ((IRequestType) api).getBodyType() == BodyType.FORM) {
            FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) builder.add(param.getKey(), text(param.getValue()));
            return builder.build();
        }
        // With no body type given, this stub sends a POST's fields as JSON, whereas EasyHttp
        // defaults to a form body and uses JSON only when asked.
        return RequestBody.create(GSON.toJson(params), MediaType.get("application/json; charset=utf-8"));
    }

    private static String text(Object value) {
        return value instanceof CharSequence || value instanceof Number || value instanceof Boolean
                ? String.valueOf(value) : GSON.toJson(value);
    }

    /** The request object's own fields, from the base class down, as name → value. */
    private static Map<String, Object> fields(Object api) throws IllegalAccessException {
        Map<String, Object> params = new LinkedHashMap<>();
        java.util.List<Class<?>> classes = new java.util.ArrayList<>();
        for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) classes.add(0, c);
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                        || field.getName().contains("$") || field.isAnnotationPresent(HttpIgnore.class)) continue;
                field.setAccessible(true);
                Object value = field.get(api);
                if (value == null) continue;
                HttpRename rename = field.getAnnotation(HttpRename.class);
                params.put(rename != null ? rename.value() : field.getName(), value);
            }
        }
        return params;
    }

    /** The T of the listener's HttpCallback<T> or OnHttpListener<T>; Object when it is not given. */
    private static Type resultType(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type face : c.getGenericInterfaces()) {
                if (face instanceof ParameterizedType && ((ParameterizedType) face).getRawType() == OnHttpListener.class) {
                    return ((ParameterizedType) face).getActualTypeArguments()[0];
                }
            }
        }
        return Object.class;
    }
}
