/*
 * A Runnable that also reports a run time span as a long and can be cancelled.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

public interface IHeartbeatTask extends Runnable
{
    long getRunTimeSpan();

    void cancel();
}
