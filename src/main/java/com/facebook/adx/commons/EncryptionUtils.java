/*
 * Joins map entries into a form body. Each key and value is URL-encoded as UTF-8, pairs are joined
 * with '&', and null values are sent empty. For example, {a="1 2"} gives "a=1+2".
 */
package com.facebook.adx.commons;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class EncryptionUtils {
    /** The URL-encoded form body of the given parameters. */
    public static String getPostDataStringEncrypt(Map<String, String> params) {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Pairs follow the map's iteration order, which is unspecified for a HashMap.
            if (body.length() > 0) body.append('&');
            body.append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8)).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), StandardCharsets.UTF_8));
        }
        return body.toString();
    }
}
