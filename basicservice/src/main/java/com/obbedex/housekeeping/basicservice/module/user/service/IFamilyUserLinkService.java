package com.obbedex.housekeeping.basicservice.module.user.service;

import com.obbedex.comservice.core.dataservice.IEntityDataService;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.FamilyUserLinkEntity;

import java.util.List;

/**
 * 用户（雇主客户）与家人用户关联类
 */
public interface IFamilyUserLinkService extends IEntityDataService<FamilyUserLinkEntity> {

    /**
     * 批量保存
     * @param entityList
     * @return
     */
    List<FamilyUserLinkEntity> saveList(List<FamilyUserLinkEntity> entityList);

    /**
     * 查询雇主当前家人列表
     * @param userid 用户ID
     * @param usertype 用户类型
     * @return
     */
    List<FamilyUserLinkEntity> getUserFamilyList(Long userid, Integer usertype);
}
