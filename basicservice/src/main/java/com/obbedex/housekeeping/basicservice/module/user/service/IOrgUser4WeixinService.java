/*
 * Declares the data service for organisation users linked through WeChat. It covers lookup by open
 * id, nickname, org and system type, and issuing, resolving and clearing tokens. It also covers
 * searches by linked or bound telephone, database updates, and paged or counted queries built from
 * a Wheres condition object.
 */
package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.common.sql.where.Wheres;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.OrgUser4WechatEntity;

import java.util.List;

/**
 * 描述 微信客户关联接口
 */

public interface IOrgUser4WeixinService extends IEntityDataService<OrgUser4WechatEntity> {
    OrgUser4WechatEntity getOrgUser(String openId, String nickName, Long orgId, Integer sysType);

    OrgUser4WechatEntity getOrgUserByToken(String token);

    void cleanUserToken(String token);

    String genUserToken(OrgUser4WechatEntity refUser);

    List<OrgUser4WechatEntity> getUserByLinkTel(Long orgId, String tel);

    List<OrgUser4WechatEntity> getUserByBindTel(Long orgId, String tel, String linkTel);

    void update2DB(OrgUser4WechatEntity user);

    List<OrgUser4WechatEntity> findUserBySql(Wheres where, Integer pageIndex, Integer pageSize);

    /**
     * Takes the same Wheres type as findUserBySql, so one condition object can drive both a page
     * query and its total count.
     */
    long getCountBySql(Wheres wheres);

    List<OrgUser4WechatEntity> findUser4Salesman(Wheres where, Integer pageIndex, Integer pageSize, Integer examStatus, Integer authStatus);

}
