/*
 * Carries one sales user between the web layer and SalesUserInfoEntity, together with related data
 * attached after construction. The entity constructor copies the stored columns, update writes the
 * editable subset back onto an entity, and the copy methods fill nested views (the linked org
 * user, a business-partner org, the area list and a WeChat account name) only when they are given
 * non-null input. The commission ratio is stored in the entity as an integer in hundredths and
 * held here as a decimal, and the conversion is done in both directions in this class.
 */
package com.obbedex.housekeeping.webapi.module.sales.vo;

import com.google.common.collect.Lists;
import com.obbedex.housekeeping.basicservice.common.utils.HomeKeepingUtils;
import com.obbedex.housekeeping.basicservice.module.org.BusinessPartners.entity.BPartnersInfoEntity;
import com.obbedex.housekeeping.basicservice.module.org.base.OrgInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesUserInfoEntity;
import com.obbedex.housekeeping.basicservice.module.sales.entity.SalesmanAreaLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.commonservice.module.wechat.entity.WeixinAccountEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.org.vo.BPartnersInfoVO;

import java.util.List;

public class SalesUserInfoVO {
    private Long id;
    private Long userId;
    private Integer userType;
    private Long corpId;
    private String code;
    private String tel;
    private String userName;
    private Integer nstatus;
    private Long linkbpId;
    /**
     * Entity value divided by 100; for example, a stored 1250 is 12.5 here.
     */
    private Double commissionRatio;
    private Integer isCanFetchCash;
    private Long createTime;
    /**
     * Not set by the constructor or by any copy method; only its setter fills it.
     */
    private String salesmanQrUrl;
    private String desc1;
    /**
     * Filled only by copyWechatAccountInfo, from the account name.
     */
    private String wechatAppName;
    //员工信息
    private OrgUserVO salesmanVo;
    /**
     * Set only when copyLinkBP receives a BPartnersInfoEntity.
     */
    private BPartnersInfoVO linkBpVO;
    //负责的区域
    private List<SalesmanAreaLinkVO> areaList;


    public SalesUserInfoVO() {
    }

    /**
     * Copies the stored fields one to one, except commissionRatio, which is scaled; salesmanQrUrl,
     * wechatAppName and the nested views stay null until their setters or copy methods fill them.
     */
    public SalesUserInfoVO(SalesUserInfoEntity entity) {
        this.id = entity.getId();
        this.userName = entity.getUserName();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.corpId = entity.getCorpId();
        this.code = entity.getCode();
        this.tel = entity.getTel();
        this.nstatus = entity.getNstatus();
        this.linkbpId = entity.getLinkbpId();
        // A null stored ratio reads as 0.0 instead of null. The * 1.0 forces floating division, so
        // 1250 becomes 12.5 rather than 12.
        this.commissionRatio = 0D;
        if (entity.getCommissionRatio() != null) {
            this.commissionRatio = entity.getCommissionRatio() * 1.0 / 100;
        }
        this.isCanFetchCash = entity.getIsCanFetchCash();
        this.createTime = entity.getCreateTime();
        this.desc1 = entity.getDesc1();
    }

    /**
     * Writes back only the editable fields; id, userId, userType, corpId, code and createTime on
     * the entity stay as they were loaded. A null entity is ignored.
     */
    public void update(SalesUserInfoEntity entity) {
        if (entity == null) {
            return;
        }
        entity.setUserName(this.userName);
        entity.setTel(this.tel);
        entity.setNstatus(this.nstatus);
        entity.setLinkbpId(this.linkbpId);
        // Reverses the constructor's scaling with rounding: 12.5 becomes 1250, and 0.125 becomes
        // 12.5 and rounds to 13. A null ratio leaves the stored value unchanged, while the other
        // fields are copied even when they are null.
        if (this.commissionRatio != null) {
            entity.setCommissionRatio(Integer.valueOf((int)Math.round(this.commissionRatio * 100)));
        }
        entity.setIsCanFetchCash(this.isCanFetchCash);

        // desc1 goes through HomeKeepingUtils.trimString with a limit of 250 before it is stored.
        String u = HomeKeepingUtils.trimString(this.desc1, 250);
        entity.setDesc1(u);
    }

    public void copySalesman(OrgUserEntity salesman) {
        if ( salesman == null ) {
            return;
        }
        this.salesmanVo = new OrgUserVO(salesman);
    }

    public void copyLinkBP(OrgInfoEntity org) {
        if ( org == null ) {
            return;
        }
        // Only business-partner orgs produce a nested view; any other OrgInfoEntity leaves
        // linkBpVO unchanged.
        if (org instanceof  BPartnersInfoEntity) {
            this.linkBpVO = new BPartnersInfoVO((BPartnersInfoEntity) org);
        }
    }

    public void copyMyAreaList(List<SalesmanAreaLinkEntity>  salesArealist) {
        // Null or empty input leaves areaList as it was, which is null on a freshly built VO;
        // otherwise a new list replaces any earlier one.
        if ( salesArealist == null || salesArealist.size() < 1) {
            return;
        }
        this.areaList = Lists.newArrayList();
        for (SalesmanAreaLinkEntity area : salesArealist) {
            this.areaList.add(new SalesmanAreaLinkVO(area));
        }
    }

    public void copyWechatAccountInfo(WeixinAccountEntity accountEntity) {
        if ( accountEntity == null ) {
            return;
        }
        this.wechatAppName = accountEntity.getName();
    }

    @Override
    public String toString() {
        // Lists the same seven fields that update writes back, from tel to desc1; ids and nested
        // views are left out.
        return ", 电话='" + tel + '\'' +
                ", 姓名='" + userName + '\'' +
                ", 状态=" + nstatus +
                ", 合作伙伴ID=" + linkbpId +
                ", 比例=" + commissionRatio +
                ", 是否可提现=" + isCanFetchCash +
                ", 备注='" + desc1 + '\'' +
                ' ';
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

    public String getDesc1() {
        return desc1;
    }

    public void setDesc1(String desc1) {
        this.desc1 = desc1;
    }

    public String getSalesmanQrUrl() {
        return salesmanQrUrl;
    }

    public void setSalesmanQrUrl(String salesmanQrUrl) {
        this.salesmanQrUrl = salesmanQrUrl;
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

    public List<SalesmanAreaLinkVO> getAreaList() {
        return areaList;
    }

    public void setAreaList(List<SalesmanAreaLinkVO> areaList) {
        this.areaList = areaList;
    }

    public String getWechatAppName() {
        return wechatAppName;
    }

    public void setWechatAppName(String wechatAppName) {
        this.wechatAppName = wechatAppName;
    }
}
