/*
 * Wraps Apache HttpClient for one-shot GET and POST calls that return the response body as a UTF-8
 * string. Each call builds its own client, applies the same 10000 ms timeouts, executes, reads the
 * body, then releases the entity, response and client in a finally block. doPostFormData only
 * encodes its map into a form body and hands off to doPostURL, so all three share one request and
 * cleanup path. Failures never reach the caller: any exception inside the request leaves the
 * result null.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

public class HttpClientUtils {

    /**
     * Used in milliseconds by both request builders. Both timeout fields hold 10000, so each limit
     * comes to ten seconds.
     */
    private static int HTTP_CONNECT_TIMEOUT = 10000;

    private static int HTTP_SOCKET_TIMEOUT = 10000;

    /**
     * Returns the body decoded as UTF-8, or null when there is no entity or any step of the
     * request throws.
     */
    public static String doGetURL(String reqURL) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT).build();
        CloseableHttpResponse response1 = null;
        HttpGet httpget1 = new HttpGet(reqURL);
        httpget1.setConfig(requestConfig);

        String responseContent =  null;
        HttpEntity entity = null;
        try {
            response1 = httpclient.execute(httpget1);
            entity = response1.getEntity();
            if (null != entity) {
                responseContent = org.apache.http.util.EntityUtils.toString(entity,"UTF-8");
            }
        } catch (Exception e) {
            // request errors are ignored; the caller gets whatever was read so far
        } finally {
            try {
                // Checking the entity rather than the response means a failure during execute
                // skips consume, because entity is still null.
                if (entity != null) {
                    org.apache.http.util.EntityUtils.consume(response1.getEntity());
                }
                if (response1 != null) {
                    response1.close();
                }
                // The client is created per call, so it is always closed here, even when no
                // response was received.
                httpclient.close();
            } catch (Exception ee) {
                // Cleanup errors are only printed, so the method still returns the body it already
                // read.
                ee.printStackTrace();
            }
        }
        return responseContent;
    }

    /**
     * The body and headers are sent as given, and the result follows the same null-on-failure rule
     * as doGetURL.
     */
    public static String doPostURL(String reqURL, String body, String contentType, Map<String, String> headMap) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT).build();
        CloseableHttpResponse response1 = null;
        HttpPost httpPost = new HttpPost(reqURL);
        httpPost.setConfig(requestConfig);

        String responseContent =  null;
        HttpEntity entity = null;
        try {
            // An empty or null contentType falls back to JSON.
            if(StringUtils.isNotEmpty(contentType)) {
                httpPost.setHeader("Content-Type", contentType);
            } else {
                httpPost.setHeader("Content-Type", "application/json");
            }

            httpPost.setEntity(new StringEntity(body, Consts.UTF_8));

            // Extra headers are set after Content-Type. A "Content-Type" key in headMap therefore
            // replaces the value chosen above.
            if (headMap != null && headMap.size() > 0) {
                for (Map.Entry<String, String> entry : headMap.entrySet()) {
                    httpPost.setHeader(entry.getKey(), entry.getValue());
                }
            }
            response1 = httpclient.execute(httpPost);
            entity = response1.getEntity();
            if (null != entity) {
                responseContent = org.apache.http.util.EntityUtils.toString(entity,"UTF-8");
            }
        } catch (Exception e) {
            // request errors are ignored; the caller gets whatever was read so far
        } finally {
            try {
                if (entity != null) {
                    org.apache.http.util.EntityUtils.consume(response1.getEntity());
                }
                if (response1 != null) {
                    response1.close();
                }
                httpclient.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return responseContent;
    }

    /**
     * Posts formData url-encoded; headMap may be null.
     */
    public static String doPostFormData(String reqURL, Map<String, String> headMap, Map<String, String> formData) throws IOException {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // formData must be non-null. Its entrySet is read here, outside doPostURL's catch, so a
        // null map throws to the caller.
        for (Map.Entry<String, String> entry : formData.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Pairs are joined with '&' and percent-encoded in UTF-8, so {a=1, b="x y"} becomes
        // "a=1&b=x+y". Pair order follows the map's iteration order.
        return doPostURL(reqURL, URLEncodedUtils.format(pairs, Consts.UTF_8), "application/x-www-form-urlencoded; charset=UTF-8", headMap);
    }
}
