/*
 * Runs a callback in a loop on its own thread, calling heartbeatProc and then sleeping 500 ms, so
 * passes start every 500 ms plus the callback's own run time. The volatile _running flag carries
 * the stop request from shutdown to the loop, and _live tells shutdown when run has ended. Any
 * Exception from the callback or from an interrupted sleep is logged and ends the loop for good.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

import com.google.common.base.Preconditions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 心跳循环线程
 */
public final class HeartbeatThread extends Thread
{
    /**
     * 心跳间隔，默认500毫秒
     */
    public static final int _HEART_BEAT_INTERVAL = 500;

    protected static final Logger LOG = LoggerFactory.getLogger(HeartbeatThread.class);

    private ICallback _callback = null;

    private volatile boolean _running = true;

    private volatile boolean _live = true;

    public HeartbeatThread(String name, ICallback callback)
    {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(callback);

        this.setName(name);
        this._callback = callback;
    }

    @Override
    public void run()
    {
        this._live = true;
        
        try
        {
            while (_running)
            {
                _callback.heartbeatProc();

                // Example: a callback that takes 120 ms gives about 620 ms between the starts of
                // two passes.
                sleep(_HEART_BEAT_INTERVAL);
            }
        }
        catch (Exception ex)
        {
            LOG.error(ex.getMessage(), ex);
        }
        
        this._live = false;
    }

    /**
     * 关闭心跳线程
     */
    public void shutdown()
    {
        this._running = false;

        try
        {
            // Polls from the caller's own thread, so a stop can take up to one callback run, one
            // 500 ms loop sleep and one 500 ms poll before this returns.
            while (this._live)
            {
                sleep(_HEART_BEAT_INTERVAL);
            }
        }
        catch (Exception ex)
        {
            LOG.error(ex.getMessage(), ex);
        }
    }

    public interface ICallback
    {
        /**
         * 心跳处理任务
         * <p>implement regular checkup logic here</p>
         */
        void heartbeatProc();
    }

}
