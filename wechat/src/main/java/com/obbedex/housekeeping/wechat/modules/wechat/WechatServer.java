/*
 * Runs the weixin4j message server for every account record whose status is 0. start() loads those
 * accounts as AES tokens, builds the bootstrap with them and starts it on a pooled thread,
 * scanning the handler package and resolving handler beans through Guice. resetWechatAesToken adds
 * the token for one appid to the running bootstrap, and stop shuts down the bootstrap and then the
 * pool. Both rely on the bootstrap field that start's task assigns.
 */
package com.obbedex.housekeeping.wechat.modules.wechat;

import com.beust.jcommander.internal.Lists;
import com.foxinmy.weixin4j.startup.WeixinServerBootstrap;
import com.foxinmy.weixin4j.util.AesToken;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.service.IWeixinAccountService;
import com.obbedex.housekeeping.wechat.modules.wechat.guice.GuiceBeanFactory;
import com.obbedex.comservice.service.schedule.IScheduleService;
import com.obbedex.mycommon.MapConfig;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
public class WechatServer{
	private final Logger logger = LoggerFactory.getLogger(WechatServer.class);

	private final String _ip;
	private final int _port;
	private String _name = "wechatServer";

	@Inject
	GuiceBeanFactory _guiceFactory;

	@Inject
	private IScheduleService _scheduleService;

	@Inject
	IWeixinAccountService _weixinAccountService;

	private ExecutorService executor;
	/** 微信启动基础类 */
	private WeixinServerBootstrap _wexinBootstrap;

	/**
	 * Thread counts scale with CPU count: with 4 processors there are 8 boss threads and 16 worker
	 * threads.
	 */
	public static final int DEFAULT_BOSSTHREADS = Runtime.getRuntime().availableProcessors() * 2;
	public static final int DEFAULT_WORKERTHREADS = DEFAULT_BOSSTHREADS * 2;

	@Inject
	public WechatServer(@Named("APP.GLOBAL.CONF") ImmutableMap<String, String> conf) {
		_ip = conf.getOrDefault("wechat.ip", "127.0.0.1");
		_port = MapConfig.getInt("wechat.port", conf, 9020);
	}

	/***
	 * 获取所有的微信公众账号列表
	 *
	 * @return
	 */
	private List<AesToken> getWeixinAccountList() {
		// Each matching account yields one token built from its appid, token and AES key; no
		// matches give an empty token array.
		List<AesToken> AesTokenList = Lists.newArrayList();
		WeixinAccountEntity find = new WeixinAccountEntity();
		find.setNstatus(0);
		List<WeixinAccountEntity> accountList = _weixinAccountService.findlist(find,null,null);
		for (WeixinAccountEntity entity : accountList) {
			AesToken token = new AesToken(entity.getWeixinId(), entity.getToken(), entity.getAesKey());
			AesTokenList.add(token);
		}
		return AesTokenList;
	}

	public void resetWechatAesToken(String weixinId){
		try{
			WeixinAccountEntity weixinAccount = _weixinAccountService.getAccountByAppid(weixinId);
			// An unknown appid returns at once and skips the info log; lookup or registration
			// errors are logged instead of thrown.
			if(weixinAccount ==null){
				return;
			}
			AesToken token = new AesToken(weixinAccount.getWeixinId(), weixinAccount.getToken(), weixinAccount.getAesKey());
            _wexinBootstrap.addAesToken(token);
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
		}
	    logger.info("resetWechatAesToken");
	}


	public void start() {
		executor = Executors.newCachedThreadPool();
		// The bootstrap is built and started inside the task, so start() returns without waiting,
		// and startup errors reach only the log.
		executor.execute(new Runnable() {
			public void run() {
				try {
					List<AesToken> AesTokenList = getWeixinAccountList();
					String packageToScan = "com.obbedex.housekeeping.wechat.modules.wechat.handler";
					_wexinBootstrap = new WeixinServerBootstrap(AesTokenList.toArray(new AesToken[]{}));
					_wexinBootstrap
							.handlerPackagesToScan(packageToScan)
							.resolveBeanFactory(_guiceFactory)
							.openAlwaysResponse()
					        .startup(DEFAULT_BOSSTHREADS, DEFAULT_WORKERTHREADS, _port);
				} catch (Exception e) {
					logger.error(e.getMessage(),e);
				}
			}
		});
	}

	/**
	 * Must run only after start's task has assigned _wexinBootstrap; the bootstrap is shut down
	 * before the pool.
	 */
	public void stop() {
		_wexinBootstrap.shutdown(true);
		executor.shutdown();
	}
}
