/*
 * Functional interface for a lambda that takes no arguments and returns nothing.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 无参，无返回值的实现
 */
@FunctionalInterface
public interface GofFunction0 {
    void apply();

}
