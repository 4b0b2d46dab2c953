/*
 * Runs an Ice server that exposes one servant under a fixed identity, on an adapter whose
 * endpoints come from the locator string, and then blocks until the communicator shuts down. Other
 * threads can poll isZerocRun to see when the adapter is active.
 */
package com.obbedex.housekeeping.wechat.zeroc.service;

import com.zeroc.Ice.Application;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZerocIceService extends Application{

    private static final Logger logger = LoggerFactory.getLogger(ZerocIceService.class);

    private com.zeroc.Ice.Object objectprox = null;
    private volatile boolean zerocIsRun = false;
    private String locator;

    public ZerocIceService(com.zeroc.Ice.Object objectprox, String locator) {
        this.objectprox = objectprox;
        this.locator = locator;
    }

    @Override
    public int run(String[] args) {
        ObjectAdapter adapter = communicator().createObjectAdapterWithEndpoints("silasWechatAdapter", locator);
        Identity entityId = communicator().stringToIdentity("silasWechatEntity");
        com.zeroc.Ice.Object object = objectprox;
        adapter.add(object, entityId);
        adapter.activate();
        // Set only after activate, so true means the servant is reachable. Volatile makes the
        // write visible to polling threads.
        zerocIsRun = true;
        logger.info("Zeroc ice Serivce Starting");
        // Blocks the calling thread, so 0 is returned only after shutdown.
        this.communicator().waitForShutdown();
        return 0;
    }

    public boolean isZerocRun() {
        return zerocIsRun;
    }
}
