/*
 * Writes electrical orders into an Apache POI sheet. createSheetHeaderForOrder puts 22 column
 * titles in row 0. createSheetDataForOrder writes one row for each product line of an order,
 * starting at a given row. Each data row repeats the order-level fields and then adds that
 * product's fields, in the same column order as the header, so adding or moving a column means
 * changing both methods in step. The data method returns the number of rows it wrote, so the next
 * order's start row is the old start row plus that count.
 */
package com.obbedex.housekeeping.webapi.module.eshop.electrical.controller;

import com.obbedex.housekeeping.basicservice.common.enums.OrderPayStatusEnum;
import com.obbedex.housekeeping.basicservice.common.enums.PayTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserWealthDoTypeEnum;
import com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrderProductLinkVO;
import com.obbedex.housekeeping.webapi.module.eshop.electrical.vo.OrgElectricalOrderVO;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class exportExcel4ElectricalOrder {
    /**
     * The header always goes in row 0. comn advances once per cell, so the titles fill columns 0
     * through 21.
     */
    public static void createSheetHeaderForOrder(Sheet sheet) {
        int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("电商订单号");//电商订单号
        cell = headRow.createCell(comn++);
        cell.setCellValue("商户订单号");//商户订单号
        cell = headRow.createCell(comn++);
        cell.setCellValue("支付状态");//支付状态
        cell = headRow.createCell(comn++);
        cell.setCellValue("支付方式");//支付方式
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户昵称");//客户昵称
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户电话");//客户电话
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址[区县]");//客户地址[区县]
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址[小区]");//客户地址[小区]
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址[地址]");//客户地址[地址]
        cell = headRow.createCell(comn++);
        cell.setCellValue("组织名称");//组织名称
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单金额");//订单金额
        cell = headRow.createCell(comn++);
        cell.setCellValue("支付金额");//支付金额
        cell = headRow.createCell(comn++);
        cell.setCellValue("实际支付金额");//实际支付金额
        cell = headRow.createCell(comn++);
        cell.setCellValue("支付时间");//支付时间
        cell = headRow.createCell(comn++);
        cell.setCellValue("方式");//方式
        cell = headRow.createCell(comn++);
        cell.setCellValue("产品名称");//产品名称
        cell = headRow.createCell(comn++);
        cell.setCellValue("购买次数");//购买次数
        cell = headRow.createCell(comn++);
        cell.setCellValue("商品数量");//商品数量
        cell = headRow.createCell(comn++);
        cell.setCellValue("创建时间");//创建时间
        cell = headRow.createCell(comn++);
        cell.setCellValue("备注");//备注
        cell = headRow.createCell(comn++);
        cell.setCellValue("销售员姓名");//销售员姓名
        cell = headRow.createCell(comn++);
        cell.setCellValue("销售员电话");//销售员电话

    }
    /**
     * Writes nothing and returns 0 when the product list is null or empty. Otherwise it uses rows
     * startRow through startRow plus the list size minus one. For example, startRow 5 with 3
     * products fills rows 5, 6 and 7 and returns 3, so the next order starts at row 8.
     */
    public static int createSheetDataForOrder(Sheet sheet, int startRow, OrgElectricalOrderVO vo) {
        if(vo.getPdList() == null || vo.getPdList().size() < 1){
           return 0;
        }
        int index = startRow;
        for (OrderProductLinkVO pdvo:vo.getPdList()) {
            Row row = sheet.createRow(index++);
            int comn = 0;
            Cell cell = row.createCell(comn++);
            cell.setCellValue(vo.getCode());// 电商订单号
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getOutTrade());// 商户订单号
            //payStatus支付状态
            OrderPayStatusEnum payStatusEnum = OrderPayStatusEnum.valueOf(vo.getPayStatus());
            cell = row.createCell(comn++);
            cell.setCellValue(payStatusEnum!= null?payStatusEnum.getMessage():"");// 支付状态
            //支付类型
            PayTypeEnum payTypeEnum = PayTypeEnum.valueOfType(vo.getPayType());
            cell = row.createCell(comn++);
            cell.setCellValue(payTypeEnum!= null?payTypeEnum.getMessage():"");// 支付方式
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getCustomerName());// 客户昵称
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getCustomerTelephone());// 客户电话
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getCustomerDistrict());// 客户地址[区县]
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getCustomerCommunity());//客户地址[小区]
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getCustomerAddress());//客户地址[地址]
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getOrgName());//组织名称
            cell = row.createCell(comn++);
            // Order amount, payment and actual payment must all be non-null here, because
            // doubleValue is called on each of them directly and they are written as numeric
            // cells.
            cell.setCellValue(vo.getOriginPayment().doubleValue());//订单金额
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getPayment().doubleValue());// 支付金额
            cell = row.createCell(comn++);
            cell.setCellValue(vo.getActualPayment().doubleValue());//实际支付金额
            cell = row.createCell(comn++);
            // A null pay time gives an empty cell, but the creation time below is formatted
            // without a null check.
            cell.setCellValue(vo.getPayTime() != null?TimeUtils.formatYMDHMSTime(vo.getPayTime()):"");// 支付时间

            cell = row.createCell(comn++);
            // This product-level type falls back to the fixed text "无" when no enum matches.
            UserWealthDoTypeEnum doTypeEnum = UserWealthDoTypeEnum.valueOf(pdvo.getUserWealthDoType());
            cell.setCellValue(doTypeEnum == null ?"无":doTypeEnum.getDesc());

            cell = row.createCell(comn++);
            cell.setCellValue(pdvo.getGoodsName());// 产品名称
            cell = row.createCell(comn++);
            cell.setCellValue(pdvo.getCount());//购买次数
            cell = row.createCell(comn++);
            // Quantity is written as text: goodsValue followed by unit and spec, with a null unit
            // or spec left out. For example, value 2, unit "kg" and a null spec give "2kg".
            cell.setCellValue(pdvo.getGoodsValue() + (pdvo.getPerunit() == null ? "" : pdvo.getPerunit())
                    + (pdvo.getSpecs() == null ? "" : pdvo.getSpecs()));// 商品数量

            cell = row.createCell(comn++);
            cell.setCellValue(TimeUtils.formatYMDHMSTime(vo.getCreateTime()));// 创建时间

            cell = row.createCell(comn++);
            cell.setCellValue(vo.getDesc1());// 备注
            //销售员姓名，销售员电话
            cell = row.createCell(comn++);
            // Each salesperson cell is first set to empty text, so it exists even when there is no
            // sales user view, and is then overwritten when one is present.
            cell.setCellValue("");// 销售员姓名
            if(vo.getSalaceUserView() != null){
               cell.setCellValue(vo.getSalaceUserView().getUserName());// 销售员姓名

            }
            cell = row.createCell(comn++);
            cell.setCellValue("");// 销售员电话
            if(vo.getSalaceUserView() != null){
                cell.setCellValue(vo.getSalaceUserView().getTel());// 销售员电话
            }
        }
        // The list size equals the number of rows written, because the loop creates exactly one
        // row for each product.
        return vo.getPdList().size();
    }
}
