/*
 * Lets a logged-in corporate user list, create and update the invoice records of their own
 * company. Both endpoints resolve the user from the Authorization header and then take the company
 * from _orgLogic.getOrgCorpInfo, so every read and write is scoped to that company's id with org
 * type corp. findList returns one page of matching records as VOs plus a total count. edit creates
 * a record when the posted VO has no id and otherwise updates a record the company owns, keeping
 * each tax code unique within the company. Failures come back as codes: -1 for missing or foreign
 * parameters, -10 for a tax-code clash, RESPONSE_CODE_SYS_ERROR for exceptions.
 */
package com.obbedex.housekeeping.webapi.module.finance.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.ObjMsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.finance.entity.FinanceInvoiceInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.corp.entity.CorpInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.finance.vo.FinanceInvoiceInfoVO;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.finance.logic.IFinanceInvoiceInfoDBLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.annotation.RequiresPermissions;

import java.util.List;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//企业发票
@NettyController
@PermissionName("发票管理")
@Path("/homekeepingmgr/finance/invoice/")
@Produces("application/json")
public class FinanceInvoiceController extends ApiBaseController {

	protected static final Logger logger = LoggerFactory.getLogger(FinanceInvoiceController.class);
	
	/**
	 * Data access for invoice entities; _orgLogic and _globalService used below are inherited from
	 * ApiBaseController.
	 */
	@Inject
	IFinanceInvoiceInfoDBLogic _invoiceLogic;
	
	/**
	 * Requires org.financeInvoice.view. The query JSON must carry orgId and orgType naming the
	 * caller's own company; taxCode narrows the list through a like condition, and results are
	 * ordered by id descending.
	 */
	@POST
	@Path("findlist")
	@Produces("application/json")
	@RequiresPermissions("org.financeInvoice.view")
	@PermissionName("发票查看")
	public MsgResponse findList(@Context HttpRequest httpRequest,@HeaderParam(value = "Authorization")String cookie,String queryString) {
		ListMsgResponse msg = new ListMsgResponse();	
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity user = this.getUserByToken(cookie);
			if(!this.checkLogin(user,msg)){
				return msg;
			}
			JSONObject objQueryString = JSONObject.parseObject(queryString);
			Integer pageNum = objQueryString.getInteger("pageNum");
			// The cast needs pageSize to arrive as a JSON integer; when it is absent,
			// PAGE_MAX_SIZE is used. pageNum is passed on as sent, possibly null.
			Integer pageSize = (Integer) objQueryString.getOrDefault("pageSize", AppConstant.PAGE_MAX_SIZE);
			
			Long orgId = objQueryString.getLong("orgId");
			Integer orgType = objQueryString.getInteger("orgType");
			String taxCode = objQueryString.getString("taxCode");
			
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(user);
			// The request's orgId and orgType are accepted only when they name the caller's
			// company with the corp type. Any mismatch, a missing value, or a user without a
			// company returns -1 before any query runs.
			if(orgId == null || orgType == null || corp == null || !orgId.equals(corp.getId())
					|| orgType.intValue() != OrgTypeEnum.corp.getIndex()){
				msg.setCode(-1l);
				msg.setMsg("参数错误");
				return msg;
			}
			
			Wheres where = Wheres.where().equal("orgId", orgId).equal("orgType", orgType)
					                     .like("taxCode",taxCode).orderDesc("id");
			
			// The count uses the same conditions as the page query, so it is the total across all
			// pages, not the length of this page.
			long count = _invoiceLogic.getWhereCount(FinanceInvoiceInfoEntity.class, where);
			msg.setCount(count);
			
			List<FinanceInvoiceInfoEntity> mlist = _invoiceLogic.findWhere(FinanceInvoiceInfoEntity.class, where, pageNum, pageSize);
			for(FinanceInvoiceInfoEntity item : mlist){
				FinanceInvoiceInfoVO vo = new FinanceInvoiceInfoVO(item);
				msg.getData().add(vo);			
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);			
		}

		return msg;
	}	
	
	/**
	 * Requires org.financeInvoice.edit. The body is a FinanceInvoiceInfoVO as JSON: no id means
	 * create, an id means update.
	 */
	@POST
	@Path("edit")
	@Produces("application/json")
	@RequiresPermissions("org.financeInvoice.edit")
	@PermissionName("发票编辑")
	public MsgResponse edit(@Context HttpRequest httpRequest,@HeaderParam(value = "Authorization")String cookie,String dataJson) {
		ObjMsgResponse msg = new ObjMsgResponse();
		msg.setCode(0l);
		msg.setMsg("");
		try {
			PlatformUserEntity user = this.getUserByToken(cookie);
			if(!this.checkLogin(user,msg)){
				return msg;
			}
			
			FinanceInvoiceInfoVO vo = JSONObject.parseObject(dataJson, FinanceInvoiceInfoVO.class);
			CorpInfoEntity corp = _orgLogic.getOrgCorpInfo(user);
			// The owning company always comes from the login, never from the body, in both
			// branches.
			if(corp == null){
				msg.setCode(-1L);
				msg.setMsg("参数错误");
				return msg;
			}
			
			// Create requires a non-empty taxCode, bankName, bankAccount and corpName. They are
			// checked in that order, so only the first missing field is reported.
			if(vo.getId() == null){		
				if(StringUtils.isEmpty(vo.getTaxCode())){
					msg.setCode(-1L);
					msg.setMsg("请填写税号");
					return msg;
				}
				
				if(StringUtils.isEmpty(vo.getBankName())){
					msg.setCode(-1L);
					msg.setMsg("请填写开户银行名称");
					return msg;
				}

				if(StringUtils.isEmpty(vo.getBankAccount())){
					msg.setCode(-1L);
					msg.setMsg("请填写银行账户");
					return msg;
				}
				
				if(StringUtils.isEmpty(vo.getCorpName())){
					msg.setCode(-1L);
					msg.setMsg("请填写名称");
					return msg;
				}
				
				// A tax code may exist once per company; creating a second record with the same
				// code returns -10 instead of saving.
				FinanceInvoiceInfoEntity old = _invoiceLogic.getInvoiceByTaxCode(corp.getId(),
						OrgTypeEnum.corp.getIndex(), vo.getTaxCode());
				if(old != null){
					msg.setCode(-10L);
					msg.setMsg("发票已经存在,无需再添加");
					return msg;
				}
				
				FinanceInvoiceInfoEntity invoiceInfoEntity = vo.toEntity();
				
				invoiceInfoEntity.setOrgId(corp.getId());
				invoiceInfoEntity.setOrgType(OrgTypeEnum.corp.getIndex());
				// The response VO is built from the entity returned by save.
				invoiceInfoEntity = (FinanceInvoiceInfoEntity)_invoiceLogic.save(invoiceInfoEntity);
				
				msg.setData(new FinanceInvoiceInfoVO(invoiceInfoEntity));
			}else{
				
				// Update is allowed only for an id stored under the caller's company as corp; a
				// foreign or unknown id counts zero and returns -1.
				Wheres ownerWhere = Wheres.where().equal("id", vo.getId()).equal("orgId", corp.getId())
						                     .equal("orgType", OrgTypeEnum.corp.getIndex());
				long ownedCount = _invoiceLogic.getWhereCount(FinanceInvoiceInfoEntity.class, ownerWhere);
				if (ownedCount == 0) {
					msg.setCode(-1L);
					msg.setMsg("参数错误");
					return msg;
				}
				
				// An empty tax code skips the uniqueness check. A non-empty code may match only
				// this same record: moving record 5 to a code held by record 7 returns -10, while
				// resending record 5's own code passes.
				if (StringUtils.isNotEmpty(vo.getTaxCode())) {
					FinanceInvoiceInfoEntity old = _invoiceLogic.getInvoiceByTaxCode(corp.getId(),
							OrgTypeEnum.corp.getIndex(), vo.getTaxCode());
					// the tax code already belongs to another invoice
					if (old != null && !old.getId().equals(vo.getId())) {
						msg.setCode(-10L);
						msg.setMsg("发票的税号已经存在,不能修改税号");
						return msg;
					}
				}
				
				FinanceInvoiceInfoEntity invoiceInfoEntity = vo.toEntity();
				
				// Org fields are cleared so the posted body cannot set the owner; how update
				// treats null fields is decided by the logic layer.
				invoiceInfoEntity.setOrgType(null);
		    	invoiceInfoEntity.setOrgId(null);
		    	_invoiceLogic.update(invoiceInfoEntity);
		    	// cleanCache runs after update, so it happens once the new values are written.
		    	_globalService.cleanCache(invoiceInfoEntity);
		    	
				// The response echoes the entity built from the request, not a fresh read from the
				// database.
				msg.setData(new FinanceInvoiceInfoVO(invoiceInfoEntity));
			}
		} catch (Exception e) {
			logger.error(e.getMessage(),e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);			
		}

		return msg;
	}	
}
