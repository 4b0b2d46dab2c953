/*
 * Functional interface for a three-argument lambda that returns nothing.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 3参数无返回值接口
 */
@FunctionalInterface
public interface GofFunction3<T1, T2, T3> {
    void apply(T1 t1, T2 t2, T3 t3);

}
