/*
 * JPA entity for the t_corp_config table, holding one corporation's settings: dispatch mode, a
 * WeChat component app id, a comment URL, cash withdrawal limits, retained-cash rules and bank
 * details. Its id comes from AutoIdEntity, and every column mapping sits on a getter.
 * CorpConfigServiceImpl loads it by corpId alone and accepts at most one row per corp.
 */
package com.obbedex.housekeeping.basicservice.module.org.corp.entity;

import com.obbedex.mycommon.orm.AutoIdEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_corp_config")
public class CorpConfigEntity extends AutoIdEntity {

    //企业id
    private Long corpId;

    //派单模式
    private Integer dispatchType;

    //第三方平台方的微信公众号id
    private String wechatComponentAppId;

    private String serviceOrderCommentUrl;

    //最大提现
    private Long maxFetchCash;

    //最小提现
    private Long minFetchCash;
    //保留金额类型
    private Integer retainedType;
    //固定保留金额数
    private Integer minRetainedCash;
    //银行名称
    private String bankName;
    //银行卡号
    private String bankCardNo;

    /**
     * Lookup key for CorpConfigServiceImpl, which queries with only this property set; a second
     * row with the same value makes that lookup fail, and the caller gets null.
     */
    @Column(name = "corp_id")
    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }


    @Column(name = "dispatch_type")
    public Integer getDispatchType() {
        return dispatchType;
    }

    public void setDispatchType(Integer dispatchType) {
        this.dispatchType = dispatchType;
    }

    @Column(name = "wechat_component_appid", length = 32)
    public String getWechatComponentAppId() {
        return wechatComponentAppId;
    }

    public void setWechatComponentAppId(String wechatComponentAppId) {
        this.wechatComponentAppId = wechatComponentAppId;
    }

    @Column(name = "service_order_comment_url", length = 255)
    public String getServiceOrderCommentUrl() {
        return serviceOrderCommentUrl;
    }

    public void setServiceOrderCommentUrl(String serviceOrderCommentUrl) {
        this.serviceOrderCommentUrl = serviceOrderCommentUrl;
    }

    /**
     * The withdrawal bounds are Long while minRetainedCash is Integer; this class does not check
     * that the minimum stays at or below the maximum.
     */
    @Column(name = "max_fetch_cash")
    public Long getMaxFetchCash() {
        return maxFetchCash;
    }

    public void setMaxFetchCash(Long maxFetchCash) {
        this.maxFetchCash = maxFetchCash;
    }

    @Column(name = "min_fetch_cash")
    public Long getMinFetchCash() {
        return minFetchCash;
    }

    public void setMinFetchCash(Long minFetchCash) {
        this.minFetchCash = minFetchCash;
    }

    @Column(name = "retained_type")
    public Integer getRetainedType() {
        return retainedType;
    }

    public void setRetainedType(Integer retainedType) {
        this.retainedType = retainedType;
    }

    @Column(name = "min_retained_cash")
    public Integer getMinRetainedCash() {
        return minRetainedCash;
    }

    public void setMinRetainedCash(Integer minRetainedCash) {
        this.minRetainedCash = minRetainedCash;
    }

    @Column(name="bank_name", length = 127)
    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    /**
     * Held as a string, so leading zeros and long card numbers are kept as entered, up to 64
     * characters.
     */
    @Column(name="bank_card_no", length = 64)
    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }


}
