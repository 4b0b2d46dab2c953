/*
 * Single startup hook, implemented by GlobalServiceImpl to set up and start message dispatch.
 */
package com.obbedex.housekeeping.kfchat.service.global;

/**
 * 全局服务入口
 */
public interface IGlobalService {

	void init() throws Exception;
}
