/*
 * Carries one address-to-user link (id, addressId, userId, userType, linkType) between the API and
 * AddressWorkerLinkEntity, in both directions. It can also attach a view of the linked user, which
 * copyOrgUerInfo picks by the runtime class of the OrgUserEntity it gets.
 */
package com.obbedex.housekeeping.webapi.module.user.address.vo;

import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.address.AddressWorkerLinkEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserVO;

public class AddressWorkerLinkVO {

    private Long id;
    private Long addressId;
    private Long userId;
    private Integer userType;
    /**
     * Filled only through copyOrgUerInfo or setUserVO; both single-argument and no-argument
     * construction leave it null.
     */
    private OrgUserVO userVO;
    private Integer linkType;

    public AddressWorkerLinkVO()
    {

    }

    /**
     * Copies the five scalar fields and leaves userVO null.
     */
    public AddressWorkerLinkVO(AddressWorkerLinkEntity entity)
    {
        this.id = entity.getId();
        this.addressId = entity.getAddressId();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.linkType = entity.getLinkType();
    }

    /**
     * Same copy as the one-argument constructor, then attaches a user view; a null orgUserEntity
     * leaves userVO null.
     */
    public AddressWorkerLinkVO(AddressWorkerLinkEntity entity, OrgUserEntity orgUserEntity)
    {
        this.id = entity.getId();
        this.addressId = entity.getAddressId();
        this.userId = entity.getUserId();
        this.userType = entity.getUserType();
        this.linkType = entity.getLinkType();

        this.copyOrgUerInfo(orgUserEntity);
    }

    /**
     * userVO is not written back, so a user view attached to this object is lost when converting
     * to an entity.
     */
    public AddressWorkerLinkEntity toEntity()
    {
        AddressWorkerLinkEntity entity = new AddressWorkerLinkEntity();

        entity.setId(this.id);
        entity.setAddressId(this.addressId);
        entity.setUserId(this.userId);
        entity.setUserType(this.userType);
        entity.setLinkType(this.linkType);

        return entity;
    }

    /**
     * The instanceof checks run in the order shown and the first match wins; an entity matching
     * none of the four types, like a null one, leaves any existing userVO untouched.
     */
    public void copyOrgUerInfo(OrgUserEntity orgUserEntity)
    {

        if(orgUserEntity == null)
        {
            return;
        }

        if(orgUserEntity instanceof OrgUser4TelEntity)
        {
            // The Tel and Wechat views take the OrgUserEntity as is, while the house-worker and
            // platform-user views are given a cast to their concrete entity type.
            this.setUserVO(new OrgUser4TelVO(orgUserEntity));
        }
        else if(orgUserEntity instanceof OrgUser4WechatEntity)
        {
            this.setUserVO(new OrgUser4WechatVO(orgUserEntity));
        }
        else if(orgUserEntity instanceof HouseWorkerUserEntity)
        {
            this.setUserVO(new HouseWorkerVO((HouseWorkerUserEntity)orgUserEntity));
        }
        else if(orgUserEntity instanceof PlatformUserEntity)
        {
            this.setUserVO(new PlatformUserVO((PlatformUserEntity)orgUserEntity));
        }
    }

    public Long getId()
    {
        return id;
    }
    public void setId(Long id) {
        this.id = id;
    }
    public Long getAddressId()
    {
        return addressId;
    }
    public void setAddressId(Long addressId) {
        this.addressId = addressId;
    }
    public Long getUserId()
    {
        return userId;
    }
    public void setUserId(Long userId) {
        this.userId = userId;
    }
    public Integer getUserType()
    {
        return userType;
    }
    public void setUserType(Integer userType) {
        this.userType = userType;
    }

    public OrgUserVO getUserVO() {
        return userVO;
    }

    public void setUserVO(OrgUserVO userVO) {
        this.userVO = userVO;
    }

    public Integer getLinkType()
    {
        return linkType;
    }
    public void setLinkType(Integer linkType) {
        this.linkType = linkType;
    }


}
