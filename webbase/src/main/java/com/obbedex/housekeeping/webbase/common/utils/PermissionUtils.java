/*
 * Declares an empty public class that holds no fields or methods.
 */
package com.obbedex.housekeeping.webbase.common.utils;

public class PermissionUtils {
}
