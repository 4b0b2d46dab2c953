/*
 * Runtime-retained string annotation for classes and methods, so the permission name can be read
 * through reflection while the app runs.
 */
package com.obbedex.housekeeping.webbase.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 权限名称：类上为权限分类，方法上为权限名
 */
@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface PermissionName {

    String value();
}
