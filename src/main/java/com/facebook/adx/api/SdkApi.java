/*
 * Sends form-encoded POST requests to the SDK API in one of two ways: as an RxJava observable that
 * yields the response body, or from a fire-and-forget background thread. Both paths go through
 * post. It writes the body as UTF-8, treats any status other than 200 as an IOException and always
 * disconnects in its finally block.
 */
package com.facebook.adx.api;

import com.facebook.adx.commons.Constant;
import com.facebook.adx.commons.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import rx.Observable;

public class SdkApi {
    /**
     * Built once, when the class loads, from Constant.API_DOMAIN.
     */
    public static final String API_URL = "https://api." + Constant.API_DOMAIN + "/api/sdk";

    /** POSTs the form to the SDK API; the observable gives the answer body. */
    public static Observable<String> requestWithAction(final String postData) {
        // fromCallable waits until something subscribes before sending. An IOException reaches the
        // subscriber's error callback. The request runs on whatever thread the subscriber chooses.
        return Observable.fromCallable(() -> post(API_URL, postData));
    }

    /** POSTs the form in the background and forgets the answer. */
    public static void request(final String url, final String postData) {
        // Starts a new raw thread for each call. A failure is only logged, so the caller never
        // learns the outcome.
        new Thread(() -> {
            try {
                post(url, postData);
            } catch (IOException e) {
                LogUtils.log("Request failed: " + url + " " + e);
            }
        }).start();
    }

    static String post(String url, String postData) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(postData.getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than exactly 200 counts as a failure, including other 2xx codes and
            // redirects that were not followed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after the return or throw above, so the connection is released on every path.
            connection.disconnect();
        }
    }
}
