/*
 * Serves the admin endpoints for product groups: listing groups with their product counts,
 * creating and editing them, changing their status, deleting groups that have no products, and
 * listing, binding, reordering and unbinding the products linked to a group. Each handler starts
 * from a response with code 0 and an empty message, resolves the caller from the Authorization
 * header, and returns early with a negative code when login fails or input is missing. Group
 * records go through the group logic, group-to-product links through the link logic, and product
 * lookups through the goods logic. After most writes the handler clears the touched entity from
 * the inherited global service's cache, and the handlers that change links also call the link
 * logic's delCache. Any exception is logged and returned as the system-error code with the
 * exception's message.
 */
package com.obbedex.housekeeping.webapi.module.product.controller;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.util.TypeUtils;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.eshop.group.entity.GroupInfoEntity;
import com.obbedex.housekeeping.basicservice.module.product.entity.common.GoodsInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.product.view.GroupGoodsLInkInfoView;
import com.obbedex.housekeeping.webapi.module.product.view.GroupGoodsView;
import com.obbedex.housekeeping.webapi.module.product.view.GroupInfoView;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupGoodsLinkLogic;
import com.obbedex.housekeeping.webbase.module.eshop.group.logic.IGroupInfoLogic;
import com.obbedex.housekeeping.webbase.module.product.logic.IGoodsLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;
import com.obbedex.mycommon.utils.JSONUtil;

import java.util.List;
import java.util.Map;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 产品分组管理
 */
@Path("/homekeepingmgr/product/group")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@PermissionName("产品分组管理")
public class GroupInfoController extends ApiBaseController {
    /**
     * Static and shared by every handler; each catch block logs the exception with its stack trace
     * here.
     */
    protected final static Logger logger = LoggerFactory.getLogger(GroupInfoController.class);
    /**
     * Group records: lookup by id or by name within an organisation, counted and paged searches,
     * save, update and delete.
     */
    @Inject
    private IGroupInfoLogic _groupInfoLogic;

    /**
     * Group-to-product link records: counts, paged searches, lookup by group and product, bulk
     * removal for a group, insertion and cache clearing.
     */
    @Inject
    IGroupGoodsLinkLogic _groupGoodsLogic;

    
    /**
     * Used only by bindProduct, to confirm that each product to bind exists before any link is
     * changed.
     */
    @Inject
    IGoodsLogic _goodsLogic;

    
    /**
     * 
     * @param queryString nstatus 为空时按 0 查询
     */
    @POST
    @Path("findlist")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.view")
    @PermissionName("产品分组查看")
    public MsgResponse getlist(@Context HttpRequest request,@HeaderParam(HttpHeaders.AUTHORIZATION) String token,String queryString) {
        // A list response carries both the total match count and the page of views in getData.
        ListMsgResponse msg = new ListMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject queryObj = JSONObject.parseObject(queryString);
            // pageNum is passed on as sent and may be null, while pageSize falls back to
            // AppConstant.PAGE_MAX_SIZE; fastjson's castToInt accepts either a number or a numeric
            // string.
            Integer pageNum = queryObj.getInteger("pageNum");
            Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));

            String name = queryObj.getString("name");
            Integer nstatus = queryObj.getInteger("nstatus");
        	if(nstatus == null) {
                nstatus = 0;            		
        	}
        	Long orgId = queryObj.getLong("orgId");
        	Integer orgType = queryObj.getInteger("orgType");
        	// Both organisation fields are required, so every listing is limited to one
        	// organisation id and type; a missing one returns -1 before any query runs.
        	if(orgId == null || orgType == null) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
        		return msg;
        	}
        	
        	// The same condition feeds both the count and the page query, so the total matches the
        	// filter and ignores paging; groups come back ordered by sort, highest first.
        	Wheres where = Wheres.where().like("name", name).equal("orgId", orgId).equal("orgType", orgType).equal("nstatus", nstatus).orderDesc("sort");
        	msg.setCount(_groupInfoLogic.getWhereCount(GroupInfoEntity.class, where));
            List<GroupInfoEntity> entityList = _groupInfoLogic.findWhere(GroupInfoEntity.class, where, pageNum, pageSize);
            for(GroupInfoEntity entity:entityList) {
            	GroupInfoView view = new GroupInfoView(entity);
            	// A probe link entity with only the group id set serves as the filter for the
            	// count, which costs one extra query per group, so a page of 20 groups takes 22
            	// queries in all.
            	GroupGoodsLinkEntity   groupGoods = new GroupGoodsLinkEntity();
            	groupGoods.setGroupId(entity.getId());
            	long goodsCount = _groupGoodsLogic.getCount(groupGoods);
            	view.setProductCount(goodsCount);
                msg.getData().add(view);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;

    }

    @Path("save")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.edit")
    @PermissionName("产品分组编辑")
    public MsgResponse save(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            // The body is parsed and its organisation fields are checked before the token is
            // checked, so a body without orgId or orgType gets -1 even from a caller who is not
            // logged in.
            GroupInfoView view = (GroupInfoView) JSONUtil.json2Obj(dataJson, GroupInfoView.class);
            if (view == null || view.getOrgId() == null || view.getOrgType() == null) {
                msg.setCode(-1L);
                msg.setMsg("数据错误");
                return msg;
            }
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // The converted entity is used for the name check and on the create path; the update
            // path replaces it with the stored record.
            GroupInfoEntity entity = view.toEntity();
            // A name is required on both create and update; an empty one returns -10 before any
            // lookup.
            if(StringUtils.isEmpty(entity.getName())) {
                msg.setCode(-10L);
                msg.setMsg("数据错误");
                return msg;
            	
            }
            // A missing id means create; any id means update of an existing group.
            if (entity.getId() == null) {
                // Names are unique within one organisation id and type; a clash returns -10 with
                // the name in the message.
                GroupInfoEntity groupInfoEntity = _groupInfoLogic.getGroupByName(view.getOrgId(), view.getOrgType(), view.getName());
                if(groupInfoEntity != null) {
                    msg.setCode(-10L);
                    msg.setMsg(view.getName() + "已经存在");
                    return msg;
                	
                }
                // Creation time is in epoch milliseconds, and new groups start with nstatus 0, the
                // value getlist filters on when none is given.
                entity.setCreateTime(System.currentTimeMillis());
                entity.setNstatus(0);
                // A null result from save is reported as -20; on success only the new id is copied
                // back onto the view that is returned.
                GroupInfoEntity newEntity = (GroupInfoEntity) _groupInfoLogic.save(entity);
                if(newEntity == null) {
                	msg.setCode(-20L);
                	msg.setMsg("创建失败");
                	return msg;
                }
                view.setId(newEntity.getId());
                msg.setData(view);
            } else {

                // Updates reload the stored record by id rather than trusting the body, and an
                // unknown id returns -10.
                entity = (GroupInfoEntity) _groupInfoLogic.get(view.getId());
                if (entity == null) {
                    msg.setCode(-10L);
                    msg.setMsg("数据错误");
                    return msg;
                }
                view.update(entity);
                if(StringUtils.isNotEmpty(view.getName())) {
                	 GroupInfoEntity groupInfoEntity = _groupInfoLogic.getGroupByName(view.getOrgId(), view.getOrgType(), view.getName());
                     // A name match on the group's own id is not a clash, so a group may be saved
                     // under its current name; ids are compared as long values, not as Long
                     // objects.
                     if(groupInfoEntity != null && groupInfoEntity.getId().longValue() != entity.getId().longValue()) {
                         msg.setCode(-10L);
                         msg.setMsg(view.getName() + "已经存在，无法修改");
                         return msg;
                     	
                     }
                    entity.setName(view.getName());
                }

                // The cache entry is cleared both before the update and again after both branches
                // finish.
                _globalService.cleanCache(entity);
                long relt = _groupInfoLogic.update(entity);
                // An update that reports fewer than one affected row returns -30.
                if (relt < 1) {
                    msg.setCode(-30L);
                    msg.setMsg("更新失败");
                    return msg;
                }
                msg.setData(view);
            }

            // Runs after both the create and the update branch, but not on any early return.
            _globalService.cleanCache(entity);
        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    
    @Path("updateImg")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.edit")
    @PermissionName("产品分组编辑")
    public MsgResponse updateImg(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String token, String dataString) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {

            // The request body is not read; every group with orgId above zero is loaded in one
            // call with no page number or size.
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
        	Wheres wheres = Wheres.where().gt("orgId", 0);
        	List<GroupInfoEntity> goodslist = _groupInfoLogic.findWhere(GroupInfoEntity.class, wheres, null, null);
            for (GroupInfoEntity goods: goodslist) {
            	// The update is issued on the copy returned by cloneEntityOnlyId, not on the
            	// loaded record, and the icon URL is the only field set on it here.
            	GroupInfoEntity updatPd = (GroupInfoEntity)HomeKeepingUtils.cloneEntityOnlyId(goods);
            	String headImg = goods.getIconURL();
            	if(StringUtils.isNotEmpty(headImg)) {
            		// Swaps one host name in the icon URL for another; an icon without that host
            		// is written back unchanged.
            		headImg = headImg.replaceAll("ufile.old-cdn.example", "ufile.new-cdn.example");
            		updatPd.setIconURL(headImg);
            	}
            	
            	
            	// Groups with no icon are skipped, so only groups that have one are updated and
            	// cleared from the cache.
            	if(StringUtils.isEmpty(headImg)) {
            		continue;
            	}
            	logger.info(headImg);
            	_groupInfoLogic.update(updatPd);
            	_globalService.cleanCache(updatPd);
            }
            
        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    @Path("product/sort/change")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.edit")
    @PermissionName("产品分组编辑")
    public MsgResponse changeSort(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String token, String dataJson) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            JSONObject dataJsonObj = JSONObject.parseObject(dataJson);
            Long orgId = dataJsonObj.getLong("orgId");
            Integer orgType = dataJsonObj.getInteger("orgType");
            Long groupId = dataJsonObj.getLong("groupId");
            Long goodsId = dataJsonObj.getLong("goodsId");
            Integer goodsType = dataJsonObj.getInteger("goodsType");
            Integer sort = dataJsonObj.getInteger("sort");
            

        	// All six fields must be present, though orgId and orgType are only checked here and
        	// play no part in the lookup.
        	if(orgId == null || orgType == null  || groupId == null || goodsId == null  || goodsType == null || sort == null) {
                msg.setCode(-1L);
                msg.setMsg("数据错误");
                return msg;
        	}
        	// The link is found by group id, product id and product type together; a missing link
        	// returns -10.
        	GroupGoodsLinkEntity goodsEntity = _groupGoodsLogic.getGroupGoods(groupId, goodsId, goodsType);
        	if(goodsEntity == null) {
                msg.setCode(-10L);
                msg.setMsg("不存在该分组产品");
                return msg;
        	}
        	// Only the link's sort value changes, and only that link's cache entry is cleared; the
        	// link logic's delCache is not called here.
        	goodsEntity.setSort(sort);
        	_groupGoodsLogic.update(goodsEntity);
        	_globalService.cleanCache(goodsEntity);
            
        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }

    @Path("delete")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.delete")
    @PermissionName("删除产品分组")
    public MsgResponse delete(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String token, GroupInfoView view) {
        // The body is bound straight to a view, and the id is checked before login, so a request
        // without an id gets -11 whatever the token.
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        Long id = view.getId();
        if (id == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            GroupInfoEntity group = (GroupInfoEntity) _groupInfoLogic.get(id);
            if (group == null) {
                msg.setCode(-1L);
                msg.setMsg("分组不存在");
                return msg;
            }
            // Reads at most one page of five links ordered by id, only to test whether the group
            // still has any; one link is enough to refuse with -222.
            Wheres where = Wheres.where().equal("groupId", group.getId()).orderAsc("id");
            List<GroupGoodsLinkEntity> groupGoodsList =  _groupGoodsLogic.findWhere(GroupGoodsLinkEntity.class, where, 0, 5);
            if(groupGoodsList != null && groupGoodsList.size()>0) {
                msg.setCode(-222L);
                msg.setMsg("请先解绑分组的产品!");
                return msg;          	
            }

            // The cache entry is cleared before the delete, and the response is built from the
            // record just deleted.
            _globalService.cleanCache(group);
            _groupInfoLogic.delete(group);
            GroupInfoView response = new GroupInfoView(group);

          msg.setData(response);
            return msg;

        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    @Path("changeState")
    @POST
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("eshop.productgroup.edit")
    @PermissionName("产品分组编辑")
    public MsgResponse changeState(@Context HttpRequest request, @HeaderParam(HttpHeaders.AUTHORIZATION) String token, GroupInfoView view) {
        ObjMsgResponse msg = new ObjMsgResponse();
        msg.setCode(0L);
        msg.setMsg("");
        Long id = view.getId();
        // Both the group id and the new nstatus are required; any nstatus value is accepted as
        // sent.
        if (id == null || view.getNstatus() == null) {
            msg.setCode(-11L);
            msg.setMsg("请求参数错误");
            return msg;
        }
        try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            GroupInfoEntity group = (GroupInfoEntity) _groupInfoLogic.get(id);
            if (group == null) {
                msg.setCode(-1L);
                msg.setMsg("分组不存在");
                return msg;
            }
            // The update's row count is not checked here, unlike in save.
            group.setNstatus(view.getNstatus());
            _groupInfoLogic.update(group);
            GroupInfoView response = new GroupInfoView(group);

            msg.setData(response);
            // Clears the link logic's cache as well as the group's own entry.
            _groupGoodsLogic.delCache();
            _globalService.cleanCache(group);
            return msg;

        } catch (Exception e) {
        	e.printStackTrace();
            logger.error(e.getMessage(), e);
            msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
            msg.setMsg(e.getMessage());
        }
        return msg;
    }
    
    @Path("get/productList")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("eshop.productgroup.view")
	@PermissionName("产品分组查看")
	public MsgResponse getGroupProduct(@Context HttpRequest request,@HeaderParam(HttpHeaders.AUTHORIZATION) String token, String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
			JSONObject queryObj = JSONObject.parseObject(queryString);
	        // pageNum defaults to 0 here, but the direct cast makes a non-integer value such as
	        // the string "1" throw, which the catch returns as a system error.
	        Integer pageNum = (Integer) queryObj.getOrDefault("pageNum", 0);
	        Integer pageSize = TypeUtils.castToInt(queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE));
	        Long orgId = queryObj.getLong("orgId");
	    	Integer orgType = queryObj.getInteger("orgType");
	    	Long groupId = queryObj.getLong("groupId");
	    	// orgId and orgType are required but unused below; links are filtered by group id
	    	// alone and ordered by sort, lowest first.
	    	if(groupId == null  ||groupId < 1 || orgId == null || orgType == null) {
	            msg.setCode(-10L);
	            msg.setMsg("请选择分组");
	    		return msg;
	    	}
	    	Wheres where = Wheres.where().equal("groupId", groupId).orderAsc("sort");
	    	msg.setCount(_groupGoodsLogic.getWhereCount(GroupGoodsLinkEntity.class, where));
            List<GroupGoodsLinkEntity> goodsList = _groupGoodsLogic.findWhere(GroupGoodsLinkEntity.class, where, pageNum, pageSize);
            for(GroupGoodsLinkEntity goods:goodsList) {
            	GroupGoodsLInkInfoView goodsView = new GroupGoodsLInkInfoView(goods);
                msg.getData().add(goodsView);
            }

			
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());

		}
		return msg;
	}
	
	@Path("product/bind")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("eshop.productgroup.bind")
	@PermissionName("产品分组绑定产品")
	public MsgResponse bindProduct(@Context HttpRequest request,@HeaderParam(HttpHeaders.AUTHORIZATION) String token, String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            // The body names the group, its organisation and the complete list of products the
            // group should hold after the call.
            GroupGoodsView groupGoodsView = JSONObject.parseObject(dataJson,GroupGoodsView.class);
            // An empty product list passes this check and, traced through below, leaves the group
            // with no products at all.
            if(groupGoodsView.getGroupId() == null || groupGoodsView.getGroupId() < 1
            		|| groupGoodsView.getGoodsList() == null || groupGoodsView.getOrgId() == null || groupGoodsView.getOrgType() == null ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
            	return msg;
            }
            GroupInfoEntity groupInfo = (GroupInfoEntity) _groupInfoLogic.get(groupGoodsView.getGroupId());
            if(groupInfo == null) {
                msg.setCode(-10L);
                msg.setMsg("分组不存在");
				return msg;

            }

        	Map<Long, GoodsInfoEntity> goodsMap = Maps.newHashMap();
        	Map<Long, Integer> goodsSortMap = Maps.newHashMap();
            List<GroupGoodsLInkInfoView> goodsList = groupGoodsView.getGoodsList();
            // Every product is looked up before anything is changed, so one unknown id returns -1
            // and leaves the existing links as they were.
            for(GroupGoodsLInkInfoView goodsview:goodsList) {
            	GoodsInfoEntity goodsInfo = _goodsLogic.getGoods(goodsview.getGoodsType(), goodsview.getGoodsId(),false);
            	if(goodsInfo == null) {
                    msg.setCode(-1L);
                    msg.setMsg("不存在商品ID:" + goodsview.getGoodsId());
    				return msg;
            	}
            	// Both maps are keyed by product id alone, so repeated ids collapse into one link
            	// and the last sort given wins.
            	goodsMap.put(goodsInfo.getId(), goodsInfo);
            	goodsSortMap.put(goodsInfo.getId(), goodsview.getSort());
            }

            // Each current link is cleared from the cache before the links are removed.
            Wheres groupWhere = Wheres.where().equal("groupId", groupInfo.getId());
            List<GroupGoodsLinkEntity> groupGoodsList = _groupGoodsLogic.findWhere(GroupGoodsLinkEntity.class, groupWhere, null, null);
            if(groupGoodsList != null && groupGoodsList.size() > 0) {
                for(GroupGoodsLinkEntity groupGoods:groupGoodsList) {
                	_globalService.cleanCache(groupGoods);
                }
            }
            // Binding replaces rather than adds: every link of the group in this organisation is
            // removed, then the validated products are inserted.
            _groupGoodsLogic.delGroupGoodsLink(groupInfo.getId(), groupGoodsView.getOrgId(), groupGoodsView.getOrgType());
            // Iteration over a hash map gives no fixed order, so insertion order is arbitrary; the
            // display order comes from the sort values.
            for(Map.Entry<Long,GoodsInfoEntity> entry:goodsMap.entrySet()) {
            	GoodsInfoEntity goodsInfo  = entry.getValue();
            	Integer sort = goodsSortMap.get(goodsInfo.getId());
            	// A product sent without a sort gets 100; sending goodsId 7 with sort 3 and
            	// goodsId 9 with none yields links 7 at sort 3 and 9 at sort 100.
            	if(sort == null) {
            		sort = 100;
            	}
            	_groupGoodsLogic.addGroupGoods(groupInfo, goodsInfo, sort);
            }
            // Called once, after all inserts have finished.
            _groupGoodsLogic.delCache();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());

		}
		return msg;
	
	
		
	}
    
   
	
	@Path("product/unbind")
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("eshop.productgroup.bind")
	@PermissionName("产品分组绑定产品")
	public MsgResponse unbindProduct(@Context HttpRequest request,@HeaderParam(HttpHeaders.AUTHORIZATION) String token, String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		try {
            PlatformUserEntity loginUser = getUserByToken(token);
            if (!checkLogin(loginUser, msg)) {
                return msg;
            }
            GroupGoodsLInkInfoView groupGoodsLInkInfoView = JSONObject.parseObject(dataJson,GroupGoodsLInkInfoView.class);
            // The link id, group id, product id and product type are all required, but only the
            // group id and link id are used in the lookups below.
            if(groupGoodsLInkInfoView.getGroupId() == null  || groupGoodsLInkInfoView.getGroupId() < 1
            		|| groupGoodsLInkInfoView.getGoodsId() == null || groupGoodsLInkInfoView.getGoodsId() < 1 
            		|| groupGoodsLInkInfoView.getGoodsType() == null || groupGoodsLInkInfoView.getId() == null  ) {
                msg.setCode(-1L);
                msg.setMsg("参数错误");
            	return msg;
            }
            GroupInfoEntity groupInfo = (GroupInfoEntity) _groupInfoLogic.get(groupGoodsLInkInfoView.getGroupId());
            if(groupInfo == null) {
                msg.setCode(-10L);
                msg.setMsg("分组不存在");
				return msg;

            }
            // The link is loaded by its own id; the group and product fields serve only the checks
            // above.
            GroupGoodsLinkEntity groupGoods = (GroupGoodsLinkEntity) _groupGoodsLogic.get(groupGoodsLInkInfoView.getId());
            if(groupGoods== null) {
                msg.setCode(-1L);
                msg.setMsg("分组中不存在该商品");
            	return msg;
            }
            // The link is cleared from the cache before it is deleted, and the link logic's cache
            // is cleared afterwards.
            _globalService.cleanCache(groupGoods);
            _groupGoodsLogic.delete(groupGoods);
            _groupGoodsLogic.delCache();
            
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(e.getMessage(),e);
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());

		}
		return msg;
	
	
		
	}
    

}
