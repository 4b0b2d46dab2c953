/*
 * Ice Application that serves three servant objects, given to the constructor, on a single object
 * adapter under fixed identity strings. run builds the adapter, registers the servants, activates
 * it, sets the running flag, and then blocks until the communicator shuts down. Other threads can
 * read the flag through isZerocRun; stopZeroc only clears the flag and does not touch the
 * communicator.
 */
package com.obbedex.housekeeping.center.service.zeroc;

import com.zeroc.Ice.Application;
import com.zeroc.Ice.Identity;
import com.zeroc.Ice.ObjectAdapter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ZerocIceService extends Application
{

    private final static Logger logger = LoggerFactory.getLogger(ZerocIceService.class);

    private String locator;
    private com.zeroc.Ice.Object _servicePoxyService = null;
    private com.zeroc.Ice.Object _cmbPayPoxyService = null;
    private com.zeroc.Ice.Object _bookPoxyService = null;
    /**
     * Marked volatile because run sets it on the Ice thread while other threads read it through
     * isZerocRun.
     */
    private volatile boolean zerocIsRun = false;

    public ZerocIceService(com.zeroc.Ice.Object comServicePoxyPrx,com.zeroc.Ice.Object cmbPayPoxyPrx,com.zeroc.Ice.Object bookPoxyService, String locator)
    {
        _servicePoxyService = comServicePoxyPrx;
        _cmbPayPoxyService =cmbPayPoxyPrx;
        _bookPoxyService = bookPoxyService;
        this.locator = locator;
    }

    @Override
    public int run(String[] args)
    {
        // The locator string passed to the constructor is used here as the adapter's endpoint
        // specification.
        ObjectAdapter adapter = communicator().createObjectAdapterWithEndpoints("32codeCenterAdapter", locator);
        {
            Identity id = communicator().stringToIdentity("mumuCenterPoxyService");
            com.zeroc.Ice.Object o = _servicePoxyService;
            adapter.add(o, id);
        }
        {
            Identity id = communicator().stringToIdentity("payPoxyService");
            com.zeroc.Ice.Object o = _cmbPayPoxyService;
            adapter.add(o, id);
        }

        {
            Identity id = communicator().stringToIdentity("bookPoxyService");
            com.zeroc.Ice.Object o = _bookPoxyService;
            adapter.add(o, id);
        }
        // Activation comes after all three add calls, so every identity is registered before the
        // adapter starts taking requests.
        adapter.activate();
        zerocIsRun = true;
        logger.info("32codeCenterAdapter center " + "mumuCenterPoxyService" + " Starting");
        // Blocks until the communicator shuts down, and the flag is not cleared after that.
        communicator().waitForShutdown();
        return 0;
    }
    
    public boolean isZerocRun(){
        return zerocIsRun;
    }
    /**
     * Only resets the flag, so the adapter and communicator keep running.
     */
    public void stopZeroc(){
        zerocIsRun = false;
    }
}
