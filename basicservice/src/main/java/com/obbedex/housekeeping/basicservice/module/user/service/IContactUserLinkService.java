package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;

import java.util.List;

/**
 * 联系人与用户（雇主客户）关联类
 */
public interface IContactUserLinkService extends IEntityDataService<ContactUserLinkEntity> {

    /**
     * 批量保存
     * @param entityList
     * @return
     */
    List<ContactUserLinkEntity> saveList(List<ContactUserLinkEntity> entityList);

    /**
     * 查询联系人列表
     * @param userid 用户ID
     * @param usertype 用户类型
     * @return
     */
    List<ContactUserLinkEntity> getUserContactList(Long userid, Integer usertype);
}
