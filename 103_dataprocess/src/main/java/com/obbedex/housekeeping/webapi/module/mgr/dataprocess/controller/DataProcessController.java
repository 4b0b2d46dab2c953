package com.obbedex.housekeeping.webapi.module.mgr.dataprocess.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.mgr.dataprocess.logic.DataProcessLogicImlpl;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;

import java.text.MessageFormat;
import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Admin endpoint that starts a one-off migration of telephone-sales users from one shop to
 * another.
 */
@NettyController
@PermissionName("数据处理")
@Path("/homekeepingmgr/dataProcess")
@Produces(MediaType.APPLICATION_JSON)
public class DataProcessController  extends ApiBaseController {

    protected final static Logger logger = LoggerFactory.getLogger(DataProcessController.class);
    @Inject
    DataProcessLogicImlpl _dataProcessLogic;

    @POST
    @Path("user/moveUserToNewShop")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions(value = {"org.gomertech.view"})
    @PermissionName("示例公司")
    public MsgResponse moveUserToNewShop(@Context HttpRequest request,
                                         @HeaderParam(value = "Authorization") String cookieStr,
                                         String query) {
        // Code 0 with an empty message is returned both on success and when the key does not
        // match, so the caller cannot tell the two apart.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // Stops here, leaving checkLogin to fill msg, when the Authorization token does not
            // resolve to a logged-in user.
            PlatformUserEntity platformUserEntity = this.getUserByToken(cookieStr);
            if(!checkLogin(platformUserEntity, msg)) {
                return msg;
            }

            // Communities whose users stay in the old shop. The list holds a duplicate, which
            // addressMap collapses.
            List<String> stringList = Lists.newArrayList();
            stringList.add("成都市武侯区保利花园小区");
            stringList.add("成都市青羊区保利贝森公馆小区");
            stringList.add("成都市郫都区保利香槟国际小区");
            stringList.add("成都市金牛区保利两河森林小区");
            stringList.add("成都市龙泉驿区两河森林小区");
            stringList.add("成都市青羊区华润金悦湾小区");
            stringList.add("成都市金牛区金沙上城小区");
            stringList.add("成都市金牛区中海金沙府小区");
            stringList.add("成都市金牛区上品金沙小区");
            stringList.add("成都市青羊区金沙西园小区");
            stringList.add("成都市青羊区金沙海棠小区");
            stringList.add("成都市青羊区君悦金沙小区");
            stringList.add("成都市青羊区中大君悦金沙小区");
            stringList.add("成都市青羊区金沙西苑小区");
            stringList.add("成都市青羊区天韵金沙小区");
            stringList.add("成都市青羊区金沙柏林郡小区");
            stringList.add("成都市青羊区金沙愉景小区");
            stringList.add("成都市青羊区coco金沙小区");
            stringList.add("成都市青羊区蓝光COCO金沙小区");
            stringList.add("成都市青羊区金沙柏林郡小区");
            stringList.add("成都市青羊区金沙鹭岛小区");
            stringList.add("成都市青羊区保利金香槟小区");
            stringList.add("成都市郫都区中海国际橙郡小区");
            stringList.add("成都市武侯区中海锦城小区");

            // A null or non-JSON body makes queryObj null or throws; either way the catch below
            // answers with the system error code.
            JSONObject queryObj = JSONObject.parseObject(query);
            String keys = queryObj.getString("keys");
            // A missing or empty "keys" field answers -2 and starts nothing.
            if(StringUtils.isEmpty(keys)) {
                msg.setCode(-2L);
                return msg;
            }

            // Splits an entry into district and community, e.g. "成都市武侯区保利花园小区" gives {"武侯",
            // "保利花园"}. An entry that does not match makes parse throw, and that aborts the whole
            // request.
            MessageFormat reginFormat =new MessageFormat("成都市{0}区{1}小区");
            List<UserAddressVO> addressList = Lists.newArrayList();
            Map<String, String> addressMap = Maps.newHashMap();
            for(String address: stringList) {
                Object[] addressNames = reginFormat.parse(address);
                if( addressNames != null) {
                    if(addressNames.length >= 2) {
                        UserAddressVO vo1 = new UserAddressVO();
                        vo1.setProvince("四川省");
                        vo1.setCity("成都市");
                        vo1.setDistrict(addressNames[0].toString() + "区");
                        vo1.setCommunity(addressNames[1].toString() + "小区");
                        addressList.add(vo1);
                        // The key must be the full string because the logic looks users up by city
                        // + district + community, e.g. "成都市" + "武侯区" + "保利花园小区", which rebuilds
                        // the same text.
                        addressMap.put(address, address);
                    }
                }
            }
            // 口令正确时异步执行迁移
            if(keys.equals("CHANGE_ME_DATA_PROCESS_KEY")) {
                // The migration runs on the shared executor, so this response is sent before it
                // finishes. Its errors only reach the log.
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("moveUserToNewShop start");
                        // The migration moves users from shop 28 into shop 27.
                        _dataProcessLogic.moveUserToNewShop4TelUser(28L, 27L, addressMap);
                        logger.info("moveUserToNewShop finished");
                    }
                });
            }

        } catch (Exception e) {
            // Any failure before the task is queued is returned to the caller as a system error
            // carrying the exception message.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }
        return msg;
    }

}
