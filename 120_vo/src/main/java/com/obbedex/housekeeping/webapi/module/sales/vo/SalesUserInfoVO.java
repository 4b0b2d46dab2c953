/*
 * Carries a salesperson record between the entity layer and the web API. The entity constructor
 * copies the entity's fields and turns the stored integer commission into a fraction by dividing
 * by 10000. update writes the editable fields back, multiplying by 10000 and rounding.
 * copySalesman and copyLinkBP attach nested views of the related user and the bound partner, and
 * each ignores null input. Nothing keeps the nested views in sync with linkbpId or userId.
 */
package com.obbedex.housekeeping.webapi.module.sales.vo;

import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.org.vo.BPartnersInfoVO;

public class SalesUserInfoVO {
    /** 主键 */
    private Long id;
    /** 销售员用户id */
    private Long userId;
    /** 用户类别 */
    private Integer userType;
    /** 公司id */
    private Long corpId;
    /** 用户代码 */
    private String code;
    /** 联系方式 */
    private String tel;
    /** 销售员名 */
    private String userName;
    /** 状态 */
    private Integer nstatus;
    /** 绑定商户id */
    private Long linkbpId;
    /** 提成比例 */
    private Double commissionRatio;
    /** 是否可以提现 */
    private Integer isCanFetchCash;
    /** 创建时间 */
    private Long createTime;

    /**
     * Null until copySalesman is given a non-null user.
     */
    private OrgUserVO salesmanVo;

    /**
     * Null until copyLinkBP is given a BPartnersInfoEntity.
     */
    private BPartnersInfoVO linkBpVO;

    public SalesUserInfoVO(){}

    /**
     * The entity must not be null, since the first getter call would throw. The nested views are
     * not filled here; call copySalesman and copyLinkBP afterwards.
     */
    public SalesUserInfoVO(SalesUserInfoEntity entity){
        this.id = entity.getId();
        this.userName = entity.getUserName();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.corpId = entity.getCorpId();
        this.code = entity.getCode();
        this.tel = entity.getTel();
        this.nstatus = entity.getNstatus();
        this.linkbpId = entity.getLinkbpId();
        // Starts at zero so the view carries 0 rather than null when the entity has no ratio.
        this.commissionRatio = 0D;
        if(entity.getCommissionRatio() != null){
            // Turns the stored scaled integer into a fraction, for example 1500 becomes 1500.0 /
            // 10000 = 0.15.
            this.commissionRatio = (entity.getCommissionRatio().intValue() * 1.0D) / 10000;
        }
        this.isCanFetchCash = entity.getIsCanFetchCash();
        this.createTime = entity.getCreateTime();
    }

    /**
     * Writes back only the editable fields. id, userId, userType, corpId, code and createTime on
     * the entity stay as they were. A null entity does nothing.
     */
    public void update(SalesUserInfoEntity entity){
        if(entity == null){
            return;
        }
        entity.setUserName(this.userName);
        entity.setTel(this.tel);
        entity.setNstatus(this.nstatus);
        entity.setLinkbpId(this.linkbpId);
        // A null ratio leaves the entity's stored ratio unchanged. The other fields are
        // overwritten even when they are null here.
        if(commissionRatio != null){
            // Rounds to the nearest integer instead of truncating, so floating error in the
            // product cannot drop a unit. For example, 0.15 gives 1500, which reverses the
            // constructor's scaling.
            entity.setCommissionRatio((int)Math.round(this.commissionRatio * 10000));
        }
        entity.setIsCanFetchCash(this.isCanFetchCash);

    }

    /**
     * A null user leaves any existing salesmanVo in place.
     */
    public void copySalesman(OrgUserEntity salesman){
        if(salesman == null){
            return;
        }
        this.salesmanVo = new OrgUserVO(salesman);
    }

    public void copyLinkBP(OrgInfoEntity org){
        if(org == null){
            return;
        }
        // Any other OrgInfoEntity subtype is skipped silently, so linkBpVO keeps its previous
        // value.
        if(org instanceof BPartnersInfoEntity){
            this.linkBpVO = new BPartnersInfoVO((BPartnersInfoEntity)org);
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Integer getUserType() {
        return userType;
    }

    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public Long getCorpId() {
        return corpId;
    }

    public void setCorpId(Long corpId) {
        this.corpId = corpId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Integer getNstatus() {
        return nstatus;
    }

    public void setNstatus(Integer nstatus) {
        this.nstatus = nstatus;
    }

    public Long getLinkbpId() {
        return linkbpId;
    }

    public void setLinkbpId(Long linkbpId) {
        this.linkbpId = linkbpId;
    }

    /**
     * Returns the fraction, such as 0.15, not the scaled integer stored on the entity.
     */
    public Double getCommissionRatio() {
        return commissionRatio;
    }

    public void setCommissionRatio(Double commissionRatio) {
        this.commissionRatio = commissionRatio;
    }

    public Integer getIsCanFetchCash() {
        return isCanFetchCash;
    }

    public void setIsCanFetchCash(Integer isCanFetchCash) {
        this.isCanFetchCash = isCanFetchCash;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public OrgUserVO getSalesmanVo() {
        return salesmanVo;
    }

    public void setSalesmanVo(OrgUserVO salesmanVo) {
        this.salesmanVo = salesmanVo;
    }

    public BPartnersInfoVO getLinkBpVO() {
        return linkBpVO;
    }

    public void setLinkBpVO(BPartnersInfoVO linkBpVO) {
        this.linkBpVO = linkBpVO;
    }
}
