/*
 * Serves logged-in POST endpoints for a user's addresses: a paged address list, a change to one
 * address's service-time value, and listing, adding and removing the workers linked to an address.
 * Every handler follows one path. It starts a response with code 0 and an empty message, resolves
 * the caller from the Authorization header through getUserByToken and checkLogin, and parses the
 * JSON body with fastjson. It then checks the required ids and reads or writes through the
 * injected address and worker-link logic. Bad input returns code -1 with a short message, and any
 * exception is logged and replaced by a FAIL response carrying the system-error code.
 */
package com.obbedex.housekeeping.webapi.module.user.address.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.UserAddressEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.user.address.vo.AddressWorkerLinkVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.UserAddressVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IAddressWorkerLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.user.address.logic.IUserAddressLogic;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IContactUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IFamilyUserLinkDBService;
import com.obbedex.housekeeping.webbase.module.user.common.logic.IOrgUser4TelLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@Path("/homekeepingmgr/user/address")
@Produces("application/json")
@PermissionName("用户地址管理")
public class UserAddressController extends ApiBaseController {
    protected static final Logger logger = LoggerFactory.getLogger(UserAddressController.class);

    @Inject
    IOrgUser4TelLogic _orgUser4TelLogic;

    @Inject
    IFamilyUserLinkDBService _familyUserLinkDBService;
    @Inject
    IContactUserLinkDBService _contactUserLinkDBService;
    /**
     * Reads and updates UserAddressEntity rows. The list and service-time handlers use it, and
     * workerLinkEdit uses it to confirm that the target address exists.
     */
    @Inject
    IUserAddressLogic _orgUserAddressLogic;

    /**
     * Holds AddressWorkerLinkEntity rows, each tying a user, given by userId plus userType, to an
     * address.
     */
    @Inject
    IAddressWorkerLinkDBLogic _addressWorkerLinkLogic;


    /************************用户地址功能 Start *******************************/

    /**
     * 用户地址-查询
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.view")
    @PermissionName("用户地址-查看")
    public MsgResponse findList(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        // Code 0 with an empty message is the success shape; each early exit below overwrites it,
        // and the catch block swaps in a new FAIL object.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            // The casts need JSON numbers that fastjson parses as Integer, so {"pageNum":2} gives
            // 2. A quoted "2" is a String and throws ClassCastException, which the catch turns
            // into a system error. Missing keys give page 0 and AppConstant.PAGE_MAX_SIZE.
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            // Unlike the page fields, getLong and getInteger convert their values, so "12" and 12
            // are both accepted here; both keys are required.
            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");

            if (userId == null || userType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // Rows are sorted by district, then community, then id, all descending. The one Wheres
            // object feeds both the count and the page query, so the total matches the filtered
            // rows.
            Wheres where = Wheres.where().equal("userId", userId)
                    .equal("userType", userType).orderDesc("district")
                    .orderDesc("community").orderDesc("id");
            msg.setCount(_orgUserAddressLogic.getWhereCount(UserAddressEntity.class, where));
            List<UserAddressEntity> lists = _orgUserAddressLogic.findWhere(UserAddressEntity.class, where, pageNum, pageSize);

            // Each entity is wrapped in a UserAddressVO and appended in query order; an empty page
            // leaves data empty, with the count still set.
            for (UserAddressEntity addressEntity : lists) {
                UserAddressVO vo = new UserAddressVO(addressEntity);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            // Parse errors are also caught here, including a null body, which makes queryObj null.
            // The partly filled msg is discarded.
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("address/modifyServiceTime")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.edit")
    @PermissionName("用户地址-编辑")
    public MsgResponse modifyServiceTime(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            UserAddressVO bean = JSONObject.parseObject(queryString, UserAddressVO.class);
            // Only the id and a serviceTime4Jz of at least 1 are required; 0, a negative value or
            // a missing one gives -1.
            if (bean.getId() == null || bean.getServiceTime4Jz() == null || bean.getServiceTime4Jz() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The stored row is loaded and only serviceTime4Jz is changed on it, so the update
            // writes the other fields back as they were loaded.
            UserAddressEntity entity = _orgUserAddressLogic.get(bean.getId());
            if (entity == null) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }
            entity.setServiceTime4Jz(bean.getServiceTime4Jz());
            _orgUserAddressLogic.update(entity);
            // The cache entry is cleared after the update, using the same entity object.
            _globalService.cleanCache(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    /**
     * 用户地址-关联服务人员查询
     */
    @POST
    @Path("/workerlink/findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.view")
    @PermissionName("用户地址-查看")
    public MsgResponse findList4Workerlink(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity loginUser = getUserByToken(cookie);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }

            JSONObject queryObj = JSONObject.parseObject(queryString);
            Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
            Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);

            Long userId = queryObj.getLong("userId");
            Integer userType = queryObj.getInteger("userType");
            Long addressId = queryObj.getLong("addressId");

            // Only addressId is required; userId and userType go into the filter exactly as read,
            // null included.
            if (addressId == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            Wheres where = Wheres.where()
                    .equal("userId", userId)
                    .equal("userType", userType)
                    .equal("addressId", addressId)
                    .orderDesc("id");

            // Count first, then the page, both with the same filter, as in findList.
            msg.setCount(_addressWorkerLinkLogic.getWhereCount(AddressWorkerLinkEntity.class, where));
            List<AddressWorkerLinkEntity> lists = _addressWorkerLinkLogic.findWhere(AddressWorkerLinkEntity.class, where, pageNum, pageSize);

            for (AddressWorkerLinkEntity link : lists) {
                AddressWorkerLinkVO vo = new AddressWorkerLinkVO(link);
                // The linked user's record is fetched with each link's own userId and userType, so
                // a page of N links makes N lookups; _userLogic comes from ApiBaseController.
                OrgUserEntity orgUser = _userLogic.getOrgUser(link.getUserId(), link.getUserType(), true);
                vo.copyOrgUerInfo(orgUser);
                msg.getData().add(vo);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("workerlink/edit")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.edit")
    @PermissionName("用户地址-编辑")
    public MsgResponse workerLinkEdit(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            AddressWorkerLinkVO bean = JSONObject.parseObject(queryString, AddressWorkerLinkVO.class);

            // addressId must be present and at least 1; 0 or a negative value is rejected before
            // any lookup.
            if (bean.getAddressId() == null || bean.getAddressId() < 1) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }

            // The address must exist before a link to it can be created.
            UserAddressEntity entity = _orgUserAddressLogic.get(bean.getAddressId());
            if (entity == null) {
                msg.setCode(-1L);
                msg.setMsg("地址信息不存在");
                return msg;
            }


            // 已有的关联不做修改
            if (bean.getId() != null) {
                // Returns code 0 with nothing saved, so a client cannot tell this case from a
                // successful create; this handler only ever inserts.
                return msg;
            } else {
                // A new link needs a userId and a userType of at least 1.
                if (bean.getUserId() == null || bean.getUserType() == null || bean.getUserType() < 1) {
                    msg.setCode(-1L);
                    msg.setMsg("参数错误");
                    return msg;
                }

                // The user must exist, looked up by the same userId and userType that the link
                // will store.
                OrgUserEntity orgUser = _userLogic.getOrgUser(bean.getUserId(), bean.getUserType(), true);
                if (orgUser == null) {
                    msg.setCode(-1L);
                    msg.setMsg("用户不存在");
                    return msg;
                }

                // Duplicates are judged by the triple of addressId, userId and userType; repeating
                // the same triple returns -1 with "已经存在".
                AddressWorkerLinkEntity link = _addressWorkerLinkLogic.getlink(bean.getAddressId(), bean.getUserId(), bean.getUserType());
                if (link != null) {
                    msg.setCode(-1L);
                    msg.setMsg("已经存在");
                    return msg;
                }
                link = bean.toEntity();
                // linkType is always set to 0, whatever the request carried.
                link.setLinkType(0);

                // The new row is saved without clearing any cache, unlike the update and delete
                // paths.
                _addressWorkerLinkLogic.save(link);

            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }

    @POST
    @Path("workerlink/del")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("user.address.edit")
    @PermissionName("用户地址-编辑")
    public MsgResponse workerLinkDel(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String cookie, String queryString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");

        try {
            PlatformUserEntity platformUser = getUserByToken(cookie);
            if (!checkLogin(platformUser, msg)) {
                return msg;
            }
            AddressWorkerLinkVO bean = JSONObject.parseObject(queryString, AddressWorkerLinkVO.class);
            // Only the link id is read; other fields in the body are ignored.
            if (bean.getId() == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
                return msg;
            }
            // The link is loaded first so that a wrong id gives -1 rather than a silent no-op.
            AddressWorkerLinkEntity entity = _addressWorkerLinkLogic.get(bean.getId());
            if (entity == null) {
                msg.setCode(-1L);
                msg.setMsg("信息不存在");
                return msg;
            }
            // The cache is cleared with the loaded entity before the row is deleted.
            _globalService.cleanCache(entity);
            _addressWorkerLinkLogic.delete(entity);
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            return ObjMsgResponse.FAIL(AppConstant.RESPONSE_CODE_SYS_ERROR, "");
        }
        return msg;
    }
    /************************用户地址功能 End *******************************/
}
