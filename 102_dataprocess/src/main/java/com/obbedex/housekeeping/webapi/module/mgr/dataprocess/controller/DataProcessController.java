/*
 * Exposes a POST endpoint that, for a logged-in caller, builds an exclusion set of Chengdu
 * community addresses and, when the JSON body's keys value equals a fixed string, queues a
 * background task that moves telephone users from shop 28 to shop 27 through
 * DataProcessLogicImlpl. The HTTP reply is returned as soon as the task is queued, so code 0 means
 * only that the request was accepted, not that the move finished; progress and counts appear only
 * in the log. Exceptions raised while handling the request come back in the response with the
 * system-error code.
 */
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

@NettyController
@PermissionName("数据处理")
@Path("/homekeepingmgr/dataProcess")
@Produces(MediaType.APPLICATION_JSON)
public class DataProcessController  extends ApiBaseController {

    protected final static Logger logger= LoggerFactory.getLogger(DataProcessController.class);

    @Inject
    DataProcessLogicImlpl _dataProcessLogic;

    /**
     * 合并用户数据到新租户
     * @param request 请求
     * @param cookie 请求头
     * @return  结果
     */
    @POST
    @Path("user/moveUserToNewShop")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.gomertech.view")
    @PermissionName("金麦田")
    public MsgResponse moveUserToNewShop(
            @Context HttpRequest request
            , @HeaderParam("Authorization") String cookie,String queryString ) {
        // Starts as success (code 0, empty message); each failing branch below overwrites the code
        // before returning.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            // checkLogin fills msg when the token gives no valid user, so the method only has to
            // return it.
            if (!checkLogin(platformUser,msg)){
                return msg;
            }
            /**
             * 需要排除的地址列表
             */
            List<String>  stringList = Lists.newArrayList();
            // Each entry must equal city + district + community as DataProcessLogicImlpl
            // concatenates them, e.g. "成都市" + "武侯区" + "百花军休4所小区"; a user with any address equal to
            // an entry stays in the old shop.
            stringList.add("成都市武侯区百花军休4所小区");
            stringList.add("成都市青羊区保利贝森公馆小区");
            stringList.add("成都市武侯区保利贝森小区");
            stringList.add("成都市武侯区保利花园小区");
            stringList.add("成都市青羊区保利金香槟小区");
            stringList.add("成都市金牛区保利两河森林小区");
            stringList.add("成都市金牛区保利梧桐语小区");
            stringList.add("成都市郫都区保利香槟国际小区");
            stringList.add("成都市青羊区华润金悦湾小区");
            stringList.add("成都市武侯区金地花园东区小区");
            stringList.add("成都市青羊区金沙西园小区");
            stringList.add("成都市武侯区名人苑小区");
            stringList.add("成都市青羊区鸣翠路1号小区");
            stringList.add("成都市武侯区优客联邦小区");
            stringList.add("成都市金牛区赞城小区");
            stringList.add("成都市武侯区置信丽府小区");
            stringList.add("成都市武侯区置信逸都花园天乐苑小区");
            stringList.add("成都市武侯区中环丰锦小区");
            stringList.add("成都市武侯区中粮祥云小区");

            JSONObject queryObj = JSONObject.parseObject(queryString);
            String keys = queryObj.getString("keys");
            // A missing or empty keys value returns code -2 and starts nothing.
            if (StringUtils.isEmpty(keys)){
                msg.setCode(-2L);
                return msg;
            }

            // Parsing splits an entry at the first 区 after 成都市 and at the closing 小区, so
            // 成都市武侯区中环丰锦小区 gives {0}=武侯 and {1}=中环丰锦. An entry that does not fit the pattern makes
            // parse throw ParseException, which is handled by the catch below.
            MessageFormat reginFormat=new MessageFormat("成都市{0}区{1}小区");

            final List<UserAddressVO> addressList = Lists.newArrayList();
            final Map<String,String> addressMap = Maps.newHashMap();
            for(String address : stringList){
                 Object[] addressNames = reginFormat.parse(address);
                if (addressNames != null && addressNames.length >= 2){
                    UserAddressVO vo1 = new UserAddressVO();
                    vo1.setProvince("四川省");
                    vo1.setCity("成都市");
                    vo1.setDistrict(addressNames[0].toString() + "区");
                    vo1.setCommunity(addressNames[0].toString()  + "小区");
                    addressList.add(vo1);
                    // Only addressMap is passed to the logic layer, and it serves as a set: key
                    // and value are both the full address.
                    addressMap.put(address,address);
                }
            }

            // The move runs only when keys equals this exact string; any other non-empty value
            // returns success without doing anything.
            if (keys.equals("DATA_PROCESS_KEY_PLACEHOLDER")){
                // The task runs on the shared executor after this method has returned. Shop ids 28
                // (source) and 27 (target) are fixed here, and exceptions inside the move are
                // logged by the logic method rather than returned to the caller.
                MyAppServiceImpl.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        logger.info("moveUserToNewShop start");
                        _dataProcessLogic.moveUserToNewShop4TelUser(28l,27l,addressMap);
                        logger.info("moveUserToNewShop finished");
                    }
                });
            }

        } catch (Exception e) {
            // The exception message becomes the response message, sent with the system-error code.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
        }

        return msg;
    }

}
