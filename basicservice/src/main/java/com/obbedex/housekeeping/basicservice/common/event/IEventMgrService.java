/*
 * Declares an event manager that registers services, event handlers and handler methods by name,
 * loads an event list from a source string, and fires integer event types. Each fire has a fireEx
 * twin that also takes a sender.
 */
package com.obbedex.housekeeping.basicservice.common.event;

import com.obbedex.housekeeping.basicservice.common.support.Param;

import java.lang.reflect.Method;

public interface IEventMgrService {
    <T> T getLoigcService(Class<T> clz);

    void registerService(String name, Object service) throws IllegalStateException;

    void regEvent(String name, Object target, int eventType);

    void regEventMethod(String name, Method method, Object target);

    // 初始化 事件列表
    void initEvent(String source) throws Exception;

    /**
     * The overloads carry no arguments, a Param, or varargs.
     */
    void fire(int eventType);

    void fireEx(int eventType, Object sender);

    void fire(int eventType, Param param);

    void fireEx(int eventType, Object sender, Param param);

    void fire(int eventType, Object... args);

    void fireEx(int eventType, Object sender, Object... args);
}
