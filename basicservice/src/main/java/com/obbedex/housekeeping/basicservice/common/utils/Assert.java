/*
 * Argument checks that throw IllegalArgumentException when a value is null, empty or false. Each
 * one-argument form delegates to its two-argument form with a null message, so those exceptions
 * carry no message. String, array, int array and collection checks share the same rule: null and
 * zero length both fail.
 */
package com.obbedex.housekeeping.basicservice.common.utils;

import java.util.Collection;

/**
 * 简单了断言库
 */
public final class Assert {

    private Assert() {}

    /**
     * 检测非空
     */
    public static void notNull(Object obj) {
        // Passes a null message, so the thrown exception's getMessage() returns null.
        notNull(obj, null);
    }
    /**
     * 
     * 检测非空
     */
    public static void notNull(Object obj, String msg) {
        if (obj == null) {
            throw new IllegalArgumentException(msg);
        }

    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(String str) {
        notNullOrEmpty(str, null);
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(String str, String msg) {
        // Only the empty string fails; a string of spaces such as " " passes.
        if (str == null || str.isEmpty()) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(Object[] arr) {
        notNullOrEmpty(arr, null);
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(Object[] arr, String msg) {
        // An array length is never negative, so this fails exactly on null or length 0.
        if (arr == null || arr.length <= 0) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(Collection<?> coll) {
        notNullOrEmpty(coll, null);
    }

    public static void main(String[] args) {
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(Collection<?> coll, String msg) {
        if (coll == null || coll.isEmpty()) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(int[] intArr) {
        notNullOrEmpty(intArr, null);
    }

    /**
     * 检测非空
     */
    public static void notNullOrEmpty(int[] intArr, String msg) {
        if (intArr == null || intArr.length <= 0) {
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 
     * 当expr为false，抛出异常
     */
    public static void isTrue(boolean expr) {
        isTrue(expr, null);
    }

    /**
     * 当expr为false，抛出异常
     */
    public static void isTrue(boolean expr, String msg) {
        // Any false condition, whatever it checks, is reported as IllegalArgumentException, not
        // IllegalStateException.
        if (!expr) {
            throw new IllegalArgumentException(msg);
        }
    }
}
