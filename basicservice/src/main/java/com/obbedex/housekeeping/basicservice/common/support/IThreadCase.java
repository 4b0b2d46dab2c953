/*
 * Three no-argument void callbacks. The interface itself imposes no call order.
 */
package com.obbedex.housekeeping.basicservice.common.support;

public interface IThreadCase {

	/**
	 * 服务开始方法
	 */
	void caseStart();

	/**
	 * 服务停止方法
	 */
	void caseStop();

	/**
	 * 线程执行方法
	 */
	void caseRunOnce();
}
