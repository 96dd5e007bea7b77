/*
 * Stand-in for xUtils' HttpUtils (com.lidroid:xutils, not served): the requests that this app
 * makes, over HttpURLConnection on a thread of their own, with the callbacks on the main thread.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    /**
     * send returns nothing here, while xUtils returns an HttpHandler through which the request can
     * be cancelled.
     */
    public void send(HttpRequest.HttpMethod method, String url, RequestParams params,
            RequestCallBack<String> callBack) {
        request(method.name(), url, params, null, callBack);
    }

    public void download(String url, String target, RequestCallBack<File> callBack) {
        request("GET", url, null, new File(target), callBack);
    }

    private <T> void request(final String method, final String url, final RequestParams params,
            final File target, final RequestCallBack<T> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    if (params != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream body = connection.getOutputStream();
                        body.write(params.encode().getBytes("UTF-8"));
                        body.close();
                    }
                    int status = connection.getResponseCode();
                    if (status >= 300) {
                        throw new HttpException(status + " " + connection.getResponseMessage(), null);
                    }
                    final long total = connection.getContentLengthLong();
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    InputStream in = connection.getInputStream();
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        bytes.write(buffer, 0, n);
                    }
                    in.close();
                    final long current = bytes.size();
                    Object result;
                    if (target == null) {
                        result = bytes.toString("UTF-8");
                    } else {
                        OutputStream out = new FileOutputStream(target);
                        bytes.writeTo(out);
                        out.close();
                        result = target;
                    }
                    @SuppressWarnings("unchecked")
                    final ResponseInfo<T> info = new ResponseInfo<T>((T) result);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // This stub reports progress once, after the whole body is read, with
                            // both counts final. xUtils calls onLoading repeatedly during the
                            // transfer.
                            callBack.onLoading(total, current, false);
                            callBack.onSuccess(info);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e instanceof HttpException ? (HttpException) e
                                    : new HttpException(e.toString(), e), e.getMessage());
                        }
                    });
                }
            }
        }).start();
    }
}
