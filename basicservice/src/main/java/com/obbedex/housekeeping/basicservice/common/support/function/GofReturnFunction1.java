/*
 * Returning one-argument lambda; note R comes first, before the argument type.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 1参数有返回值接口
 */
@FunctionalInterface
public interface GofReturnFunction1<R, T1> {
    R apply(T1 t1);

}
