/*
 * Wires named cloud storage processors into Guice. The module binds the CloudStorage-qualified
 * processor service to a provider. That provider builds a loader from the global config map and
 * wraps it in a name-keyed resource service. getCacheService then fetches one processor from that
 * service by its backend name.
 */
package com.obbedex.housekeeping.commonservice.module.cloudstorage;

import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.basicservice.common.annotation.CloudStorage;
import com.obbedex.housekeeping.commonservice.module.cloudstorage.impl.CloudStorageLoaderImpl;
import com.obbedex.basicservcie.INameResourceService;
import com.obbedex.basicservcie.common.CommonNameResourceServiceImpl;
import com.obbedex.basicservcie.intergration.guice.BasicServiceModule;

public class CloudStorageModule
	{
	
	public static IStorageProcesser getCacheService( INameResourceService<IStorageProcesser> cacheService, String name )
		{
		try
			{
			// An unknown name raises IllegalArgumentException inside the try, and the catch below
			// rewraps it. Callers therefore see a RuntimeException carrying the name, both for
			// unknown names and for lookup failures.
			IStorageProcesser service = cacheService.get( name );
			if( service == null )
				throw new IllegalArgumentException( String.format( "unkown cache service name like %s", name ) );
			return service;
			}
		catch ( Exception e )
			{
			throw new RuntimeException( "Cache Client get exception. name :" + name, e );
			}
		}
	
	public static final BasicServiceModule BASIC_MODULE_CLOUDSTORAGE_SERVICE = new BasicServiceModule(){
		
		@Override
		protected void configure()
			{
			bindBasicService( CloudStorage.class, IStorageProcesser.class, CloudStorageServiceProvider.class );
			}
	};
	
	public final static class CloudStorageServiceProvider implements Provider<INameResourceService<IStorageProcesser>>
		{
		/**
		 * Optional injection: if no map is bound under this name, the field stays null and is
		 * passed to the loader as is.
		 */
		@Inject( optional = true )
		@Named( "APP.GLOBAL.CONF" )
		private ImmutableMap<String, String> conf;
		
		@Override
		public INameResourceService<IStorageProcesser> get()
			{
			// Each call of get builds a fresh loader and wrapper around the conf held at that
			// moment.
			CloudStorageLoaderImpl loader = new CloudStorageLoaderImpl( conf );
			return (INameResourceService<IStorageProcesser>) new CommonNameResourceServiceImpl( loader );
			}
		}
}
