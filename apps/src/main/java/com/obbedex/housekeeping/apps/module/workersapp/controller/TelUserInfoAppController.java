/*
 * Serves the JSON POST endpoints a house worker's mobile app uses for the organization's
 * phone-registered customers. The endpoints list, search, view and create those customers, read an
 * address, rewrite an order's areas, price and address, and text a customer a review link once an
 * order is finished. Every handler turns the Authorization header into a house worker through the
 * worker service, then uses that worker's id, org, org type and corp id to scope lookups and stamp
 * new rows. Bodies arrive as JSON strings, some URL-decoded first, and are parsed with fastjson.
 * Each handler catches any exception, logs it and answers with the system-error code instead of
 * letting it propagate.
 */
package com.obbedex.housekeeping.apps.module.workersapp.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.obbedex.housekeeping.apps.common.constant.AppConstant;
import com.obbedex.housekeeping.apps.common.constant.ControllerConstant;
import com.obbedex.housekeeping.apps.common.controller.AppBaseController;
import com.obbedex.housekeeping.apps.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.apps.module.workersapp.vo.ContactUserLinkVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.FamilyUserLinkVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.user.OrgUser4TelAppVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.user.UserAddressVO;
import com.obbedex.housekeeping.apps.module.workersapp.vo.user.UserOrderAddressVO;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrderTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.log.LogCommonReasons;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.IOrderService;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrderLogEntity;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseServiceOrderService;
import com.obbedex.housekeeping.basicservice.module.order.service.IHouseWorkerOrderLinkService;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.entity.OrgCommunityLinkEntity;
import com.obbedex.housekeeping.basicservice.module.org.link.service.IOrgCommunityLinkService;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.service.IContactUserLinkService;
import com.obbedex.housekeeping.basicservice.module.user.service.IFamilyUserLinkService;
import com.obbedex.housekeeping.basicservice.module.user.service.IHouseWorkerService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUser4TelService;
import com.obbedex.housekeeping.basicservice.module.user.service.IOrgUserAddressService;
import com.obbedex.housekeeping.commonservice.module.shorturl.IShortUrlService;
import com.obbedex.housekeeping.commonservice.module.sms.ISMS;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.JSONUtil;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.List;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.HttpResponse;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint sits under /homekeepapp/app/teluser, is POST-only and produces JSON. The fields
 * hold only injected services and configuration, so concurrent requests share no per-request state
 * here.
 */
@NettyController
@Path("/homekeepapp/app/teluser")
@Produces(MediaType.APPLICATION_JSON)
public class TelUserInfoAppController  extends AppBaseController {
    protected final static Logger logger = LoggerFactory.getLogger(TelUserInfoAppController.class);
    @Inject
    IHouseWorkerService _houseWorkerService;
    @Inject
    IOrgUser4TelService _orgUser4TelService;
    @Inject
    IContactUserLinkService _contactUserLinkService;
    @Inject
    IFamilyUserLinkService _familyUserLinkService;
    @Inject
    IOrgUserAddressService _orgUserAddressService;
    /**
     * Holds worker-to-order assignment rows, each carrying an order code and a chief flag;
     * modifyAddressByOrder loads one by its id.
     */
    @Inject
    IHouseWorkerOrderLinkService _orderHouseWorkerLinkService;
    /**
     * Typed as the service-order service, whatever its name; it finds orders by corp id plus order
     * code and persists their price changes.
     */
    @Inject
    IHouseServiceOrderService _houseWorkerOrderService;
    /**
     * Global key/value configuration; the only key read in this class is tips.sms.comment.url, the
     * base address for review links.
     */
    @Inject
    @Named("APP.GLOBAL.CONF")
    ImmutableMap<String,String> _conf;

    @Inject
    protected IShortUrlService _shortUrlService;

    @Inject
    IOrderService _orderService;

    /**
     * Maps a country/province/city/district/community tuple to the business-partner org that
     * covers it; used to tag addresses with a partner id.
     */
    @Inject
    IOrgCommunityLinkService _orgCommunityLinkService;

    @POST
    @Path("/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                String dataJson,@Context HttpResponse response)throws Exception {
        // An empty token is rejected before any parsing, with a null code, unlike the TOKEN_ERROR
        // code used when the token matches no worker.
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            // A body that is not a JSON object makes this or the next reads throw, and the catch
            // turns that into a system-error reply.
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = queryObj.getInteger("pageSize");
            // Only pageSize gets a default (20); pageNum goes to the service exactly as sent,
            // including null.
            if(pageSize==null){
                pageSize=Integer.valueOf(20);
            }

            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            // Built only as the query argument for find: just the creator id (this worker) and the
            // creator type (house worker) are filled in.
            OrgUser4TelEntity user4TelEntity = new OrgUser4TelEntity();
            user4TelEntity.setCreateUserId(workerentity.getId());
            user4TelEntity.setCreateUserType(UserTypeEnum.houseworker.getIndex());

            List<OrgUser4TelEntity> user4TelEntitylist = _orgUser4TelService.find(user4TelEntity,pageNum,pageSize);
            // A null or empty result is not an error: the reply keeps code 0 with an empty data
            // list.
            if(user4TelEntitylist!=null && user4TelEntitylist.size()>0){
                msg.getData().addAll(user4TelEntitylist);
            }
            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR,"");
        }
    }

    @POST
    @Path("/org/findUserList")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse findUserList(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                    String dataJson,@Context HttpResponse response)throws Exception {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = queryObj.getInteger("pageSize");
            if(pageSize==null){
                pageSize=Integer.valueOf(20);
            }
            // The search field is required in practice: decoding a null string throws, which ends
            // in the system-error reply. Decoding turns "%20" and "+" into spaces, so "Li%20Na"
            // searches for "Li Na".
            String searchData = queryObj.getString("search");
            String search = URLDecoder.decode(searchData,"utf-8");
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            logger.info("serach org:{} {} search:{}",workerEntity.getOrgId(),workerEntity.getOrgType(),search);
            // Unlike findList, results are scoped by the worker's org id and org type rather than
            // by who created the customer.
            List<OrgUser4TelEntity> user4TelEntitylist = _orgUser4TelService.findUser(workerEntity.getOrgId(),workerEntity.getOrgType(),search,pageNum, pageSize);
            if(user4TelEntitylist!=null && user4TelEntitylist.size()>0){
                msg.getData().addAll(user4TelEntitylist);
            }
            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR,"");
        }
    }
    @POST
    @Path("/info")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getinfo(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                               String dataJson,@Context HttpResponse response)throws Exception {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            JSONObject queryObj = JSONObject.parseObject(dataJson);
            // The id must be present and numeric; a non-numeric value throws inside getLong and
            // becomes a system error.
            Long id = queryObj.getLong("id");
            if(id==null){
                return ObjMsgResponse.FAIL(-1L,"参数错误");
            }
            HouseWorkerUserEntity workerentity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerentity==null){
                return ObjMsgResponse.FAIL(-1L,"家政工不存在");
            }
            OrgUser4TelEntity user4TelEntity = _orgUser4TelService.get(id);
            // A customer from a different corp gets the same answer as a missing one: code 0, a
            // message and no data, so nothing from another corp is exposed.
            if(user4TelEntity==null || !Objects.equals(user4TelEntity.getCorpId(),workerentity.getCorpId())){
                msg.setMsg("用户不存在");
                return msg;
            }

            // The reply object is then filled with the customer's addresses, contacts and family
            // members, each fetched by the customer id together with the telUser4Org user type.
            OrgUser4TelAppVO user4telvo = new OrgUser4TelAppVO(user4TelEntity);

            // 地址信息
            List<UserAddressEntity> addresslist = _orgUserAddressService.getUserAddressList(user4TelEntity.getId(),UserTypeEnum.telUser4Org.getIndex());
            List<UserAddressVO> userAddress = Lists.newArrayList();
            for(UserAddressEntity item:addresslist){
                UserAddressVO temp = new UserAddressVO(item);
                userAddress.add(temp);
            }
            user4telvo.setUserAddress(userAddress);

            // 联系人信息
            List<ContactUserLinkEntity> contactuserlist = _contactUserLinkService.getUserContactList(user4TelEntity.getId(),UserTypeEnum.telUser4Org.getIndex());
            List<ContactUserLinkVO> contactUser = Lists.newArrayList();
            for (ContactUserLinkEntity item:contactuserlist){
                ContactUserLinkVO temp = new ContactUserLinkVO(item);
                contactUser.add(temp);
            }
            user4telvo.setContactUser(contactUser);


            //家庭成员信息
            List<FamilyUserLinkEntity> familyuserlist = _familyUserLinkService.getUserFamilyList(user4TelEntity.getId(),UserTypeEnum.telUser4Org.getIndex());
            List<FamilyUserLinkVO> familyUser = Lists.newArrayList();
            for(FamilyUserLinkEntity item:familyuserlist){
                FamilyUserLinkVO temp = new FamilyUserLinkVO(item);
                familyUser.add(temp);
            }
            user4telvo.setFamilyUser(familyUser);

            msg.setData(user4telvo);

            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            return ObjMsgResponse.FAIL(ControllerConstant.RESPONSE_CODE_SYS_ERROR,"");
        }
    }

    /**
     * 保存用户
     */
    @POST
    @Path("/save")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse save(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                            String dataParams,@Context HttpResponse response)throws Exception {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(null,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            // The whole body is URL-decoded before JSON parsing, so clients must URL-encode it; an
            // unencoded "+" inside the JSON would arrive as a space.
            String dataString = URLDecoder.decode(dataParams,"utf-8");
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            // 将json参数转换为对象
            OrgUser4TelAppVO bean = JSONObject.parseObject(dataString,OrgUser4TelAppVO.class);
            // Only null is rejected here; an empty phone or name passes this check.
            if(bean.getTel()==null || bean.getUserName()==null){
                return ObjMsgResponse.FAIL(-1L,"客户没有电话和姓名");
            }
            if(bean.getUserAddress()==null || bean.getUserAddress().size()==0){
                return ObjMsgResponse.FAIL(-1L,"客户没有地址");
            }
            // Every address must carry province, city, district, community, street address and
            // both coordinates. One bad address rejects the whole request before anything is
            // written.
            for(UserAddressVO addressVO:bean.getUserAddress()){
                if(StringUtils.isEmpty(addressVO.getProvince())
                        || StringUtils.isEmpty(addressVO.getCity())
                        || StringUtils.isEmpty(addressVO.getDistrict())
                        || StringUtils.isEmpty(addressVO.getCommunity())
                        || StringUtils.isEmpty(addressVO.getAddress())
                        || addressVO.getLat()==null
                        || addressVO.getLng()==null){
                    return ObjMsgResponse.FAIL(-1L,"客户地址有误，请重新填写");
                }
                // A missing country is filled with the default literal shown, and that value is
                // later used for the business-partner lookup.
                if(StringUtils.isEmpty(addressVO.getCountry())){
                    addressVO.setCountry("中国");
                }
            }

            // Null contact and family lists are replaced with empty ones so the validation loops
            // and the later saveList loops can iterate them without null checks.
            if(bean.getContactUser()==null){
                bean.setContactUser(Lists.newArrayList());
            }
            if(bean.getContactUser().size()>0){
                for(ContactUserLinkVO userlink:bean.getContactUser()){
                    if(userlink.getContactUserTel()==null || userlink.getContactUserName()==null){
                        return ObjMsgResponse.FAIL(-1L,"客户联系人必须有电话，姓名");
                    }
                }
            }

            if(bean.getFamilyUser()==null){
                bean.setFamilyUser(Lists.newArrayList());
            }
            if(bean.getFamilyUser().size()>0){
                for(FamilyUserLinkVO familyuser:bean.getFamilyUser()){
                    if(familyuser.getFamilyUserName()==null){
                        return ObjMsgResponse.FAIL(-1L,"客户家庭成员必须有姓名");
                    }
                }
            }

            //判断用户是否存在
            OrgUser4TelEntity telUser = _orgUser4TelService.getOrgUser(workerEntity.getOrgId(),workerEntity.getOrgType(),bean.getTel());
            if(telUser!=null){
                msg.setCode(-1L);
                msg.setMsg("客户已经存在");
                return msg;
            }
            //获取公司信息
            CorpInfoEntity corpInfo = _orgService.getOrgCorpInfo(workerEntity);
            if(corpInfo==null){
                msg.setCode(-1L);
                msg.setMsg("你不属于任何公司，不能添加客户");
                logger.error("worker:{}", JSONUtil.obj2Json(workerEntity));
                return msg;
            }

            // 保存用户信息
            OrgUser4TelEntity user4TelEntity = bean.toEntity();
            user4TelEntity.setCreateTime(System.currentTimeMillis());
            user4TelEntity.setLoginCount(1L);
            user4TelEntity.setLastLoginTime(System.currentTimeMillis());
            user4TelEntity.setCreateUserId(workerEntity.getId());
            user4TelEntity.setCreateUserType(UserTypeEnum.houseworker.getIndex());
            user4TelEntity.setOrgId(workerEntity.getOrgId());
            user4TelEntity.setOrgType(workerEntity.getOrgType());
            user4TelEntity.setCorpId(corpInfo.getId());
            user4TelEntity.setIsDelete(0);
            user4TelEntity.setFromType("app");

            // The save must return the stored entity, because its id is needed for every child row
            // below; null ends the call before any child is written.
            user4TelEntity = _orgUser4TelService.save(user4TelEntity);
            if(user4TelEntity==null){
                return ObjMsgResponse.FAIL(-1L,"客户保存失败");
            }

            // Child rows are written only after the customer exists, in this order: addresses,
            // then contacts, then family members. Each is tied to the new id with the telUser4Org
            // user type.
            List<UserAddressEntity> addressentitylist = Lists.newArrayList();
            for(UserAddressVO addressvo:bean.getUserAddress()){
                addressvo.setUserId(user4TelEntity.getId());
                addressvo.setUserType(UserTypeEnum.telUser4Org.getIndex());
                addressvo.setCreateTime(System.currentTimeMillis());
                UserAddressEntity item = addressvo.toEntity();
                // Addresses added from the app are marked as both modifiable and deletable, and
                // linked to the worker's org and corp.
                item.setCanModify(1);
                item.setCanDelete(1);
                item.setLinkOrgId(workerEntity.getOrgId());
                item.setLinkOrgType(workerEntity.getOrgType());
                item.setCorpId(workerEntity.getCorpId());

                // 地址打上logo bplogo
                OrgCommunityLinkEntity orgCommunityLink = _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(),item.getCountry(),item.getProvince(),item.getCity(),item.getDistrict(),item.getCommunity());
                if(orgCommunityLink!=null){
                    item.setLinkbpId(orgCommunityLink.getOrgId());
                }else {
                    item.setLinkbpId(0L);
                }

                // 结算面积
                item.setSettlementArea(item.getConstructionArea() + item.getBuildPrivateArea() + item.getGivenArea());
                addressentitylist.add(item);
            }
            _orgUserAddressService.saveList(addressentitylist);

            List<ContactUserLinkEntity> contactuserentitylist = Lists.newArrayList();
            for (ContactUserLinkVO contactuser:bean.getContactUser()){
                contactuser.setUserId(user4TelEntity.getId());
                contactuser.setUserType(UserTypeEnum.telUser4Org.getIndex());
                ContactUserLinkEntity item = contactuser.toEntity();
                contactuserentitylist.add(item);
            }
            _contactUserLinkService.saveList(contactuserentitylist);
            List<FamilyUserLinkEntity> familyentitylist = Lists.newArrayList();
            for(FamilyUserLinkVO familyuser:bean.getFamilyUser()){
                familyuser.setUserId(user4TelEntity.getId());
                familyuser.setUserType(UserTypeEnum.telUser4Org.getIndex());
                FamilyUserLinkEntity item = familyuser.toEntity();
                familyentitylist.add(item);
            }
            _familyUserLinkService.saveList(familyentitylist);
            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }

    @POST
    @Path("/modifyAddressByOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse modifyAddressByOrder(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                            String dataParams,@Context HttpResponse response)throws Exception {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            logger.info("dataParams:{}",dataParams);
            String dataString = URLDecoder.decode(dataParams,"utf-8");
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            UserOrderAddressVO bean = JSONObject.parseObject(dataString,UserOrderAddressVO.class);
            // The worker-order link id is required and must be at least 1.
            if(bean.getHouseWorkerOrderId()==null || bean.getHouseWorkerOrderId()<1L){
                return ObjMsgResponse.FAIL(-1L,"参数错误");
            }
            // 检查家政工订单
            HouseWorkerOrderLinkEntity workerOrderLinkEntity = _orderHouseWorkerLinkService.get(bean.getHouseWorkerOrderId());
            if(workerOrderLinkEntity==null){
                return ObjMsgResponse.FAIL(-1L,"家政工订单不存在");
            }
            // 只有主服务人员才能修改
            if(workerOrderLinkEntity.getChief()==null || workerOrderLinkEntity.getChief()!=1){
                return ObjMsgResponse.FAIL(-1L,"只有负责人才能修改地址信息");
            }

            // The order is looked up by the worker's own corp and the link's order code, so an
            // order from another corp is reported as missing.
            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderService.getOrderByCode(workerEntity.getCorpId(),workerOrderLinkEntity.getOrderCode());
            if(serviceOrderEntity==null){
                return ObjMsgResponse.FAIL(-1L,"服务订单不存在");
            }

            // The order itself must allow goods-value edits, with canModifyGoodsValue equal to 1;
            // any other value, or null, refuses with code -1.
            if(serviceOrderEntity.getCanModifyGoodsValue()==null || serviceOrderEntity.getCanModifyGoodsValue()!=1){
                msg.setMsg("不允许修改");
                msg.setCode(-1L);
                return msg;
            }

            logger.error("can modify");
            // The goods value is the sum of the three areas sent, and a missing area counts as 0;
            // for example 80 + 10 + 5.5 gives 95.5.
            Double goodsValue=0d;
            if(bean.getBuildPrivateArea()!=null){
                goodsValue+=bean.getBuildPrivateArea();
            }
            if(bean.getConstructionArea()!=null){
                goodsValue+=bean.getConstructionArea();
            }
            if(bean.getGivenArea()!=null){
                goodsValue+=bean.getGivenArea();
            }
            // 设置货值
            serviceOrderEntity.setGoodsValue(Math.round(goodsValue*100));
            // 设置支付
            serviceOrderEntity.setPayment(serviceOrderEntity.getGoodsValue()*serviceOrderEntity.getActualPrice().intValue()/100);
            // The order is updated before the address is touched, so the new value and payment
            // stay even if the address step below fails.
            _houseWorkerOrderService.update(serviceOrderEntity);

            logger.info("修改面积 {} 导致修改产值：{}",goodsValue,serviceOrderEntity.getPayment()/100d);

            // 检查地址
            boolean isNewAddress=false;
            UserAddressEntity userAddressEntity =null;
            // An address id already on the order decides between editing that address and building
            // one from the request.
            Long userAddressId = serviceOrderEntity.getCustomerAddressid();
            if(userAddressId!=null && userAddressId>0L){
                userAddressEntity = _orgUserAddressService.get(userAddressId);
            }
            if(userAddressEntity==null){
                isNewAddress=true;
                // A new address is built from the request fields, marked non-default with status
                // 0, and owned by the order's customer and user type. It is linked to the order's
                // org and uses the worker's corp.
                userAddressEntity = bean.toEntity();
                userAddressEntity.setIsDefault(0);
                userAddressEntity.setCreateTime(System.currentTimeMillis());
                userAddressEntity.setUpdateTime(System.currentTimeMillis());
                userAddressEntity.setNstatus(0);
                userAddressEntity.setUserId(serviceOrderEntity.getCustomerUserId());
                userAddressEntity.setUserType(serviceOrderEntity.getCustomerUserType());
                userAddressEntity.setLinkOrgId(serviceOrderEntity.getOrgId());
                userAddressEntity.setLinkOrgType(serviceOrderEntity.getOrgType());
                userAddressEntity.setCorpId(workerEntity.getCorpId());
            }else {
                // For an existing address, the request values are copied onto the loaded entity by
                // the VO.
                bean.updateAddress(userAddressEntity);
            }

            // 地址打上logo bplogo
            OrgCommunityLinkEntity orgCommunityLink = _orgCommunityLinkService.getOrgCommunity(OrgTypeEnum.businessPartners.getIndex(),userAddressEntity.getCountry(),userAddressEntity.getProvince(),userAddressEntity.getCity(),userAddressEntity.getDistrict(),userAddressEntity.getCommunity());
            if(orgCommunityLink!=null){
                userAddressEntity.setLinkbpId(orgCommunityLink.getOrgId());
            }else {
                userAddressEntity.setLinkbpId(0L);
            }

            // Errors from the address write are logged and swallowed, so once the order price has
            // been updated the reply keeps code 0.
            try {
                if(isNewAddress){
                    logger.error("add");
                }else {
                    _orgUserAddressService.updateAddress(userAddressEntity);
                    logger.error("modify");
                }
            }catch (Exception e){
                logger.error(e.getMessage(),e);
            }


            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    @POST
    @Path("/getUserAddress")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse getUserAddress(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                      String dataParams,@Context HttpResponse response)throws Exception {
        if(StringUtils.isEmpty(token)){
            return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"用户未登录");
        }
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try{
            String dataString = URLDecoder.decode(dataParams,"utf-8");
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }
            JSONObject dataObj = JSONObject.parseObject(dataString);

            UserAddressEntity userAddressEntity =null;
            Long userAddressId = dataObj.getLong("userAddressId");
            // A missing, zero or negative userAddressId skips the lookup, and the reply is then
            // code 0 with no data.
            if(userAddressId!=null && userAddressId>0L){
                userAddressEntity = _orgUserAddressService.get(userAddressId);
            }
            // Data is returned only when the address belongs to the worker's corp; an address from
            // another corp looks exactly like a missing one.
            if(userAddressEntity!=null && Objects.equals(userAddressEntity.getCorpId(),workerEntity.getCorpId())){
                msg.setData(new UserAddressVO(userAddressEntity));
            }

            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }


    @POST
    @Path("tips/sms/commentOrder")
    @Produces(MediaType.APPLICATION_JSON)
    public MsgResponse tipCommentOrderBySms(@Context HttpRequest request, @HeaderParam("Authorization") String token,
                                            String queryString){
        ObjMsgResponse msg =new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            // There is no separate empty-token check here; the token goes straight to the worker
            // lookup, and a null result ends with TOKEN_ERROR.
            HouseWorkerUserEntity workerEntity = _houseWorkerService.getHouseWorkerByToken(token);
            if(workerEntity==null){
                return ObjMsgResponse.FAIL(AppConstant.TOKEN_ERROR,"家政工不存在");
            }

            // The caller's IP is captured up front only for the order log written after sending.
            String userIp = IpAddressUtil.getIpAddr(request);
            JSONObject queryObj = JSONObject.parseObject(queryString);
            String code = queryObj.getString("code");
            String tel = queryObj.getString("tel");
            // An optional tel field overrides the recipient; when present it must pass the
            // mobile-number check, otherwise the call fails with code -10.
            if(StringUtils.isNotEmpty(tel)){
                if(!HomeKeepingUtils.isMobilePhone(tel)){
                    msg.setCode(-10L);
                    msg.setMsg("填写的手机号码不正确");
                    return msg;
                }
            }

            HouseServiceOrderEntity serviceOrderEntity = _houseWorkerOrderService.getOrderByCode(workerEntity.getCorpId(),code);
            if(serviceOrderEntity==null){
                msg.setCode(-10L);
                msg.setMsg("服务订单不存在");
                return msg;
            }
            // 检查订单是否完成
            if(serviceOrderEntity.getOrderProgress() != Order4ProgressEnum.finished.getIndex()){
                msg.setCode(-10L);
                msg.setMsg("订单没有完成，建议不发短信");
                return msg;
            }

            // Without a configured base URL for review links, the text cannot be built, so the
            // call stops and asks for an administrator.
            String weburl = _conf.get("tips.sms.comment.url");
            if(StringUtils.isEmpty(weburl)){
                msg.setCode(-10L);
                msg.setMsg("烦请通知系统管理员设置短信评价的链接地址");
                return msg;
            }
            // 判断客户电话是否为手机号码
            if(!HomeKeepingUtils.isMobilePhone(serviceOrderEntity.getCustomerTelephone())){
                msg.setCode(-10L);
                msg.setMsg("客户的电话不是手机号码，无法发送短信");
                return msg;
            }
            // 判断用户类型是否为电话用户
            if(serviceOrderEntity.getCustomerUserType()!=UserTypeEnum.telUser4Org.getIndex()){
                msg.setCode(-10L);
                msg.setMsg("客户不是电话用户，无法发送短信");
                return msg;
            }
            // 检查用户是否存在
            OrgUser4TelEntity orgUser = _orgUser4TelService.get(serviceOrderEntity.getCustomerUserId());
            if(orgUser==null){
                msg.setCode(-10L);
                msg.setMsg("客户不存在，无法发送短信");
                return msg;
            }

            ISMS isms = getSmsProcess();

            // An existing token for the customer is reused; otherwise a new one is generated, so
            // repeated requests send a working link.
            String userToken = _orgUser4TelService.getOrgUserToken(orgUser.getId());
            if(StringUtils.isEmpty(userToken)){
                userToken = _orgUser4TelService.genUserToken(orgUser);
            }
            // The link has the form base/CODE?usetel=1&token=TOKEN&serviceCode=CODE; for order
            // code S1 and token T that is base/S1?usetel=1&token=T&serviceCode=S1.
            String tipUrl = weburl + "/"+serviceOrderEntity.getCode()+"?usetel=1&token="+userToken+"&serviceCode="+serviceOrderEntity.getCode();

            // 检查微信id
            CorpInfoEntity corp =_orgService.getCorpInfo(serviceOrderEntity.getCorpId());
            // When the order's corp has a WeChat app id, it is appended as weixinId so the review
            // page can use it.
            String wechatAppId = corp.getWechatAppId();
            if(StringUtils.isNotEmpty(wechatAppId)){
                tipUrl+="&weixinId="+wechatAppId;
            }

            // 获取短链接
            String shortUrl = _shortUrlService.getShortUrl(tipUrl);

            String sendUserTel = serviceOrderEntity.getCustomerTelephone();
            if(StringUtils.isNotEmpty(tel)){
                sendUserTel=tel;
            }

            // The message names the service's goods name in brackets and ends with the shortened
            // review link.
            String smsContent=MessageFormat.format("您的服务{0}已经完成，可点击{1}评价。","【"+serviceOrderEntity.getGoodsName()+"】",shortUrl);

            boolean isok = isms.sendMsg(sendUserTel,smsContent, null);
            // A failed send sets code -1 but does not return early, so the order log below is
            // still written.
            if(!isok){
                msg.setCode(-1L);
                msg.setMsg("短信发送失败");
            }

            // 记录日志
            OrderLogEntity orderLog = new OrderLogEntity();
            orderLog.setDoUserId(workerEntity.getId());
            orderLog.setDoUserType(UserTypeEnum.houseworker.getIndex());
            orderLog.setDoUserName(workerEntity.getUserName());
            orderLog.setDoUserIp(userIp);
            orderLog.setLogclass(LogCommonReasons.OrderLogReason.commentTip4ServicOrder.getClass().getSimpleName());
            orderLog.setLogclass(smsContent);
            orderLog.setLogTime(System.currentTimeMillis());
            orderLog.setOrderId(serviceOrderEntity.getId());
            orderLog.setOrderType(OrderTypeEnum.service.getIndex());
            _orderService.addOrderLog(orderLog);

            return msg;
        }catch (Exception e){
            logger.error(e.getMessage(),e);
            // Unlike the other handlers, the exception message is passed back to the client along
            // with the system-error code.
            msg.setMsg(e.getMessage());
            msg.setCode(ControllerConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }
    }
}
