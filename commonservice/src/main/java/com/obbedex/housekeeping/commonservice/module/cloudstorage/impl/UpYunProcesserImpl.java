/*
 * Implements the storage contract on the UpYun client. Each upload writes through the client and
 * returns the public URL on success, or null when the write reports failure. The URL is the remote
 * path appended to the configured domain endpoint. The class also produces signed upload policies
 * for clients and expiring tokens, both from MD5 digests of their inputs.
 */
package com.obbedex.housekeeping.commonservice.module.cloudstorage.impl;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.basicservice.common.utils.MD5Util;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.mycommon.utils.Base64Util;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import main.java.com.UpYun;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UpYunProcesserImpl implements IStorageProcesser
	{
	protected final static Logger logger					= LoggerFactory.getLogger( UpYunProcesserImpl.class );
	protected String _domain_endpoint						= null;
	private UpYun upyun = null;
	/**
	 * The initial value is always replaced by the constructor argument; the key signs the policy
	 * in getSignature.
	 */
	private String _api_key									= "YOUR_UPYUN_API_KEY";
	private String _bucketName;
	
	public UpYunProcesserImpl(String name, String pwd, String bucket, String apiKey, String domain)
		{
		upyun = new UpYun(bucket, name, pwd);
		upyun.setDebug( true );
		_domain_endpoint = domain;
		_api_key = apiKey;
		_bucketName = bucket;
		}

	public void setApiDomain(String apiDomain)
		{
		upyun.setApiDomain( apiDomain );
		}

	@Override
	public String uploadFile(String remotePath, File input) throws Exception
		{
		boolean isok = upyun.writeFile( remotePath, input, true, null );
		if( !isok )
			return null;
		// No separator is inserted: endpoint "cdn" plus path "/a.png" yields "cdn/a.png", so the
		// path must carry its own leading slash.
		return _domain_endpoint + remotePath;
		}

	@Override
	public String readFile(String remotePath)
		{
		return upyun.readFile( remotePath );
		}

	@Override
	public String uploadFile(String remotePath, byte[] data) throws Exception
		{
		boolean isok = upyun.writeFile( remotePath, data, true, null );
		if( !isok )
			return null;
		return _domain_endpoint + remotePath;
		}

	@Override
	public String uploadFile(String remotePath, InputStream input) throws Exception
		{
		// The whole stream is buffered in memory before writing, and it is not closed here; the
		// caller owns it.
		byte[] bytes = IOUtils.toByteArray( input );
		boolean isok = upyun.writeFile( remotePath, bytes, true, null );
		if( !isok )
			return null;
		return _domain_endpoint + remotePath;
		}

	@Override
	public String uploadFile(String remotePath, String input) throws Exception
		{
		boolean isok = upyun.writeFile( remotePath, input, true );
		if( isok )
			{
			return _domain_endpoint + remotePath;
			}
		return null;
		}

	@Override
	public JSONObject getSignature(String remotePath)
		{
		// Converts to epoch seconds, e.g. 1,000,000,000 ms becomes 1,000,000 s.
		long timenow = System.currentTimeMillis() / TimeUnit.SECONDS.toMillis( 1 );
		
		JSONObject obj = new JSONObject();
		obj.put( "bucket", _bucketName );
		// 有效时间:2小时
		long expiration = timenow + TimeUnit.HOURS.toSeconds( 1 ) * 2;
		obj.put( "expiration", expiration );
		// 文件名
		String save_key = "{year}/{mon}/{day}/{random32}{.suffix}";
		obj.put( "save-key", save_key );
		String jsonobj = obj.toString();
		// The policy is the Base64 of the JSON holding the bucket, expiration and save-key
		// pattern.
		String policy = Base64Util.encode( jsonobj.getBytes() );
		String temp = policy + "&" + _api_key;
		// The signature is the MD5 of the policy and the API key joined by "&". The client
		// receives the policy, the signature and the expiration to send with its upload.
		String signature = MD5Util.encodeByMD5( temp );
		
		JSONObject sig = new JSONObject();
		sig.put( "signature", signature );
		sig.put( "policy", policy );
		sig.put( "expiration", expiration );
		
		return sig;
		}

	@Override
	public String genToken(String key, String path, int second)
		{
		long eTime = new Date().getTime() / 1000 + second;
		// Takes characters 12 to 19 of the MD5 string and appends the expiry in seconds, e.g. now
		// 100 s and second 60 give eight characters followed by 160.
		String sign = MD5Util.createMD5String( key + "&" + eTime + "&" + path ).substring( 12, 20 ) + eTime;
		return sign;
		}

	@Override
	public String uploadFile(String remotePath, URL url) throws Exception
		{
		// try-with-resources closes the URL stream here, because the InputStream overload leaves
		// closing to its caller.
		try( InputStream fStream = url.openConnection().getInputStream() )
			{
			return uploadFile( remotePath, fStream );
			}
		}
}
