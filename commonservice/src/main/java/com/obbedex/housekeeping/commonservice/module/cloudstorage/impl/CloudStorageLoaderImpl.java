/*
 * Builds a storage processor for a backend name from flat config keys. load receives the name,
 * reads that backend's prefixed settings and constructs the matching implementation.
 */
package com.obbedex.housekeeping.commonservice.module.cloudstorage.impl;

import com.google.common.collect.ImmutableMap;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.IStorageProcesser;
import com.obbedex.basicservcie.common.ServiceLoader;

import main.java.com.UpYun;

public class CloudStorageLoaderImpl extends ServiceLoader<IStorageProcesser>
	{
	
	ImmutableMap<String, String> _conf;
	
	public CloudStorageLoaderImpl( ImmutableMap<String, String> conf )
		{
		_conf = conf;
		}
	
	@Override
	public IStorageProcesser load(String key) throws Exception
		{
		// The upyun and huawei names are handled. Any other key falls through and returns null,
		// which getCacheService turns into an error.
		if( key.equals( IStorageProcesser._UPYUN_NAME ) )
			{
			// Missing keys become empty strings rather than nulls, so an absent setting does not
			// stop construction.
			String name		= _conf.getOrDefault( "upyun.name", "" );
			String pwd			= _conf.getOrDefault( "upyun.pwd", "" );
			String bucket		= _conf.getOrDefault( "upyun.bucket", "" );
			String domain		= _conf.getOrDefault( "upyun.domain.endpoint", "" );
			String apikey		= _conf.getOrDefault( "upyun.api.key", "" );
			UpYunProcesserImpl processer = new UpYunProcesserImpl( name, pwd, bucket, apikey, domain );
			// The API domain falls back to the UpYun client's ED_AUTO constant when
			// upyun.api.domain is absent.
			processer.setApiDomain( _conf.getOrDefault( "upyun.api.domain", UpYun.ED_AUTO ) );
			return processer;
			}
		if( key.equals( IStorageProcesser._HUAWEI_NAME ) )
			{
			// Argument order is access key, secret key, endpoint, bucket, then public domain
			// endpoint.
			return new HuaweiObsProcesserImpl( _conf.getOrDefault( "huawei.obs.ak", "" ), _conf.getOrDefault( "huawei.obs.sk", "" ),
					_conf.getOrDefault( "huawei.obs.endpoint", "" ), _conf.getOrDefault( "huawei.obs.bucket", "" ), _conf.getOrDefault( "huawei.obs.domain.endpoint", "" ) );
			}
		
		return null;
		}

}
