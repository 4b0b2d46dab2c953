/*
 * Functional interface for a four-argument lambda that returns nothing.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 4参数无返回值接口
 */
@FunctionalInterface
public interface GofFunction4<T1, T2, T3, T4> {
    void apply(T1 t1, T2 t2, T3 t3, T4 t4);

}
