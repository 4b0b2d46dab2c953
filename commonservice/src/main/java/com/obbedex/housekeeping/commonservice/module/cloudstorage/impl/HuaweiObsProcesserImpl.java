/*
 * Stores and reads objects in one OBS bucket through a single ObsClient built from the
 * constructor's keys and endpoint. Each upload overload converts its input one step and passes it
 * on: URL to stream, File to bytes, String to UTF-8 bytes, bytes to stream. All of them end in the
 * InputStream form, which puts the object and returns the domain joined to the path. getSignature
 * and genToken grant time-limited access without moving any data, and readFile returns the
 * object's text or null.
 */
package com.obbedex.housekeeping.commonservice.module.cloudstorage.impl;

import com.alibaba.fastjson.JSONObject;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obs.services.ObsClient;
import com.obs.services.model.HttpMethodEnum;
import com.obs.services.model.PostSignatureResponse;
import com.obs.services.model.TemporarySignatureRequest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Huawei OBS-backed processor on Huawei's OBS SDK. An upload returns the domain endpoint joined to
 * remotePath; the signature for a browser upload is computed locally from the secret key.
 */
public class HuaweiObsProcesserImpl implements IStorageProcesser
	{
	private ObsClient obs;
	private String _ak;
	private String _bucketName;
	/**
	 * Joined to remotePath by plain concatenation, so exactly one of them should supply the slash:
	 * a domain ending in / with path a/b.png gives that domain followed by a/b.png.
	 */
	protected String _domain_endpoint;
	
	public HuaweiObsProcesserImpl(String ak, String sk, String endpoint, String bucket, String domain)
		{
		obs = new ObsClient( ak, sk, endpoint );
		_ak = ak;
		_bucketName = bucket;
		_domain_endpoint = domain;
		}

	@Override
	public String uploadFile(String remotePath, InputStream input) throws Exception
		{
		// Any SDK failure propagates, so an address is returned only after putObject has
		// completed.
		obs.putObject( _bucketName, remotePath, input );
		return _domain_endpoint + remotePath;
		}

	@Override
	public String uploadFile(String remotePath, String content) throws Exception
		{
		return uploadFile( remotePath, content.getBytes( StandardCharsets.UTF_8 ) );
		}

	@Override
	public String uploadFile(String remotePath, byte[] bytes) throws Exception
		{
		return uploadFile( remotePath, new ByteArrayInputStream( bytes ) );
		}

	@Override
	public String uploadFile(String remotePath, File localFile) throws Exception
		{
		// The whole file is read into memory before the upload, so memory use grows with the file
		// size.
		return uploadFile( remotePath, FileUtils.readFileToByteArray( localFile ) );
		}

	@Override
	public String uploadFile(String remotePath, URL url) throws Exception
		{
		// try-with-resources closes the connection stream after the put, even when the put throws.
		try( InputStream fStream = url.openConnection().getInputStream() )
			{
			return uploadFile( remotePath, fStream );
			}
		}

	/** The form fields of an OBS browser (POST) upload of remotePath, valid for 2 hours. */
	@Override
	public JSONObject getSignature(String remotePath)
		{
		// The SDK takes the lifetime in seconds: 2 hours gives 7200.
		long expires = TimeUnit.HOURS.toSeconds( 2 );
		PostSignatureResponse post = obs.createPostSignature( expires, _bucketName, remotePath );
		JSONObject sig = new JSONObject();
		sig.put( "bucket", _bucketName );
		sig.put( "key", remotePath );
		sig.put( "AccessKeyId", _ak );
		sig.put( "policy", post.getPolicy() );
		sig.put( "signature", post.getSignature() );
		sig.put( "expiration", post.getExpiration() );
		return sig;
		}

	/** A signed URL reading path for the given number of seconds (the secret key signs it). */
	@Override
	public String genToken(String key, String path, int second)
		{
		// second is the lifetime of the GET URL in seconds; the signed URL carries its own
		// signature, so the reader needs no credentials.
		return obs.createTemporarySignature( new TemporarySignatureRequest( HttpMethodEnum.GET, _bucketName, path, null, second ) ).getSignedUrl();
		}

	@Override
	public String readFile(String remotePath)
		{
		try( InputStream in = obs.getObject( _bucketName, remotePath ).getObjectContent() )
			{
			// The object's bytes are decoded as UTF-8 text.
			return IOUtils.toString( in, StandardCharsets.UTF_8 );
			}
		catch ( Exception e )
			{
			// Any failure, such as a missing object or a read error, becomes null instead of an
			// exception, so callers must check for null.
			return null;
			}
		}
	}
