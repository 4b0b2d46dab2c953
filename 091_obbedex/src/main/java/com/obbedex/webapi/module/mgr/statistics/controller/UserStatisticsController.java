/*
 * Serves four POST endpoints that report per-organization statistics: new telephone or WeChat
 * users, and shop orders. Each endpoint returns either a paged JSON list or a downloadable .xls
 * sheet. Every endpoint checks the Authorization token with the inherited getUserByToken and
 * checkLogin, parses the JSON body, and builds a Wheres filter with exclusive bounds on createTime
 * plus a set of org ids. A corp is widened to its shops' ids, while any other org is matched by
 * its own id. Grouped, paged rows come from each logic's DAO mapper, and each row's org is looked
 * up through IOrgLogic; a row whose org cannot be found is logged and dropped.
 */
package com.obbedex.webapi.module.mgr.statistics.controller;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.walnut.basicservice.common.annotation.RequiresPermissions;
import com.obbedex.walnut.basicservice.common.constants.OrgTypeEnum;
import com.obbedex.walnut.basicservice.common.response.ListMsgResponse;
import com.obbedex.walnut.basicservice.common.response.MsgResponse;
import com.obbedex.walnut.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.walnut.basicservice.module.platform.entity.PlatformUserEntity;
import com.obbedex.walnut.basicservice.module.user.constant.UserTypeEnum;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUser4TelephoneEntity;
import com.obbedex.walnut.basicservice.module.user.entity.OrgUser4WeixinEntity;
import com.obbedex.walnut.eshopservice.module.order.entity.ShopOrderEntity;
import com.obbedex.webapi.api.controller.ApiBaseController;
import com.obbedex.webapi.common.constant.AppConstant;
import com.obbedex.webbase.common.annotation.DefinePermission;
import com.obbedex.webbase.common.annotation.PermissionName;
import com.obbedex.webbase.common.mapper.where.Wheres;
import com.obbedex.webbase.module.order.eshop.logic.IShopOrderLogic;
import com.obbedex.webbase.module.org.corp.logic.IOrgLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4TelephoneLogic;
import com.obbedex.webbase.module.user.common.logic.IOrgUser4WeixinLogic;
import com.obbedex.mycommon.annotation.NettyController;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;
import javax.ws.rs.core.StreamingOutput;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * All four endpoints read the same JSON body: pageNum, pageSize, orgId, orgType, userType,
 * startTime and endTime, with both times compared against createTime.
 */
@Path("/silasmgr/user/statistics")
@Produces(MediaType.APPLICATION_JSON)
@NettyController
@DefinePermission(name = "用户统计")
public class UserStatisticsController extends ApiBaseController
{
	/**
	 * Shared by all endpoints to record exceptions and rows whose org cannot be resolved.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(UserStatisticsController.class);

	/**
	 * Injected by Guice; the newadd endpoints query the telephone-user table through it when
	 * userType is tel.
	 */
	@Inject
	private IOrgUser4TelephoneLogic _orgUser4TelLogic;
	/**
	 * Used by both newadd endpoints for every userType other than tel.
	 */
	@Inject
	IOrgUser4WeixinLogic _orgUser4WeixinLogic;
	/**
	 * Source of the order rows for both active/shop endpoints.
	 */
	@Inject
	IShopOrderLogic _shopOrderLogic;
	/**
	 * Resolves an org's id, type and name for every result row; a null result makes the caller
	 * skip that row.
	 */
	@Inject
	IOrgLogic _orgLogic;

	/**
	 * Returns new-user counts as a ListMsgResponse. The code is 0 on success, -1 with a message
	 * when startTime, orgType or userType is missing, or the system error code with the exception
	 * text. For a corp, each data item is one org's total over the window; for other org types it
	 * is one item per org per calendar day.
	 */
	@POST
	@Path("newadd/findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("user.statistics.view")
	@PermissionName(value = "用户统计查看")
	public MsgResponse newaddGetlist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String queryString)
	{
		// Starts as a success; each early return or the catch below overwrites code and msg.
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try
		{
			PlatformUserEntity loginUser = getUserByToken(token);
			// msg is handed to checkLogin and is returned by this method without further changes
			// when the check fails.
			if (checkLogin(loginUser, msg) == false)
			{
				return msg;
			}

			JSONObject queryObj = JSON.parseObject(queryString);

			Integer pageNum = queryObj.getInteger("pageNum");// 页号
			// getOrDefault returns the raw JSON value, so the cast expects pageSize to be a JSON
			// integer; when the key is absent, AppConstant.PAGE_MAX_SIZE is used.
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);// 页尺寸

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			Integer userType = queryObj.getInteger("userType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");

			// The export endpoints default startTime to 1, but this list requires it.
			if (startTime == null)
			{
				msg.setCode(-1L);
				msg.setMsg("请选择开始时间");
				return msg;
			}

			if (orgType == null || userType == null)
			{
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// The returned list is appended to below, so it has to be mutable. For a corp, the
			// matched ids are its shop ids followed by its own id; for example, corp 5 with shops
			// 11 and 12 gives [11, 12, 5].
			List<Object> shopIdList = getShopIdFromCorpList(orgType, orgId);

			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				shopIdList.add(orgId);
			}

			if (userType == UserTypeEnum.tel.getIndex())
			{
				// Both bounds are exclusive, so a user created exactly at startTime or at endTime
				// is not counted. create_time is divided by 1000 because MySQL's FROM_UNIXTIME
				// takes seconds, which treats createTime as milliseconds; DATE() then buckets the
				// users by calendar day.
				Wheres where = Wheres.where().lt("createTime", endTime).gt("createTime", startTime)
						.groupBy("DATE(FROM_UNIXTIME(create_time/1000)),org_id,org_type").orderDesc("orgId");

				// A non-empty id list matches any of those orgs whatever their orgType. An empty
				// list falls back to the exact orgId and orgType pair.
				if (shopIdList.size() > 0)
				{
					where = where.in("orgId", shopIdList);
				}
				else
				{
					where = where.equal("orgId", orgId).equal("orgType", orgType);
				}

				// For a corp, each org's days are merged into one group per org; for other types,
				// users are grouped per day per org.
				if (orgType == OrgTypeEnum.corp.getIndex())
				{
					where = where.groupBy("org_id,org_type");
				}
				else
				{
					where = where.groupBy("DATE(FROM_UNIXTIME(create_time/1000)),org_id,org_type");
				}

				// The paging total comes from getWhereCount with the same filter. It is taken
				// before rows for unknown orgs are dropped, so it can exceed the number of data
				// items.
				msg.setCount(_orgUser4TelLogic.getWhereCount(OrgUser4TelephoneEntity.class, where));

				List<OrgUser4TelephoneEntity> entityList = null;

				// The select list must fit the grouping. The corp query has no dayTime column,
				// while the per-day query aliases the date as dayTime.
				if (orgType == OrgTypeEnum.corp.getIndex())
				{
					entityList = _orgUser4TelLogic.getDaoMapper()
							.getWhereEntityWithGroupBy(OrgUser4TelephoneEntity.class, where, null,
									"count(*) as count,org_id as orgId,org_type as orgType", null, pageNum, pageSize);
				}
				else
				{
					entityList = _orgUser4TelLogic.getDaoMapper()
							.getWhereEntityWithGroupBy(OrgUser4TelephoneEntity.class, where, null,
									"DATE(FROM_UNIXTIME(create_time/1000)) as dayTime,count(*) as count,org_id as orgId,org_type as orgType",
									null, pageNum, pageSize);
				}

				// The aliases count, dayTime, orgId and orgType name the entity properties that
				// these getters read.
				for (OrgUser4TelephoneEntity entity : entityList)
				{
					// The org's name and type come from IOrgLogic rather than from the user table.
					OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), true);
					if (orgInfo == null)
					{
						logger.error("have not org: {} {}", entity.getOrgType(), entity.getOrgId());
						continue;
					}

					JSONObject obj = new JSONObject();
					obj.put("dayTime", entity.getDayTime());
					obj.put("count", entity.getCount());

					obj.put("orgId", orgInfo.getId());
					obj.put("orgType", orgInfo.getType());
					obj.put("orgName", orgInfo.getName());

					msg.getData().add(obj);
				}
			}
			else
			{
				// Applies the same filter and grouping rules as the telephone branch, but to the
				// WeChat user table through _orgUser4WeixinLogic.
				Wheres where = Wheres.where().lt("createTime", endTime).gt("createTime", startTime).orderDesc("orgId");

				if (shopIdList.size() > 0)
				{
					where = where.in("orgId", shopIdList);
				}
				else
				{
					where = where.equal("orgId", orgId).equal("orgType", orgType);
				}

				if (orgType == OrgTypeEnum.corp.getIndex())
				{
					where = where.groupBy("org_id,org_type");
				}
				else
				{
					where = where.groupBy("DATE(FROM_UNIXTIME(create_time/1000)),org_id,org_type");
				}

				msg.setCount(_orgUser4WeixinLogic.getWhereCount(OrgUser4WeixinEntity.class, where));

				List<OrgUser4WeixinEntity> entityList = null;

				if (orgType == OrgTypeEnum.corp.getIndex())
				{
					entityList = _orgUser4WeixinLogic.getDaoMapper()
							.getWhereEntityWithGroupBy(OrgUser4WeixinEntity.class, where, null,
									"count(*) as count,org_id as orgId,org_type as orgType", null, pageNum, pageSize);
				}
				else
				{
					entityList = _orgUser4WeixinLogic.getDaoMapper()
							.getWhereEntityWithGroupBy(OrgUser4WeixinEntity.class, where, null,
									"DATE(FROM_UNIXTIME(create_time/1000)) as dayTime,count(*) as count,org_id as orgId,org_type as orgType",
									null, pageNum, pageSize);
				}

				for (OrgUser4WeixinEntity entity : entityList)
				{
					OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), true);
					if (orgInfo == null)
					{
						logger.error("have not org: {} {}", entity.getOrgType(), entity.getOrgId());
						continue;
					}

					JSONObject obj = new JSONObject();

					obj.put("orgId", orgInfo.getId());
					obj.put("orgType", orgInfo.getType());
					obj.put("orgName", orgInfo.getName());

					obj.put("dayTime", entity.getDayTime());
					obj.put("count", entity.getCount());
					msg.getData().add(obj);
				}
			}
		}
		catch (Exception e)
		{
			// Any exception, including a body that fails to parse, ends here with
			// RESPONSE_CODE_SYS_ERROR and the exception message.
			logger.error(e.getMessage(), e);

			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}

		return msg;
	}

	/**
	 * Builds an .xls sheet for the chosen orgs and window. It has a header row, then one row per
	 * distinct phone number when userType is tel, or one row per distinct WeChat id and openid
	 * pair otherwise. Failures surface only as an HTTP status with no body: 403 when the login
	 * check fails, 404 when orgType or userType is missing, 500 on any exception.
	 */
	@POST
	@Path("newadd/exportExcel")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("user.statistics.view")
	@PermissionName(value = "用户统计查看")
	public Response exportExcel(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			 String queryString)
	{
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");
		
		try
		{
			PlatformUserEntity loginUser = getUserByToken(token);
			if (checkLogin(loginUser, msg) == false)
			{
				return Response.status(Status.FORBIDDEN).build();
			}

			JSONObject queryObj = JSON.parseObject(queryString);

			Integer pageNum = queryObj.getInteger("pageNum");// 页号
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);// 页尺寸

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			Integer userType = queryObj.getInteger("userType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			
			// A missing startTime becomes 1, so with the exclusive lower bound every createTime
			// above 1 passes.
			if (startTime == null)
			{
				startTime = 1L;
			}

			if (orgType == null || userType == null)
			{
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return Response.status(Status.NOT_FOUND).build();
			}

			List<Object> shopIdList = getShopIdFromCorpList(orgType, orgId);
			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				shopIdList.add(orgId);
			}
			
			// HSSFWorkbook writes the binary .xls format that matches the out.xls file name; the
			// whole sheet is held in memory until the body is written.
			Workbook sheetWork = new HSSFWorkbook();
			
			Sheet sheet =sheetWork.createSheet();
			
			// index is the next row number and comn the next column. The header takes row 0, so
			// data starts at row 1. The header cells are id and name, then phone number for tel,
			// or WeChat account ID and user openid for other types.
			int index = 0;
			int comn = 0;
			Row headRow = sheet.createRow(index++);
			Cell cell = headRow.createCell(comn++);
			cell.setCellValue("id");
			cell = headRow.createCell(comn++);
			cell.setCellValue("名称");
			
			if (userType == UserTypeEnum.tel.getIndex())
			{
				cell = headRow.createCell(comn++);
				cell.setCellValue("电话号码");
			}
			else
			{
				cell = headRow.createCell(comn++);
				cell.setCellValue("微信账号ID");
				
				cell = headRow.createCell(comn++);
				cell.setCellValue("用户openid");
			}
			
			if (userType == UserTypeEnum.tel.getIndex())
			{
				// Grouping by org_id, org_type and telephone gives one row per distinct phone per
				// org, ordered by org id and then id, both descending.
				Wheres where = Wheres.where().lt("createTime", endTime).gt("createTime", startTime)
						.groupBy("org_id,org_type,telephone").orderDesc("orgId").orderDesc("id");

				if (shopIdList.size() > 0)
				{
					where = where.in("orgId", shopIdList);
				}
				else
				{
					where = where.equal("orgId", orgId).equal("orgType", orgType);
				}

				msg.setCount(_orgUser4TelLogic.getWhereCount(OrgUser4TelephoneEntity.class, where));

				// Fetched with pageNum and pageSize like the list endpoint, so the sheet holds
				// only the requested page of groups.
				List<OrgUser4TelephoneEntity> entityList = _orgUser4TelLogic.getDaoMapper().getWhereEntityWithGroupBy(
						OrgUser4TelephoneEntity.class, where, null, "count(*) as count,org_id as orgId,org_type as orgType,telephone as telephone", null,
						pageNum, pageSize);

				for (OrgUser4TelephoneEntity entity : entityList)
				{
					OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), true);
					if (orgInfo == null)
					{
						logger.error("have not org: {} {}", entity.getOrgType(), entity.getOrgId());
						continue;
					}

					Row row = sheet.createRow(index++);
					
					// comn is reset for each row so every data row starts at column 0. The id,
					// name and telephone cells line up with the three header cells.
					comn = 0;
					Cell cell1 = row.createCell(comn++);
					cell1.setCellValue(orgInfo.getId());
					cell1 = row.createCell(comn++);
					cell1.setCellValue(orgInfo.getName());
					cell1 = row.createCell( comn++);
					cell1.setCellValue(entity.getTelephone());
				}
			}
			else
			{
				// Adding weixin_id and openid to the grouping gives one row per distinct account
				// per org. The select aliases them as weixinId and openId for the getters used
				// below.
				Wheres where = Wheres.where().lt("createTime", endTime).gt("createTime", startTime)
						.groupBy("org_id,org_type,weixin_id,openid").orderDesc("orgId").orderDesc("id");

				if (shopIdList.size() > 0)
				{
					where = where.in("orgId", shopIdList);
				}
				else
				{
					where = where.equal("orgId", orgId).equal("orgType", orgType);
				}

				msg.setCount(_orgUser4WeixinLogic.getWhereCount(OrgUser4WeixinEntity.class, where));

				List<OrgUser4WeixinEntity> entityList = _orgUser4WeixinLogic.getDaoMapper()
						.getWhereEntityWithGroupBy(OrgUser4WeixinEntity.class, where, null,
								"count(*) as count,org_id as orgId,org_type as orgType,weixin_id as weixinId, openid as openId", null, pageNum, pageSize);

				for (OrgUser4WeixinEntity entity : entityList)
				{
					OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(entity.getOrgType(), entity.getOrgId(), true);
					if (orgInfo == null)
					{
						logger.error("have not org: {} {}", entity.getOrgType(), entity.getOrgId());
						continue;
					}

					Row row = sheet.createRow(index++);
					
					comn = 0;
					// Four cells, matching the four header cells of the WeChat branch.
					Cell cell1 = row.createCell(comn++);
					cell1.setCellValue(orgInfo.getId());
					cell1 = row.createCell(comn++);
					cell1.setCellValue(orgInfo.getName());
					cell1 = row.createCell( comn++);
					cell1.setCellValue(entity.getWeixinId());
					cell1 = row.createCell(comn++);
					cell1.setCellValue(entity.getOpenId());
				}
			}
			
			// StreamingOutput.write runs when the container sends the body, after this method has
			// returned. Errors there are therefore rethrown as WebApplicationException and never
			// reach the catch below.
			StreamingOutput stream = new StreamingOutput()
			{
	            @Override
	            public void write(OutputStream output) throws IOException, WebApplicationException 
	            {
	            	try
	                {
	            		sheetWork.write(output);
	                }
	                catch (Exception e)
	                {
	                    throw new WebApplicationException(e);
	                }
	            }
	        };
			
			// The explicit media type sets this response's Content-Type, and the attachment
			// disposition has the client save the body as out.xls.
			return Response.ok(stream, "application/octet-stream")
		            .header("content-disposition","attachment; filename=\"out.xls\"") //Content-Disposition 
		            .build();
		}
		
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);

			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}
	}
	
	/**
	 * Counts shop orders whose customerType equals userType and returns them in the same shape as
	 * newaddGetlist. For a corp, counts are per shop over the window; otherwise they are per shop
	 * per day. A missing startTime defaults to 1, and the raw body is logged at info level.
	 */
	@POST
	@Path("active/shop/findlist")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("user.statistics.view")
	@PermissionName(value = "用户统计查看")
	public MsgResponse activeGetlist(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String queryString)
	{
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try
		{
			PlatformUserEntity loginUser = getUserByToken(token);
			if (checkLogin(loginUser, msg) == false)
			{
				return msg;
			}
			
			logger.info(queryString);

			JSONObject queryObj = JSON.parseObject(queryString);

			Integer pageNum = queryObj.getInteger("pageNum");// 页号
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);// 页尺寸

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			Integer userType = queryObj.getInteger("userType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			
			if (startTime == null)
			{
				startTime = 1L;
			}

			if (orgType == null || userType == null)
			{
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}

			// For a corp, the ids come from _corpLogic.getShopIds, with a null result guarded
			// against. The corp's own id is not added, so only its shops' orders count; for
			// example, shops 11 and 12 give orgId in (11, 12).
			List<Object> shopIdList = Lists.newArrayList();
			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				List<Long> shopId2List = _corpLogic.getShopIds(orgId);
				if (shopId2List != null)
				{
					shopIdList.addAll(shopId2List);
				}
			}

			// userType is compared with the order's customerType instead of choosing a table as
			// the newadd endpoints do.
			Wheres where = Wheres.where().equal("customerType", userType).lt("createTime", endTime).gt("createTime", startTime).orderDesc("orgId").orderDesc("id");

			// With no shop ids (a non-corp org, or a corp without shops), only orgId is matched
			// and orgType adds no condition.
			if (shopIdList.size() > 0)
			{
				where = where.in("orgId", shopIdList);
			}
			else
			{
				where = where.equal("orgId", orgId);
			}

			// org_type is not a grouping key here. Orders are grouped per shop for a corp, and per
			// day per shop otherwise.
			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				where = where.groupBy("org_id");
			}
			else
			{
				where = where.groupBy("DATE(FROM_UNIXTIME(create_time/1000)),org_id");
			}

			msg.setCount(_shopOrderLogic.getWhereCount(ShopOrderEntity.class, where));

			List<ShopOrderEntity> entityList = null;

			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				entityList = _shopOrderLogic.getDaoMapper().getWhereEntityWithGroupBy(ShopOrderEntity.class, where, null,
						"count(*) as count,org_id as orgId ", null, pageNum, pageSize);
			}
			else
			{
				entityList = _shopOrderLogic.getDaoMapper().getWhereEntityWithGroupBy(ShopOrderEntity.class, where, null,
						"DATE(FROM_UNIXTIME(create_time/1000)) as dayTime,count(*) as count,org_id as orgId ", null, pageNum, pageSize);
			}

			// Rows whose shop cannot be resolved are dropped, so data can hold fewer items than
			// count.
			for (ShopOrderEntity entity : entityList)
			{
				// Every order row is looked up as a shop, whatever orgType the request sent.
				OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(OrgTypeEnum.shop.getIndex(), entity.getOrgId(), true);
				if (orgInfo == null)
				{
					logger.error("have not shop: {}", entity.getOrgId());
					continue;
				}

				JSONObject obj = new JSONObject();

				obj.put("orgId", orgInfo.getId());
				obj.put("orgType", orgInfo.getType());
				obj.put("orgName", orgInfo.getName());

				obj.put("dayTime", entity.getDayTime());
				obj.put("count", entity.getCount());
				msg.getData().add(obj);
			}
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);

			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
		}

		return msg;
	}

	/**
	 * Exports one row per distinct customer of each matching shop, grouped by org_id, customer_id
	 * and customer_type. Each row gives the shop id, shop name and customer telephone. Failures
	 * follow exportExcel: 403 when login fails, 404 on missing parameters, 500 on an exception.
	 */
	@POST
	@Path("active/shop/exportExcel")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("user.statistics.view")
	@PermissionName(value = "用户统计查看")
	public Response activeExportExcel(@Context HttpRequest request, @HeaderParam("Authorization") String token,
			String queryString)
	{
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg("");

		try
		{
			PlatformUserEntity loginUser = getUserByToken(token);
			if (checkLogin(loginUser, msg) == false)
			{
				return Response.status(Status.FORBIDDEN).build();
			}

			JSONObject queryObj = JSON.parseObject(queryString);

			Integer pageNum = queryObj.getInteger("pageNum");// 页号
			Integer pageSize = (Integer) queryObj.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);// 页尺寸

			Long orgId = queryObj.getLong("orgId");
			Integer orgType = queryObj.getInteger("orgType");

			Integer userType = queryObj.getInteger("userType");
			Long startTime = queryObj.getLong("startTime");
			Long endTime = queryObj.getLong("endTime");
			
			if (startTime == null)
			{
				startTime = 1L;
			}

			if (orgType == null || userType == null)
			{
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return Response.status(Status.NOT_FOUND).build();
			}

			List<Object> shopIdList = Lists.newArrayList();
			if (orgType == OrgTypeEnum.corp.getIndex())
			{
				List<Long> shopId2List = _corpLogic.getShopIds(orgId);
				if (shopId2List != null)
				{
					shopIdList.addAll(shopId2List);
				}
			}

			Wheres where = Wheres.where().equal("customerType", userType).lt("createTime", endTime).gt("createTime", startTime)
					.groupBy("org_id,customer_id,customer_type").orderDesc("orgId").orderDesc("id");

			// In this fallback, unlike activeGetlist, the order rows must also carry an orgType
			// equal to the requested one.
			if (shopIdList.size() > 0)
			{
				where = where.in("orgId", shopIdList);
			}
			else
			{
				where = where.equal("orgId", orgId).equal("orgType", orgType);
			}

			msg.setCount(_shopOrderLogic.getWhereCount(ShopOrderEntity.class, where));

			// Like exportExcel, only the requested page of groups is fetched.
			List<ShopOrderEntity> entityList = _shopOrderLogic.getDaoMapper().getWhereEntityWithGroupBy(
					ShopOrderEntity.class, where, null, "count(*) as count,org_id as orgId, customer_id as customerId,customer_type as customerType,customer_telephone as customerTelephone ", null,
					pageNum, pageSize);

			Workbook sheetWork = new HSSFWorkbook();
			
			Sheet sheet =sheetWork.createSheet();
			
			// There is no header row, so data starts at row 0, with three cells per row: shop id,
			// shop name and customer telephone.
			int index = 0;
			
			for (ShopOrderEntity entity : entityList)
			{
				OrgInfoEntity orgInfo = _orgLogic.getOrgInfo(OrgTypeEnum.shop.getIndex(), entity.getOrgId(), true);
				if (orgInfo == null)
				{
					logger.error("have not shop: {}", entity.getOrgId());
					continue;
				}
				
				Row row = sheet.createRow(index++);
				
				int comn = 0;
				Cell cell = row.createCell(comn++);
				cell.setCellValue(orgInfo.getId());
				cell = row.createCell(comn++);
				cell.setCellValue(orgInfo.getName());
				cell = row.createCell( comn++);
				cell.setCellValue(entity.getCustomerTelephone());
			}
			
			// As in exportExcel, the workbook is written only when the body is streamed, after
			// this method has returned.
			StreamingOutput stream = new StreamingOutput()
			{
	            @Override
	            public void write(OutputStream output) throws IOException, WebApplicationException 
	            {
	            	try
	                {
	                	sheetWork.write(output);
	                }
	                catch (Exception e)
	                {
	                    throw new WebApplicationException(e);
	                }
	            }
	        };
			
			return Response.ok(stream, "application/octet-stream")
		            .header("content-disposition","attachment; filename=\"out.xls\"") //Content-Disposition 
		            .build();
		}
		catch (Exception e)
		{
			logger.error(e.getMessage(), e);

			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			msg.setMsg(e.getMessage());
			
			return Response.status(Status.INTERNAL_SERVER_ERROR).build();
		}
	}
}
