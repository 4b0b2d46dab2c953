/*
 * Writes order data into Apache POI sheets for two spreadsheet exports, one for service orders
 * (HouseServiceOrderVO) and one for housekeeper work-order links (OrderHouseWorkerLinkVO). Each
 * export has a header method that writes row 0 of a sheet and a data method that fills one
 * caller-created row. A caller writes the header once, then creates rows from index 1 and passes
 * each to the matching data method. Within a pair, the header labels and data cells are written
 * left to right with a shared column counter. Adding, removing or reordering a column therefore
 * means changing both methods of the pair the same way.
 */
package com.obbedex.housekeeping.webapi.module.order.housework.controller;

import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.webapi.module.order.housework.view.HouseServiceOrderVO;
import com.obbedex.housekeeping.webapi.module.order.housework.view.OrderHouseWorkerLinkVO;
import com.obbedex.mycommon.utils.TimeUtils;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class exportExcel4HouseOrder {

    /**
     * Writes 17 labels into row 0, in the same order that createSheetDataForOrder fills its cells;
     * calling it on a sheet that already has row 0 replaces that row.
     */
    public static void createSheetHeaderForOrder(Sheet sheet){ int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("订单编码");
        cell = headRow.createCell(comn++);
        cell.setCellValue("门店");
        cell = headRow.createCell(comn++);
        cell.setCellValue("预约时间");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户姓名");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户电话");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址");
        cell = headRow.createCell(comn++);
        cell.setCellValue("服务名称");
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单金额");
        cell = headRow.createCell(comn++);
        cell.setCellValue("支付金额");
        cell = headRow.createCell(comn++);
        cell.setCellValue("合同编号");
        cell = headRow.createCell(comn++);
        cell.setCellValue("验单人");
        cell = headRow.createCell(comn++);
        cell.setCellValue("验单时间");
        cell = headRow.createCell(comn++);
        cell.setCellValue("收款人");
        cell = headRow.createCell(comn++);
        cell.setCellValue("收款时间");
        cell = headRow.createCell(comn++);
        cell.setCellValue("结算方式");
        cell = headRow.createCell(comn++);
        cell.setCellValue("服务总时长(分钟)");
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单备注");
    }

    /**
     * Fills 17 cells of the given row, mostly as text. Nullable fields become empty strings so
     * every column is always created and later columns never shift left.
     */
    public static void createSheetDataForOrder(Row row, HouseServiceOrderVO vo) {
        int comn = 0;
        Cell cell = row.createCell(comn++);
        cell.setCellValue(vo.getCode());  //订单编码
        cell = row.createCell(comn++);  //门店
        cell.setCellValue(vo.getOrgName());
        cell = row.createCell(comn++);  //预约时间
        cell.setCellValue("");
        // The cell is first set to an empty string, so a null book time or one of 100 or less
        // leaves the column blank instead of formatting it.
        if(vo.getBookTime()!=null && vo.getBookTime()>100){
            cell.setCellValue(TimeUtils.formatYMDTime(vo.getBookTime()));
        }
        cell = row.createCell(comn++);//客户姓名
        cell.setCellValue(vo.getCustomerName());
        cell = row.createCell(comn++);//客户电话
        cell.setCellValue(vo.getCustomerTelephone());
        cell = row.createCell(comn++);//客户地址
        // Null parts are treated as empty; if the address already contains the
        // community name, the community is left out so it does not appear twice.
        String district=vo.getCustomerDistrict()==null?"":vo.getCustomerDistrict();
        String community=vo.getCustomerCommunity()==null?"":vo.getCustomerCommunity();
        String address=vo.getCustomerAddress()==null?"":vo.getCustomerAddress();
        // With district "D", community "C" and address "C-12", the first value is "DC-12"; because
        // "C-12" contains "C", it is then overwritten with "DC-12" built from district and address
        // only, so "C" appears once.
        cell.setCellValue(district+community+address);
        // An empty community is found at index 0 of any address, so the second branch runs and
        // gives the same text as the first.
        if(address.indexOf(community)>=0){
            cell.setCellValue(district+address);
        }
        cell = row.createCell(comn++);//服务名称
        cell.setCellValue( vo.getGoodsName());

        cell = row.createCell(comn++);//订单金额
        // Amounts are stored as text via string concatenation, so spreadsheet tools will not sum
        // this column as numbers without conversion.
        cell.setCellValue(vo.getPayment()==null?"":vo.getPayment()+"");

        cell = row.createCell(comn++);//支付金额
        cell.setCellValue(vo.getActualPayment()==null?"":vo.getActualPayment()+"");


        cell = row.createCell(comn++);//合同编号
        cell.setCellValue(vo.getContractNo()==null?"":vo.getContractNo());

        cell = row.createCell(comn++);//验单人
        cell.setCellValue(vo.getAuditUserName()==null?"":vo.getAuditUserName());

        cell = row.createCell(comn++);//验单时间
        // Audit and financial-audit times use the date-and-time formatter, whereas the booking
        // time above uses the date-only one.
        cell.setCellValue(vo.getAuditTime()==null?"": TimeUtils.formatYMDHMSTime(vo.getAuditTime()));

        cell = row.createCell(comn++);//收款人
        cell.setCellValue(vo.getFinancialAuditUserName()==null?"":vo.getFinancialAuditUserName()+"");

        cell = row.createCell(comn++);//收款时间
        cell.setCellValue(vo.getFinancialAuditTime()==null?"": TimeUtils.formatYMDHMSTime(vo.getFinancialAuditTime()));

        cell = row.createCell(comn++);//结算方式
        cell.setCellValue( vo.getSettlementMethod()==null?"": vo.getSettlementMethod()+"");

        cell = row.createCell(comn++);//服务时长
        cell.setCellValue(vo.getServiceTime()==null?"":  vo.getServiceTime()+"");

        cell = row.createCell(comn++);//备注
        cell.setCellValue(vo.getDesc1());

    }

    /**
     * Writes 19 labels into row 0 in the column order used by createSheetDataForWorkerOrder.
     */
    public static void createSheetHeaderForWorkerOrder(Sheet sheet){ int index = 0;
        int comn = 0;
        Row headRow = sheet.createRow(index++);
        Cell cell = headRow.createCell(comn++);
        cell.setCellValue("订单号");
        cell = headRow.createCell(comn++);
        cell.setCellValue("门店");
        cell = headRow.createCell(comn++);
        cell.setCellValue("服务商品");
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单金额");
        cell = headRow.createCell(comn++);
        cell.setCellValue("服务产值");
        cell = headRow.createCell(comn++);
        cell.setCellValue("家政工姓名");
        cell = headRow.createCell(comn++);
        cell.setCellValue("家政工电话");
        cell = headRow.createCell(comn++);
        cell.setCellValue("分配比例");
        cell = headRow.createCell(comn++);
        cell.setCellValue("提成比例");
        cell = headRow.createCell(comn++);
        cell.setCellValue("预约时间");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户评分");
        cell = headRow.createCell(comn++);
        cell.setCellValue("服务距离");
        cell = headRow.createCell(comn++);
        cell.setCellValue("评价上浮收入");
        cell = headRow.createCell(comn++);
        cell.setCellValue("距离上浮收入");
        cell = headRow.createCell(comn++);
        cell.setCellValue("技能等级上浮收入");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户姓名");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户电话");
        cell = headRow.createCell(comn++);
        cell.setCellValue("客户地址");
        cell = headRow.createCell(comn++);
        cell.setCellValue("订单备注");
    }

    /**
     * Fills 19 cells of the row. Money columns are written as numeric doubles here, unlike the
     * text amounts in createSheetDataForOrder. Customer fields come from the nested service order
     * when one is attached.
     */
    public static void createSheetDataForWorkerOrder(Row row, OrderHouseWorkerLinkVO vo) {
        Cell cell = null;
        int comn = 0;
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrderCode());   //订单号
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getOrgName());  //门店
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getGoodsName());  //服务商品
        cell = row.createCell(comn++);
        // The cell is pre-set to empty so the column exists even when no service order or payment
        // is attached.
        cell.setCellValue("");//订单金额
        // The order amount is written only when the service order and its payment are present.
        if(vo.getServiceOrderVO() !=null && vo.getServiceOrderVO().getPayment() !=null)
            cell.setCellValue(vo.getServiceOrderVO().getPayment().doubleValue());  //订单金额
        cell = row.createCell(comn++);
        // money, commentMoney, distanceMoney and skillsMoney are read through doubleValue() with
        // no null check, so each must be set on every VO passed in.
        cell.setCellValue(vo.getMoney().doubleValue());  //服务产值
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getHouseWorkerName());  //家政工姓名
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getHouseWorkerMobile()); //家政工电话
        cell = row.createCell(comn++);
        // The allocation ratio is the HomeKeepingUtils.work_output_rate constant and is identical
        // on every row, while the commission ratio is per record; for example, a dividedRatio of
        // 30 is shown as "30%".
        cell.setCellValue(""+HomeKeepingUtils.work_output_rate+"%"); //分配比例
        cell = row.createCell(comn++);
        cell.setCellValue(""+vo.getDividedRatio()+"%"); //提成比例
        cell = row.createCell(comn++);
        // A null booking time gives an empty cell; otherwise it is written with date and time, not
        // the date-only form used by the order export.
        cell.setCellValue(vo.getBookTime()==null?"":TimeUtils.formatYMDHMSTime(vo.getBookTime())); //订单预约时间
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCommentScore()); //客户评分
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getServiceCustomerDistance()); //服务距离
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getCommentMoney().doubleValue()); //评分上浮收入
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getDistanceMoney().doubleValue()); //距离上浮收入
        cell = row.createCell(comn++);
        cell.setCellValue(vo.getSkillsMoney().doubleValue()); //技能等级上浮收入

        cell = row.createCell(comn++);//客户姓名

        // Each customer column is blanked first and overwritten only when a service order is
        // linked, so rows without one keep three empty customer cells.
        cell.setCellValue("");
        if(vo.getServiceOrderVO()!=null)
            cell.setCellValue( vo.getServiceOrderVO().getCustomerName());
        cell = row.createCell(comn++);//客户电话"
            cell.setCellValue("");

            if(vo.getServiceOrderVO()!=null)
        {
            cell.setCellValue( vo.getServiceOrderVO().getCustomerTelephone());
        }
        cell = row.createCell(comn++);//客户地址"
        cell.setCellValue("");
        if(vo.getServiceOrderVO()!=null)
        {
            // Unlike the order export, this address joins only community and address, with no
            // district and no check for a repeated community name.
            cell.setCellValue( vo.getServiceOrderVO().getCustomerCommunity()+vo.getServiceOrderVO().getCustomerAddress());
        }
        cell = row.createCell(comn++);//备注
        // The remark is the last column; any new column must go before it here and before the
        // matching label in the header method, or after both.
        cell.setCellValue(vo.getDesc1());
    }
}
