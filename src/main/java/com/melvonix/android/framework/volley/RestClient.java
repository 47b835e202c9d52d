/*
 * Base for REST clients that turns a path into a RequestBuilder tied to a base URL the subclass
 * supplies. Each verb helper goes through newRequestBuilder, which sets the method and URL, runs
 * the onCreateRequestBuilder hook, then copies in the headers kept by putHeader, removeHeader and
 * clearHeaders. Those stored headers are shared by every later request built by this client.
 */
package com.melvonix.android.framework.volley;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public abstract class RestClient {

    public interface MultipartFormDataBuilder {
        void prepareFormData(MultipartFormData formDataParts);
        void requestBuilder(RequestBuilder requestBuilder);
    }

    private final Map<String, String> mAdditionalHeaders = new HashMap<String, String>();
    private Handler mMainLoopHandler = new Handler(Looper.getMainLooper());

    @NonNull
    public abstract String getBaseUrl();

    protected RestClient() { }

    /** Override if you need to customize the request builder. */
    protected void onCreateRequestBuilder(@NonNull RequestBuilder builder) { }

    protected RequestBuilder newRequestBuilder(RequestBuilder.Method method, String path) {
        // Any path containing "http" anywhere is used unchanged as the full URL; otherwise it is
        // joined to the base URL with a slash, so base "B" and path "posts" give "B/posts".
        String url = path.contains("http") ? path : String.format("%s/%s", getBaseUrl(), path);

        RequestBuilder builder = new RequestBuilder().setMethod(method).setPath(url);
        onCreateRequestBuilder(builder);

        // Stored headers are copied only after the hook has run.
        for (String headerKey : mAdditionalHeaders.keySet()) {
            builder.putHeader(headerKey, mAdditionalHeaders.get(headerKey));
        }

        return builder;
    }

    protected RequestBuilder GET(@NonNull String path) {
        return newRequestBuilder(RequestBuilder.Method.GET, path);
    }

    protected RequestBuilder POST(@NonNull String path) {
        return newRequestBuilder(RequestBuilder.Method.POST, path);
    }

    protected RequestBuilder PUT(@NonNull String path) {
        return newRequestBuilder(RequestBuilder.Method.PUT, path);
    }

    protected RequestBuilder DELETE(@NonNull String path) {
        return newRequestBuilder(RequestBuilder.Method.DELETE, path);
    }

    protected RequestBuilder PATCH(@NonNull String path) {
        return newRequestBuilder(RequestBuilder.Method.PATCH, path);
    }

    protected <T> void POST(@NonNull final String path, @NonNull final MultipartFormDataBuilder formDataBuilder) {
        // The outer Runnable is called directly with run(), so prepareFormData runs on the
        // caller's thread before this method returns. Only the builder step is posted to the main
        // looper, so requestBuilder is called later.
        new Runnable() {

            @Override public void run() {
                final MultipartFormData formDataParts = new MultipartFormData();
                formDataBuilder.prepareFormData(formDataParts);

                // hand the prepared form data to the request builder on the main thread
                mMainLoopHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        RequestBuilder builder = newRequestBuilder(RequestBuilder.Method.POST, path).setMultipartFormData(formDataParts);
                        formDataBuilder.requestBuilder(builder);
                    }
                });
            }
        }.run();
    }

    protected void putHeader(String key, String value) {
        mAdditionalHeaders.put(key, value);
    }

    protected void removeHeader(String key) {
        mAdditionalHeaders.remove(key);
    }

    protected void clearHeaders() {
        mAdditionalHeaders.clear();
    }
}
