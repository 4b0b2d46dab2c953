/*
 * Declares a single no-argument, no-result method named heartbeat.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

/** 需要进行心跳处理的接口 */
public interface IHeartbeatable
{
    void heartbeat();
}
