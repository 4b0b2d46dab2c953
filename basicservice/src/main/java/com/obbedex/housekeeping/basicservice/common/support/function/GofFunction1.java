/*
 * Functional interface for a one-argument lambda whose result is discarded.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 1参数无返回值接口
 */
@FunctionalInterface
public interface GofFunction1<T1> {
    void apply(T1 t1);

}
