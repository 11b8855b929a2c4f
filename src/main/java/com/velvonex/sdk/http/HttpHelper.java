/*
 * The SDK's one HTTP call: a JSON POST to the backend on a background thread, answered on the main
 * thread with the response's "code" and the whole response {"code","msg","data"}. A request that
 * fails to reach the backend answers -1 with the reason as "msg".
 */
package com.velvonex.sdk.http;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velvonex.sdk.core.BuildConfig;
import com.velvonex.sdk.iapi.callback.ApiCallBack;
import com.velvonex.sdk.utils.Log;
import com.velvonex.sdk.utils.ThreadPoolUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpHelper {

    public static final Gson GSON = new Gson();

    /**
     * The system property velvonex.base_url, when set, points the SDK at another backend.
     */
    public static String baseUrl() {
        return System.getProperty("velvonex.base_url",
                BuildConfig.prelease ? BuildConfig.BASE_TEST_URL : BuildConfig.BASE_URL);
    }

    public static void post(String path, Object body, ApiCallBack<JsonObject> callBack) {
        String url = baseUrl() + path;
        ThreadPoolUtils.execute(() -> {
            JsonObject response;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(GSON.toJson(body).getBytes(StandardCharsets.UTF_8));
                }
                try (InputStream in = connection.getInputStream()) {
                    response = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
                }
            } catch (Exception e) {
                Log.e("http " + path + " error:" + e);
                response = new JsonObject();
                response.addProperty("code", -1);
                response.addProperty("msg", String.valueOf(e.getMessage()));
            }
            final JsonObject result = response;
            ThreadPoolUtils.runOnMainThread(() -> callBack.onFinished(result.get("code").getAsInt(), result));
        });
    }
}
