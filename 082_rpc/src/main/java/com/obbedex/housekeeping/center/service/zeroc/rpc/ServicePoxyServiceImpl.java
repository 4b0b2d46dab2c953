/*
 * Exposes entity storage, order-code generation, cache clearing, WeChat messaging and user-points
 * events as a ZeroC Ice servant by forwarding each call to an injected IGlobalService. The Ice
 * Current argument is never read. Results and exceptions from the service pass back to the Ice
 * runtime unchanged.
 */
package com.obbedex.housekeeping.center.service.zeroc.rpc;

import com.google.inject.Inject;
import com.obbedex.data.poxy.zeroc.service.paramObj;
import com.obbedex.data.poxy.zeroc.service.servicePoxy;
import com.obbedex.housekeeping.center.service.global.IGlobalService;
import com.zeroc.Ice.Current;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServicePoxyServiceImpl implements  servicePoxy{
    protected static final Logger logger = LoggerFactory.getLogger(ServicePoxyServiceImpl.class);
    /**
     * Filled by Guice field injection, so instances must come from the injector; one created with
     * new leaves this null, and every forwarding method would throw NullPointerException.
     */
    @Inject
    IGlobalService _globalService;

    @Override
    public String poxy(String serviceName, String method, paramObj[] param, Current __current) {
        return null;
    }

    @Override
    public String genOrderCode(Current __current) {
        return _globalService.genOrderCode();
    }

    @Override
    public boolean updateEntity(String entityname, String jsonEntityStr, Current __current) {
        // The boolean result comes straight from the service and is not checked or logged here.
        return _globalService.updateEntity(entityname,jsonEntityStr);
    }

    @Override
    public boolean delEntity(String entityname, long entityId, Current __current) {
        return false;
    }

    @Override
    public String addEntity(String entityname, String jsonEntityStr, Current __current) {
        return _globalService.addEntity(entityname,jsonEntityStr);
    }

    @Override
    public String getEntity(long entityId, String entityname, Current __current) {
        // The argument order matches the service method, entityId then entityname.
        return _globalService.getEntity(entityId,entityname);
    }

    @Override
    public String getEntityByIndex(String indexname, String entityname, String indexvalue, Current __current) {
        return _globalService.getEntityByIndex(indexname,entityname,indexvalue);
    }

    @Override
    public void cleanCache(String entityname, String indexname, Current current) {
        // Nothing is returned, so the caller gets no signal of whether anything was cleared.
        _globalService.cleanCache(entityname, indexname);
    }

    @Override
    public boolean sendWechatTemplateMsg(String jsonobj,String wechatcode ,String userOpenid, Current current) {
        return  _globalService.sendWechatTemplateMsg(jsonobj,wechatcode,userOpenid);
    }

    @Override
    public boolean createWechatMenu(String jsonobj, Current current) {
        return _globalService.createWechatMenu(jsonobj);
    }

    @Override
    public void userPointsEvent(long usercode,int userType, String eventcode, int points, Current current) {
        // Forwards the four values in their declared order.
        _globalService.userPointsEvent(usercode,userType,eventcode,points);
    }
}
