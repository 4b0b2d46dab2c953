/*
 * Provides an alternative order spreadsheet layout that adds the store name and contract number,
 * as static helpers working on a sheet or row the caller creates. The header writer puts fourteen
 * titles, A to N, into row 0. The data writer fills one order's row starting from column A, so
 * callers need to create data rows from row 1 onward to avoid the header.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class exportExcel4HouseOrder {

    /**
     * Row 0 receives the header, and the titles must stay in the same order as the cells the data
     * writer creates for them.
     */
    public static void createSheetHeaderForOrder(Sheet sheet){
        int index = 0;
        int columnIndex = 0;

        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(columnIndex++); //A列
        cell.setCellValue("订单编码");
        cell = headRow.createCell(columnIndex++);   //B 列
        cell.setCellValue("门店");
        cell = headRow.createCell(columnIndex++);   //C 列
        cell.setCellValue("预约时间");
        cell = headRow.createCell(columnIndex++);   //D
        cell.setCellValue("客户姓名");
        cell = headRow.createCell(columnIndex++);   //E
        cell.setCellValue( "客户电话");
        cell = headRow.createCell(columnIndex++);   //F
        cell.setCellValue("客户地址");
        cell = headRow.createCell(columnIndex++);   //G
        cell.setCellValue("服务名称");
        cell = headRow.createCell(columnIndex++);   //H
        cell.setCellValue("订单金额");
        cell = headRow.createCell(columnIndex++);   //I
        cell.setCellValue("支付金额");
        cell = headRow.createCell(columnIndex++);   //J
        cell.setCellValue("合同编号");
        cell = headRow.createCell(columnIndex++);   //K
        cell.setCellValue("验单人");
        cell = headRow.createCell(columnIndex++);   //L
        cell.setCellValue("验单时间");
        cell = headRow.createCell(columnIndex++);   //M
        cell.setCellValue("收款人");
        cell = headRow.createCell(columnIndex++);   //N
        cell.setCellValue("收款时间");
    }

    public static void createSheetDataForOrder(Row row, HouseServiceOrderVO vo){
        int columnIndex = 0;

        Cell cell = row.createCell(columnIndex++); //A列
        cell.setCellValue(vo.getCode());
        cell =row.createCell(columnIndex++);   //B 列
        cell.setCellValue(vo.getOrgName());
        cell =row.createCell(columnIndex++);   //C 列
        // The booking time column stays blank unless the time is present and above 100, in which
        // case TimeUtils.formatYMDTime supplies the text.
        cell.setCellValue("");
        if(vo.getBookTime() != null && vo.getBookTime() > 100)
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
        cell =row.createCell(columnIndex++);   //D
        cell.setCellValue(vo.getCustomerName());
        cell =row.createCell(columnIndex++);   //E
        cell.setCellValue(vo.getCustomerTelephone());
        cell =row.createCell(columnIndex++);   //F
        // Same address rule as the other export: the community name is left out when the street
        // address already contains it, so it does not appear twice.
        cell.setCellValue( vo.getCustomerDistrict()+vo.getCustomerCommunity()+vo.getCustomerAddress());
        //地址已包含小区名时不再重复拼接
        if(vo.getCustomerAddress() != null && vo.getCustomerCommunity() != null && vo.getCustomerAddress().indexOf(vo.getCustomerCommunity()) >= 0)
            cell.setCellValue( vo.getCustomerDistrict() + vo.getCustomerAddress());
        cell =row.createCell(columnIndex++);   //G
        cell.setCellValue(vo.getGoodsName());
        cell =row.createCell(columnIndex++);   //H
        // Amounts are divided by 100 and shown to two decimals, so 5000 becomes "50.00".
        cell.setCellValue(String.format("%.2f",vo.getPayment()*1.0/100));
        cell =row.createCell(columnIndex++);   //I
        cell.setCellValue(String.format("%.2f",vo.getActualPayment()*1.0/100));
        cell =row.createCell(columnIndex++);   //J
        // A missing contract number is written as an empty string instead of passing null to the
        // cell.
        cell.setCellValue(vo.getContractNo() == null ? "" : vo.getContractNo());
    }
}
