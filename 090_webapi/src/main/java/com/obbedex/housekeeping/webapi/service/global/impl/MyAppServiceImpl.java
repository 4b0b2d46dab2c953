/*
 * Bootstraps the web API at startup. init sets up the shared executor, the global service and
 * permissions, then wires event handling, and finally queues slow loading on a pool thread.
 * initEvent registers the resolved instance of each Guice service entry that has no annotation
 * name, plus the order event listener, with the event manager before asking it to init events for
 * the web API module package. sendTipMsg packs its arguments into a TipMsgBean and fires it as an
 * event. A separate, lazily built fixed thread pool is exposed through the static getExecutor.
 */
package com.obbedex.housekeeping.webapi.service.global.impl;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.name.Named;
import com.obbedex.data.poxy.client.ZerocCenterRPCClient;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.event.IEventMgrService;
import com.obbedex.housekeeping.basicservice.module.msg.tipmsg.bean.TipMsgBean;
import com.obbedex.housekeeping.commonservice.module.ipzone.IpZoneService;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.order.logic.OrderEventLogicImpl;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.api.factory.ExecutorFactory;
import com.obbedex.housekeeping.webbase.module.dic.bean.OrgIndustryInfoBean;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgIndustryInfoDBService;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.mycommon.service.ServiceEnrty;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppServiceImpl implements IMyAppService {

	protected static final Logger logger = LoggerFactory.getLogger(MyAppServiceImpl.class);

	/**
	 * Looked up by these names rather than by class, so logging configuration can target each name
	 * separately.
	 */
	public static final Logger TestLogger = getLogger("app.test");
	public static final Logger ErrorLogger = getLogger("app.error");
	public static final Logger MsgLogger = getLogger("app.msg");
	public static final Logger KAFKALogger = getLogger("app.KAFKA");
	public static final Logger ProfileLogger = getLogger("app.profile");

	/**
	 * Guice needs a binding under this exact name, or injection fails.
	 */
	@Inject
	@Named("APP.GLOBAL.CONF")
	private ImmutableMap<String, String> _conf;

	@Inject
	ZerocCenterRPCClient _zerocCoreService;

	@Inject
	Injector _injector;

	@Inject
	IEventMgrService _eventMgr;

	@Inject
	protected IWechat4WebLogic _wechatLogic;

	@Inject
	IPlatformPermissionLogic _sysPermissionLogic;

	@Inject
	IGlobalService _globalService;

	@Inject
	IOrgIndustryInfoDBService _orgIndustryInfoService;

	@Inject
	IpZoneService _ipZoneService;

	@Inject
	OrderEventLogicImpl _orderEventLogic;

	/**
	 * Guice builds the instance through this constructor and fills the injected fields after it
	 * returns.
	 */
	@Inject
	MyAppServiceImpl() {

	}

	private static Logger getLogger(String file) {
		return LoggerFactory.getLogger(file);
	}

	@SuppressWarnings("unchecked")
	public void initEvent() throws Exception {
		Set<ServiceEnrty> es = ServiceEnrty.getAllServices(_injector);
		for (ServiceEnrty e : es) {
			Object service = _injector.getInstance(e.getGuiceKey());
			// Entries bound with an annotation name are skipped; the rest are registered under the
			// runtime class name of the resolved instance, which may differ from the bound
			// interface.
			if (e.getAnnotatedName() == null) {
				_eventMgr.registerService(service.getClass().getName(), service);
			}

		}
		// Registered explicitly after the loop and before the event manager's initEvent call
		// below.
		_eventMgr.registerService(OrderEventLogicImpl.class.getName(), _orderEventLogic);
		_eventMgr.initEvent("com.obbedex.housekeeping.webapi.module");
	}

	@Override
	public void sendTipMsg(String tilte, String msg, long orgId, int orgType, int level, int msgDoType) {
		try {
			TipMsgBean tipMsg = new TipMsgBean();
			tipMsg.setTitle(tilte);
			tipMsg.setMsg(msg);
			tipMsg.setOrgId(orgId);
			tipMsg.setOrgType(orgType);
			tipMsg.setLevel(level);
			tipMsg.setMsgType(msgDoType);
			// Fires event id 2 with the bean as its only argument; any exception from building or
			// firing is logged here and not passed to the caller.
			_eventMgr.fire(2, new Object[] { tipMsg });
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

	}

	@Override
	public void init() throws Exception {
		// The result is ignored; the call is made for whatever setup getExecutor performs.
		ExecutorFactory.getExecutor();
		_globalService.init();
		_sysPermissionLogic.initPermissions(AppConstant.REST_EASY_REST_PACKAGES);

		// Event wiring follows the global service and permission setup, and init2 runs last.
		initEvent();

		init2();

	}

	private void init2() {
		// 初始化耗时的资源
		ExecutorFactory.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so init returns before this load finishes.
				_ipZoneService.init("qqwry.dat");
			}
		});
	}

	/**
	 * volatile makes the pool written inside the lock visible to threads that check it outside the
	 * lock.
	 */
	private static volatile ExecutorService exService = null;

	public static java.util.concurrent.Executor getExecutor() {
		if (exService == null) {
			synchronized (MyAppServiceImpl.class) {
				if (exService == null) {
					Runtime runtime = Runtime.getRuntime();
					// Pool size is twice the processor count, e.g. 4 processors give 8 threads.
					int nrOfProcessors = runtime.availableProcessors() * 2;
					logger.info("Executor number:" + nrOfProcessors);
					exService = Executors.newFixedThreadPool(nrOfProcessors);
				}
			}
		}
		return exService;
	}

	/**
	 * Reads the IndustryInfo.xml resource from the context class loader as plain text lines.
	 */
	private void LoadIndustryInfos() throws Exception {
		try {
			ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
			URL xmlUrl = classLoader.getResource("IndustryInfo.xml");
			String file = xmlUrl.getFile();
			File qrFile = new File(file);
			// If the resource resolves to a directory, nothing is loaded.
			if (qrFile.isDirectory()) {
				return;
			}

			List<String> lines = FileUtils.readLines(qrFile, "UTF-8");
			Map<String, OrgIndustryInfoBean> industryInfoBeanMap = Maps.newHashMap();
			int index = 0;
			for (String line : lines) {
				index++;
				String[] industrys = StringUtils.split(line);
				// index counts lines from 1, so index >= 2 skips the first line; lines with fewer
				// than three whitespace-separated fields are skipped.
				if (industrys != null && industrys.length >= 3 && index >= 2) {
					// 处理一级、二级标题
					String main = industrys[0];
					String sub = industrys[1];
					String sortString = industrys[2];
					// A non-numeric third field throws here and ends the load before addIndustry
					// is reached.
					Integer sort = Integer.parseInt(sortString);
					OrgIndustryInfoBean infoBean = industryInfoBeanMap.get(main);
					if (infoBean == null) {
						infoBean = new OrgIndustryInfoBean();
						infoBean.setName(main);
						// The top-level sort comes from the first row seen for that main name,
						// times 1000; e.g. a first row "A B 3" gives A sort 3000 and B sort 3, and
						// later rows for A only add subs.
						infoBean.setSort(sort * 1000);
						infoBean.setSubIndustry(Lists.newArrayList());
						industryInfoBeanMap.put(main, infoBean);
					}
					OrgIndustryInfoBean subinfoBean = new OrgIndustryInfoBean();
					subinfoBean.setName(sub);
					subinfoBean.setSort(sort);
					infoBean.getSubIndustry().add(subinfoBean);
				}
			}
			// Stores every top-level entry, in HashMap iteration order, with 1L and the corp
			// organization type index.
			_orgIndustryInfoService.addIndustry(1L, OrgTypeEnum.corp.getIndex(), Lists.newArrayList(industryInfoBeanMap.values()));
		} catch (Exception e) {

		}
	}
}
