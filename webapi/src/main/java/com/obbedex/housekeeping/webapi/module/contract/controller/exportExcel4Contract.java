/*
 * Writes contract records into a spreadsheet sheet through the Apache POI cell API.
 * createSheetHeaderForContract puts twenty column titles in row 0, and createSheetDataForContract
 * fills a caller-supplied row with twenty values from one ContractInfoVO. The two methods share no
 * state, so columns line up only by position: the k-th cell written by one matches the k-th title
 * written by the other. Any column that is added, removed or moved must change in both methods in
 * the same order.
 */
package com.obbedex.housekeeping.webapi.module.contract.controller;

import com.obbedex.housekeeping.basicservice.common.enums.ContractStateEnum;
import com.obbedex.housekeeping.webapi.module.contract.view.ContractInfoVO;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class exportExcel4Contract {


    public static void createSheetHeaderForContract(Sheet sheet) {

        // The header always goes into row 0, so callers must start their data rows at index 1 or
        // later to avoid overwriting it.
        int index = 0;

        // Column positions come only from this counter going up once per cell, so the order of the
        // statements below sets the column order.
        int comn = 0;

        Row headRow = sheet.createRow(index++);
        Cell cell;

        cell = headRow.createCell(comn++);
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
        cell.setCellValue("收款时间");

        cell = headRow.createCell(comn++);
        cell.setCellValue("应收金额");

        cell = headRow.createCell(comn++);
        cell.setCellValue("实收金额");

        cell = headRow.createCell(comn++);
        cell.setCellValue("合同总次数");

        cell = headRow.createCell(comn++);
        cell.setCellValue("合同完成次数");


        cell = headRow.createCell(comn++);
        cell.setCellValue("剩余完成次数");


        cell = headRow.createCell(comn++);
        cell.setCellValue("剩余服务金额");

        cell = headRow.createCell(comn++);
        cell.setCellValue("平均单次服务价格");

        cell = headRow.createCell(comn++);
        cell.setCellValue("合同状态");


        cell = headRow.createCell(comn++);
        cell.setCellValue("市");

        cell = headRow.createCell(comn++);
        cell.setCellValue("区县");

        cell = headRow.createCell(comn++);
        cell.setCellValue("小区");

        cell = headRow.createCell(comn++);
        cell.setCellValue("地址");

        cell = headRow.createCell(comn++);
        cell.setCellValue("业务员");

    }


    /**
     * Fills one row in the header's column order, starting at column 0; leftMoney is divided by
     * 100 before display, while adjMoney is printed as given with two decimals.
     */
    public static void createSheetDataForContract(Row row, ContractInfoVO vo, long leftMoney, double adjMoney) {

        int comn = 0;

        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrgName());

        cell = row.createCell(comn++);
        // When the VO has no org user, the customer cell is created but left with no value, so the
        // later columns keep their positions.
        if (vo.getOrgUser() != null) {
            cell.setCellValue(vo.getOrgUser().getUserName() + " " + vo.getOrgUser().getTel());
        }

        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getCreateTime()));

        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getStartTime()));

        cell = row.createCell(comn++);
        cell.setCellValue(TimeUtils.formatYMDTime(vo.getEndTime()));

        cell = row.createCell(comn++);

        // The payment-time cell starts as an empty string and is overwritten only for an audit
        // time above 100, so a null, zero or small time shows blank instead of a formatted
        // near-epoch date.
        cell.setCellValue("");

        if (vo.getAuditTime() != null && vo.getAuditTime() > 100) {
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getAuditTime()));
        }

        cell = row.createCell(comn++);
        // Multiplying by 1.0 turns the payment into a double for the %.2f pattern, for example
        // 1500 becomes "1500.00".
        cell.setCellValue(String.format("%.2f", vo.getPayment() * 1.0));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", vo.getActualPayment() * 1.0));

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getTotalWorkTimes());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getFinishedTimes());

        cell = row.createCell(comn++);
        // The remaining count is derived here rather than read from the VO: 10 total and 4
        // finished give 6.
        cell.setCellValue(vo.getTotalWorkTimes() - vo.getFinishedTimes());

        cell = row.createCell(comn++);

        // leftMoney is divided by 100 in floating point, so 12345 is written as "123.45".
        cell.setCellValue(String.format("%.2f", leftMoney * 1.0 / 100));

        cell = row.createCell(comn++);
        cell.setCellValue(String.format("%.2f", adjMoney));

        cell = row.createCell(comn++);
        cell.setCellValue("");
        // The state cell is preset to an empty string so that it stays blank when no enum constant
        // is found for the state code.
        ContractStateEnum stateEnum = ContractStateEnum.valueOf(vo.getContractState());

        if (stateEnum != null) {
            cell.setCellValue(stateEnum.getDesc());
        }


        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCity());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getDistrict());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCommunity());

        cell = row.createCell(comn++);
        cell.setCellValue(vo.getAddress());

        cell = row.createCell(comn++);
        // The salesman cell is also preset to an empty string so a null name leaves it blank and
        // the row keeps the full twenty cells.
        cell.setCellValue("");
        if (vo.getSalesmanUserName() != null) {
            cell.setCellValue(vo.getSalesmanUserName());
        }


    }


}
