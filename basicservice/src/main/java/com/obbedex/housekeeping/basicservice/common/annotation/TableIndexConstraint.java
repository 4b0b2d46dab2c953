package com.obbedex.housekeeping.basicservice.common.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One index constraint listed in TableConstraint.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface TableIndexConstraint {
}
