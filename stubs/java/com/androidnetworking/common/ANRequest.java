// Stand-in for the com.androidnetworking library: the one request type that its builder calls
// chain through. OkHttp does the HTTP work; every callback comes on the main thread.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class ANRequest {
    private static final OkHttpClient client = new OkHttpClient();
    private final String method;
    private final boolean multipart;
    private final HttpUrl.Builder url;
    private final Headers.Builder headers = new Headers.Builder();
    private final Map<String, String> parameters = new LinkedHashMap<>();
    // One file a key: the same key given twice keeps the last file.
    private final Map<String, File> files = new LinkedHashMap<>();
    private UploadProgressListener progressListener;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    public ANRequest(String method, String url, boolean multipart) {
        this.method = method;
        this.multipart = multipart;
        this.url = HttpUrl.get(url).newBuilder();
    }

    public ANRequest addQueryParameter(String key, String value) {
        url.addQueryParameter(key, value);
        return this;
    }

    public ANRequest addHeaders(String name, String value) {
        headers.add(name, value);
        return this;
    }

    /**
     * The priority is ignored here and requests go out in the order they are made. The library
     * itself queues requests by their priority.
     */
    public ANRequest setPriority(Priority priority) {
        return this;
    }

    public ANRequest addBodyParameter(Map<String, String> params) {
        parameters.putAll(params);
        return this;
    }

    public ANRequest addMultipartParameter(Map<String, String> params) {
        parameters.putAll(params);
        return this;
    }

    public ANRequest addMultipartParameter(String key, String value) {
        parameters.put(key, value);
        return this;
    }

    /** A null file is left out. */
    public ANRequest addMultipartFile(String key, File file) {
        if (file != null) {
            files.put(key, file);
        }
        return this;
    }

    public ANRequest build() {
        return this;
    }

    public ANRequest setUploadProgressListener(UploadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void getAsJSONObject(final JSONObjectRequestListener listener) {
        RequestBody body = null;
        if (multipart) {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                form.addFormDataPart(parameter.getKey(), parameter.getValue());
            }
            for (Map.Entry<String, File> file : files.entrySet()) {
                form.addFormDataPart(file.getKey(), file.getValue().getName(), RequestBody.create(null, file.getValue()));
            }
            body = progressListener == null ? form.build() : countingProgress(form.build());
        } else if (!method.equals("GET")) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                form.add(parameter.getKey(), parameter.getValue());
            }
            body = form.build();
        }
        Request request = new Request.Builder().url(url.build()).headers(headers.build()).method(method, body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainThread.post(() -> listener.onError(new ANError(e.toString(), null)));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body().string();
                JSONObject json = null;
                try {
                    json = response.isSuccessful() ? new JSONObject(text) : null;
                } catch (JSONException e) {
                    // Not JSON: reported below as an error.
                }
                JSONObject answer = json;
                String status = "HTTP " + response.code();
                mainThread.post(() -> {
                    if (answer != null) {
                        listener.onResponse(answer);
                    } else {
                        listener.onError(new ANError(status, text));
                    }
                });
            }
        });
    }

    private RequestBody countingProgress(RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() throws IOException {
                return body.contentLength();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                long total = contentLength();
                BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                    long written;

                    @Override
                    public void write(Buffer source, long count) throws IOException {
                        super.write(source, count);
                        long done = written += count;
                        mainThread.post(() -> progressListener.onProgress(done, total));
                    }
                });
                body.writeTo(counting);
                counting.flush();
            }
        };
    }
}
