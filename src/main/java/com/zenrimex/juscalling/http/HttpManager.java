/*
 * Sends GET and POST requests to the configured base URL through one shared OkHttp client, adds a
 * fixed Basic Authorization header, and reports results through HttpCallback. A request checks
 * connectivity first, may then show a progress dialog, and then enqueues the call. OkHttp's
 * background callbacks go to handleResponseResult or handleFailureResult. These post their UI work
 * and the callback calls to sHandler. The handler, the progress dialog and the 401 toast are
 * static, so a single dialog field is shared by all requests in flight.
 */
package com.zenrimex.juscalling.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.zenrimex.juscalling.R;
import com.zenrimex.juscalling.http.httpParam.BaseRequestParam;
import com.zenrimex.juscalling.http.model.RequestResultModel;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HttpManager {
    /**
     * Timeouts are in seconds: 10 to connect, 10 to write the request and 20 to read the response.
     */
    private static final int HTTP_CONNECT_TIMEOUT = 10;
    private static final int HTTP_WRITE_TIMEOUT = 10;
    private static final int HTTP_READ_TIMEOUT = 20;

    /**
     * Built once per process, so every call shares this client's connection pool and timeouts.
     */
    private static final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(HTTP_CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(HTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
            .build();

    /**
     * Created when the class loads, so it binds to the Looper of that thread. Dialog, toast and
     * callback work below is posted here.
     */
    private static Handler sHandler = new Handler();
    /**
     * Tracks the dialog of the latest request that asked for one. The next completed response or
     * failure dismisses and clears it, whichever request that completion belongs to.
     */
    private static RequestProgressDialog sRequestDialog = null;
    /**
     * Kept across calls, so repeated 401 replies change the text of one toast instead of creating
     * new ones.
     */
    private static Toast sToast = null;

    // HTTP Basic credentials sent with every request
    private static String mAuthorization = "Basic " + Base64.encodeToString("YOUR_APP_ID:YOUR_APP_SECRET".getBytes(), Base64.DEFAULT).replace("\n", "");

    private HttpManager() {
    }

    /**
     * Plain GET with no query parameters and no progress dialog.
     */
    public static void startGetRequest(Context context, String url, HttpCallback httpCallback) {
        startGetRequest(context, url, null, httpCallback);
    }

    /**
     * A messageId of 0 means no dialog is shown.
     */
    public static void startGetRequest(Context context, String url, BaseRequestParam params, HttpCallback httpCallback) {
        startGetRequest(context, url, params, 0, httpCallback);
    }

    public static void startGetRequest(final Context context, final String url,
                                       final BaseRequestParam params, int messageId,
                                       final HttpCallback httpCallback) {
        // When no network is available, a toast is shown and the method returns without calling
        // httpCallback, so the caller gets neither onSuccess nor onFailed.
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        // The URL is built from the base URL, the path and params. A non-String param value throws
        // ClassCastException here, and the catch below turns that into onFailed posted to the
        // handler.
        try {
            Request request = new Request.Builder()
                    .url(generateFinalGetUrl(url, params))
                    .get()
                    .addHeader("Authorization", mAuthorization)
                    .build();

            // A nonzero messageId opens a RequestProgressDialog with that id. A dialog that is
            // still showing is dismissed first, so the static field never loses track of an open
            // one.
            if (messageId != 0) {
                if (null != sRequestDialog) {
                    sRequestDialog.dismiss();
                }
                sRequestDialog = new
                        RequestProgressDialog
                        (context, R.style.RequestProgressDialogStyle, messageId);
                sRequestDialog.show();
            }
            // Both callbacks run on an OkHttp worker thread. They pass the work to helpers that
            // post to sHandler.
            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    handleFailureResult(context, e, httpCallback);
                }

                @Override
                public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                    HttpManager.handleResponseResult(context, url, params, response, httpCallback);
                    Log.e("李华", "GetRequest() onSuccess");
                }
            });
        } catch (final Exception e) {
            // Errors thrown while building or enqueuing are posted, so onFailed arrives on the
            // handler's thread just as it does for network failures.
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    httpCallback.onFailed(e);
                }
            });
        }
    }

    /**
     * POST with no progress dialog.
     */
    public static void startPostRequest(Context context, String url, BaseRequestParam params, HttpCallback httpCallback) {
        startPostRequest(context, url, params, 0, httpCallback);
    }

    public static void startPostRequest(final Context context, final String url,
                                        final BaseRequestParam params, int messageId,
                                        final HttpCallback httpCallBack) {
        if (!isNetworkAvailable(context)) {
            Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // Params become a form-encoded body, and null params give an empty form.
            RequestBody requestBody = getRequestBody(params);

            // Unlike GET, the parameters travel in the body, so the URL is only the base plus the
            // path.
            Request request = new Request.Builder()
                    .url(ApiConstants.DEFAULT_BASE_URL + url)
                    .post(requestBody)
                    .addHeader("Authorization", mAuthorization)
                    .build();

            if (messageId != 0) {
                if (null != sRequestDialog) {
                    sRequestDialog.dismiss();
                }
                sRequestDialog = new
                        RequestProgressDialog
                        (context, R.style.RequestProgressDialogStyle, messageId);
                sRequestDialog.show();
            }
            mClient.newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(okhttp3.Call call, final IOException e) {
                    handleFailureResult(context, e, httpCallBack);
                }

                @Override
                public void onResponse(okhttp3.Call call, final Response response) throws IOException {
                    HttpManager.handleResponseResult(context, ApiConstants.DEFAULT_BASE_URL + url, params, response, httpCallBack);
                }
            });
        } catch (final Exception e) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (httpCallBack != null) {
                        httpCallBack.onFailed(e);
                    }
                }
            });
        }
    }

    /**
     * The dialog dismissal is posted first. The body is then read and parsed as a JSON object on
     * the worker thread, and the outcome is posted. A 2xx status calls onSuccess whatever the ret
     * field says. Any other status shows msg as a toast, then calls onFailed. A body that is not a
     * JSON object throws, and the catch reports that through onFailed with no toast.
     */
    private static void handleResponseResult(final Context context, String url, final BaseRequestParam params,
                                             final Response response, final HttpCallback requestCallBack) {
        try {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != sRequestDialog) {
                        sRequestDialog.dismiss();
                        sRequestDialog = null;
                    }
                }
            });

            // string() reads the whole body and can be called only once per response. Reading it
            // here keeps network I/O off the handler's thread.
            final String result = response.body().string();

            final RequestResultModel requestResult = new RequestResultModel(new JSONObject(result));
            Log.e("李华", result);

            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (response.isSuccessful()) {
                        if (requestCallBack != null) {
                            requestCallBack.onSuccess(requestResult);
                        }
                    } else if (response.code() == 401) {
                        if (null == sToast) {
                            sToast = Toast.makeText(context.getApplicationContext(), requestResult.getMsg(), Toast.LENGTH_SHORT);
                        }
                        sToast.setText(requestResult.getMsg());
                        sToast.setDuration(Toast.LENGTH_SHORT);
                        sToast.show();
                    } else {
                        Toast.makeText(context, requestResult.getMsg(), Toast.LENGTH_LONG).show();
                    }
                    // This runs after the toast, so for any non-2xx status the user sees the
                    // message and the caller still gets onFailed. For example, status 500 with msg
                    // "x" gives IOException "HTTP 500: x".
                    if (!response.isSuccessful() && requestCallBack != null) {
                        requestCallBack.onFailed(new IOException("HTTP " + response.code() + ": " + requestResult.getMsg()));
                    }
                }
            });
        } catch (final Exception e) {
            sHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (requestCallBack != null) {
                        requestCallBack.onFailed(e);
                        Log.e("李华", "handle failed");
                    }
                }
            });
        }
    }

    /**
     * The whole failure path runs on the handler. It dismisses the dialog, then shows a timeout
     * toast for SocketTimeoutException or the exception's own message otherwise, then calls
     * onFailed. If any of these steps throws, the catch shows that exception's message and passes
     * it to onFailed.
     */
    private static void handleFailureResult(final Context context,
                                            final IOException e,
                                            final HttpCallback requestCallBack) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != sRequestDialog) {
                        sRequestDialog.dismiss();
                        sRequestDialog = null;
                    }
                    if (e instanceof SocketTimeoutException) {
                        Toast.makeText(context, "请求超时!", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (requestCallBack != null) {
                        requestCallBack.onFailed(e);
                    }
                } catch (Exception ex) {
                    Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
                    if (requestCallBack != null) {
                        requestCallBack.onFailed(ex);
                    }
                }
            }
        });
    }


    /**
     * Each param is appended as key=value after the base URL and path, with "&" added whenever the
     * text so far does not end in "?". For example, CONTACT_QUERY with a=1 and b=2 gives base +
     * "/acmetv/family_call/contact?a=1&b=2". Pair order follows HashMap iteration, and keys and
     * values are appended as given, so they must already be URL-encoded.
     */
    private static String generateFinalGetUrl(String url, BaseRequestParam requestParam) {
        StringBuilder urlBuilder = new StringBuilder().append(ApiConstants.DEFAULT_BASE_URL).append(url);
        if (null != requestParam) {
            for (Map.Entry<String, Object> paramEntry : requestParam.entrySet()) {
                String key = paramEntry.getKey();
                String value = (String) paramEntry.getValue();
                if (!urlBuilder.toString().endsWith("?")) {
                    urlBuilder.append("&");
                }
                urlBuilder.append(key).append("=").append(value);
            }
        }
        return urlBuilder.toString();
    }

    /**
     * Each entry becomes a form field, and FormBody.Builder handles its encoding. Values must be
     * Strings or the cast throws.
     */
    private static RequestBody getRequestBody(BaseRequestParam params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                builder.add(entry.getKey(), (String) entry.getValue());
            }
        }
        return builder.build();
    }

    /**
     * Returns true only when there is an active network that reports itself available. No active
     * network means false.
     */
    private static boolean isNetworkAvailable(Context context) {
        boolean bisConnFlag = false;
        ConnectivityManager conManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = conManager.getActiveNetworkInfo();
        if (network != null) {
            bisConnFlag = network.isAvailable();
        }
        return bisConnFlag;
    }
}
