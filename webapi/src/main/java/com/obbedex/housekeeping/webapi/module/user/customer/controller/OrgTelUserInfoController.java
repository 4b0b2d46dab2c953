/*
 * Serves the JSON endpoints that manage an organisation's phone-registered customers: listing
 * them, reading one customer's details, creating or updating a customer, and editing their
 * addresses, family members and contacts. Each handler follows the same path: it resolves the
 * caller from the Authorization header with getUserByToken, lets checkLogin reject a missing
 * login, parses the raw JSON body, loads the target record and refuses it unless its corpId equals
 * the caller's. It then delegates to the logic and DB services inherited from
 * TelUserBaseController and clears the matching caches. save is the main coordinator: it validates
 * the request, inserts, revives or updates the customer, then adds new addresses, contact links
 * and family links, and writes an audit log. When an update carries a name, orgUserModified copies
 * that name onto the customer's orders.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.obbedex.housekeeping.basicservice.common.enums.ContactRelationshipEnum;
import com.obbedex.housekeeping.basicservice.common.enums.FamiliyRelationshipEnum;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.common.log.LogReasons;
import com.obbedex.housekeeping.webapi.common.utils.IpAddressUtil;
import com.obbedex.housekeeping.webapi.module.user.customer.view.ContactUserLinkVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.FamilyUserLinkVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every endpoint is a POST that takes the session token from the Authorization header and the
 * whole JSON body as queryString; only save reads the HttpRequest, to record the client IP for the
 * audit log.
 */
@NettyController
@Path("/homekeepingmgr/user/teluser")
@Produces(MediaType.APPLICATION_JSON)
@PermissionName("电话用户管理")
public class OrgTelUserInfoController extends TelUserBaseController {
    /**
     * Shared by all handlers: each caught exception is logged here with its stack trace before a
     * failure response is built.
     */
    protected final static Logger logger = LoggerFactory.getLogger(OrgTelUserInfoController.class);

    /**
     * Copies the user's current name into customerName on the house-service orders whose
     * customerUserId and customerUserType match this user, then clears the order cache and the
     * user cache so cached lists do not keep the old name. Only wechat and tel org users reach the
     * order update; any other subtype returns without touching orders or caches. A failure in the
     * order update is logged and swallowed, so the caller's save still goes on and
     * _userLogic.clearCache still runs.
     */
    private void orgUserModified(final OrgUserEntity orgUser) {
        if (orgUser == null) return;

        Long userId = orgUser.getId();

        Integer userType = UserTypeEnum.telUser4Org.getIndex();
        // Orders identify a customer by id and user type together, so the type index is taken from
        // the entity's runtime class rather than assumed.
        if (orgUser instanceof OrgUser4WechatEntity) {
            userType = UserTypeEnum.wechatUser4Org.getIndex();
        } else if (orgUser instanceof OrgUser4TelEntity) {
            userType = UserTypeEnum.telUser4Org.getIndex();
        } else {
            return;
        }

        try {
            Wheres wheres = Wheres.where()
                    .equal("customerUserId", userId)
                    .equal("customerUserType", userType);
            // Only the customer name is set on param, so it is the single value handed to update2
            // for the orders selected by wheres.
            HouseServiceOrderEntity param = new HouseServiceOrderEntity();
            param.setCustomerName(orgUser.getUserName());
            _houseServiceOrderLogic.update2(param, wheres);
            // Cached orders are dropped after the update so that reads do not return the previous
            // customer name.
            _houseServiceOrderLogic.delAllCache();
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        _userLogic.clearCache();
    }

    /**
     * Delegates all filtering to the inherited four-argument findList, which receives the raw
     * query string and fills voList (and may adjust msg); the results are then copied into the
     * response data in the same order.
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.view")
    @PermissionName("电话客户查看")
    public MsgResponse findList(@Context final HttpRequest request,
                                @HeaderParam("Authorization") final String cookie,
                                final String queryString) {
        // The response starts as success with code 0 and an empty message; later steps only
        // overwrite code and msg on a failure, and the other handlers use the same pattern.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            // checkLogin is given msg to fill in, so on a failed login the handler returns msg as
            // checkLogin left it.
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            List<OrgUser4TelVO> voList = Lists.newArrayList();
            findList(loginUser, queryString, voList, msg);
            for (OrgUser4TelVO vo : voList) {
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
    }

    /**
     * Same listing as findList, but only for business-partner orgs: the body must carry orgId and
     * an orgType equal to the businessPartners index. For example, a body with orgId 5 and a shop
     * orgType gets a parameter error before any query runs.
     */
    @POST
    @Path("findlist4bp")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.view")
    @PermissionName("电话客户查看")
    public MsgResponse findListByBP(@Context final HttpRequest request,
                                    @HeaderParam("Authorization") final String cookie,
                                    final String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The body is parsed here only to validate it; findList still receives the raw
            // queryString, not queryObj.
            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            if (orgId == null || orgType == null || orgType != OrgTypeEnum.businessPartners.getIndex()) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            List<OrgUser4TelVO> voList = Lists.newArrayList();
            findList(loginUser, queryString, voList, msg);
            for (OrgUser4TelVO vo : voList) {
                msg.getData().add(vo);
            }
            return msg;
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
    }

    /**
     * Finds one customer by tel within a given org and returns it with its org name, addresses,
     * family members, contacts and creator. The customer must belong to the caller's corp.
     */
    @POST
    @Path("info")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.view")
    @PermissionName("电话客户查看")
    public MsgResponse findinfo(@Context final HttpRequest request,
                                @HeaderParam("Authorization") final String cookie,
                                final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long orgId = queryObj.getLong("orgId");
            Integer orgType = queryObj.getInteger("orgType");
            String tel = queryObj.getString("tel");

            // All three keys are required because findByTel is scoped to a single org: the same
            // tel can belong to separate customers in different orgs.
            if (StringUtils.isEmpty(tel) || orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            OrgUser4TelEntity teluserentity = _orgUser4TelLogic.findByTel(tel, orgId, orgType);
            // A customer from another corp gets the same not-found answer as a tel that does not
            // exist.
            if (teluserentity == null || !Objects.equals(teluserentity.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }

            OrgUser4TelVO user4telvo = new OrgUser4TelVO(teluserentity);
            // The org name is optional decoration; when the org cannot be found, orgName stays
            // unset and the request does not fail.
            OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(teluserentity.getOrgType(), teluserentity.getOrgId(), true);
            if (orgInfo != null) {
                user4telvo.setOrgName(orgInfo.getName());
            }

            // Addresses are looked up by this customer's id together with the telUser4Org type,
            // then passed through addressLinkOrg and converted to view objects by the base
            // controller's helpers.
            List<UserAddressEntity> addressentityList = _orgUserAddressLogic.getOrgUserAddress(user4telvo.getId(), UserTypeEnum.telUser4Org.getIndex(), null, null);
            addressLinkOrg(addressentityList);
            List<UserAddressVO> avolist = createUserAddressVOList(addressentityList, true);
            user4telvo.setUserAddress(avolist);


            // Family links are filtered on userType as well as userId, and the results are
            // returned newest first by id; contacts below use the same filter and order.
            Wheres where2 = Wheres.where()
                    .equal("userId", user4telvo.getId())
                    .equal("userType", UserTypeEnum.telUser4Org.getIndex())
                    .orderDesc("id");

            List<FamilyUserLinkEntity> familyuserentity = _familyUserLinkDBService.findWhere(FamilyUserLinkEntity.class, where2, null, null);
            for (FamilyUserLinkEntity familyuseritem : familyuserentity) {
                FamilyUserLinkVO familyUserLinkVO = new FamilyUserLinkVO(familyuseritem);
                user4telvo.getFamilyUser().add(familyUserLinkVO);
            }


            Wheres where3 = Wheres.where()
                    .equal("userId", user4telvo.getId())
                    .equal("userType", UserTypeEnum.telUser4Org.getIndex())
                    .orderDesc("id");

            List<ContactUserLinkEntity> contactuserentity = _contactUserLinkDBService.findWhere(ContactUserLinkEntity.class, where3, null, null);
            for (ContactUserLinkEntity contactuseritem : contactuserentity) {
                ContactUserLinkVO contactUserLinkVO = new ContactUserLinkVO(contactuseritem);
                user4telvo.getContactUser().add(contactUserLinkVO);
            }

            // The creator is resolved from the stored creator id and type. save records creators
            // as the logged-in platform user with the sys type.
            OrgUserEntity creatorUser = _userLogic.getOrgUser(teluserentity.getCreateUserId(), teluserentity.getCreateUserType(), false);
            user4telvo.copyCreatorUser(creatorUser);

            msg.setData(user4telvo);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Creates a customer when the body has no id, and updates the stored one when it has an id. In
     * both paths the name must be 1 to 30 characters, every contact needs a tel and a name, and
     * every family member needs a name. Contacts are deduplicated by tel. After the customer is
     * persisted, the contact and family lists are handed to the link services together with the
     * saved user, and an add or modify audit entry is written. Any exception returns the exception
     * text with the system error code.
     */
    @POST
    @Path("save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户-编辑")
    public MsgResponse save(@Context final HttpRequest request,
                            @HeaderParam("Authorization") final String cookie,
                            final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            // The IP is captured at the start and used only by the audit log at the end.
            String userIp = IpAddressUtil.getIpAddr(request);

            // The caller's corp anchors everything below: any target org must resolve to this
            // corp, and the saved customer takes this corp's id as its corpId.
            CorpInfoEntity corpInfoEntity = _orgLogic.getOrgCorpInfo(loginUser);
            if (corpInfoEntity == null) {
                return ObjMsgResponse.FAIL(-1L, "您没有权限操作。请联系管理员");
            }

            OrgUser4TelVO bean = JSONObject.parseObject(queryString, OrgUser4TelVO.class);
            OrgUser4TelEntity orgUser = null;

            if (StringUtils.isEmpty(bean.getUserName())) {
                msg.setCode(-1L);
                msg.setMsg("请输入姓名");
                return msg;
            }
            // The name is limited by character count: a 31-character name is rejected, and a
            // 30-character name passes.
            if (bean.getUserName().length() > 30) {
                msg.setCode(-1L);
                msg.setMsg("姓名字数太长了!");
                return msg;
            }
            // Keyed by contact tel, so two entries with the same tel collapse into one and the
            // later entry replaces the earlier; only the map's values are saved later.
            Map<String, ContactUserLinkVO> contactUserMap = Maps.newHashMap();
            if (bean.getContactUser() != null || bean.getContactUser().size() > 0) {
                for (ContactUserLinkVO userlink : bean.getContactUser()) {
                    if (StringUtils.isEmpty(userlink.getContactUserTel()) || StringUtils.isEmpty(userlink.getContactUserName())) {
                        msg.setCode(-1L);
                        msg.setMsg("客户联系人必须有电话，姓名");
                        return msg;
                    } else {
                        contactUserMap.put(userlink.getContactUserTel(), userlink);
                    }
                }
            }

            if (bean.getFamilyUser() != null || bean.getFamilyUser().size() > 0) {
                for (FamilyUserLinkVO familyuser : bean.getFamilyUser()) {
                    if (StringUtils.isEmpty(familyuser.getFamilyUserName())) {
                        msg.setCode(-1L);
                        msg.setMsg("客户家庭成员必须有姓名");
                        return msg;
                    }
                }
            }

            // Create path. The customer is either inserted or revived from a soft-deleted row with
            // the same tel in the target org.
            if (bean.getId() == null) {
                // Creation requires a tel, a name, an org id and an org type; the tel is only
                // checked for null at this point.
                if (bean.getTel() == null || StringUtils.isEmpty(bean.getUserName()) || bean.getOrgId() == null || bean.getOrgType() == null) {
                    return ObjMsgResponse.FAIL(-1L, "参数错误");
                } else {
                    if (bean.getUserAddress() != null) {
                        // Each address is normalised by correctAddress before it is checked.
                        // Province, city, district, community, street address and both coordinates
                        // must all be present, and one bad entry rejects the whole save before
                        // anything is written.
                        for (UserAddressVO addressVO : bean.getUserAddress()) {
                            addressVO.correctAddress();
                            if (StringUtils.isEmpty(addressVO.getProvince()) || StringUtils.isEmpty(addressVO.getCity())
                                    || StringUtils.isEmpty(addressVO.getDistrict()) || StringUtils.isEmpty(addressVO.getCommunity())
                                    || StringUtils.isEmpty(addressVO.getAddress()) || addressVO.getLat() == null || addressVO.getLng() == null) {
                                msg.setCode(-1L);
                                msg.setMsg("地址信息有误,请重新编辑");
                                return msg;
                            }
                        }

                        // The count limit is checked after the field checks, so 11 valid addresses
                        // are rejected while 10 are accepted.
                        if (bean.getUserAddress().size() > 10) {
                            msg.setCode(-1L);
                            msg.setMsg("最多支持10个地址");
                            return msg;
                        }
                    }

                    // An operator logged in at shop level can only create customers in their own
                    // shop, because the org in the body is replaced by the login's org.
                    if (loginUser.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                        bean.setOrgId(loginUser.getOrgId());
                        bean.setOrgType(loginUser.getOrgType());
                    }
                    // The chosen org must resolve to the same corp as the caller; otherwise the
                    // request is refused and no customer is created.
                    CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(bean.getOrgType(), bean.getOrgId(), true));
                    if (orgCorp == null || !Objects.equals(orgCorp.getId(), corpInfoEntity.getId())) {
                        return ObjMsgResponse.FAIL(-1L, "没有权限");
                    }

                    // a soft-deleted user with the same tel is revived instead of inserted
                    boolean isdelete = false;
                    Long deletedUserId = null;

                    // The duplicate check is per tel within the org. A deleteTime of null or 0
                    // means the existing row is active, so the request returns an already-exists
                    // error. A nonzero deleteTime marks the row for revival under its old id.
                    orgUser = _orgUser4TelLogic.findByTel(bean.getTel(), bean.getOrgId(), bean.getOrgType());
                    if (orgUser != null) {
                        if (orgUser.getDeleteTime() == null || orgUser.getDeleteTime() == 0) {
                            msg.setCode(-1L);
                            msg.setMsg(bean.getTel() + "已经存在");
                            return msg;
                        } else {
                            isdelete = true;
                            deletedUserId = orgUser.getId();
                        }
                    }

                    // The entity is rebuilt from the request, so a revived customer takes the new
                    // values, not the deleted row's. Create time, login count 1, last login time
                    // and the creator are set as for a new customer.
                    orgUser = bean.toEntity();
                    orgUser.setCreateTime(System.currentTimeMillis());
                    orgUser.setLoginCount(1L);
                    orgUser.setLastLoginTime(System.currentTimeMillis());
                    orgUser.setCreateUserId(loginUser.getId());
                    orgUser.setCreateUserType(UserTypeEnum.sys.getIndex());

                    orgUser.setOrgId(bean.getOrgId());
                    orgUser.setOrgType(bean.getOrgType());

                    if (orgUser.getOrgId() == null) {
                        orgUser.setOrgId(corpInfoEntity.getId());
                        orgUser.setOrgType(OrgTypeEnum.corp.getIndex());
                    }
                    if (orgUser.getOrgType() != null && orgUser.getOrgType() == OrgTypeEnum.corp.getIndex()
                            && orgUser.getId() != null && orgUser.getId().longValue() != corpInfoEntity.getId().longValue()) {
                        orgUser.setOrgId(corpInfoEntity.getId());
                        orgUser.setOrgType(OrgTypeEnum.corp.getIndex());
                    }
                    // corpId is always the caller's corp, whatever org was chosen.
                    orgUser.setCorpId(corpInfoEntity.getId());

                    // Setting deleteTime to 0 is what makes a revived row active again, matching
                    // the check above that treats 0 as not deleted.
                    orgUser.setDeleteTime(0L);

                    // A revived customer is updated in place under its original id, and the
                    // response keeps code 0 with a message saying the user had been deleted. A new
                    // customer is saved, and the returned entity is the one used by the address
                    // and link steps.
                    if (isdelete) {
                        orgUser.setId(deletedUserId);
                        _orgUser4TelLogic.update(orgUser);
                        msg.setMsg("添加的用户为已删除用户");
                    } else {
                        orgUser = _orgUser4TelLogic.save(orgUser);
                    }
                    _globalService.cleanCache(orgUser);

                    // Addresses are only added on the create path; on the update path they are
                    // changed through address/save.
                    addUserNewAddress(orgUser, bean.getUserAddress());
                }
            } else {
                // Update path. The stored customer must exist and belong to the caller's corp;
                // otherwise the response uses code -20.
                orgUser = _orgUser4TelLogic.get(bean.getId());
                if (orgUser == null || !Objects.equals(orgUser.getCorpId(), loginUser.getCorpId())) {
                    msg.setCode(-20L);
                    msg.setMsg(bean.getTel() + "参数错误");
                    return msg;
                } else {
                    // Request fields are merged onto the loaded entity only after the corp check,
                    // which ran on the stored data.
                    bean.updateOrgUser(orgUser);

                    // This step copies the org from the request only when the target is a shop,
                    // and only if that shop belongs to the caller's corp.
                    if (bean.getOrgType() != null && bean.getOrgId() != null) {
                        if (bean.getOrgType() == OrgTypeEnum.shop.getIndex()) {
                            CorpInfoEntity orgCorp = _orgLogic.getOrgCorpInfo(_orgLogic.getOrgInfo(bean.getOrgType(), bean.getOrgId(), true));
                            if (orgCorp == null || !Objects.equals(orgCorp.getId(), corpInfoEntity.getId())) {
                                return ObjMsgResponse.FAIL(-1L, "没有权限");
                            }
                            orgUser.setOrgType(bean.getOrgType());
                            orgUser.setOrgId(bean.getOrgId());
                        }
                    }

                    if (orgUser.getOrgType() != null && orgUser.getOrgType() == OrgTypeEnum.corp.getIndex()
                            && orgUser.getId() != null && orgUser.getId().longValue() != corpInfoEntity.getId().longValue()) {
                        orgUser.setOrgId(corpInfoEntity.getId());
                        orgUser.setOrgType(OrgTypeEnum.corp.getIndex());
                    }

                    // Moving the customer must not collide with a different customer that has the
                    // same tel in the target org. A match with a different id is rejected with
                    // -20; a match with the same id is the customer itself.
                    if (bean.getOrgType() != null && bean.getOrgId() != null) {
                        OrgUser4TelEntity orgUser2 = _orgUser4TelLogic.findByTel(orgUser.getTel(), bean.getOrgId(), bean.getOrgType());
                        if (orgUser2 != null && orgUser2.getId().longValue() != orgUser.getId().longValue()) {
                            msg.setCode(-20L);
                            msg.setMsg(bean.getTel() + "已经存在，无法修改到门店或公司");
                            return msg;
                        }
                    }

                    // Order names are rewritten only when the request carries a name; at this
                    // point orgUser already holds the merged name.
                    if (StringUtils.isNotEmpty(bean.getUserName())) {
                        orgUserModified(orgUser);
                    }

                    // corpId is set to the caller's corp again before the update is written, so
                    // the merge cannot change it.
                    orgUser.setCorpId(corpInfoEntity.getId());
                    _orgUser4TelLogic.update(orgUser);
                    _globalService.cleanCache(orgUser);
                }
            }

            // Stops here with a save failure when no customer entity is available, before any
            // contacts or family links are written.
            if (orgUser == null) {
                return ObjMsgResponse.FAIL(-1L, "客户保存失败");
            }

            // Contacts without a relation type default to the none relation. The family list below
            // gets the same treatment with its own enum.
            List<ContactUserLinkEntity> contactuserentitylist = Lists.newArrayList();
            for (ContactUserLinkVO contactuser : contactUserMap.values()) {
                ContactUserLinkEntity item = contactuser.toEntity();
                if (item.getContactRelationType() == null) {
                    item.setContactRelationType(ContactRelationshipEnum.none.getIndex());
                }
                contactuserentitylist.add(item);
            }
            // The contact entities are handed over as one list together with the saved customer,
            // on both the create and the update path.
            _contactUserLinkDBService.addContactUser(orgUser, contactuserentitylist);

            List<FamilyUserLinkEntity> familyentitylist = Lists.newArrayList();
            for (FamilyUserLinkVO familyuser : bean.getFamilyUser()) {
                FamilyUserLinkEntity item = familyuser.toEntity();
                if (item.getFamilyRelationType() == null) {
                    item.setFamilyRelationType(FamiliyRelationshipEnum.none.getIndex());
                }
                familyentitylist.add(item);
            }
            _familyUserLinkDBService.addFamilyUserLink(orgUser, familyentitylist);

            msg.setData(orgUser);

            // The log type follows the request id. For example, an id of 7 logs a modify entry
            // with the tel, while a missing id logs an add entry with the tel and the name.
            if (bean.getId() != null && bean.getId() >= 1) {
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.orgTelUserLog.modify, orgUser.getTel());
            } else {
                _dologLogic.addDoLog(loginUser, userIp, LogReasons.orgTelUserLog.add, orgUser.getTel(), orgUser.getUserName());
            }
        } catch (Exception e) {
            // Unlike the other handlers, this one returns the exception text in msg, together with
            // the system error code, in the same response object.
            logger.error(e.getMessage(), e);
            msg.setMsg(e.getMessage());
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            return msg;
        }

        return msg;
    }

    /**
     * Inserts only the addresses that have no positive id. For example, an entry with id 3 is
     * skipped, while entries with id null or 0 are inserted. Each new row is stamped with the
     * customer's tel, org, corp, user id and the telUser4Org type, and is marked modifiable and
     * deletable. Exceptions are logged, not rethrown, so save goes on; any addresses after a
     * failing one are not inserted, and a null list throws inside the try and is only logged.
     */
    void addUserNewAddress(final OrgUser4TelEntity orgUser, final List<UserAddressVO> userAddressVOList) {
        if (orgUser == null) {
            return;
        }
        try {
            for (UserAddressVO addressvo : userAddressVOList) {
                if (addressvo.getId() != null && addressvo.getId() >= 1) {
                    continue;
                }
                UserAddressEntity userAddress = addressvo.toEntity();
                userAddress.setTel(orgUser.getTel());
                // Clearing the id makes an entry with id 0, which passed the filter above, insert
                // as a new row.
                userAddress.setId(null);
                userAddress.setCreateTime(System.currentTimeMillis());
                userAddress.setCanModify(1);
                userAddress.setCanDelete(1);
                userAddress.setLinkOrgId(orgUser.getOrgId());
                userAddress.setLinkOrgType(orgUser.getOrgType());
                userAddress.setCorpId(orgUser.getCorpId());
                userAddress.setUserId(orgUser.getId());
                userAddress.setUserType(UserTypeEnum.telUser4Org.getIndex());
                _orgUserAddressLogic.save(userAddress);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }
    }

    /**
     * Creates or updates one address for a user identified by userId and userType. An update
     * requires an existing address in the caller's corp. A new address must pass the same
     * completeness check as save and must belong to a user in the caller's corp.
     */
    @POST
    @Path("address/save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse addressSave(@Context final HttpRequest request,
                                   @HeaderParam("Authorization") final String cookie,
                                   final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
            if (bean.getUserId() == null || bean.getUserType() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            if (bean.getId() != null) {
                // The stored address must belong to the caller's corp, otherwise the response
                // reports that the address does not exist.
                UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
                if (entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())) {
                    msg.setCode(-1L);
                    msg.setMsg("地址信息不存在");
                    return msg;
                }

                if (true || StringUtils.isEmpty(entity.getProvince()) || StringUtils.isEmpty(entity.getCity())
                        || StringUtils.isEmpty(entity.getDistrict()) || StringUtils.isEmpty(entity.getCommunity())
                        || StringUtils.isEmpty(entity.getAddress()) || entity.getLat() == null || entity.getLng() == null) {
                    // Only the id is taken from the stored row. The country, the request's fields,
                    // the caller's corp and the update time are then set on it, and userName is
                    // cleared before the update.
                    UserAddressEntity updateAddress = (UserAddressEntity) HomeKeepingUtils.cloneEntityOnlyId(entity);
                    updateAddress.setCountry("中国");
                    bean.updateAddress(updateAddress);
                    updateAddress.setUserName(null);

                    updateAddress.setCorpId(platformUser.getCorpId());
                    updateAddress.setUpdateTime(System.currentTimeMillis());
                    _orgUserAddressLogic.update(updateAddress);
                    _globalService.cleanCache(updateAddress);

                    // userAddressModified receives the row as it was loaded, before this update.
                    userAddressModified(entity);
                }

                // The response echoes the request bean, not the stored row.
                msg.setData(bean);
                return msg;
            } else {

                // A new address is normalised before it is checked, as in save.
                bean.correctAddress();

                if (StringUtils.isEmpty(bean.getProvince()) || StringUtils.isEmpty(bean.getCity())
                        || StringUtils.isEmpty(bean.getDistrict()) || StringUtils.isEmpty(bean.getCommunity())
                        || StringUtils.isEmpty(bean.getAddress()) || bean.getLat() == null || bean.getLng() == null) {
                    msg.setCode(-1L);
                    msg.setMsg("地址信息有误,请重新编辑");
                    return msg;
                }

                // The owner is resolved from userId and userType and must belong to the caller's
                // corp.
                OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), false);
                if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                    msg.setCode(-1L);
                    msg.setMsg("用户不存在!");
                    return msg;
                }

                long userAddressCount = _orgUserAddressLogic.getUserAddressCount(orgUser);
                if (userAddressCount > 20) {
                    msg.setCode(-1L);
                    msg.setMsg("最多支持20个地址");
                    return msg;
                }

                UserAddressEntity userAddress = bean.toEntity();
                userAddress.setCountry("中国");
                userAddress.setCanModify(1);
                userAddress.setCanDelete(1);
                // Only tel users have a tel to copy; any other user type gets an empty string.
                if (orgUser instanceof OrgUser4TelEntity) {
                    userAddress.setTel(((OrgUser4TelEntity) orgUser).getTel());
                } else {
                    userAddress.setTel("");
                }
                userAddress.setCreateTime(System.currentTimeMillis());
                userAddress.setLinkOrgId(orgUser.getOrgId());
                userAddress.setLinkOrgType(orgUser.getOrgType());
                userAddress.setCorpId(orgUser.getCorpId());
                _orgUserAddressLogic.save(userAddress);
                _globalService.cleanCache(userAddress);

                msg.setData(new UserAddressVO(userAddress));
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Deletes one address by id, provided it belongs to the caller's corp and is not marked
     * undeletable. A canDelete of 0 blocks the deletion; null or any other value allows it.
     */
    @POST
    @Path("address/dele")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse addressDele(@Context final HttpRequest request,
                                   @HeaderParam("Authorization") final String cookie,
                                   final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            final UserAddressEntity entity = _orgUserAddressLogic.get(id);
            if (entity == null || !Objects.equals(entity.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }

            if (entity.getCanDelete() != null && entity.getCanDelete() == 0) {
                msg.setCode(-1L);
                msg.setMsg("该地址已经使用,不能删除");
                return msg;
            }

            _orgUserAddressLogic.delete(entity);
            // The cache is cleared with the deleted entity after the delete.
            _globalService.cleanCache(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Creates or updates one family link of a tel customer in the caller's corp. An update must
     * target a link whose userId matches the request's userId. The userType is always forced to
     * telUser4Org.
     */
    @POST
    @Path("family/save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse familySave(@Context final HttpRequest request,
                                  @HeaderParam("Authorization") final String cookie,
                                  final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            FamilyUserLinkVO bean = JSONObject.parseObject(queryString, FamilyUserLinkVO.class);
            if (bean.getUserId() == null || bean.getFamilyUserName() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(bean.getUserId());
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }
            if (bean.getId() != null) {
                FamilyUserLinkEntity entity = _familyUserLinkDBService.findById(bean.getId());
                if (entity == null || !Objects.equals(entity.getUserId(), bean.getUserId())) {
                    msg.setCode(-1L);
                    msg.setMsg("家庭关系信息不存在");
                    return msg;
                }
                // userType is set on the server so that the row matches the userId and telUser4Org
                // filter that findinfo uses.
                bean.setUserType(UserTypeEnum.telUser4Org.getIndex());
                _familyUserLinkDBService.update(bean.toEntity());
                msg.setData(bean);
                return msg;
            } else {
                bean.setUserType(UserTypeEnum.telUser4Org.getIndex());
                _familyUserLinkDBService.save(bean.toEntity());

                msg.setData(bean);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Deletes one family link by id, after checking that the customer owning the link belongs to
     * the caller's corp.
     */
    @POST
    @Path("family/dele")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse familyDele(@Context final HttpRequest request,
                                  @HeaderParam("Authorization") final String cookie,
                                  final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            FamilyUserLinkEntity entity = _familyUserLinkDBService.findById(id);
            // A missing link leaves orgUser null, so a missing link and a link owned by another
            // corp's customer get the same message.
            OrgUser4TelEntity orgUser = entity == null ? null : _orgUser4TelLogic.get(entity.getUserId());
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("家人信息不存在");
                return msg;
            }

            // A new entity carrying only the id is what gets passed to delete.
            FamilyUserLinkEntity param = new FamilyUserLinkEntity();
            param.setId(id);
            _familyUserLinkDBService.delete(param);

        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Same flow as familySave for contacts, but the body must also carry the contact's name and
     * tel. The update branch also clears the cache for the entity built from the bean.
     */
    @POST
    @Path("contact/save")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse contactSave(@Context final HttpRequest request,
                                   @HeaderParam("Authorization") final String cookie,
                                   final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            ContactUserLinkVO bean = JSONObject.parseObject(queryString, ContactUserLinkVO.class);
            if (bean.getUserId() == null || bean.getContactUserName() == null || bean.getContactUserTel() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            OrgUser4TelEntity orgUser = _orgUser4TelLogic.get(bean.getUserId());
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("客户不存在");
                return msg;
            }
            if (bean.getId() != null) {
                ContactUserLinkEntity entity = _contactUserLinkDBService.findById(bean.getId());
                // The existing contact must belong to the same customer as the request; otherwise
                // the request is refused.
                if (entity == null || !Objects.equals(entity.getUserId(), bean.getUserId())) {
                    msg.setCode(-1L);
                    msg.setMsg("家人信息不存在");
                    return msg;
                }
                bean.setUserType(UserTypeEnum.telUser4Org.getIndex());
                _contactUserLinkDBService.update(bean.toEntity());
                _globalService.cleanCache(bean.toEntity());
                msg.setData(bean);
                return msg;
            } else {
                bean.setUserType(UserTypeEnum.telUser4Org.getIndex());
                _contactUserLinkDBService.save(bean.toEntity());
                msg.setData(bean);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }

        return msg;
    }

    /**
     * Deletes one contact link by id, after the same ownership check as familyDele. On an
     * exception it returns the exception text with the system error code, as save does.
     */
    @POST
    @Path("contact/dele")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("org.teluser.edit")
    @PermissionName("电话客户编辑")
    public MsgResponse contactDele(@Context final HttpRequest request,
                                   @HeaderParam("Authorization") final String cookie,
                                   final String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Long id = queryObj.getLong("id");
            if (id == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            ContactUserLinkEntity entity = _contactUserLinkDBService.findById(id);
            // A missing link leaves orgUser null, so it gets the same answer as a link owned by
            // another corp's customer.
            OrgUser4TelEntity orgUser = entity == null ? null : _orgUser4TelLogic.get(entity.getUserId());
            if (orgUser == null || !Objects.equals(orgUser.getCorpId(), platformUser.getCorpId())) {
                msg.setCode(-1L);
                msg.setMsg("联系人信息不存在");
                return msg;
            }

            ContactUserLinkEntity param = new ContactUserLinkEntity();
            param.setId(id);
            _contactUserLinkDBService.delete(param);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
            return msg;
        }

        return msg;
    }
}
