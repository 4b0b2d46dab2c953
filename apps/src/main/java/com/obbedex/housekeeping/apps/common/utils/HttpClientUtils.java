/*
 * Sends one blocking HTTP GET or POST with Apache HttpClient and returns the response body as a
 * UTF-8 string. Each call builds its own client, applies any given headers, reads the entity, then
 * consumes and closes the entity, response and client in a finally block. Request and read errors
 * are printed rather than thrown, so the caller gets null instead of an exception.
 */
package com.obbedex.housekeeping.apps.common.utils;

import java.io.IOException;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpClientUtils {

    /**
     * Milliseconds, so 30 seconds; both methods use these two values for the connect and socket
     * timeouts.
     */
    private static int HTTP_CONNECT_TIMEOUT = 30000;

    private static int HTTP_SOCKET_TIMEOUT = 30000;

    public static String doGetURL(String reqURL, Map<String,String>  headerMap) throws IOException{

        // A new client per call means no connection reuse between calls; it is closed in the
        // finally block.
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT)
                .build();
        CloseableHttpResponse response = null;

        // The URL is parsed outside the try, so an invalid URL throws from here instead of
        // returning null.
        HttpGet httpGet = new HttpGet(reqURL);
        httpGet.setConfig(requestConfig);
        String responseContent = null;
        HttpEntity entity = null;
        try {
            if(headerMap!=null) {
                for (Map.Entry<String, String> header : headerMap.entrySet()) {
                    httpGet.setHeader(header.getKey(), header.getValue());
                }
            }
            // Only the body is read and the status code is not checked, so an error response's
            // body is returned like a success body.
            response = httpclient.execute(httpGet);
            entity = response.getEntity();
            if (null != entity) {
                responseContent = EntityUtils.toString(entity, "UTF-8");
            }
        } catch (Exception e) {
            // Failures from execute or from reading the body end up here. responseContent then
            // keeps whatever it held, which is null unless the read had finished.
            System.out.println(e);
        } finally {
            try {
                // entity is set only after execute returned, so response is non-null here too;
                // consuming releases any remaining content before close.
                if(entity!=null) {
                    EntityUtils.consume(response.getEntity());
                }
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return responseContent;
    }

    public static String doPostURL(String reqURL, String meddiaType, String body,Map<String, String> headerMap) throws IOException {
        CloseableHttpClient httpclient = HttpClients.createDefault();
        RequestConfig requestConfig = RequestConfig.custom()
                .setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT)
                .build();
        CloseableHttpResponse response = null;
        HttpPost httpPost = new HttpPost(reqURL);
        httpPost.setConfig(requestConfig);
        String responseContent = null;
        HttpEntity entity = null;
        try {
            // Set before the map's headers, so a Content-Type entry in headerMap replaces it,
            // because setHeader overwrites a header of the same name.
            httpPost.setHeader("Content-Type", meddiaType);
            httpPost.setEntity(new StringEntity(body, Consts.UTF_8));
            if(headerMap!=null){
				for (Map.Entry<String, String> header : headerMap.entrySet()) {
					httpPost.setHeader(header.getKey(), header.getValue());
				}
        }
            response = httpclient.execute(httpPost);
            entity = response.getEntity();
            if (null != entity) {
                responseContent = EntityUtils.toString(entity, "UTF-8");
            }
            System.out.println("");
        } catch (Exception e) {
            System.out.println(e);
        } finally {
            try {
                if(entity!=null) {
                    EntityUtils.consume(response.getEntity());
                }
                if(response!=null) {
                    response.close();
                }
                httpclient.close();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        return responseContent;
    }
}
