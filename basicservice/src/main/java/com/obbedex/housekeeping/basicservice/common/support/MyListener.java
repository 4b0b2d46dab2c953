package com.obbedex.housekeeping.basicservice.common.support;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 扩展一个注解来处理监听内容
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface MyListener {

	// 对应监听号码
	int[] value();

	// 如果监听的号码中截取String类型的对象，应该指定含有类型的下标数组
	String[] subStr() default {};

	// 如果监听的号码中截取int类型的对象，应该指定含有类型的下标数组
	int[] subInt() default {};

	// 如果监听的号码中截取long类型的对象，应该指定含有类型的下标数组
	long[] subLong() default {};

}
