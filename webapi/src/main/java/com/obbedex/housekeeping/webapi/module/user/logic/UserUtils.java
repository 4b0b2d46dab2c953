/*
 * Turns a user entity into the view object for its concrete subtype by testing instanceof in a
 * fixed order and passing the cast entity to that view's constructor. Null input gives null.
 */
package com.obbedex.housekeeping.webapi.module.user.logic;

import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.housekeeping.webapi.common.vo.OrgUserVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4TelVO;
import com.obbedex.housekeeping.webapi.module.user.customer.view.OrgUser4WechatVO;
import com.obbedex.housekeeping.webapi.module.user.houseworker.view.HouseWorkerVO;
import com.obbedex.housekeeping.webapi.module.user.platformuser.view.PlatformUserVO;

public class UserUtils {

    public static OrgUserVO genUserVO(OrgUserEntity orgUser) {
        if(orgUser == null) {
            return null;
        } else if(orgUser instanceof OrgUser4TelEntity) {
            OrgUser4TelVO vo = new OrgUser4TelVO((OrgUser4TelEntity) orgUser);
            return vo;
        } else if(orgUser instanceof OrgUser4WechatEntity){
            OrgUser4WechatVO vo = new OrgUser4WechatVO((OrgUser4WechatEntity) orgUser);
            return vo;
        } else if(orgUser instanceof HouseWorkerUserEntity) {
            HouseWorkerVO vo = new HouseWorkerVO((HouseWorkerUserEntity) orgUser);
            return vo;
        } else if(orgUser instanceof PlatformUserEntity){
            PlatformUserVO vo = new PlatformUserVO((PlatformUserEntity) orgUser);
            return vo;
        }else {
            // An unrecognised subtype also returns null, so callers cannot tell it apart from a
            // null argument.
            return null;
        }
    }
}
