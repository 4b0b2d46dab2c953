/*
 * Boots the web API's shared services and routes keyed events to their handlers. init touches the
 * shared executor, initializes the global service and the permission data for the REST packages,
 * registers services with the event manager and has it scan the webapi module package, and last
 * starts IP zone loading on the executor. fire passes a key and its parameters to the event
 * manager, either on the caller's thread or through the global message dispatcher.
 * LoadIndustryInfos parses a classpath text resource into main industries with sub-industry lists
 * and stores them through the industry info service.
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
import com.obbedex.housekeeping.commonservice.common.event.IEventMsg;
import com.obbedex.housekeeping.commonservice.module.ipzone.IpZoneService;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.contract.logic.ContractEventLogicImpl;
import com.obbedex.housekeeping.webapi.module.order.logic.impl.OrderEventLogicImpl;
import com.obbedex.housekeeping.webapi.service.global.IMyAppService;
import com.obbedex.housekeeping.webbase.api.factory.ExecutorFactory;
import com.obbedex.housekeeping.webbase.module.dic.bean.OrgIndustryInfoBean;
import com.obbedex.housekeeping.webbase.module.dic.dbservice.IOrgIndustryInfoDBService;
import com.obbedex.housekeeping.webbase.module.platform.permission.logic.IPlatformPermissionLogic;
import com.obbedex.housekeeping.webbase.module.wechat.IWechat4WebLogic;
import com.obbedex.housekeeping.webbase.service.common.IGlobalService;
import com.obbedex.housekeeping.webbase.service.common.impl.GlobalServiceImpl;
import com.obbedex.mycommon.service.ServiceEnrty;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MyAppServiceImpl implements IMyAppService {
    protected final static Logger logger = LoggerFactory.getLogger(MyAppServiceImpl.class);
    /**
     * These loggers are looked up by fixed category names rather than by class; getLogger is a
     * short form of LoggerFactory.getLogger.
     */
    public final static Logger TestLogger = getLogger("app.test");        // 测试信息
    /**
     * 错误信息Logger
     */
    public final static Logger ErrorLogger = getLogger("app.error");    // 错误信息
    /**
     * 消息信息Logger
     */
    public final static Logger MsgLogger = getLogger("app.msg");
    public final static Logger KAFKALogger = getLogger("app.KAFKA");

    public final static Logger ProfileLogger = getLogger("app.profile");    // 性能日志
    private static Logger getLogger(String name) {
        return LoggerFactory.getLogger(name);
    }


    @Inject
    @Named("APP.GLOBAL.CONF")
    private ImmutableMap<String, String> _conf;
    @Inject
    ZerocCenterRPCClient _zerocCoreService;

    @Inject
    MyAppServiceImpl() {
    }

    @Inject
    Injector _injector;
    @Inject
    IEventMgrService _eventMgr;

    @Inject
    protected IWechat4WebLogic _wechatLogic;

    @Inject
    IPlatformPermissionLogic _sysPermissionLogic;

    /**
     * Registers each injector service bound without an annotation name under its runtime class
     * name, then the order and contract event logic, and only then has the manager scan the webapi
     * module package. getInstance runs before the name check, so named bindings are still
     * instantiated, though they are not registered.
     */
    public void initEvent() throws Exception {
        Set<ServiceEnrty> allServices = ServiceEnrty.getAllServices(_injector);
        for (ServiceEnrty entry : allServices) {
            Object instance = _injector.getInstance(entry.getGuiceKey());
            if (entry.getAnnotatedName() != null) {
                continue;
            }
            _eventMgr.registerService(instance.getClass().getName(), instance);
        }
        _eventMgr.registerService(OrderEventLogicImpl.class.getName(), _orderEventLogic);
        _eventMgr.registerService(ContractEventLogicImpl.class.getName(), _contractEventLogic);
        _eventMgr.initEvent("com.obbedex.housekeeping.webapi.module");//扫描关联对应事件处理类
    }

    @Override
    public void fire(final int key, boolean isAsync, Object... params) {
        if (!isAsync) {
            _eventMgr.fire(key, params);
        } else {
            final Object[] finalParams = params;
            GlobalServiceImpl.getMsgDispatcher().put(new IEventMsg() {
                @Override
                public void execute() {
                    _eventMgr.fire(key, finalParams);
                }
            });
        }
    }


    @Inject
    IGlobalService _globalService;
    @Inject
    IOrgIndustryInfoDBService _orgIndustryInfoService;

    @Override
    public void init() throws Exception {
        ExecutorFactory.getExecutor();

        _globalService.init();
        _sysPermissionLogic.initPermissions(AppConstant.REST_EASY_REST_PACKAGES);
        // 加载事件管理
        initEvent();

        init2();
    }

    @Inject
    IpZoneService _ipZoneService;

    /**
     * qqwry.dat is loaded on the shared executor, so init returns before that load finishes.
     */
    private void init2() {
        ExecutorFactory.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                _ipZoneService.init("qqwry.dat");
            }
        });
    }

    /**
     * Reads IndustryInfo.xml from the context class loader as plain UTF-8 lines, not as XML, and
     * returns early if the resource resolves to a directory. Any exception, such as a missing
     * resource or a non-numeric sort token, ends the load inside the catch, and if it happens
     * before addIndustry nothing is stored.
     */
    private void LoadIndustryInfos() throws Exception {
        try {
            ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
            URL xmlUrl = classLoader.getResource("IndustryInfo.xml");
            String file = xmlUrl.getFile();
            File qrFile = new File(file);
            if (qrFile.isDirectory()) {
                return;
            }
            List<String> lines = FileUtils.readLines(qrFile, "UTF-8");
            Map<String, OrgIndustryInfoBean> industryInfoBeanMap = Maps.newHashMap();
            int index = 0;
            for (String line : lines) {
                index++;
                // Each line is split on whitespace into main industry, sub-industry and sort.
                // Lines with fewer than three tokens are skipped, and the first line is skipped
                // too, because index counts every line, blank ones included.
                String[] industrys = StringUtils.split(line);
                if (industrys == null) continue;
                if (industrys.length < 3) continue;
                if (index < 2) continue;
                String main = industrys[0];
                String sub = industrys[1];
                String sortString = industrys[2];
                Integer sort = Integer.parseInt(sortString);
                OrgIndustryInfoBean infoBean = industryInfoBeanMap.get(main);
                if (infoBean == null) {
                    infoBean = new OrgIndustryInfoBean();
                    infoBean.setName(main);
                    // A main industry takes its sort from the first line that names it, multiplied
                    // by 1000, while each sub-industry keeps the raw value. For example, lines A x
                    // 3 and then A y 5 give A with sort 3000 and subs x (3) and y (5).
                    infoBean.setSort(sort * 1000);
                    infoBean.setSubIndustry(Lists.<OrgIndustryInfoBean>newArrayList());
                    industryInfoBeanMap.put(main, infoBean);
                }
                OrgIndustryInfoBean subinfoBean = new OrgIndustryInfoBean();
                subinfoBean.setName(sub);
                subinfoBean.setSort(sort);
                infoBean.getSubIndustry().add(subinfoBean);
            }
            _orgIndustryInfoService.addIndustry(1l, OrgTypeEnum.corp.getIndex(), Lists.newArrayList(industryInfoBeanMap.values()));
        } catch (Exception e) {
            // failures while loading are ignored
        }
    }

    @Inject
    OrderEventLogicImpl _orderEventLogic;

    @Inject
    ContractEventLogicImpl _contractEventLogic;

}
