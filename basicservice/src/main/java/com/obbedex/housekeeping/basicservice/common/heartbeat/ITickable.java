/*
 * Declares a single no-argument, no-result method named tick.
 */
package com.obbedex.housekeeping.basicservice.common.heartbeat;

public interface ITickable
{
    void tick();
}
