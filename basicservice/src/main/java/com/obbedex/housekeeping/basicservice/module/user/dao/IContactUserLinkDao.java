package com.obbedex.housekeeping.basicservice.module.user.dao;

import com.obbedex.dal.db.IDao;
import com.obbedex.dal.db.annotation.Dao;
import com.obbedex.housekeeping.basicservice.module.user.entity.link.ContactUserLinkEntity;

/**
 * 用户联系人关联信息DAO
 */
@Dao(entityClass = ContactUserLinkEntity.class)
public interface IContactUserLinkDao extends IDao<ContactUserLinkEntity> {

}
