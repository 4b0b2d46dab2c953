/*
 * Declares an enum type with no constants, so only null can be held in a variable of this type.
 */
package com.obbedex.housekeeping.basicservice.common.exception.enums;

public enum ServiceExceptionEnum{
;
}
