/*
 * JPA entity for the t_org_corp table that extends the shared OrgInfoEntity with an e-shop name,
 * shop-related flags and policy codes, a hotline, opening and closing times and a salesman URL.
 * Its mappings are declared on the getters. CorpInfoServiceImpl serves these rows through its
 * Redis-backed base service.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.entity;

import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_org_corp")
public class CorpInfoEntity extends OrgInfoEntity {
    //电子商务自定义名称
    private String eshopName;
    //自定义配置 信息是否开启  商户信息是否开启
    private Integer customRole;
    //自营商户是否关联商户
    private Integer limitShops;
    //商家类型
    private Integer shopSelectPolicy;


    private String hotline;

    private Integer officeTime;

    private Integer closeTime;

    private String salesmanUrl;

    @Column(name="eshop_name", length = 64)
    public String getEshopName() {
        return eshopName;
    }

    public void setEshopName(String eshopName) {
        this.eshopName = eshopName;
    }

    @Column(name = "custom_role")
    public Integer getCustomRole() {
        return customRole;
    }

    public void setCustomRole(Integer customRole) {
        this.customRole = customRole;
    }

    /**
     * An Integer rather than a boolean, so the column can hold null or codes beyond on and off.
     */
    @Column(name="limit_shops")
    public Integer getLimitShops() {
        return limitShops;
    }

    public void setLimitShops(Integer limitShops) {
        this.limitShops = limitShops;
    }

    @Column(name="shop_select_policy")
    public Integer getShopSelectPolicy() {
        return shopSelectPolicy;
    }

    public void setShopSelectPolicy(Integer shopSelectPolicy) {
        this.shopSelectPolicy = shopSelectPolicy;
    }

    @Column(name="hotline", length = 64)
    public String getHotline() {
        return hotline;
    }

    public void setHotline(String hotline) {
        this.hotline = hotline;
    }

    /**
     * Opening and closing times are plain integers, and this class fixes neither their unit nor
     * their encoding.
     */
    @Column(name="office_time", length = 64)
    public Integer getOfficeTime() {
        return officeTime;
    }

    public void setOfficeTime(Integer officeTime) {
        this.officeTime = officeTime;
    }

    @Column(name = "close_time", length = 64)
    public Integer getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(Integer closeTime) {
        this.closeTime = closeTime;
    }

    @Column(name = "salesman_url", length = 255)
    public String getSalesmanUrl() {
        return salesmanUrl;
    }

    public void setSalesmanUrl(String salesmanUrl) {
        this.salesmanUrl = salesmanUrl;
    }
}
