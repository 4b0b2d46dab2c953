/*
 * Declares application startup and firing of keyed events, either synchronously or through a
 * queue.
 */
package com.obbedex.housekeeping.webapi.service.global;

public interface IMyAppService {
    void init() throws Exception;

    void fire(int key, boolean isAsync, Object... params);
}
