/*
 * Writes house-service orders into Apache POI sheets, one order per row. There are two layouts:
 * one row per order, and one row per worker assigned to an order. Each layout has a header method,
 * which always writes row 0 of the sheet, and a data method, which fills a caller-supplied row.
 * The data method must create its cells in the same order as the header's column titles, so a
 * column added or moved on one side needs the same change on the other. Cells are indexed from 0
 * through a counter that each cell creation bumps.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.mycommon.utils.TimeUtils;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * Stateless helper class; every method is static and works only on the sheet or row it is given.
 */
public class exportExcel4HouseOrder {

	/**
	 * Creates row 0 with 23 order column titles; they match, position by position, the cells
	 * createSheetDataForOrder writes.
	 */
	public static void createSheetHeaderForOrder(Sheet sheet){
		int index=0;
		int comn=0;
		Row headRow=sheet.createRow(index++);	
		
		Cell cell=headRow.createCell(comn++);		
		cell.setCellValue("订单编码");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("门店");	
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("预约时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户姓名");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户电话");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户地址");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务名称");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单金额");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("支付金额");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("合同编号");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("验单人");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("验单时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("收款人");	
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("收款时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("结算方式");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务总时长(分钟)");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务面积或者数量");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务数量单位");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单评分");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单评价");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("销售员姓名");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("销售员电话");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单备注");
		
	}
	
	/**
	 * Fills one order row with 23 cells in header order. Most nullable fields become an empty
	 * string, so each column still gets a cell. Money and quantity values are written as text, not
	 * numbers.
	 */
	public static void createSheetDataForOrder(Row row,HouseServiceOrderVO vo){
		int comn=0;
		
		Cell cell=row.createCell(comn++);		
		cell.setCellValue(vo.getCode());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getOrgName());
		
		cell=row.createCell(comn++);		
		// The empty string is the fallback, so the cell is blank when the booking time is null or
		// no larger than 100.
		cell.setCellValue("");
		
		if(vo.getBookTime()!=null&&vo.getBookTime()>100){
			cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getCustomerName());	
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getCustomerTelephone());
		
		cell=row.createCell(comn++);		
		// Address is district, community and address joined; a null part is skipped.
		cell.setCellValue(StringUtils.defaultString(vo.getCustomerDistrict())+StringUtils.defaultString(vo.getCustomerCommunity())+StringUtils.defaultString(vo.getCustomerAddress()));
		// When the address already contains the community name, the community is dropped to avoid
		// printing it twice; the check is skipped when the address or community is null.
		if(vo.getCustomerAddress()!=null&&vo.getCustomerCommunity()!=null&&vo.getCustomerAddress().indexOf(vo.getCustomerCommunity())>=0){
			// Example: district "D", community "C", address "C 3-101" gives "DC 3-101" instead of
			// "DCC 3-101".
			cell.setCellValue(StringUtils.defaultString(vo.getCustomerDistrict())+vo.getCustomerAddress());
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getGoodsName());
				
		cell=row.createCell(comn++);		
		// Payment and actual payment are turned into text with string concatenation, so a
		// spreadsheet sees them as text rather than numbers.
		cell.setCellValue(vo.getPayment()==null?"":vo.getPayment()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getActualPayment()==null?"":vo.getActualPayment()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getContractNo()==null?"":vo.getContractNo());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getAuditUserName()==null?"":vo.getAuditUserName());
		
		cell=row.createCell(comn++);		
		// Audit and financial-audit times carry no lower-bound check like the booking time; any
		// non-null value is formatted.
		cell.setCellValue(vo.getAuditTime()==null?"":TimeUtils.formatYMDHMSTime(vo.getAuditTime()));
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getFinancialAuditUserName()==null?"":vo.getFinancialAuditUserName()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getFinancialAuditTime()==null?"":TimeUtils.formatYMDHMSTime(vo.getFinancialAuditTime()));
				
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getSettlementMethod()==null?"":vo.getSettlementMethod()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getServiceTime()==null?"":vo.getServiceTime()+"");
		
		cell=row.createCell(comn++);		
		// A missing goods value shows as "0.00" rather than blank, unlike the neighbouring
		// columns.
		cell.setCellValue(vo.getGoodsValue()==null?"0.00":vo.getGoodsValue()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getPerunit()==null?"":vo.getPerunit());
		
		cell=row.createCell(comn++);		
		// A score is shown only when it is at least 1; null, 0 and negative scores leave the cell
		// blank.
		cell.setCellValue((vo.getCommentScore()!=null&&vo.getCommentScore()>=1)?vo.getCommentScore()+"":"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getComment());
		
		cell=row.createCell(comn++);		
		// The salesperson name and phone columns each start blank and are filled only when a
		// salesperson view is present.
		cell.setCellValue("");
		if(vo.getSalaceUserView()!=null){
			cell.setCellValue(vo.getSalaceUserView().getUserName());
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue("");
		if(vo.getSalaceUserView()!=null){
			cell.setCellValue(vo.getSalaceUserView().getTel());
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getDesc1());
		
	}
	
	/**
	 * Creates row 0 with 27 worker-order column titles; they match, position by position, the
	 * cells createSheetDataForWorkerOrder writes.
	 */
	public static void createSheetHeaderForWorkerOrder(Sheet sheet){
		int index=0;
		int comn=0;
		Row headRow=sheet.createRow(index++);	
		
		Cell cell=headRow.createCell(comn++);		
		cell.setCellValue("订单号");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("门店");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务商品");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单金额");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务产值");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("家政工姓名");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("家政工电话");	
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("分配比例");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("提成比例");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("预约时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("上工时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("下工时间");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务时长");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务面积或者数量");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务数量单位");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户评分");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户评价内容");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("上工地址");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("下工地址");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("服务距离");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("评价上浮收入");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("距离上浮收入");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("技能等级上浮收入");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户姓名");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户电话");	
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("客户地址");
		
		cell=headRow.createCell(comn++);		
		cell.setCellValue("订单备注");
		
	}
	
	
	/**
	 * Fills one row for a worker's share of an order with 27 cells in header order. Customer and
	 * payment details come from the nested service order view, and the commission ratio comes from
	 * the nested service view. Unlike the order layout, the money columns are written as numeric
	 * cells.
	 */
	public static void createSheetDataForWorkerOrder(Row row,OrderHouseWorkerLinkVO vo){
		int comn=0;
		Cell cell=null;
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getOrderCode());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getOrgName());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getGoodsName());
		
		cell=row.createCell(comn++);	
		// Stays blank when no service order view is attached; otherwise the cell becomes numeric
		// with the order payment.
		cell.setCellValue("");	
		if(vo.getServiceOrderVO()!=null){
			cell.setCellValue(vo.getServiceOrderVO().getPayment().doubleValue());
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getServiceOutputMoney().doubleValue());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getHouseWorkerName());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getHouseWorkerMobile());
		
		cell=row.createCell(comn++);		
		// The ratio is followed by a percent sign; for example, 30 becomes "30%".
		cell.setCellValue(""+vo.getDividedRatio()+"%");
		
		cell=row.createCell(comn++);	
		// The commission ratio is filled only when a service view is present, using the same
		// percent-sign format.
		cell.setCellValue("");	
		if(vo.getPdServiceVO()!=null){
			cell.setCellValue(""+vo.getPdServiceVO().getCommissionRatio()+"%");
		}

		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getBookTime()==null?"":TimeUtils.formatYMDHMSTime(vo.getBookTime()));
		
		cell=row.createCell(comn++);
		cell.setCellValue("");
		// Start and completion times are formatted only above 1000; null and smaller values leave
		// the cell blank.
		if(vo.getStartWorkTime()!=null&&vo.getStartWorkTime()>1000){
			cell.setCellValue(TimeUtils.formatYMDHMSTime(vo.getStartWorkTime()));
		}
		
		
		cell=row.createCell(comn++);	
		cell.setCellValue("");
		if(vo.getCompleteWorkTime()!=null&&vo.getCompleteWorkTime()>1000){
			cell.setCellValue(TimeUtils.formatYMDHMSTime(vo.getCompleteWorkTime()));
		}
		
		// service duration in whole minutes
		cell=row.createCell(comn++);
		cell.setCellValue("");
		// Duration is written only when both times exist, completion is after start, and start
		// exceeds 10000. Long division truncates to whole minutes: a start of 1,000,000 and a
		// completion of 1,150,000 give 150,000 / 60,000 = 2, written as a numeric cell.
		if(vo.getStartWorkTime()!=null&&vo.getCompleteWorkTime()!=null&&vo.getCompleteWorkTime()>vo.getStartWorkTime()&&vo.getStartWorkTime()>10000){
			cell.setCellValue((vo.getCompleteWorkTime()-vo.getStartWorkTime())/TimeUnit.MINUTES.toMillis(1));
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getGoodsValue()==null?"0.00":vo.getGoodsValue()+"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getPerunit()==null?"":vo.getPerunit());
		
		cell=row.createCell(comn++);
		// A score is shown only when it is above 0, which is a slightly different test from the
		// order sheet's "at least 1".
		cell.setCellValue((vo.getCommentScore()!=null&&vo.getCommentScore()>0)?vo.getCommentScore()+"":"");
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getComment());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getStartWorkAddress());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getCompleteWorkAddress());
		
		cell=row.createCell(comn++);		
		// Distance is written as text and is blank when null.
		cell.setCellValue(vo.getServiceCustomerDistance()==null?"":vo.getServiceCustomerDistance()+"");
		
		cell=row.createCell(comn++);		
		// The comment, distance and skill bonus amounts are written as numeric cells through
		// doubleValue.
		cell.setCellValue(vo.getCommentMoney().doubleValue());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getDistanceMoney().doubleValue());
		
		cell=row.createCell(comn++);		
		cell.setCellValue(vo.getSkillsMoney().doubleValue());
		
		cell=row.createCell(comn++);		
		// The customer name, phone and address columns each start blank and are filled only when
		// the service order view is present.
		cell.setCellValue("");	
		if(vo.getServiceOrderVO()!=null){
			cell.setCellValue(vo.getServiceOrderVO().getCustomerName());
		}
		
		cell=row.createCell(comn++);		
		cell.setCellValue("");
		if(vo.getServiceOrderVO()!=null){
			cell.setCellValue(vo.getServiceOrderVO().getCustomerTelephone());
		}

		cell=row.createCell(comn++);
		cell.setCellValue("");
		if(vo.getServiceOrderVO()!=null){
			// The address here is community plus address, with no district and no duplicate check,
			// unlike the order sheet.
			cell.setCellValue(vo.getServiceOrderVO().getCustomerCommunity()+vo.getServiceOrderVO().getCustomerAddress());
		}
			
		cell=row.createCell(comn++);		
		// The final column carries the worker link's own remark field, not the order's.
		cell.setCellValue(vo.getDesc1());
	}

}
