/*
 * Functional interface for a seven-argument void lambda with independently typed parameters.
 */
package com.obbedex.housekeeping.basicservice.common.support.function;

/**
 * 7参数无返回值接口
 */
@FunctionalInterface
public interface GofFunction7<T1, T2, T3, T4, T5, T6, T7> {
    void apply(T1 t1, T2 t2, T3 t3, T4 t4, T5 t5, T6 t6, T7 t7);

}
