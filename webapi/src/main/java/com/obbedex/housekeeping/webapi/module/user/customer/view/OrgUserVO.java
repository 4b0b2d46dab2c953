/*
 * Turns an OrgUserEntity into a view that adds a name, a phone and a user-type code to the
 * organization fields inherited from BaseVO. The user-type code and the phone getter are chosen
 * from the entity's runtime type, and a null entity yields a fixed system-user view.
 */
package com.obbedex.housekeeping.webapi.module.user.customer.view;

import com.obbedex.housekeeping.basicservice.common.enums.OrgTypeEnum;
import com.obbedex.housekeeping.basicservice.common.enums.UserTypeEnum;
import com.obbedex.housekeeping.basicservice.common.view.BaseVO;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

public class OrgUserVO extends BaseVO {
    private Long id;

    private String userName; //姓名

    private String tel; //电话

    public OrgUserVO() {

    }

    public OrgUserVO(OrgUserEntity orgUser) {
        // A null entity stands for the system: organization type corp, organization id 0, user
        // type sys and the fixed system name, with id and tel left null.
        if (orgUser == null) {
            this.orgType = OrgTypeEnum.corp.getIndex();
            this.orgId = 0L;
            this.selfType = UserTypeEnum.sys.getIndex();
            this.userName = "系统";
            return;
        }

        this.id = orgUser.getId();
        this.orgId = orgUser.getOrgId();
        this.orgType = orgUser.getOrgType();
        this.userName = orgUser.getUserName();

        // These are separate ifs, not else-if, so an entity matching several types gets selfType
        // and tel from the last match. With no match, this constructor leaves both unset.
        if(orgUser instanceof OrgUser4TelEntity) {
            this.selfType = UserTypeEnum.telUser4Org.getIndex();
            this.tel = ((OrgUser4TelEntity) orgUser).getTel();
        }
        // Casting through Object removes the compile-time check that the two types are related, so
        // this test compiles however they relate. Here the phone comes from getTelephone.
        if((Object) orgUser instanceof OrgUser4WechatEntity) {
            this.selfType = UserTypeEnum.wechatUser4Org.getIndex();
            this.tel = ((OrgUser4WechatEntity) (Object) orgUser).getTelephone();
        }
        if(orgUser instanceof HouseWorkerUserEntity) {
            this.selfType = UserTypeEnum.houseworker.getIndex();
            this.tel = ((HouseWorkerUserEntity) orgUser).getMobile();
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

}
