/*
 * Extends IHeartbeatListener with submit, which takes an IHeartbeatTask, and clear.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

public interface IHeartbeatTaskExecutor extends IHeartbeatListener
{
    void submit(IHeartbeatTask task);

    void clear();
}
