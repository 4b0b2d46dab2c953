/*
 * Holds the JSON request body for setting an e-commerce order's booking time.
 */
package com.obbedex.housekeeping.apps.module.wechateshop.controller.order.vo;

import java.util.List;

public class BookTimeSetting4EshopOrder {
    /**
     * Order code that the controller passes to getOrderByCode.
     */
    private String ecode;

    private List<BookTimeSettingVO> scheduling; // 选中的时间

    public String getEcode() {
        return ecode;
    }

    public void setEcode(String ecode) {
        this.ecode = ecode;
    }

    public List<BookTimeSettingVO> getScheduling() {
        return scheduling;
    }

    public void setScheduling(List<BookTimeSettingVO> scheduling) {
        this.scheduling = scheduling;
    }
}
