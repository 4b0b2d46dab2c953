/*
 * Hosts three RPC servants, supplied by the caller, in one Ice object adapter. run builds the
 * adapter on the endpoints held in locator, binds each servant to a fixed identity, activates the
 * adapter, then blocks until the communicator shuts down. isZerocRun lets other threads see when
 * the adapter has gone live.
 */
package com.obbedex.housekeeping.center.service.zeroc;

import com.zeroc.Ice.Application;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZerocIceService extends Application
{
	private static final Logger	logger	= LoggerFactory.getLogger(ZerocIceService.class);

	/**
	 * The servants are only stored here; run() registers them with the adapter.
	 */
	private com.zeroc.Ice.Object	_servicePoxyService	= null;
	private com.zeroc.Ice.Object	_cmbPayPoxyService	= null;
	private com.zeroc.Ice.Object	_bookPoxyService	= null;
	/**
	 * Volatile so that a thread polling isZerocRun sees the write made by the thread blocked
	 * inside run().
	 */
	private volatile boolean		zerocIsRun			= false;
	private String locator;
	
	public ZerocIceService(com.zeroc.Ice.Object comServicePoxyPrx, com.zeroc.Ice.Object cmbPayPoxyPrx
			, com.zeroc.Ice.Object bookPoxyService, String locator)
	{
		_servicePoxyService = comServicePoxyPrx;
		_cmbPayPoxyService = cmbPayPoxyPrx;
		_bookPoxyService = bookPoxyService;
		this.locator = locator;
	}

	@Override
	public int run(String[] args)
	{
		// The locator string is used as the adapter's endpoint specification, not as a locator
		// lookup.
		ObjectAdapter adapter = communicator().createObjectAdapterWithEndpoints("32codeCenterAdapter"
				, locator);
		
		Identity servicePoxyId = communicator().stringToIdentity("mumuCenterPoxyService");
		adapter.add(_servicePoxyService, servicePoxyId);
		
		Identity payPoxyId = communicator().stringToIdentity("payPoxyService");
		adapter.add(_cmbPayPoxyService, payPoxyId);
		
		Identity bookPoxyId = communicator().stringToIdentity("bookPoxyService");
		adapter.add(_bookPoxyService, bookPoxyId);
		
		// The flag is set only after activate(), so a true value means the adapter is already
		// accepting requests.
		adapter.activate();
		zerocIsRun = true;
		logger.info("32codeCenterAdapter center mumuCenterPoxyService Starting");
		// run() returns 0 only after the communicator shuts down, so the calling thread stays
		// occupied for the service's whole lifetime.
		communicator().waitForShutdown();
		return 0;
	}

	
	public boolean isZerocRun()
	{
		return zerocIsRun;
	}
}
