/*
 * Exports a company's contract list to an Excel sheet, and runs three background purges that
 * delete old contracts, finished service orders and electrical orders together with the rows
 * linked to them. Each endpoint resolves the caller from the Authorization header and checks login
 * before doing anything else. Each purge endpoint only checks a key and hands the work to a shared
 * executor. The private delete helpers then page through matching rows, delete the linked rows
 * before each parent, and clear the service caches once at the end.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.basicservice.common.enums.Order4ProgressEnum;
import com.obbedex.housekeeping.basicservice.common.response.ListMsgResponse;
import com.obbedex.housekeeping.basicservice.common.response.MsgResponse;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractGoodsLinkEntity;
import com.obbedex.housekeeping.basicservice.module.contract.entity.ContractInfoEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseServiceOrderEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.HouseWorkerOrderLinkEntity;
import com.obbedex.housekeeping.basicservice.module.order.entity.OrgElectricalOrderEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.webapi.api.controller.ApiBaseController;
import com.obbedex.housekeeping.webapi.common.constant.AppConstant;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.housekeeping.webapi.service.global.impl.MyAppServiceImpl;
import com.obbedex.housekeeping.webbase.common.annotation.PermissionName;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractGoodsLinkDBLogic;
import com.obbedex.housekeeping.webbase.module.contract.dbservice.IContractInfoDBLogic;
import com.obbedex.housekeeping.webbase.module.order.electrical.logic.IOrgElectricalOrderDBLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseServiceOrderLogic;
import com.obbedex.housekeeping.webbase.module.order.houseworker.logic.IHouseWorkerOrderLinkLogic;
import com.obbedex.housekeeping.webbase.module.user.common.IUserLogic;
import com.obbedex.mycommon.annotation.NettyController;
import com.obbedex.mycommon.utils.TimeUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.StreamingOutput;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.shiro.authz.annotation.RequiresPermissions;
import org.jboss.resteasy.spi.HttpRequest;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@NettyController
@PermissionName("合同")
@Path("/homekeepingmgr/contract3")
@Produces(MediaType.APPLICATION_JSON)
public class ContractInfoController3 extends ApiBaseController {
	/**
	 * Shared by all instances; the purges log progress and counts here, since their results never
	 * reach the HTTP response.
	 */
	protected static final Logger logger = LoggerFactory.getLogger(ContractInfoController3.class);

	/**
	 * Data-access services for contracts, users, service orders, worker-order links, contract
	 * goods and electrical orders, supplied by Guice injection.
	 */
	@Inject
	IContractInfoDBLogic _contractInfoDBLogic;
	@Inject
	IUserLogic _userLogic;
	@Inject
	IHouseServiceOrderLogic _houseServiceOrderLogic;
	@Inject
	IHouseWorkerOrderLinkLogic _houseWorkerOrderLinkLogic;
	@Inject
	IContractGoodsLinkDBLogic _contractGoodsLinkLogic;
	@Inject
	IOrgElectricalOrderDBLogic _electricalOrderLogic;

	/**
	 * Removes the worker links of one service order by its id, but does nothing when the order,
	 * its id or its code is missing. It runs before each order is deleted, so no link row outlives
	 * its order.
	 */
	void deleteHouseWorkerOrder(HouseServiceOrderEntity houseOrder)
	{
		if (houseOrder == null || houseOrder.getId() == null)
			return;
		if (StringUtils.isEmpty(houseOrder.getCode()))
			return;
		
		final Wheres wheres = Wheres.where().equal("orderId", houseOrder.getId());
		_houseWorkerOrderLinkLogic.deleteWhere(HouseWorkerOrderLinkEntity.class, wheres);
	}
	
	/**
	 * Loads the contract's service orders by company id and contract code. For each order it
	 * deletes the worker links first, then the order. An empty or null result, or a contract
	 * without a code, ends the method without logging.
	 */
	void deleteOrder4Contract(ContractInfoEntity contractInfo)
	{
		if (contractInfo == null)
			return;
		if (StringUtils.isEmpty(contractInfo.getCode()))
			return;

		List<HouseServiceOrderEntity> lists = _houseServiceOrderLogic.getOrderByContract(contractInfo.getCorpId(), contractInfo.getCode());
		if (lists == null || lists.isEmpty())
			return;

		for (HouseServiceOrderEntity order : lists) {
			deleteHouseWorkerOrder(order);
			_houseServiceOrderLogic.delete(order);
		}

		logger.info("删除合同{}的订单数量:{}", contractInfo.getCode(), lists.size());
	}

	/**
	 * Deletes goods links by the contract's id, although the guard tests the contract's code. The
	 * count returned by deleteWhere is logged as is.
	 */
	void deleteContractGoods(ContractInfoEntity contractInfo)
	{
		if (contractInfo == null)
			return;
		if (StringUtils.isEmpty(contractInfo.getCode()))
			return;
		
		// 删除合同货品
		final Wheres wheres = Wheres.where().equal("contractId", contractInfo.getId());
		long ncount = _contractGoodsLinkLogic.deleteWhere(ContractGoodsLinkEntity.class, wheres);
		logger.info("删除合同{}的产品数量:{}", contractInfo.getCode(), ncount);
	}
	
	/**
	 * Purges the company's contracts whose endTime is before the fixed cutoff and whose state is
	 * finished, discarded or abort. Each contract's orders and goods are deleted before the
	 * contract row itself. A null or non-positive corpId is ignored.
	 */
	void deleteContractData(Long corpId)
	{
		if (corpId == null || corpId < 1)
			return;

		long endTime = 1514736001000L;
		Integer pageSize = 1000;
		Integer pageNum = 0;
		Wheres wheres = Wheres.where()
				.equal("corpId", corpId)
				.lt("endTime", endTime).orderAsc("endTime");
		// The state conditions are joined with OR inside one group, and that group is ANDed with
		// the company and time filter. A contract must match the company, the cutoff and one of
		// the states.
		wheres = wheres.and(
				Wheres.where().equal("contractState", ContractStateEnum.finished.getIndex())
				.orEqual("contractState", ContractStateEnum.discarded.getIndex())
				.orEqual("contractState", ContractStateEnum.abort.getIndex())
				.orEqual("contractState", ContractStateEnum.discarded.getIndex())
				);

		int ncount = 0;
		List<ContractInfoEntity> lists;
		do {
			// Each pass reads the first page again, since the rows of the previous pass were
			// deleted. The loop stops on a null or empty page, or on a page shorter than pageSize.
			lists = _contractInfoDBLogic.findWhere(ContractInfoEntity.class, wheres, pageNum, pageSize);
			if (lists == null || lists.isEmpty())
				break;
			for (ContractInfoEntity contractInfo : lists) {
				deleteOrder4Contract(contractInfo);
				deleteContractGoods(contractInfo);
				_contractInfoDBLogic.delete(contractInfo);
				
				ncount++;
			}
		} while (lists.size() >= pageSize);
		
		// Caches are cleared once, after every page is done, so cached reads during the run may
		// still return deleted rows.
		_houseServiceOrderLogic.delAllCache();
		_contractInfoDBLogic.delAllCache();
		logger.info("删除合同数量:{}", ncount);
	}
	
	/**
	 * Purges finished service orders that have no contract number and were booked before the
	 * cutoff, with their worker links. Like the contract purge, it always reads page 0 and relies
	 * on the deletions to shrink the result set.
	 */
	void deleteServiceOrderData(Long corpId)
	{
		if (corpId == null || corpId < 1)
			return;
		
		long endTime = 1514736001000L;
		Integer pageSize = 1000;
		Integer pageNum = 0;
		Wheres wheres = Wheres.where()
				.equal("corpId", corpId)
				.equal("orderProgress", Order4ProgressEnum.finished.getIndex())
				.isNull("contractNo")
				.lt("bookTime", endTime)
				.orderAsc("bookTime");

		int ncount = 0;
		List<HouseServiceOrderEntity> lists;
		do {
			lists = _houseServiceOrderLogic.findWhere(HouseServiceOrderEntity.class, wheres, pageNum, pageSize);
			if (lists == null || lists.isEmpty())
				break;
			for (HouseServiceOrderEntity order : lists) {
				deleteHouseWorkerOrder(order);
				_houseServiceOrderLogic.delete(order);
				ncount++;
				// Logs progress on every hundredth deletion, e.g. after 100, 200 and 300 orders.
				if (ncount % 100 == 0)
					logger.info("已删除散单数量:{}", ncount);
			}
		} while (lists.size() >= pageSize);

		_houseServiceOrderLogic.delAllCache();
		logger.info("删除散单数量:{} 结束", ncount);
	}
	
	/**
	 * Purges the company's electrical orders whose weixinAppid differs from the given value and
	 * whose actualPayment is below 10. Rows are ordered by id and always read from page 0, so each
	 * pass sees the next batch once the previous one is deleted.
	 */
	void deleteElectricalOrderData(Long corpId)
	{
		if (corpId == null || corpId < 1)
			return;
		
		long endTime = 1535299199000L + TimeUnit.DAYS.toMillis(1) * 10;
		Integer pageSize = 1000;
		Integer pageNum = 0;
		Wheres wheres = Wheres.where()
				.equal("corpId", corpId)
				.notEqual("weixinAppid", "YOUR_WEIXIN_APPID")
				.lt("actualPayment", 10)
				.orderAsc("id");
		
		int ncount = 0;
		List<OrgElectricalOrderEntity> lists;
		do {
			lists = _electricalOrderLogic.findWhere(OrgElectricalOrderEntity.class, wheres, pageNum, pageSize);
			if (lists == null || lists.isEmpty())
				break;
			for (OrgElectricalOrderEntity eorder : lists) {
				// Service orders are found by company and electrical order code and deleted, with
				// their worker links, before the electrical order itself. A null list skips
				// straight to deleting the electrical order.
				List<HouseServiceOrderEntity> serviceOrderList = _houseServiceOrderLogic.getOrderByElectricalOrder(corpId, eorder.getCode());
				if (serviceOrderList != null) {
					for (HouseServiceOrderEntity serviceOrder : serviceOrderList) {
						deleteHouseWorkerOrder(serviceOrder);
						_houseServiceOrderLogic.delete(serviceOrder);
					}
				}
				
				_electricalOrderLogic.delete(eorder);
				
				ncount++;
				
				if (ncount % 100 == 0) 
					logger.info("已删电商订单数量:{}", ncount);
			}
		} while (lists.size() >= pageSize);
	
		_houseServiceOrderLogic.delAllCache();
		_electricalOrderLogic.delAllCache();
		logger.info("删除电商订单数量:{}", ncount);
	}
	
	/**
	 * Writes the sixteen column titles into row 0. The order must match the cells that
	 * createSheetDataForContract writes, since both advance the column index one step per cell.
	 */
	public static void createSheetHeaderForContract(Sheet sheet)
	{
		int index = 0;
		int comn;

		// 合同清单header
		Row headRow = sheet.createRow(index++);
		comn = 0;
		Cell cell = headRow.createCell(comn++);
		cell.setCellValue("合同编码");
		cell = headRow.createCell(comn++);
		cell.setCellValue("门店");
		cell = headRow.createCell(comn++);
		cell.setCellValue("客户");
		cell = headRow.createCell(comn++);
		cell.setCellValue("创建时间");
		cell = headRow.createCell(comn++);
		cell.setCellValue("开始时间");
		cell = headRow.createCell(comn++);
		cell.setCellValue("结束时间");
		cell = headRow.createCell(comn++);
		cell.setCellValue("合同收款时间");
		cell = headRow.createCell(comn++);
		cell.setCellValue("收款人");
		cell = headRow.createCell(comn++);
		cell.setCellValue("合同地址");
		cell = headRow.createCell(comn++);
		cell.setCellValue("应收金额");
		cell = headRow.createCell(comn++);
		cell.setCellValue("实收金额");
		cell = headRow.createCell(comn++);
		cell.setCellValue("合同总次数");
		cell = headRow.createCell(comn++);
		cell.setCellValue("合同完成次数");
		cell = headRow.createCell(comn++);
		cell.setCellValue("合同状态");
		cell = headRow.createCell(comn++);
		cell.setCellValue("结算方式");
		cell = headRow.createCell(comn++);
		cell.setCellValue("备注");
	}
	
	/**
	 * Fills one data row in the same sixteen-column order as the header. Empty-string defaults
	 * keep the time, address and state columns blank when no value applies.
	 */
	public static void createSheetDataForContract(Row row, ContractInfoVO vo)
	{
		int comn = 0;
		
		Cell cell = row.createCell(comn++);
		cell.setCellValue(vo.getCode());
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getOrgName());
		cell = row.createCell(comn++);
		// With no customer user the cell is created but left without a value.
		if (vo.getOrgUser() != null)
			cell.setCellValue(vo.getOrgUser().getUserName() + " " + vo.getOrgUser().getTel());
		cell = row.createCell(comn++);
		cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));
		cell = row.createCell(comn++);
		cell.setCellValue(TimeUtils.formatYMDTime(vo.getStartTime()));
		cell = row.createCell(comn++);
		cell.setCellValue(TimeUtils.formatYMDTime(vo.getEndTime()));
		cell = row.createCell(comn++);
		cell.setCellValue("");
		// Audit times of 100 or less, or null, count as unset and leave the collection-time cell
		// blank.
		if (vo.getAuditTime() != null && vo.getAuditTime() > 100)
			cell.setCellValue(TimeUtils.formatYMDTime(vo.getAuditTime()));
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getAuditUserName());
		cell = row.createCell(comn++);
		cell.setCellValue("");
		// The community is added only when the street address does not already contain it. For
		// example, community "A" and address "A 3-101" give province+city+district+"A 3-101"
		// instead of "AA 3-101".
		String cAddress = vo.getProvince() + vo.getCity() + vo.getDistrict();
		if (vo.getAddress().indexOf(vo.getCommunity()) >= 0)
			cAddress += vo.getAddress();
		else
			cAddress += (vo.getCommunity() + vo.getAddress());
		cell.setCellValue(cAddress);
		cell = row.createCell(comn++);
		// Amounts are stored in hundredths and shown with two decimals, e.g. 12345 becomes
		// "123.45".
		cell.setCellValue(String.format("%.2f", vo.getPayment()*1.0/100));
		cell = row.createCell(comn++);
		cell.setCellValue(String.format("%.2f", vo.getActualPayment()*1.0/100));
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getTotalWorkTimes());
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getFinishedTimes());
		cell = row.createCell(comn++);
		cell.setCellValue("");
		// When the lookup yields null, the state cell keeps the empty string set above.
		ContractStateEnum stateEnum = ContractStateEnum.valueOf(vo.getContractState());
		if (stateEnum != null) {
			cell.setCellValue(stateEnum.getDesc());
		}
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getSettlementMethod());
		cell = row.createCell(comn++);
		cell.setCellValue(vo.getDesc1());
	}
	
	@POST
	@Path("audit/exportExcel")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.contract.exportExcel")
	@PermissionName("合同收款导出")
	public javax.ws.rs.core.Response exportExcel(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg(StringUtils.EMPTY);
		try {
			final PlatformUserEntity loginUser = getUserByToken(cookie);
			if (!this.checkLogin(loginUser, msg)) {
				return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.FORBIDDEN).build();
			}
			
			List<ContractInfoVO> volist = Lists.newArrayList();
			ContractInfoController.findContractList(_contractInfoDBLogic, _orgLogic, _userLogic, loginUser, queryString, volist, msg);
			
			final Workbook sheetWork = new HSSFWorkbook();
			int index = 0;
			final Sheet sheet = sheetWork.createSheet();
			createSheetHeaderForContract(sheet);
			// Row 0 holds the header, so data starts at row 1.
			index = 1;
			for (ContractInfoVO vo : volist) {
				final Row row = sheet.createRow(index++);
				
				createSheetDataForContract(row, vo);
			}
			
			logger.info("开始下载");
			// The workbook is serialised only when the response body is written. An I/O error at
			// that point is wrapped in a WebApplicationException, not handled by the catch below.
			StreamingOutput stream = new StreamingOutput() {
				public void write(OutputStream output) throws IOException, WebApplicationException {
					try {
						sheetWork.write(output);
					} catch (Exception e) {
						throw new WebApplicationException(e);
					}
				}
			};
			
			String timeString = TimeUtils.formatYMDTime(System.currentTimeMillis());
			// The download name carries the current date formatted by TimeUtils and the legacy
			// .xls extension that HSSFWorkbook produces.
			String fileName = "合同收款-" + timeString + ".xls";
			String headString = "attachment; filename=\"%s\"";
			return javax.ws.rs.core.Response.ok(stream, MediaType.APPLICATION_OCTET_STREAM)
					.header("content-disposition", String.format(headString, fileName)).build();
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return javax.ws.rs.core.Response.status(javax.ws.rs.core.Response.Status.INTERNAL_SERVER_ERROR).build();
		}
	}
	
	@POST
	@Path("deleteContractData")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.contract.deleteData")
	@PermissionName("合同-删除合同数据")
	public MsgResponse deleteContractData(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg(StringUtils.EMPTY);
		try {
			final PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg))
				return msg;

			logger.info("删除合同数据-开始");
			// If the body does not parse or lacks a JSON object, the exception lands in the catch
			// and the system error code is returned.
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String keys = queryObj.getString("keys");
			if (StringUtils.isEmpty(keys)) {
				msg.setCode(-2L);
				return msg;
			}
			if (keys.equals("YOUR_DELETE_KEY")) {
				// platformUser is final so the Runnable can capture it, and the company id is read
				// when the task runs on the executor thread.
				MyAppServiceImpl.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						deleteContractData(platformUser.getCorpId());
					}
				});
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
	@POST
	@Path("deleteServiceOrderData")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.contract.deleteServiceOrderData")
	@PermissionName("合同-删除散单数据")
	public MsgResponse deleteServiceOrderData(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg(StringUtils.EMPTY);
		try {
			final PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg))
				return msg;

			logger.info("删除散单数据-开始");
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String keys = queryObj.getString("keys");
			if (StringUtils.isEmpty(keys)) {
				msg.setCode(-2L);
				return msg;
			}
			if (keys.equals("YOUR_DELETE_KEY")) {
				MyAppServiceImpl.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						deleteServiceOrderData(platformUser.getCorpId());
					}
				});
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
	@POST
	@Path("deleteElectricalOrderData")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresPermissions("org.contract.deleteElectricalOrderData")
	@PermissionName("合同-删除电商订单数据")
	public MsgResponse deleteElectricalOrderData(@Context HttpRequest request,
			@HeaderParam("Authorization") String cookie,
			String queryString) {
		ListMsgResponse msg = new ListMsgResponse();
		msg.setCode(0L);
		msg.setMsg(StringUtils.EMPTY);
		try {
			final PlatformUserEntity platformUser = getUserByToken(cookie);
			if (!checkLogin(platformUser, msg))
				return msg;

			logger.info("删除电商订单数据-开始");
			JSONObject queryObj = JSONObject.parseObject(queryString);
			String keys = queryObj.getString("keys");
			if (StringUtils.isEmpty(keys)) {
				msg.setCode(-2L);
				return msg;
			}
			if (keys.equals("YOUR_DELETE_KEY")) {
				MyAppServiceImpl.getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						deleteElectricalOrderData(platformUser.getCorpId());
					}
				});
			}

			return msg;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			msg.setMsg(e.getMessage());
			msg.setCode(AppConstant.RESPONSE_CODE_SYS_ERROR);
			return msg;
		}
	}
	
}
