/*
 * Returning two-argument lambda; R precedes the argument types T1 and T2.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 2参数有返回值接口
 */
@FunctionalInterface
public interface GofReturnFunction2<R, T1, T2> {
    R apply(T1 t1, T2 t2);

}
