/*
 * Hosts one Ice servant. run creates the KfChatAdapter on the endpoint string passed as locator
 * and adds the servant under identity kfchatRoom. It then activates the adapter and blocks until
 * the communicator shuts down.
 */
package com.obbedex.housekeeping.kfchat.service.zeroc;

import com.zeroc.Ice.Application;
import com.zeroc.Ice.ObjectAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Publishes the Room servant on the endpoints given as locator and blocks in run until the
 * communicator shuts down.
 */
public class KFchat4IceService extends Application {
	private static final Logger logger = LoggerFactory.getLogger(KFchat4IceService.class);

	private com.zeroc.Ice.Object _roomService = null;
	/**
	 * Volatile because run sets it on its own thread while other threads poll isZerocRun. It turns
	 * true only after activate and is not reset when run returns.
	 */
	private volatile boolean zerocIsRun = false;
	private String locator;

	public KFchat4IceService(com.zeroc.Ice.Object roomService, String locator) {
		_roomService = roomService;
		this.locator = locator;
	}

	@Override
	public int run(String[] args) {
		ObjectAdapter adapter = communicator().createObjectAdapterWithEndpoints("KfChatAdapter", locator);
		adapter.add(_roomService, communicator().stringToIdentity("kfchatRoom"));
		adapter.activate();
		zerocIsRun = true;
		logger.info("KfChatAdapter kfchatRoom Starting");
		communicator().waitForShutdown();
		return 0;
	}

	public boolean isZerocRun() {
		return zerocIsRun;
	}
}
