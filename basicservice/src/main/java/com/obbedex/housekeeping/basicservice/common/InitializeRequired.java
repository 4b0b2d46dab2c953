/*
 * Contract for components that need a one-time init step, which may throw any exception.
 */
package com.obbedex.housekeeping.basicservice.common;

/**
 * 初始化接口
 *
 */
public interface InitializeRequired {
	void init() throws Exception;
}
