/*
 * Returning three-argument lambda; R precedes the argument types T1 to T3.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 3参数有返回值接口
 */
@FunctionalInterface
public interface GofReturnFunction3<R, T1, T2, T3> {
    R apply(T1 t1, T2 t2, T3 t3);

}
