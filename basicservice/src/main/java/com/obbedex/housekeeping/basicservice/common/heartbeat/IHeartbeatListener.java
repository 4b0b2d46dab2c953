/*
 * Declares a single no-argument, no-result callback named onHeartbeat.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

public interface IHeartbeatListener
{
    /**
     * 心跳回调任务
     */
    void onHeartbeat();
}
