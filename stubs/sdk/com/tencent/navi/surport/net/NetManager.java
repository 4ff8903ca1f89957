// Stand-in for the navigation SDK's network layer: a real HTTP GET on a background thread, the
// result delivered on the main thread.
package com.tencent.navi.surport.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetManager {
    private static final NetManager instance = new NetManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NetManager getInstance() {
        return instance;
    }

    public void get(int requestId, NetBuilder builder, OnNetCallback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            NetResult result = fetch(builder);
            main.post(() -> callback.onNetResult(requestId, result));
        });
    }

    private static NetResult fetch(NetBuilder builder) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(builder.url).openConnection();
            connection.setRequestProperty("Content-Type", builder.contentType);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(body);
                in.close();
            }
            return new NetResult(code, body.toString(StandardCharsets.UTF_8));
        } catch (Exception e) {
            return new NetResult(-1, null);
        }
    }

    public interface OnNetCallback {
        void onNetResult(int requestId, NetResult result);
    }
}
