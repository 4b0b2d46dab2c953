/*
 * Functional interface for a no-argument lambda that returns a value of type R.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 无参，有返回值的接口
 */
@FunctionalInterface
public interface GofReturnFunction0<R> {
    R apply();

}
