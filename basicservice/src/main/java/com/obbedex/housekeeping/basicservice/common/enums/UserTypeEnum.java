/*
 * Defines the user kinds as integer codes with Chinese labels. getUserType picks a code from the
 * runtime subclass of an OrgUserEntity. valueOf(Integer) maps a code back to its constant through
 * a list that IndexedEnumUtil builds once from values().
 */
package com.obbedex.housekeeping.basicservice.common.enums;

import com.obbedex.housekeeping.basicservice.module.user.entity.PlatformUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.common.OrgUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.houseworker.HouseWorkerUserEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4TelEntity;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;
import com.obbedex.mycommon.enums.IndexedEnum;

import java.util.List;

public enum  UserTypeEnum implements IndexedEnum {

    sys(0, "平台用户"),
    //电话用户
    telUser4Org(1, "电话用户"),
    //微信用户
    wechatUser4Org(2, "微信用户"),
    //快递员
    courier(3, "快递员"),
    //司机
    driver(4, "司机"),
    //家政工
    houseworker(5,"家政工");

    // usertype 0 平台用户
    // usertype 1 电话用户
    // usertype 2 微信用户
    // usertype 3 快递员
    // usertype 4 司机
    // usertype 5 家政工

    private Integer level;

    private String desc;

    /**
     * The constructor's index parameter is stored as level, and getIndex returns it as the code.
     */
    UserTypeEnum(final int index, final String desc) {

        this.level = index;

        this.desc = desc;
    }


        @Override
        public int getIndex() {
            return level;
        }

    /**
     * 传入数据库的 用户登录实体类
     * 根据该实体类的 不同子类，返回 对应的 用户角色类型
     * @param orgUser 用户登录实体
     * @return 返回子类的 角色类型，传入为空时返回 -1，未识别的子类按平台用户处理
     */
    public static int getUserType(OrgUserEntity orgUser) {
        int userType;

        // A null entity gives -1, which is not the code of any constant.
        if (orgUser == null) {
            return -1;
        }

        // 平台用户
        if (orgUser instanceof PlatformUserEntity) {
            userType = UserTypeEnum.sys.getIndex();
        } else if (orgUser instanceof OrgUser4TelEntity) {
            userType = UserTypeEnum.telUser4Org.getIndex();
        } else if (orgUser instanceof OrgUser4WechatEntity) {
            userType = UserTypeEnum.wechatUser4Org.getIndex();
        } else if (orgUser instanceof HouseWorkerUserEntity) {
            userType = UserTypeEnum.houseworker.getIndex();
        }
        else {
            userType = UserTypeEnum.sys.getIndex();;
        }

        return userType;
    }
    private static final List<UserTypeEnum> _values = IndexedEnum.IndexedEnumUtil.toIndexes(values());
    public static UserTypeEnum valueOf(Integer level) {
        // A null code returns null before the shared lookup is reached.
        if(level == null) return null;
        return IndexedEnum.IndexedEnumUtil.valueOf(_values, level);
    }
}
