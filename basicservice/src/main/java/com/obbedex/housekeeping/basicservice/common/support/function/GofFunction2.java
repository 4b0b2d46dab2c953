/*
 * Functional interface for a two-argument lambda that returns nothing.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 2参数无返回值接口
 */
@FunctionalInterface
public interface GofFunction2<T1, T2> {
    void apply(T1 t1, T2 t2);

}
