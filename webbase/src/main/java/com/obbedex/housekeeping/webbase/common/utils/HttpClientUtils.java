/*
 * Sends single blocking HTTP GET and POST requests with Apache HttpClient and returns the response
 * body as a UTF-8 string. Each call builds its own client, applies 30-second timeouts and the
 * caller's headers, and executes the request. It then consumes the entity and closes the response
 * and client in finally. Failures are printed and turned into a null result rather than thrown.
 */
package com.obbedex.housekeeping.webbase.common.utils;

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

public class HttpClientUtils  {

	/**
	 * Milliseconds: 30 * 1000 = 30000, that is 30 seconds.
	 */
	private static int HTTP_CONNECT_TIMEOUT = 30 * 1000;
	private static int HTTP_SOCKET_TIMEOUT = 30 * 1000;	
	
	/**
	 * 发get请求
	 */
	public static String doGetURL(String reqURL,Map<String,String> headerMap) throws IOException{
        // A fresh client is made for each call and closed in finally, so no connections carry over
        // between calls.
        CloseableHttpClient httpclient = HttpClients.createDefault();  
  
        // 创建httpget.
        HttpGet httpGet = new HttpGet(reqURL);
        
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT).build();
        httpGet.setConfig(requestConfig);
        // Stays null when the response has no entity or when any exception occurs, and that null
        // is what the caller gets back.
        String responseContent = null;
        
        CloseableHttpResponse response = null; 
        HttpEntity entity = null;
        try {
        	if(null!=headerMap){
        		for (Map.Entry<String, String> header : headerMap.entrySet()) {
        			 // setHeader replaces any earlier header of the same name, so each map key
        			 // ends up with one value.
        			 httpGet.setHeader(header.getKey(),header.getValue()); 
				}
        	}
            response = httpclient.execute(httpGet);  
            entity = response.getEntity();
            if (null != entity) {
                responseContent = EntityUtils.toString(entity, "UTF-8");  
            }  
        } catch (Exception e) {  
            // Errors are printed and swallowed here, so the declared IOException never reaches the
            // caller from this method.
            System.out.println(e);
        } finally {  
        	try {
				if(entity!=null){
					// Reads out any remaining content so the connection can be released before the
					// response is closed.
					EntityUtils.consume(response.getEntity());
				}
				if(response!=null){
					response.close();  
				} 
				httpclient.close();
			} catch (Exception e) {
				e.printStackTrace();
			} 
        }  
        return responseContent;

	}	
	
	/**
	 * 发post请求
	 */
	public static String doPostURL(String reqURL,String meddiaType, String body, Map<String,String> headerMap) throws IOException{
        CloseableHttpClient httpclient = HttpClients.createDefault();  
  
        // 创建httppost.
        HttpPost httpPost = new HttpPost(reqURL);
        
        RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(HTTP_CONNECT_TIMEOUT)
                .setConnectTimeout(HTTP_SOCKET_TIMEOUT).build();
        httpPost.setConfig(requestConfig);
        String responseContent = null;
        
        CloseableHttpResponse response = null; 
        HttpEntity entity = null;
        try {
        	// This is set before the headerMap loop, so a Content-Type entry in headerMap
        	// overrides meddiaType.
        	httpPost.setHeader("Content-Type", meddiaType);
        	// The body is always encoded as UTF-8, whatever charset meddiaType names.
        	httpPost.setEntity(new StringEntity(body, Consts.UTF_8));
        	if(null!=headerMap){
        		for (Map.Entry<String, String> header : headerMap.entrySet()) {
        			 httpPost.setHeader(header.getKey(),header.getValue()); 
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
				if(entity!=null){
					EntityUtils.consume(response.getEntity());
				}
				if(response!=null){
					response.close();  
				}
				httpclient.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
            
        }  
        return responseContent;

	}
}
